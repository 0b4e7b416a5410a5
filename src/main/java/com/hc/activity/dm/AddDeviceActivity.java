/*
 * Screen for registering a new device of the type named in the launch intent. It shows only the
 * input rows that type needs and checks the name, the MAC or the ID and environment, and any
 * chosen gateway. It then sends an "add" operation to the server on a background thread. Replies
 * arrive as EventBus events handled on the main thread by the onEventMainThread methods, which
 * save the device locally and then, by type, bind it to a care person, query the gateway, or offer
 * Wi-Fi setup over Bluetooth. The BleWrapper is created in onCreate on SDK 18 and above and
 * initialized in each onResume; once connected, it is handed to SetBTdevInfoActivity in a sticky
 * BlueParamsEvent. Fields such as _devId, _inputDevMac, mac, _deviceInfo and _status carry state
 * between these asynchronous steps.
 */
package com.hc.activity.dm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.bluetooth.SetBTdevInfoActivity;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.CpManager;
import com.hc.common.DeviceManager;
import com.hc.common.ObjPools;
import com.hc.common.bluetooth.BleWrapper;
import com.hc.common.bluetooth.BleWrapperUiCallbacks;
import com.hc.cons.ClientIntentCons;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.Device;
import com.hc.domain.DeviceInfo;
import com.hc.domain.IPCDevBind;
import com.hc.event.AddDevAnimEvent;
import com.hc.event.BleMsgEvent;
import com.hc.event.BlueParamsEvent;
import com.hc.event.BluetoothConfigEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.FinishEvent;
import com.hc.event.IpcBindDevEvent;
import com.hc.event.ReturnGatewayEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.ByteUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.CustomEdittext;
import com.hc.view.MaterialCheckBox;
import com.spinkit.SpinKitView;
import com.spinkit.SpriteFactory;
import com.spinkit.Style;
import com.spinkit.sprite.Sprite;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * The activity is its own click listener, so the title bar buttons, the add button and the gateway
 * row all go through onClick and are told apart by view ID.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
	@FindView(R.id.ll_id)
	private LinearLayout ll_id;
	@FindView(R.id.ll_mac)
	private LinearLayout ll_mac;
	@FindView(R.id.ll_environment)
	private LinearLayout ll_environment;
	@FindView(R.id.ll_attach_gateway)
	private LinearLayout ll_attach_gateway;
	@FindView(R.id.ll_curtain_params)
	private LinearLayout ll_curtain_params;
	@FindView(R.id.ll_add_dev)
	private LinearLayout ll_add_dev;
	/**
	 * A new dialog is built on each call of showAttachFailDialog; the field lets that dialog's
	 * button listeners dismiss the current instance.
	 */
	private CustomDialog attachFailDialog;
	@FindView(R.id.cb_cloth)
	private MaterialCheckBox cb_cloth;
	@FindView(R.id.cb_screening)
	private MaterialCheckBox cb_screening;

	@FindView(R.id.et_dev_name)
	private CustomEdittext et_dev_name;
	@FindView(R.id.et_dev_id)
	private CustomEdittext et_dev_id;
	@FindView(R.id.et_dev_mac)
	private CustomEdittext et_dev_mac;
	@FindView(R.id.et_dev_environment)
	private CustomEdittext et_dev_environment;
	@FindView(R.id.tv_info)
	private TextView tv_info;
	@FindView(R.id.tv_attach_gateway)
	private TextView tv_attach_gateway;
	@FindView(R.id.btn_add)
	private Button btn_add;

	private Context _context;
	private String _btName;
	private String _btMac;
	/**
	 * Only "manual" and "auto" change the MAC field. Any other non-blank value passes the onCreate
	 * check but leaves the field as the layout defines it.
	 */
	private String _addMode;
	private String _devType;
	private BlueParamsEvent _btParamsEvent;
	/**
	 * When true, a successful add of a care-person device is bound straight to the care person
	 * being edited, skipping the follow-up prompts.
	 */
	private boolean _isQuickAdd;
	private static final int ENABLE_BT_REQUEST_ID = 1;
	private TextView tv_dev_added;
	private ImageView  imgV_next_step;
    private LinearLayout ll_bt_connect;
    private SpinKitView spin_kit;
	private TextView tv_bt_connect_status;

	/**
	 * True only when onCreate created _bleWrapper; connectBt checks it before using the wrapper
	 * for Wi-Fi setup.
	 */
	private boolean _isSupportBleRW = false;

	/**
	 * the gateway the device is attached to
	 */
	private DeviceInfo _deviceInfo = new DeviceInfo();

	private NormalDialog attach_dialog = null;
	/**
	 * Loading dialog shown while the add request is in flight. add() refuses to start while it is
	 * showing, and the DeviceOptionsEvent reply handlers dismiss it.
	 */
	private NormalDialog addload_dialog = null;
	private NormalDialog _connectBt_dialog = null;

	private Button btn_cancel;
	private BleWrapper _bleWrapper = null;
	private BluetoothActivity.DeviceListAdapter _BLEdevicesListAdapter = null;

	private String _uid = null;
	private int _addDeviceType = 0;

	/**
	 * Spinner animation built once in initWidget from the third Style value and attached to the
	 * popup's SpinKitView each time the popup is shown.
	 */
	private Sprite _drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_dev);
		// The session ID is the shared-preferences key for the user ID, which scopes the local
		// database rows written by AddDeviceTask and UpdateLocalCpTask.
		this._uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
		// The BLE APIs need SDK 18. Below that no wrapper is made, _bleWrapper stays null, and
		// connectBt refuses Bluetooth configuration.
		if(AppUtils.getAndroidSDKVersion(getApplicationContext()) >= 18 ) {
			configBle();
			this._isSupportBleRW = true;
		} else {
			this._isSupportBleRW = false;
		}
		_devType = this.getIntent().getStringExtra("device_type");
		// A missing "add_device_type" extra defaults to ADD_DEVICE_TYPE_NONE. The value is only
		// passed on to SetBTdevInfoActivity.
		_addDeviceType = this.getIntent().getIntExtra("add_device_type", ClientIntentCons.AddDeviceTypeParams.ADD_DEVICE_TYPE_NONE);
		_addMode = this.getIntent().getStringExtra("device_add_mode");
		_btName = this.getIntent().getStringExtra("bluetooth_name");
		_btMac = this.getIntent().getStringExtra("bluetooth_mac");
		_isQuickAdd = this.getIntent().getBooleanExtra("quick_add_device", false);
		// Type and add mode are both required. Without either the screen closes at once, and
		// initWidget and hideWidget never run.
		if (EcsStringUtils.isNullorWhiteSpace(_addMode) || EcsStringUtils.isNullorWhiteSpace(_devType)) {
			T.showShort(getApplicationContext(), R.string.err_params);
			finish();
		} else {
			this._context = this;
			initWidget();
			hideWidget();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this._isSupportBleRW) {
			// The wrapper is initialized on every resume, including the return from the
			// enable-Bluetooth request started in connectBt.
			initBle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls close() on the same wrapper object that may already have been passed on inside a
		// BlueParamsEvent.
		if (_bleWrapper != null) {
			_bleWrapper.close();
		}
		if (_pWindow != null){
			_pWindow.dismiss();
			_isOpenPopupWindow = false;
		}
	}

	private void initWidget() {
		_btParamsEvent = new BlueParamsEvent();

		TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this, R.id.add_device_title_bar);
		titleBuilderUtil.setLeftImageView(R.drawable.b_left).
				setMidTitle(getResources().getString(R.string.add) + " " + DeviceManager.getCNDevType(_devType)).
				setTitleColor(Color.BLACK).
				setTitleRes(R.color.actionbar_res_color).
				setLeftOnclickListener(this).
				setRightText(getResources().getString(R.string.added)).
				setRightOnclickListener(this);
		this.addload_dialog = new NormalDialog(this._context, this.getResources().getString(R.string.adding_equipment),
				null, null, null);
		this._connectBt_dialog = new NormalDialog(this);
		this.attach_dialog = new NormalDialog(this._context, this.getResources()
				.getString(R.string.binding_device), "", "", "");

		tv_attach_gateway.setOnClickListener(this);
		btn_add.setOnClickListener(this);

		Style style = Style.values()[2];
		_drawable = SpriteFactory.create(style);

	}

	/**
	 * Starts with the MAC row shown and the ID row hidden, then adjusts the rows per device type.
	 * Types not listed below keep this default with every other row visible.
	 */
	private void hideWidget() {
		this.ll_id.setVisibility(View.GONE);
		this.ll_mac.setVisibility(View.VISIBLE);
		if ("manual".equals(this._addMode)) {
			this.et_dev_mac.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if ("auto".equals(_addMode)) {
			// Auto mode fills the name and MAC from the Bluetooth extras and masks the MAC as a
			// password field that cannot take focus, so it is shown but not edited.
			this.et_dev_name.setText(_btName);
			this.et_dev_mac.setText(_btMac);
			
			this.et_dev_mac.setFocusable(false);
			this.et_dev_mac.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Mattress keeps only name and MAC. Light and Curtain switch to ID plus environment, and
		// Curtain also keeps the cloth and screening options. The BLE health types and NursingBed
		// keep MAC and the gateway row.
		if (Device.Mattress.class.getSimpleName().equals(_devType)) {
			this.ll_environment.setVisibility(View.GONE);
			this.ll_attach_gateway.setVisibility(View.GONE);
			this.ll_curtain_params.setVisibility(View.GONE);
		} else if (Device.Light.class.getSimpleName().equals(_devType)) {
			this.ll_mac.setVisibility(View.GONE);
			this.ll_curtain_params.setVisibility(View.GONE);
			this.ll_id.setVisibility(View.VISIBLE);
		} else if (Device.Curtain.class.getSimpleName().equals(_devType)) {
			this.ll_mac.setVisibility(View.GONE);
			this.ll_id.setVisibility(View.VISIBLE);
		} else if (Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)
				|| Device.IAQT.class.getSimpleName().equals(_devType)
				|| Device.Oximeter.class.getSimpleName().equals(_devType)
				|| Device.BloodGlucoseMeter.class.getSimpleName().equals(_devType)
				|| Device.BLEScale.class.getSimpleName().equals(_devType)
				|| Device.NursingBed.class.getSimpleName().equals(_devType)) {
			this.ll_environment.setVisibility(View.GONE);
			this.ll_curtain_params.setVisibility(View.GONE);
		// 如果是语音网关设备 就隐藏窗帘屏蔽布选项、所属地址选项和网关选项
		} else if(Device.VoiceGateway.class.getSimpleName().equals(_devType)){
			this.ll_curtain_params.setVisibility(View.GONE);
			this.ll_environment.setVisibility(View.GONE);
			this.ll_attach_gateway.setVisibility(View.GONE);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, AddedDevActivity.class);
			intent.putExtra("device_type", this._devType);
			this.startActivity(intent);
			break;
		case R.id.btn_add:
			// The add button's label doubles as state. After a successful add, connectBt relabels
			// it "back", and a tap then leaves according to MyApp._addDevType instead of adding
			// again: 1 closes, 2 closes and reopens the QR scanner with function_type 1, and any
			// other value does nothing.
			if(btn_add.getText().equals(getResources().getString(R.string.back))) {
				switch(MyApp._addDevType) {
				case 1:
					finish();
					break;
				case 2:			// 二维码入网
					finish();
					Intent intentQR = new Intent(AddDeviceActivity.this, CaptureActivity.class);
					intentQR.putExtra("function_type", 1);
					startActivity(intentQR);
					break;
				default:
					break;
				}
			} else {
				// The network check comes before add(), so no loading dialog appears when no
				// request can be sent.
				if (InternetHelper.getNetState(getApplicationContext()) == InternetHelper.NET_NONE) {
					T.showShort(getApplicationContext(), this.getResources().getString(R.string.net_error));
					return;
				}
				this.add();
			}
			break;
		case R.id.tv_attach_gateway:
			// The chosen gateway comes back through ReturnGatewayEvent tagged with this activity's
			// name. Light, Curtain and NursingBed may only pick camera gateways, BLEScale, IAQT
			// and Hamnatodynamometer may pick any gateway, and other types ignore the tap.
			if (Device.Light.class.getSimpleName().equals(_devType)
					|| Device.Curtain.class.getSimpleName().equals(_devType)
					|| Device.NursingBed.class.getSimpleName().equals(_devType)) {
				Intent attachIntent = new Intent(this,SelectGatewayActivity.class);
				attachIntent.putExtra("device_type", Device.CameraGateway.class.getSimpleName());
				attachIntent.putExtra("last_act", AddDeviceActivity.class.getSimpleName());
				this.startActivity(attachIntent);
			} else if(Device.BLEScale.class.getSimpleName().equals(_devType)
					|| Device.IAQT.class.getSimpleName().equals(_devType)
					|| Device.Hamnatodynamometer.class.getSimpleName().equals(_devType) ){
				Intent attachIntent = new Intent(this,SelectGatewayActivity.class);
				attachIntent.putExtra("device_type", "select_all_gateway");
				attachIntent.putExtra("last_act", AddDeviceActivity.class.getSimpleName());
				this.startActivity(attachIntent);
			}
			break;
		default:
			break;
		}
	}

	private void configBle() {
		// Only the device-found callback is overridden; every other UI callback keeps the
		// behaviour of BleWrapperUiCallbacks.Null.
		this._bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
			@Override
			public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
				AddDeviceActivity.this.handleFoundDevice(device, rssi, record);
			}
		});
	}

	private void initBle() {
		this._bleWrapper.initialize();
	}

	// methods to handle events from Ble object ------------------------------
	private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		try {
			// Scan callbacks can arrive off the main thread, so the adapter update and the notify
			// call are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AddDeviceActivity.this._BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
					AddDeviceActivity.this._BLEdevicesListAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	//methods for converting from 12-len mac to len-17 mac
	private String getRealMac(String srcStr) {
		String regex = "(.{2})";
	    String s = srcStr.replaceAll(regex, "$1:");
	    return s.endsWith(":") ? s.substring(0, s.length()-1) : null;
	}

	private void add() {
		// Blocks a second submission while the previous add request is still showing its loading
		// dialog.
		if ((this.addload_dialog.dialog != null) && (this.addload_dialog.dialog.isShowing())) {
			return;
		}
		String id = this.et_dev_id.getText().toString();
		String mac = this.et_dev_mac.getText().toString();
		String name = this.et_dev_name.getText().toString();
		String environment = this.et_dev_environment.getText().toString();
		boolean cloth = this.cb_cloth.isChecked();
		boolean screening = this.cb_screening.isChecked();
		Device.BaseDev dev = null;
		String gatewayId = null;
		String gatewayType = null;
		// The name is checked first for every type. Each failed check returns without sending
		// anything.
		if (!DeviceManager.isCorrectFormatContent(this._context, name)) {
			return;
		}
		// If createObj yields null, add() ends without a message or request.
		if ((dev = Device.createObj(this._devType)) != null) {
			// A non-blank MAC chooses the MAC path and skips the ID and environment checks. A
			// blank MAC means an ID-based device such as Light or Curtain.
			if (!EcsStringUtils.isNullorWhiteSpace(mac)) {
				if (!DeviceManager.isCorrectFormatContent(this._context, mac)) {
					return;
				}
				byte[] macBytes = ByteUtils.len12Mac2Bytes(mac);
				if (macBytes == null) {
					T.showShort(this.getApplicationContext(), R.string.err_sn);
					return;
				}
				dev.setMac(macBytes);
				// Kept so the gateway bind query, the retry in showAttachFailDialog and the
				// IpcBindDevEvent check can compare against the MAC the user typed.
				this._inputDevMac = macBytes;
			} else {
				if (!DeviceManager.isCorrectFormatContent(this._context, id, environment)) {
					return;
				}
			
				
                if (Device.Curtain.class.getSimpleName().equals(_devType)) { //只针智能窗帘做此判断
                	if (!DeviceManager.isChoosedCurtainParam(this._context, cloth, screening)) {
                		return;
                	}
                	dev.setCloth(cloth);
	                dev.setScreening(screening);
                }

				dev.setDevId(id);
				dev.setEnvironment(environment);
			}

			// A device that needs a gateway stops here unless isAttachedGateway accepts the devId
			// of the gateway picked through ReturnGatewayEvent. The whole chosen gateway record is
			// then stored on the device as JSON.
			if ((dev.hasGateway()) && 
				(!DeviceManager.isAttachedGateway(this._context, this._deviceInfo.devId))) {
				return;
			} else if (dev.hasGateway()) {
				dev.setGateway(ObjPools.getGson().toJson(this._deviceInfo));
				gatewayId = this._deviceInfo.devId;
				gatewayType = this._deviceInfo.type;
			}

			// The loading dialog is shown before the thread starts; the DeviceOptionsEvent family
			// of handlers dismisses it.
			this.addload_dialog.showLoadingDialog2();
			dev.setName(name);
			// The operation carries the type, the "add" operator and the device JSON. The device
			// ID and gateway fields are set later in AddDevThread.run.
			com.hc.iaparam.ECSParam.UserDevOper userDevOper = new com.hc.iaparam.ECSParam.UserDevOper();
			userDevOper.setType(this._devType);
			userDevOper.setOperator("add");
			userDevOper.setDevice(dev.toJson());
			new AddDevThread(userDevOper,dev.getDevId(), gatewayId, gatewayType).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				_pWindow.dismiss();
				_isOpenPopupWindow = false;
				_btParamsEvent.set_bleWrapper(_bleWrapper);
				EventBus.getDefault().postSticky(_btParamsEvent);
				Intent intent = new Intent(AddDeviceActivity.this, SetBTdevInfoActivity.class);
				intent.putExtra("add_device_type", AddDeviceActivity.this._addDeviceType);
				startActivity(intent);
			}
		}
	};

	/**
	 * the byte array of mac user input when use add dialog
	 */
	private byte[] _inputDevMac;

	/**
	 * Runs the blocking server update off the main thread. It posts nothing itself; this screen
	 * reacts only through the event handlers below.
	 */
	class AddDevThread extends Thread {

		private ECSParam.UserDevOper _userDevOper;
		private String _optDevId;
		private String _gatewayId;
		private String _gatewayType;
		public AddDevThread(ECSParam.UserDevOper userDevOper,
				String optDevId,
				String gatewayId,
				String gatewayType) {
			this._userDevOper = userDevOper;
			this._optDevId = optDevId;
			this._gatewayId = gatewayId;
			this._gatewayType = gatewayType;
		}

		@Override
		public void run() {
			super.run();
			this._userDevOper.setDevId(this._optDevId);
			this._userDevOper.setGatewayType(this._gatewayType);
			this._userDevOper.setGatewayId(this._gatewayId);
			DeviceManager.updateDevAtServer(this._userDevOper, LoginActivity.getSessionId());
		}
	}

	/**
	 * Main-thread handler for the add reply. The loading dialog is dismissed for any opt value,
	 * but only ADD_SUCCESS and ADD_ERROR lead to further action.
	 */
	public void onEventMainThread(DeviceOptionsEvent deviceOptionsEvent) {
		Device.BaseDev dev = null;
		if (this.addload_dialog.dialog != null && this.addload_dialog.dialog.isShowing()) {
			this.addload_dialog.dismiss();
		}
		int opt = deviceOptionsEvent.getOpt();

		if (DeviceOptionsEvent.ADD_SUCCESS == opt) {
			dev = deviceOptionsEvent.getDev();
			if (dev != null) {
				// _devId is kept for the later steps: the care-person screen, the A0/A1 prefix
				// choice and the dev_id extra for SetBTdevInfoActivity.
				_devId = dev.getDevId();
				// Saves the device to the local database in the background; AddDeviceTask skips
				// the save when this user already has a row with the same devId.
				new AddDeviceTask().execute(new Device.BaseDev[] { dev });
				cb_cloth.setChecked(false);
				cb_screening.setChecked(false);

				// 以下类型的设备需要绑定托管人
				if (Device.NursingBed.class.getSimpleName().equals(_devType) 
						|| Device.IAQT.class.getSimpleName().equals(_devType)
						|| Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)
						|| Device.BLEScale.class.getSimpleName().equals(_devType)
                        || Device.Mattress.class.getSimpleName().equals(_devType)) {
					if (_isQuickAdd) {  // 快速入网带入绑定标记
						// The bind payload is a one-element JSON array built from a single
						// DevIdTypeMap for this device.
						attachDevToCp("[" + ObjPools.getGson().toJson(new DevIdTypeMap(dev.getDevId(), _devType)) + "]");
					}else {
						T.showShort(getApplicationContext(), R.string.add_success);

						// ID为A1开头的直接绑定托管者；A0开头的先通过蓝牙配置Wi-Fi。
						if (Device.Mattress.class.getSimpleName().equals(_devType)) {
							if (!EcsStringUtils.isNullorWhiteSpace(_devId)){
								// A device ID with any prefix other than A1 or A0 gets only the
								// success toast.
								if(_devId.startsWith("A1")){
									startAttachCpAct();
								}else if(_devId.startsWith("A0")) {
									connectBt();
								}
							}
						}else {
							// The remaining care-person types ask the chosen gateway which device
							// it has bound. IpcBindDevEvent below compares the MAC the gateway
							// reports with _inputDevMac.
							this.attach_dialog.showAttachLoadingDialog();
							new DeviceManager.GetGatewayBindDevThread(AddDeviceActivity.class.getSimpleName(),
									this._deviceInfo.devId, _devType, _inputDevMac).start();
						}
					}

				} else {
					T.showShort(getApplicationContext(), R.string.add_success);
				}
			} else {
				// Without a device object, the _devId left by an earlier success is reused. If no
				// earlier success set it, it is null and only the toast is shown.
				T.showShort(getApplicationContext(), R.string.add_success);

				if (!EcsStringUtils.isNullorWhiteSpace(_devId)){
					if(_devId.startsWith("A1")){
						startAttachCpAct();
					}else if(_devId.startsWith("A0")) {
						connectBt();
					}
				}
			}
		} else if (DeviceOptionsEvent.ADD_ERROR == opt) {
			T.showShort(getApplicationContext(), R.string.fail_add);
			// Step 2 acts only while the popup is open: it marks the add as failed and closes the
			// BLE wrapper.
			EventBus.getDefault().post(new AddDevAnimEvent(2));
		}
	}

	/**询问是否通过蓝牙配置Wi-Fi，否则直接绑定托管者*/
	private void connectBt() {
		// Relabelling to "back" makes the next tap in onClick leave the screen instead of adding
		// again. Only add type 3 keeps the normal add label.
		if (MyApp._addDevType == 3){
			btn_add.setText(R.string.add);
		}else {
			btn_add.setText(R.string.back);
		}

		CustomDialog dialog = new CustomDialog.Builder(this).getDialog();
		dialog.setTitle(getResources().getString(R.string.dialog_system_prompt));
		dialog.setMessage(getResources().getString(R.string.configure_wifi));
		dialog.setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!_isSupportBleRW) {
					T.showShort(AddDeviceActivity.this.getApplicationContext(), R.string.no_support_ble);
					return;
				}
				// The trimmed MAC is stored in the field mac, which the AddDevAnimEvent handler
				// later reformats in place with getRealMac.
				mac = et_dev_mac.getText().toString().trim();
				String name = et_dev_name.getText().toString().trim();
				if ((EcsStringUtils.isNullorWhiteSpace(mac))
						|| (EcsStringUtils.isNullorWhiteSpace(name))) {
					T.showShort(AddDeviceActivity.this.getApplicationContext(),
							R.string.err_input_null);
				} else {
					// If Bluetooth is off, the system enable request starts and the method returns
					// before dismissing, so the dialog stays up for another try.
					if (!_bleWrapper.isBtEnabled()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
						return;
					}
					// Only a 12-character MAC is converted and connected; any other length just
					// closes the dialog. When connect() returns true, the loading dialog is shown,
					// and the BluetoothConfigEvent handler dismisses it.
					if (mac.length() == 12) {
						mac = getRealMac(mac);
						if ((mac == null) || !_bleWrapper.connect(mac.toUpperCase())) {
							T.showShort(getApplicationContext(), R.string.fail_connect_ble);
						} else {
							_connectBt_dialog.showLoadingDialog2();
						}
					}
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Declining Wi-Fi setup goes straight to binding a care person.
				startAttachCpAct();
				dialog.dismiss();
			}
		});
		dialog.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color) );
		dialog.show();

	}

	/**
	 * Builds an attach request for the care person whose ID and name EditCarePersonActivity holds,
	 * and sends it on a background thread tagged with this activity's name. The DevOptResultEvent
	 * handler acts only on replies carrying that same tag.
	 */
	private void attachDevToCp(String devIdTypeMapJson) {
		ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson = new ECSParam.SetDeviceToConcernPerson();
		setDeviceToConcernPerson.setSessionId(LoginActivity.getSessionId());
		setDeviceToConcernPerson.setDevIdTypeMapJson(devIdTypeMapJson);
		setDeviceToConcernPerson.setCpId(EditCarePersonActivity.getCpId());
		setDeviceToConcernPerson.setCpName(EditCarePersonActivity.get_cpName());
		setDeviceToConcernPerson.setOperator("attach");
		new DeviceManager.UpdateCpDeviceAttachStateThread(AddDeviceActivity.class.getSimpleName(),
				setDeviceToConcernPerson).start();
	}

	/**
	 * The loading dialog is dismissed before the target check, so a reply meant for another screen
	 * still closes it. Only "attach" replies for this activity are acted on. A missing return
	 * code, "fail" or any unknown code all count as a failed bind.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		if ((this.addload_dialog.dialog != null) && (this.addload_dialog.dialog.isShowing())) {
			this.addload_dialog.dismiss();
		}
		String targetAct = event.getTargetAct();
		if (!AddDeviceActivity.class.getSimpleName().equals(targetAct)) {
			return;
		}
		BgsRetCode bgsRetCode = event.getBgsRetCode();
		com.hc.iaparam.ECSParam.SetDeviceToConcernPerson setCpDev = event.getDevOptInfo();
		String retCode = null;
		if (!"attach".equals(setCpDev.getOperator())) {
			return;
		}
		if (bgsRetCode == null) {
			T.showShort(this.getApplicationContext(), R.string.bind_fail);
		} else {
			retCode = bgsRetCode.getRetCode();
			if ("fail".equals(retCode)) {
				T.showShort(this.getApplicationContext(), R.string.bind_fail);
			} else if ("success".equals(retCode)) {
				T.showShort(this.getApplicationContext(), R.string.bind_success);
				ConcernPerson cp = new ConcernPerson();
				cp.setCid(setCpDev.getCpId());
				cp.setConcernPersonName(setCpDev.getCpName());
				// The device ID/type JSON from the request is stored as the care person's devId
				// for the local update.
				cp.setDevId(setCpDev.getDevIdTypeMapJson());
				new UpdateLocalCpTask().execute(new ConcernPerson[] { cp });
			} else {
				T.showShort(this.getApplicationContext(), R.string.bind_fail);
			}
		}
	}

	/**
	 * Updates the stored care person off the main thread, then on the main thread posts events to
	 * reload device data and to finish the device-manager screen.
	 */
	class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {

		@Override
		protected Void doInBackground(ConcernPerson... params) {
			CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(), params[0].getDevId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			EventBus.getDefault().post(new SearchDevDataEvent());
			EventBus.getDefault().post(new FinishEvent.FinishDevManagerActEvent());
		}
	}

	private void startAttachCpAct() {
		Intent intent = new Intent(AddDeviceActivity.this, AttachCpActivity.class);
		intent.putExtra("devId", _devId);
		intent.putExtra("devType", _devType);
		startActivity(intent);
	}

	/**
	 * Created lazily by showBTConnectWindow and reused on later shows. onDestroy dismisses it if
	 * it exists.
	 */
	private PopupWindow _pWindow;

	/**
	 * True while the popup is shown. AddDevAnimEvent steps are ignored while it is false.
	 */
	private boolean _isOpenPopupWindow = false;

	/**
	 * Last AddDevAnimEvent step received, where 0 means no step yet. The popup's cancel button
	 * closes the BLE wrapper at every status except 0 and 4.
	 */
	private int _status = 0;

	/**
	 * MAC typed in the Wi-Fi dialog, first in 12-character form. Steps 1 and 6 replace it with the
	 * colon form returned by getRealMac.
	 */
	private String mac = null;

	private String _devId = null;

	private View popupView = null;

	/**
	 * Stores the added device for the current user. The loop returns early when any stored row for
	 * _uid already has this devId, so duplicates are not written. Otherwise a new row with type,
	 * name, MAC and hasHB 0 is saved. Database errors are only printed.
	 */
	class AddDeviceTask extends AsyncTask<Device.BaseDev, Void, Void> {

		@Override
		protected Void doInBackground(Device.BaseDev... params) {
			try {
				List<DeviceInfo> deviceInfoFromLocalDBList = DBManagerUtil.getDBInstance().selector(DeviceInfo.class).
						where("uid", "=", _uid).findAll();
				if (deviceInfoFromLocalDBList != null) {
					for (DeviceInfo deviceInfo : deviceInfoFromLocalDBList) {
						if (params[0].devId.equals(deviceInfo.getDevId())) {
							return null;
						}
					}
					deviceInfoFromLocalDBList.clear();
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setUid(_uid);
				deviceInfo.setDevId(params[0].devId);
				deviceInfo.setType(_devType);
				deviceInfo.setName(params[0].getName());
				deviceInfo.setHasHB(0);
				deviceInfo.setMac(params[0].getMac());
				DBManagerUtil.getDBInstance().saveOrUpdate(deviceInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * The popup grows from half size and half opacity to full over 200 ms around its own centre,
	 * while the window behind is dimmed to alpha 0.2 until dismissal restores 1. The child views
	 * are looked up on every show and kept in fields for the step handler.
	 */
	private void showBTConnectWindow(View view)	{
		if (_pWindow == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.popup_step, null);
			_pWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(200);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		popupView.setAnimation(animationSet);
		_pWindow.setOutsideTouchable(false);
		_pWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		_isOpenPopupWindow = true;
		_pWindow.setBackgroundDrawable(null);
		backgroundAlpha(0.2f);
		tv_dev_added = (TextView) popupView.findViewById(R.id.tv_dev_added);
		imgV_next_step = (ImageView) popupView.findViewById(R.id.imgV_next_step);
		ll_bt_connect = (LinearLayout) popupView.findViewById(R.id.ll_bt_connect);
		spin_kit = (SpinKitView) popupView.findViewById(R.id.spin_kit);
		tv_bt_connect_status = (TextView) popupView.findViewById(R.id.tv_bt_connect_status);
		btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
		btn_cancel.setVisibility(View.VISIBLE);
		spin_kit.setIndeterminateDrawable(_drawable);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _pWindow.dismiss();
                _isOpenPopupWindow = false;
                // Status 0 means no step has arrived yet, and at 4 the connected wrapper is about
                // to go to SetBTdevInfoActivity. Only the other statuses close the connection on
                // cancel.
                if ((_status != 4) && (_status != 0)){
					if (_bleWrapper != null) {
						_bleWrapper.close();
					}
				}
            }
        });

        _pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
	}
	/**
	 * Moves the popup through the add-and-connect sequence by step number. Steps 1 (added) and 6
	 * (already existed) show the connecting views and start a BLE connect. Steps 2 (add failed)
	 * and 7 (unaccredited device) close the wrapper. Step 4 (connected) shows success and
	 * schedules the hand-off. Step 5 shows the configuration failure. Any other number only
	 * updates _status.
	 */
	public void onEventMainThread(AddDevAnimEvent addDevAnimEvent) {
		if (_isOpenPopupWindow) {
			_status = addDevAnimEvent.getStep();
			switch (_status) {
				case 1:
					if (tv_dev_added != null) {
						tv_dev_added.setText(R.string.add_success);
						tv_info.setVisibility(View.VISIBLE);
						tv_info.setText(R.string.device_has_added);
					}
					if (imgV_next_step != null) {
						imgV_next_step.setVisibility(View.VISIBLE);
					}
					if (ll_bt_connect != null) {
						ll_bt_connect.setVisibility(View.VISIBLE);
					}
					if (spin_kit != null) {
						spin_kit.setVisibility(View.VISIBLE);
					}
					if (tv_bt_connect_status != null) {
						tv_bt_connect_status.setVisibility(View.VISIBLE);
					}

					// connect() receives the upper-cased colon form. A null conversion stops here
					// with a toast.
					mac = getRealMac(mac);
					if (mac == null) {
						T.showShort(getApplicationContext(), R.string.fail_connect_ble);
						return;
					}
					if (!_bleWrapper.connect(mac.toUpperCase())) {
						T.showShort(getApplicationContext(), R.string.fail_connect_ble);
					}
					break;
				case 2:
					if (tv_dev_added != null) {
						tv_dev_added.setText(R.string.fail_add);
					}
					if(_bleWrapper != null) {
						_bleWrapper.close();
					}
					break;
				case 4:
					if(btn_cancel != null) {
						btn_cancel.setVisibility(View.GONE);
					}
					if (spin_kit != null) {
						spin_kit.setVisibility(View.GONE);
					}
					if (tv_bt_connect_status != null) {
						tv_bt_connect_status.setText(R.string.success_connect_ble);
						// The hand-off is delayed by 1 s so the success text stays visible. It is
						// scheduled only when the status view exists.
						handler.sendEmptyMessageDelayed(0, 1000);
					}
					break;
				case 5:
					if (spin_kit != null) {
						spin_kit.setVisibility(View.GONE);
					}
					if (tv_bt_connect_status != null) {
						tv_bt_connect_status.setText(R.string.configure_ble_failed);
					}
					break;
				case 6:
					if (tv_dev_added != null) {
						tv_dev_added.setText(R.string.device_added);
						tv_info.setVisibility(View.VISIBLE);
						tv_info.setText(R.string.device_has_added);
					}
					if (imgV_next_step != null) {
						imgV_next_step.setVisibility(View.VISIBLE);
					}
					if (ll_bt_connect != null) {
						ll_bt_connect.setVisibility(View.VISIBLE);
					}
					if (spin_kit != null) {
						spin_kit.setVisibility(View.VISIBLE);
					}
					if (tv_bt_connect_status != null) {
						tv_bt_connect_status.setVisibility(View.VISIBLE);
					}

					mac = getRealMac(mac);
					if ((mac == null)
							|| !_bleWrapper.connect(mac.toUpperCase())) {
						T.showShort(getApplicationContext(), R.string.fail_connect_ble);
					}
					break;
				case 7:
					if (tv_dev_added != null) {
						tv_dev_added.setText(R.string.unaccredited_device);
					}
						if(_bleWrapper != null) {
							_bleWrapper.close();
						}
					break;
			}
		}
	}

	/**
	 * Changes the opacity of the whole activity window. showBTConnectWindow passes 0.2, and the
	 * popup's dismiss listener restores 1.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * A device that already exists closes the screen for add types 1 and 2, and type 2 also
	 * reopens the scanner. Step 6 is still posted so an open popup goes on to the Bluetooth
	 * connect.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent devExistedEvent) {
		if ((this.addload_dialog.dialog != null) && (this.addload_dialog.dialog.isShowing())) {
			this.addload_dialog.dismiss();
		}
		T.showShort(getApplicationContext(), R.string.need_change_dev_to_add);
		switch(MyApp._addDevType) {
			case 1:
				finish();
				break;
			case 2:			// 二维码入网
				finish();
				Intent intentQR = new Intent(AddDeviceActivity.this, CaptureActivity.class);
				intentQR.putExtra("function_type", 1);
				startActivity(intentQR);
				break;
			default:
				break;
		}

		EventBus.getDefault().post(new AddDevAnimEvent(6));
	}

	/**
	 * An unknown device gets a toast, then step 7, which marks it unaccredited in an open popup
	 * and closes BLE.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevUnknownEvent devUnknownEvent) {
		if ((this.addload_dialog.dialog != null) && (this.addload_dialog.dialog.isShowing())) {
			this.addload_dialog.dismiss();
		}
		T.showShort(getApplicationContext(), R.string.device_no_exist);

		EventBus.getDefault().post(new AddDevAnimEvent(7));
	}

	/**
	 * The gateway attach failed during the add; the loading dialog is closed and a failure toast
	 * is shown.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevAttachedGatewayEvent event) {
		if ((this.addload_dialog.dialog != null) && (this.addload_dialog.dialog.isShowing())) {
			this.addload_dialog.dismiss();
		}
		T.showShort(this.getApplicationContext(), R.string.fail_add_bind);
	}

	/**
	 * Retrying binds the device to the same chosen gateway. It passes the gateway's ID and MAC,
	 * the device type and the MAC bytes that add() saved.
	 */
	private void showAttachFailDialog() {
		this.attachFailDialog = new CustomDialog.Builder(this._context).getDialog();
		this.attachFailDialog.setTitle(this.getResources().getString(R.string.bind_fail));
		this.attachFailDialog.setMessage(this.getResources().getString(R.string.retry_host));
		this.attachFailDialog.setCancelable(true);
		this.attachFailDialog.setPositiveButton(getResources().getString(R.string.retry),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AddDeviceActivity.this.attach_dialog.showAttachLoadingDialog();
						new DeviceManager.BindDevToGatewayThread(AddDeviceActivity.class.getSimpleName(),
								AddDeviceActivity.this._deviceInfo.devId, AddDeviceActivity.this._deviceInfo.getMac(),
								AddDeviceActivity.this._devType, AddDeviceActivity.this._inputDevMac).start();
						AddDeviceActivity.this.attachFailDialog.dismiss();
					}
				});
		this.attachFailDialog.setNegativeButton(this.getResources().getString(R.string.Cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AddDeviceActivity.this.attachFailDialog.dismiss();
					}
				});
		this.attachFailDialog.show();
	}

	/**
	 * The message joins the bind-host text, the display name of the device type, the reported MAC
	 * and the need-care-person text. Yes opens the care-person screen.
	 */
	private void showAttachSuccessDialog(final String macId) {
		final CustomDialog attachSuccess = new CustomDialog.Builder(this._context).getDialog();
		attachSuccess.setTitle(this.getResources().getString(R.string.add_success));
		attachSuccess.setMessage(this.getResources().getString(R.string.bind_host) + " "
				+ DeviceManager.getCNDevType(this._devType) + " " + macId
				+ this.getResources().getString(R.string.need_bind_cp));
		attachSuccess.setPositiveButton(this.getResources().getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startAttachCpAct();
						attachSuccess.dismiss();
					}
				});
		attachSuccess.setNegativeButton(this.getResources().getString(R.string.no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attachSuccess.dismiss();
					}
				});
		attachSuccess.show();
	}

	/**
	 * Accepted only when tagged for this activity. Success requires the gateway's reported device
	 * MAC and _inputDevMac to convert to equal strings. A null reply, a null conversion or any
	 * mismatch shows the retry dialog.
	 */
	public void onEventMainThread(IpcBindDevEvent event) {
		String macId;
		if (!AddDeviceActivity.class.getSimpleName().equals(event.getTargetAct())) {
			return;
		}
		if ((this.attach_dialog.dialog != null) && (this.attach_dialog.isShowing())) {
			this.attach_dialog.dismiss();
		}
		IPCDevBind ipcDevBind = event.getIpcDevBind();
		if (ipcDevBind == null) {
			T.showShort(this.getApplicationContext(), R.string.bind_fail);
			this.showAttachFailDialog();
		} else {
			byte[] devmac = ipcDevBind.getDevMac();
			macId = ByteUtils.bytes2Len12Mac(devmac);
			String bindMacId = ByteUtils.bytes2Len12Mac(this._inputDevMac);
			if ((macId != null) && (macId.equals(bindMacId))) {
				T.showShort(this.getApplicationContext(), R.string.add_success);
				this.showAttachSuccessDialog(macId);
			} else {
				T.showShort(this.getApplicationContext(), R.string.bind_fail);
				this.showAttachFailDialog();
			}
		}
	}

	/**
	 * A null DeviceInfo keeps the previous choice. Otherwise the chosen gateway replaces
	 * _deviceInfo, which add() checks and serializes, and its ID is shown on the gateway row.
	 */
	public void onEventMainThread(ReturnGatewayEvent returnGatewayEvent) {
		if (!AddDeviceActivity.class.getSimpleName().equals(returnGatewayEvent.getTargetAct())) {
			return;
		}
		DeviceInfo devInfo = returnGatewayEvent.getDevInfo();
		if (devInfo != null) {
			this._deviceInfo = devInfo;
			this.tv_attach_gateway.setText(this.getResources().getString(R.string.host_id) + ": "
					+ this._deviceInfo.devId);
		}
	}

	/**
	 * Handles the result of a BLE connect. When connected with cached services, the wrapper and
	 * dev_id go to SetBTdevInfoActivity and step 4 is posted. When connected without cached
	 * services, nothing more happens. When not connected, step 5 is posted with a toast.
	 */
	public void onEventMainThread(BluetoothConfigEvent bluetoothConfigEvent) {
		if (_connectBt_dialog != null) {
			_connectBt_dialog.dismiss();
		}
		if (bluetoothConfigEvent.isConntected()) {
			if (this._bleWrapper.getCachedServices() != null) {
				_btParamsEvent.set_bleWrapper(_bleWrapper);
				EventBus.getDefault().postSticky(_btParamsEvent);
				Intent intent = new Intent(AddDeviceActivity.this, SetBTdevInfoActivity.class);
				intent.putExtra("add_device_type", AddDeviceActivity.this._addDeviceType);
				intent.putExtra("dev_id", _devId);
				startActivity(intent);
				EventBus.getDefault().post(new AddDevAnimEvent(4));
			}
		} else {
			EventBus.getDefault().post(new AddDevAnimEvent(5));
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
		}
	}

	/**
	 * The Bluetooth back event and the close event both end this screen.
	 */
	public void onEventMainThread(BleMsgEvent.BtBackEvent btBackEvent) {
		finish();
	}

	public void onEventMainThread(BleMsgEvent.BtCloseEvent btCloseEvent) {
		finish();
	}

}

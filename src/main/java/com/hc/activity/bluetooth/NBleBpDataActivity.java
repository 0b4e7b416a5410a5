/*
 * Connects to the Bluetooth blood-pressure monitor passed in the launching Intent, reads or starts
 * measurements on it, and shows systolic, diastolic and pulse values that can then be uploaded for
 * a concern person picked from a locally stored list. onCreate posts handler message 2, which
 * builds a BlueToothDeviceConnection whose connection callbacks enable the device buttons and
 * trigger an automatic latest-record read through message 1. Each device command gets a fresh
 * command callback handler, whose result, timeout and failure methods write values through
 * setMeasureValue and dismiss the loading dialog. The _operatingNow flag is shared state set
 * before a connect or command and cleared by these callbacks; while it is true, new reconnect,
 * measure, time-sync and manual-read clicks are refused. The concern-person list is filled by a
 * background task started in onCreate and read later by the selection dialog.
 */
package com.hc.activity.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.SelectCpAdapter;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.domain.HealthData;
import com.hc.domain.NearBleCpHealthData;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.HamnatodynamometerStateView;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothDeviceConnection;
import com.norvefen.android.bt.command.CommandDetectDevice;
import com.norvefen.android.bt.command.CommandGetDeviceUserLatestRecord;
import com.norvefen.android.bt.command.CommandUpdateDeviceTimestamp;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.wt.hl620.WTRecord;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class NBleBpDataActivity extends BaseActivity {
	@FindView(R.id.tv_current_time) TextView tv_current_time;
	/**
	 * These reading views hold plain integer strings written by setMeasureValue;
	 * putNearBleBpCpHealthData parses them back with Integer.valueOf when uploading.
	 */
	@FindView(R.id.tv_current_systolic) TextView tv_current_systolic;
	@FindView(R.id.tv_current_diastolic) TextView tv_current_diastolic;
	@FindView(R.id.tv_current_pulse) TextView tv_current_pulse;
	@FindView(R.id.tv_ble_connect_state) TextView tv_ble_connect_state;
	@FindView(R.id.btn_assign) Button btn_assign;
	@FindView(R.id.btn_cur_time) Button btn_cur_time;
	@FindView(R.id.btn_measure) Button  btn_measure;
	@FindView(R.id.btn_obtain_manually) Button  btn_obtain_manually;
	@FindView(R.id.hsv_pillar) HamnatodynamometerStateView hsv_pillar;
	/**
	 * Replaced by each getDualBtService call; every command method sends through it, so those
	 * methods rely on a connect attempt having run first.
	 */
	private BlueToothDeviceConnection _blueToothDeviceConnection = null;
	private BluetoothDevice _bluetoothDevice = null;
	/**
	 * Holds the latest remote-start command, whether sent from startBpm or in answer to the device
	 * reporting a physical start.
	 */
	private CommandRemoteStarting commandRemoteStarting = null;
	private TitleBuilderUtil _titleBuilderUtil;
	private PopupWindow _popup;
	/**
	 * True only for the automatic connect started from onCreate; a manual reconnect from the title
	 * bar clears it, so message 1 after that connect skips the automatic read.
	 */
	private boolean _autoGetData = false;
	/**
	 * Busy guard: set by getDualBtService, getLatestData, syncDevTime and startBpm, cleared by the
	 * connection and command callbacks.
	 */
	private boolean _operatingNow = false;
	/**
	 * Defaults to false; set by DeviceConnected and cleared by DeviceConnectionLost, and checked
	 * before every device button action.
	 */
	private boolean _isConnectSuccss ;
	private AlertDialog _selectCpListDialog;
	/**
	 * Written by GetLocalCpTask on a background thread; until that finishes it is null, which
	 * showSelectCpDialog treats like an empty list.
	 */
	private ArrayList<ConcernPerson> _addedCpList;
	private Context _context;
	private NormalDialog _normalDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_ble_bp);
		this._context = this;
		Intent intent = getIntent();
		BluetoothDevice bluetooth_device = intent.getParcelableExtra("bluetooth_device");
		if(bluetooth_device!=null){
			// The device arrives as a Parcelable extra. Without it an error toast is shown and no
			// connection is attempted.
			_bluetoothDevice = bluetooth_device;
		}
		initWidget();
		simpleClickEvent();
		// The time label is set once, when the screen opens, and setMeasureValue does not update
		// it.
		SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tv_current_time.setText(_dateFormat.format(System.currentTimeMillis()));
		_normalDialog = new NormalDialog(this);
		if (_bluetoothDevice == null) {
			T.showShort(getApplicationContext(), R.string.error_data);
		} else {
			_autoGetData = true;
			// The one-second delay makes the first connect run from the handler after onCreate has
			// returned, not inside onCreate.
			handler.sendEmptyMessageDelayed(2, 1000);
		}
		new GetLocalCpTask().execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The connection is closed here only when the activity is finishing, so it stays open
		// while another screen covers this one; onDestroy closes it when the screen is recreated.
		if (isFinishing()) {
			closeConnection();
			if (_popup != null) {
				_popup.dismiss();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A recreated screen (e.g. after rotation) is destroyed without finishing, so its link and
		// its pending connect are dropped here; the new instance connects again.
		handler.removeCallbacksAndMessages(null);
		closeConnection();
		super.onDestroy();
	}
	
	private void initWidget() {
		_titleBuilderUtil = new TitleBuilderUtil(this, R.id.all_added_dev_title_bar);
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.setting_dev_hamnatodynamometer))
				.setLeftOnclickListener(simpleClickListener)
				.setRightText(getResources().getString(R.string.retry_connect_bt))
				.setRightOnclickListener(simpleClickListener);
		// The retry text stays hidden while connecting or connected; DeviceConnectionLost makes it
		// visible again.
		_titleBuilderUtil.getTv_right().setVisibility(View.GONE);
	}
	
    public void simpleClickEvent(){
    	btn_assign.setOnClickListener(simpleClickListener);
    	btn_cur_time.setOnClickListener(simpleClickListener);
    	btn_measure.setOnClickListener(simpleClickListener);
    	btn_obtain_manually.setOnClickListener(simpleClickListener);
    	btn_assign.setOnTouchListener(touchListener);
		btn_cur_time.setOnTouchListener(touchListener);
		btn_measure.setOnTouchListener(touchListener);
		btn_obtain_manually.setOnTouchListener(touchListener);
    }
    
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The button shrinks to 97% on press and returns to full size on release; returning
			// false lets the click listener still receive the touch.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action(v, 0.97f);
				break;
			case MotionEvent.ACTION_UP:
				action(v, 1.0f);
				break;
			}
			return false;
		}
	};

	private android.view.View.OnClickListener simpleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Measure, sync-time and manual-read require both a live connection and no pending
			// operation, while assign only requires the connection.
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.tv_right:
				if(!_operatingNow){
					_autoGetData = false;
					// A manual reconnect builds a new connection to the same device and turns off
					// the automatic read after connecting.
					getDualBtService(_bluetoothDevice);
				}else{
					T.showShort(getApplicationContext(), R.string.an_operation_being_carried_out);
				}
				break;
			case R.id.btn_measure:
				if(!_isConnectSuccss){
					T.showShort(getApplicationContext(), R.string.ble_disconnect_please_reconnect);
				}else{
					if(!_operatingNow){
						startBpm();
					}else{
						T.showShort(getApplicationContext(), R.string.an_operation_being_carried_out);
					}
				}
				break;
			case R.id.btn_cur_time:
				if(!_isConnectSuccss){
					T.showShort(getApplicationContext(), R.string.ble_disconnect_please_reconnect);
				}else{
					if(!_operatingNow){
						syncDevTime();
					}else{
						T.showShort(getApplicationContext(), R.string.an_operation_being_carried_out);
					}
				}
				break;
			case R.id.btn_obtain_manually:
				if(!_isConnectSuccss){
					T.showShort(getApplicationContext(), R.string.ble_disconnect_please_reconnect);
				}else{
					if(!_operatingNow){
						getLatestData();
					}else{
						T.showShort(getApplicationContext(), R.string.an_operation_being_carried_out);
					}
				}
				break;
			case R.id.btn_assign:
				if(!_isConnectSuccss){
					T.showShort(getApplicationContext(), R.string.ble_disconnect_please_reconnect);
				}else{
					assignCp();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 按钮点击效果
	 * 
	 * @param v
	 * @param size
	 */
	private void action(View v, float size) {
		// Views other than the four device buttons are ignored.
		if (v.getId() == R.id.btn_measure) {
			btn_measure.setScaleX(size);
			btn_measure.setScaleY(size);
		} else if (v.getId() == R.id.btn_assign) {
			btn_assign.setScaleX(size);
			btn_assign.setScaleY(size);
		} else if (v.getId() == R.id.btn_cur_time) {
			btn_cur_time.setScaleX(size);
			btn_cur_time.setScaleY(size);
		} else if (v.getId() == R.id.btn_obtain_manually) {
			btn_obtain_manually.setScaleX(size);
			btn_obtain_manually.setScaleY(size);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 dismisses the popup, 1 reads the latest record when _autoGetData is
			// set, 2 performs the first connect.
			switch (msg.what) {
			case 0:
				if (_popup != null) {
					_popup.dismiss();
				}
				break;
			case 1:
				if (_autoGetData) {
					getLatestData();
				}
				break;
			case 2:
				// A screen left before the delayed connect does not connect any more.
				if (!isFinishing()) {
					getDualBtService(_bluetoothDevice);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void getDualBtService(BluetoothDevice device) {
		// Marked busy and the loading dialog shown before connecting; DeviceConnected or
		// DeviceConnectionLost clears both.
		_operatingNow = true;
		_normalDialog.showLoadingDialog2();
		BTInfo info = new BTInfo();
		info.setCustomBlueToothChatService(null);
		// The connection is described only by the device's address and name, with no custom chat
		// service.
		info.setDeviceAddress(device.getAddress());
		info.setDeviceName(device.getName());
		info.setType(3);
		_blueToothDeviceConnection = new BlueToothDeviceConnection(info,getApplicationContext());
		_blueToothDeviceConnection.setHandler(new BlueToothConnectionCallbackHandler());
		// Forced time sync on connect is switched off; syncDevTime sends the timestamp command
		// only when the user asks.
		_blueToothDeviceConnection.setForceSyncDeviceTime(false);
		_blueToothDeviceConnection.connect();
	}
	
	/**
	 * Only connect, disconnect and remote physical-start events act here; the HL620 and
	 * user-change callbacks do nothing.
	 */
	public class BlueToothConnectionCallbackHandler extends com.norvefen.android.bt.handler.BlueToothConnectionCallbackHandler {
		@Override
		public void DeviceHL620Data(BTInfo aBTInfo, WTRecord aWTRecord) {
		}

		@Override
		public void DeviceHL620DataError(BTInfo aBTInfo, String sErrorString) {
		}

		@Override
		public void DeviceUserChanged(BTInfo aBTInfo, int iUser) {
		}

		@Override
		public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {
			// When the device reports that a measurement started on its side, a remote-start
			// command is sent so the final values arrive through the command callbacks.
			commandRemoteStarting = new CommandRemoteStarting();
			commandRemoteStarting
					.setCallBackHandler(new BlueToothCommandCallbackHandler());
			_blueToothDeviceConnection.sendBTCommand(commandRemoteStarting);
		}

		/**
		 * After connecting, a CommandDetectDevice is sent at once, the popup is dismissed one
		 * second later by message 0, and message 1 then reads the latest record.
		 */
		@Override
		public void DeviceConnected(BTInfo aBTInfo) {
			_normalDialog.dismiss();
			_isConnectSuccss = true;
			T.showShort(getApplicationContext(), R.string.ble_conn_success);
			tv_ble_connect_state.setText(R.string.ble_conn_success);
			_titleBuilderUtil.getTv_right().setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(0, 1000);
			handler.sendEmptyMessageDelayed(1, 1000);
			// The flag is cleared before the detect command is sent, so that command does not
			// block the user's buttons.
			_operatingNow = false;
			CommandDetectDevice c = new CommandDetectDevice();
			c.setCallBackHandler(new BlueToothCommandCallbackHandler());
			_blueToothDeviceConnection.sendBTCommand(c);
		}

		@Override
		public void DeviceConnectionLost(BTInfo aBTInfo) {
			_normalDialog.dismiss();
			_isConnectSuccss = false;
			T.showShort(getApplicationContext(), R.string.ble_conn_broken);
			// After a lost link, the device buttons refuse to act and the title bar offers the
			// retry action instead.
			_titleBuilderUtil.getTv_right().setVisibility(View.VISIBLE);
			tv_ble_connect_state.setText(R.string.ble_conn_broken);
			handler.sendEmptyMessageDelayed(0, 1000);
			_operatingNow = false;
		}
	}

	/**
	 * Every callback here except handleOtherMessage closes the loading dialog, and all of those
	 * except CommandGetBatteryStatus also clear _operatingNow.
	 */
	private class BlueToothCommandCallbackHandler extends com.norvefen.android.bt.handler.BlueToothCommandCallbackHandler {
		public BlueToothCommandCallbackHandler() {
			super();
		}

		@Override
		public void handleOtherMessage(Message message) {
		}
		
		@Override
		public void CommandGetDeviceLatestRecordNoData(BTInfo aInfo) {
			if (_popup != null) {
				_popup.dismiss();
			}
			T.showShort(getApplicationContext(), R.string.err_obtain_data);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandGetDeviceLatestRecordTimeout(BTInfo aInfo) {
			if (_popup != null) {
				_popup.dismiss();
			}
			T.showShort(getApplicationContext(), R.string.err_obtain_data);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandGetBatteryStatus(int iStatus) {
			// Any nonzero status counts as low battery; zero shows nothing but still closes the
			// dialog.
			if (iStatus != 0) {
				handler.sendEmptyMessageDelayed(0, 1000);
				T.showShort(getApplicationContext(), R.string.low_battery);
			}
			disMissDialog();
		}

		@Override
		public void CommandGetDeviceRecordsTimeout(BTInfo aBTInfo) {
			handler.sendEmptyMessageDelayed(0, 1000);
			T.showShort(getApplicationContext(), R.string.err_obtain_data);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandGetDeviceRecords(BTInfo aBTInfo, BPHeader aBPHeader, BPValues aBPValues) {
			handler.sendEmptyMessageDelayed(0, 1000);
			BPRecord record = null;
			// A null result or an empty record list only shows a no-data toast and leaves the
			// displayed values unchanged.
			if (aBPValues == null || aBPValues.getRecordList().size() == 0) {
				T.showShort(getApplicationContext(), R.string.no_data);
			} else {
				// The last list entry is shown; for three records that is index 2.
				record = (BPRecord) aBPValues.getRecordList().get(aBPValues.getRecordList().size() - 1);
				setMeasureValue(record);
			}
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void DataFormatException(String sError) {
			handler.sendEmptyMessageDelayed(0, 1000);
			T.showShort(getApplicationContext(), R.string.data_conversion_err);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BPHeader aBPHeader, BPRecord aBPRecord) {
			if (_popup != null) {
				_popup.dismiss();
			}
			setMeasureValue(aBPRecord);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandRemoteStartingFinalData(BTInfo aBTInfo,BPRecord aBPRecord) {
			if (_popup != null) {
				_popup.dismiss();
			}
			setMeasureValue(aBPRecord);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
			T.showShort(getApplicationContext(), R.string.stop_measure);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandRemoteStartingFail(BTInfo aBTInfo,int iErrorCode) {
			if (_popup != null) {
				_popup.dismiss();
			}
			T.showShort(getApplicationContext(), R.string.measurement_failure);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
			T.showShort(getApplicationContext(), R.string.sync_device_time_success);
			_operatingNow = false;
			disMissDialog();
		}

		@Override
		public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
			T.showShort(getApplicationContext(), R.string.sync_device_time_failed);
			_operatingNow = false;
			disMissDialog();
		}
		
	}
	
	/**
	 * 断开连接
	 */
	private void closeConnection() {
		// Stop is called only on an existing, connected link; before the first connect attempt the
		// field is null and nothing happens.
		if (_blueToothDeviceConnection != null) {
			if (_blueToothDeviceConnection.isConnected()) {
				_blueToothDeviceConnection.stop();
			}
		}
	}
	
	/**
	 * 获取最新数据
	 */
	private void getLatestData() {
		_normalDialog.showLoadingDialog2();
		_operatingNow = true;
		CommandGetDeviceUserLatestRecord c = new CommandGetDeviceUserLatestRecord();
		// Only user zone "0" is requested; the result arrives in CommandGetDeviceUserLatestRecord
		// or in the no-data or timeout callbacks.
		c.setUserZone("0");
		c.setCallBackHandler(new BlueToothCommandCallbackHandler());
		_blueToothDeviceConnection.sendBTCommand(c);
	}

	/**
	 * 同步时间
	 */
	private void syncDevTime() {
		_normalDialog.showLoadingDialog2();
		_operatingNow = true;
		CommandUpdateDeviceTimestamp aTmpCommandUpdateDeviceTimestamp = new CommandUpdateDeviceTimestamp();
		aTmpCommandUpdateDeviceTimestamp.setCallBackHandler(new BlueToothCommandCallbackHandler());
		_blueToothDeviceConnection.sendBTCommand(aTmpCommandUpdateDeviceTimestamp);
	}

	/**
	 * 启动测量
	 */
	private void startBpm() {
		_normalDialog.showLoadingDialog2();
		_operatingNow = true;
		// A new remote start is sent only when the connection's current command is not already
		// one, compared by toString against a fresh instance; otherwise the dialog and busy flag
		// are set and the running command's callbacks clear them.
		if (_blueToothDeviceConnection.getCurrentBTCommands() == null ||
				!_blueToothDeviceConnection.getCurrentBTCommands().toString().equalsIgnoreCase(new CommandRemoteStarting().toString())) {
			commandRemoteStarting = new CommandRemoteStarting();
    		commandRemoteStarting.setCallBackHandler(new BlueToothCommandCallbackHandler());
    		// The measurement may run for up to 120000 ms, that is two minutes, before it times
    		// out.
    		commandRemoteStarting.setTimeout(1000 * 120);
    		_blueToothDeviceConnection.sendBTCommand(commandRemoteStarting);
    	}
	}
	
	/**
	 * 信息提示框
	 * 
	 * @param view
	 * @param sourceid
	 */
	private View popupView = null;
	/**
	 * The popup and its view are created once and reused; sourceid is a string resource shown in
	 * tv_bt_info.
	 */
	private void connectingBtPopup(View view, int sourceid) {
		if (_popup == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.popup_bt_connecting, null);
			_popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		AlphaAnimation start = new AlphaAnimation(0.5f, 1.0f);
		start.setDuration(200);

		// Together with the alpha animation, the popup fades from half to full opacity while
		// growing from half size around its centre over 200 ms.
		ScaleAnimation end = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		end.setDuration(200);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(start);
		set.addAnimation(end);

		popupView.setAnimation(set);

		_popup.setOutsideTouchable(false);

		_popup.setFocusable(false);

		try {
			// If the popup cannot be shown on the given view, the activity finishes.
			_popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			finish();
		}
		// set背景
		_popup.setBackgroundDrawable(null);

		// The window behind the popup is dimmed to 0.2 alpha; the dismiss listener below sets it
		// back to 1.0.
		backgroundAlpha(0.2F);

		TextView tv_bt_info = (TextView) popupView.findViewById(R.id.tv_bt_info);
		tv_bt_info.setText(sourceid);

		_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0F);
			}
		});
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha is applied to the whole activity window through its layout attributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	private void assignCp() {
		int netWorkStatus = InternetHelper.getNetState(_context);
		// Only a NET_NONE state blocks assignment; any other network state opens the selection
		// dialog.
		switch (netWorkStatus) {
		case InternetHelper.NET_NONE:
			T.showShort(getApplicationContext(),getResources().getString(R.string.net_error));
			break;
		default:
			showSelectCpDialog();
			break;
		}
	}

	public void showSelectCpDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (_selectCpListDialog == null || !_selectCpListDialog.isShowing()) {
			if (_addedCpList == null || _addedCpList.size() == 0) {
				T.showShort(_context.getApplicationContext(), R.string.no_cp_please_try_again_later);
				return;
			} else {
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_cp_list, null);
				final Button btn_close = (Button) view.findViewById(R.id.btn_close);
				ListView lv_deattach_cp = (ListView) view.findViewById(R.id.lv_deattach_cp);
				SelectCpAdapter _selectCpAdapter = new SelectCpAdapter(_context, _addedCpList);
				lv_deattach_cp.setAdapter(_selectCpAdapter);
				lv_deattach_cp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
						if (cp == null) {
							T.showShort(_context.getApplicationContext(), R.string.select_failed_please_try_again);
						} else {
							// The displayed reading is uploaded for the chosen person, and the
							// dialog is closed without waiting for the server reply.
							putNearBleBpCpHealthData(cp);
							_selectCpListDialog.dismiss();
						}
					}
				});
				_selectCpListDialog = new AlertDialog.Builder(this).create();
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_selectCpListDialog.dismiss();
					}
				});
				_selectCpListDialog.show();
				// The content view is set after show because AlertDialog installs its own layout
				// when first shown, which would replace a view set earlier.
				_selectCpListDialog.setContentView(view);
			}
		}
	}
	
	/**
	 * 获取本地关心的人
	 */
	class GetLocalCpTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The user id is read from shared preferences under the session id and used to
				// select only that user's concern persons.
				String _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
				_addedCpList = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", _uid).findAll();
				// A null query result becomes the shared empty list; otherwise the list is sorted
				// with CpManager's comparator. On an exception the list keeps its previous value,
				// possibly null.
				if (_addedCpList == null) {
					_addedCpList = ObjPools._emptyArrList;
				} else {
					Collections.sort(_addedCpList,CpManager.getConcernPersonComparable());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * 上传关心的人的健康数据
	 */
	class PutNearBleCpHealthDataTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// The JSON body built by putNearBleBpCpHealthData is sent with the current session id;
			// the raw reply string goes to onPostExecute.
			return ECSService.putNearBleCpHealthData(LoginActivity.getSessionId(), params[0]);
		}

		@Override
		protected void onPostExecute(String s) {
			// A reply that does not parse shows the network-failure toast; "success" and "fail"
			// get their own toasts, and any other code shows nothing.
			BgsRetCode bgc = BgsRetCode.toBgsRetCode(s);
			if (bgc == null) {
				T.showShort(_context.getApplicationContext(), R.string.conn_server_failed_please_check_net);
			} else {
				String retCode = bgc.getRetCode();
				if ("success".equals(retCode)) {
					T.showShort(_context.getApplicationContext(), R.string.assign_success);
				} else if ("fail".equals(retCode)) {
					T.showShort(_context.getApplicationContext(), R.string.assign_failed);
				}
			}
		}
	}
	
	private void putNearBleBpCpHealthData(ConcernPerson cp) {
		try {
			// Without a device or a MAC that converts to bytes, nothing is uploaded and no message
			// appears.
			if (_bluetoothDevice != null) {
				String mac = _bluetoothDevice.getAddress();
				byte[] bs = ByteUtils.mac2Bytes(mac);
				if (bs != null) {
					// Non-numeric text in these views throws NumberFormatException, which the
					// catch below reports as the measurement-anomaly toast.
					int systolic = Integer.valueOf(tv_current_systolic.getText().toString());
					int diastolic = Integer.valueOf(tv_current_diastolic.getText().toString());
					int pulse = Integer.valueOf(tv_current_pulse.getText().toString());
					HealthData.HamnatodynamometerData data = new HealthData.HamnatodynamometerData(systolic, diastolic, pulse);
					NearBleCpHealthData nearBleCpHealthData = new NearBleCpHealthData();
					nearBleCpHealthData.setCpId(cp.getCid());
					nearBleCpHealthData.setCpName(cp.getConcernPersonName());
					nearBleCpHealthData.setDevType(Device.Hamnatodynamometer.class.getSimpleName());
					nearBleCpHealthData.setMac(bs);
					// The reading is serialized to JSON and stored as a string field inside the
					// outer JSON body sent to the server.
					nearBleCpHealthData.setValue(ObjPools.getGson().toJson(data));
					nearBleCpHealthData.setRecordTime(System.currentTimeMillis());
					new PutNearBleCpHealthDataTask().execute(ObjPools.getGson().toJson(nearBleCpHealthData));
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(_context.getApplicationContext(), R.string.measurement_data_anomaly_please_try_again);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses a showing popup and only finishes the activity when none is
		// showing; false is returned for every key without calling super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (_popup != null && _popup.isShowing()) {
				_popup.dismiss();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
		return false;
	}

	private void setMeasureValue(BPRecord aBPRecord) {
		// Systolic and diastolic are narrowed with an int cast before display and before being
		// passed to the pillar view; pulse is used as returned.
		int systolic = (int) aBPRecord.getSystolic();
		int diastolic = (int) aBPRecord.getDiastolic();
		int pulse = aBPRecord.getPulse();
		tv_current_systolic.setText(String.valueOf(systolic));
		tv_current_diastolic.setText(String.valueOf(diastolic));
		tv_current_pulse.setText(String.valueOf(pulse));
		hsv_pillar.setBpValue(systolic, diastolic);
	}
	
	public void disMissDialog() {
		// The loading dialog is dismissed only when its inner dialog exists and is showing, so
		// callbacks may call this repeatedly.
		if(_normalDialog.dialog != null&& _normalDialog.isShowing()){
			_normalDialog.dismiss();
		}
	}

}

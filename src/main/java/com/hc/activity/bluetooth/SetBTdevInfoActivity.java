/*
 * Writes a device name, device ID, Wi-Fi SSID, Wi-Fi password, server IP and port to a Bluetooth
 * LE device, each as a one-byte command code merged with the field's text. A sticky
 * BlueParamsEvent supplies the BLE wrapper. From it the write characteristic is located and
 * notifications are turned on for the reply characteristic. Settings are sent one at a time by
 * their own buttons, or by a worker thread that walks the fields in order. The thread waits on a
 * shared volatile flag until the main thread sees a success reply. Replies, input errors and the
 * final auto-configuration step all come back through EventBus handlers and a Handler on the main
 * thread.
 */
package com.hc.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.activity.dm.AttachCpActivity;
import com.hc.common.bluetooth.BleWrapper;
import com.hc.domain.Device;
import com.hc.event.BlueParamsEvent;
import com.hc.event.BluetoothReadEvent;
import com.hc.event.ConfigBtDevInfoEvent;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.ByteUtils;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SetBTdevInfoActivity extends Activity {

	/**
	 * The service and both characteristics are matched by comparing both 64-bit halves of their
	 * UUIDs. All three share LEAST_SIG_BITS and differ only in the most significant half.
	 */
	private static final long SERVICE_MOST_SIG_BITS = 0x0000FFF000001000L;
	private static final long CHARACTER_MOST_SIG_BITS = 0x0000FFF100001000L;
	private static final long READ_MOST_SOG_BITS = 0x0000FFF400001000L;
	private static final long LEAST_SIG_BITS = 0x800000805f9b34fbL;

	/**
	 * 记录点击次数(显示进阶模式)
	 */
	private int _clickCount = 0;
	/**
	 * 记录成功的次数
	 */
	private int _succeedCount = 0;
	/**
	 * 是否设置失败
	 */
	private volatile boolean _isSetFailed = true;
	/**
	 * A reply value equal to this string counts as success; any other value is shown as failed.
	 */
	private static final String SET_SUCCEED = "0";
	/**
	 * 标记是否已经显示进阶模式
	 */
	private boolean _isSeniorMode = false;
	/**
	 * 是否自动配置
	 */
	private boolean _isAutoConfig = false;

	/**
	 * One-byte command codes placed before each field's text. _btCodeMap pairs each code with its
	 * EditText so the worker thread can look it up.
	 */
	private static final byte[] BT_DEVICE_NAME = { 0x01 };
	private static final byte[] BT_DEVICE_ID = { 0x02 };
	private static final byte[] WIFI_SSID = { 0x03 };
	private static final byte[] WIFI_PWD = { 0x04 };
	private static final byte[] SERV_IP = { 0x05 };
	private static final byte[] PORT_ID = { 0x06 };

	private BleWrapper _bleWrapper = null;
	/**
	 * Set by the BlueParamsEvent handler; every write in setBTDevInfo goes to this characteristic.
	 */
	private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;

	private EditText edit_device_name;
	private EditText edit_dev_id;
	private EditText edit_wifi_name;
	private EditText edit_wifi_pwd;
	private EditText edit_ip_address;
	private EditText edit_port_id;

	private Button btn_device_name;
	private Button btn_dev_id;
	private Button btn_wifi_name;
	private Button btn_wifi_pwd;
	private Button btn_ip_address;
	private Button btn_bt_setting;
	private Button btn_port_id;

	private ImageView imgV_device_id;
	private ImageView imgV_device_name;
	private ImageView imgV_port_id;
	private ImageView imgV_serv_ip;

	private LinearLayout ll_device_id;
	private LinearLayout ll_device_name;
	private LinearLayout ll_port_id;
	private LinearLayout ll_serv_ip;

	private ImageView btn_back;
	private TextView tv_setting;

	/**
	 * 存放EditText 用于自动配置时挨个设置
	 */
	private ArrayList<EditText> _edtList = null;
	private HashMap<EditText, byte[]> _btCodeMap = null;

	/**
	 * The worker thread compares itself with this field to tell whether onDestroy has cancelled
	 * it.
	 */
	private ConfigBTDevInfoThread _configBTDevInfoThread = null;
	private ConfigBtDevInfoEvent _configBtDevInfoEvent = null;

	/**
	 * Passed on to AttachCpActivity when the device still needs binding.
	 */
	private String _devId = null;
	private boolean _isDevNotBoundCp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bluetooth_info_dialog);

		// Sticky registration means a BlueParamsEvent posted before this screen opened still
		// reaches onEventMainThread.
		EventBus.getDefault().registerSticky(this);
		_devId = getIntent().getStringExtra("dev_id");
		// Defaults to true when the caller passes no flag, so a finished auto run then opens the
		// binding screen.
		_isDevNotBoundCp = getIntent().getBooleanExtra("dev_no_bound_cp", true);
		_configBtDevInfoEvent = new ConfigBtDevInfoEvent();

		initWidget();

		buttonClickEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The field is cleared before the interrupt so the thread's identity check fails and run
		// returns instead of moving to the next field.
		ConfigBTDevInfoThread configThread = _configBTDevInfoThread;
		_configBTDevInfoThread = null;
		if (configThread != null) {
			configThread.interrupt();
		}
		if (_bleWrapper != null) {
			_bleWrapper.close();
		}
	}

	private void initWidget() {
		_isAutoConfig = false;
		_edtList = new ArrayList<EditText>();
		_btCodeMap = new HashMap<EditText, byte[]>();
		edit_device_name = (EditText) findViewById(R.id.edit_device_name);
		edit_dev_id = (EditText) findViewById(R.id.edit_dev_id);
		edit_wifi_name = (EditText) findViewById(R.id.edit_wifi_name);
		edit_wifi_pwd = (EditText) findViewById(R.id.edit_wifi_pwd);
		edit_ip_address = (EditText) findViewById(R.id.edit_ip_address);
		edit_port_id = (EditText) findViewById(R.id.edit_port_id);

		btn_device_name = (Button) findViewById(R.id.btn_device_name);
		btn_dev_id = (Button) findViewById(R.id.btn_dev_id);
		btn_wifi_name = (Button) findViewById(R.id.btn_wifi_name);
		btn_wifi_pwd = (Button) findViewById(R.id.btn_wifi_pwd);
		btn_ip_address = (Button) findViewById(R.id.btn_ip_address);
		btn_bt_setting = (Button) findViewById(R.id.btn_bt_setting);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_port_id = (Button) findViewById(R.id.btn_port_id);
		addEditTextToList();
		ll_device_name = (LinearLayout) findViewById(R.id.ll_device_name);
		ll_device_id = (LinearLayout) findViewById(R.id.ll_device_id);
		ll_serv_ip = (LinearLayout) findViewById(R.id.ll_serv_ip);
		ll_port_id = (LinearLayout) findViewById(R.id.ll_port_id);
		imgV_device_name = (ImageView) findViewById(R.id.imgV_device_name);
		imgV_device_id = (ImageView) findViewById(R.id.imgV_device_id);
		imgV_serv_ip = (ImageView) findViewById(R.id.imgV_serv_ip);
		imgV_port_id = (ImageView) findViewById(R.id.imgV_port_id);
		tv_setting = (TextView) findViewById(R.id.tv_setting);

		String ssid = AppUtils.getConnectWifiSsid(this.getApplicationContext());
		// A quoted SSID such as "Home" with its surrounding quote marks is reduced to Home; an
		// unquoted name is used as is.
		if (ssid.charAt(0) == '"') {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		edit_wifi_name.setText(ssid);
	}

	/**
	 * List order fixes the auto-run order. The worker thread relies on the Wi-Fi name and password
	 * sitting at indices 2 and 3.
	 */
	private void addEditTextToList() {
		_edtList.add(edit_device_name);
		_edtList.add(edit_dev_id);
		_edtList.add(edit_wifi_name);
		_edtList.add(edit_wifi_pwd);
		_edtList.add(edit_ip_address);
		_edtList.add(edit_port_id);

		_btCodeMap.put(edit_device_name, BT_DEVICE_NAME);
		_btCodeMap.put(edit_dev_id, BT_DEVICE_ID);
		_btCodeMap.put(edit_wifi_name, WIFI_SSID);
		_btCodeMap.put(edit_wifi_pwd, WIFI_PWD);
		_btCodeMap.put(edit_ip_address, SERV_IP);
		_btCodeMap.put(edit_port_id, PORT_ID);
	}

	private void buttonClickEvent() {
		btn_device_name.setOnClickListener(clickListener);
		btn_dev_id.setOnClickListener(clickListener);
		btn_wifi_name.setOnClickListener(clickListener);
		btn_wifi_pwd.setOnClickListener(clickListener);
		btn_ip_address.setOnClickListener(clickListener);
		btn_back.setOnClickListener(clickListener);
		btn_port_id.setOnClickListener(clickListener);
		tv_setting.setOnClickListener(clickListener);
		btn_bt_setting.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_device_name:
				setBTDevInfo(edit_device_name, BT_DEVICE_NAME);
				break;
			case R.id.btn_dev_id:
				setBTDevInfo(edit_dev_id, BT_DEVICE_ID);
				break;
			case R.id.btn_wifi_name:
				setBTDevInfo(edit_wifi_name, WIFI_SSID);
				break;
			case R.id.btn_wifi_pwd:
				setBTDevInfo(edit_wifi_pwd, WIFI_PWD);
				break;
			case R.id.btn_ip_address:
				setBTDevInfo(edit_ip_address, SERV_IP);
				break;
			case R.id.btn_port_id:
				setBTDevInfo(edit_port_id, PORT_ID);
				break;
			// A run starts only when none is alive. Pressing again during a run shows the busy
			// message and interrupts the thread. This abandons the wait for the current field's
			// reply, and the thread goes on to the next field.
			case R.id.btn_bt_setting:
				_isAutoConfig = true;
				_succeedCount = 0;
				if (_edtList != null) {
					if (_configBTDevInfoThread == null) {
						_configBTDevInfoThread = new ConfigBTDevInfoThread();
						_configBTDevInfoThread.start();
					} else {
						if (!_configBTDevInfoThread.isAlive()) {
							_configBTDevInfoThread = new ConfigBTDevInfoThread();
							_configBTDevInfoThread.start();
						} else {
							T.showShort(SetBTdevInfoActivity.this
									.getApplicationContext(),
									R.string.ble_configure_busy);
							_configBTDevInfoThread.interrupt();
						}
					}
				}
				break;

			case R.id.tv_setting:
				// The count starts at 0, so the prompts read 3, 2 and 1 remaining clicks, and the
				// fourth click switches on advanced mode.
				if (_clickCount < 3) {
					T.showShort(
							SetBTdevInfoActivity.this.getApplicationContext(),
							SetBTdevInfoActivity.this
									.getResources()
									.getString(R.string.continue_click)
									+ (3 - _clickCount)
									+ SetBTdevInfoActivity.this
											.getResources()
											.getString(
													R.string.open_advanced_configration_mode));
					_clickCount++;
				} else {
					// Advanced mode shows the extra rows and the per-field Wi-Fi buttons, hides
					// the one-press button and stops further title clicks. _isSeniorMode then
					// makes the worker thread send every field.
					ll_device_name.setVisibility(View.VISIBLE);
					ll_device_id.setVisibility(View.VISIBLE);
					ll_serv_ip.setVisibility(View.VISIBLE);
					ll_port_id.setVisibility(View.VISIBLE);
					imgV_device_name.setVisibility(View.VISIBLE);
					imgV_device_id.setVisibility(View.VISIBLE);
					imgV_serv_ip.setVisibility(View.VISIBLE);
					imgV_port_id.setVisibility(View.VISIBLE);

					btn_bt_setting.setVisibility(View.GONE);

					btn_wifi_name.setVisibility(View.VISIBLE);
					btn_wifi_pwd.setVisibility(View.VISIBLE);
					_clickCount = 0;
					tv_setting.setClickable(false);
					_isSeniorMode = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置ble所需要的参数
	 */
	private void setBTDevInfo(EditText edt, byte[] cmdType) {
		// Nothing is written while disconnected. Empty or over-long input is reported through
		// ConfigBtDevInfoEvent, and otherwise the merged command is written. The worker thread
		// also calls this, and on an error path _isSetFailed stays true, so that thread keeps
		// polling.
		if (!_bleWrapper.isConnected()) {
			T.showShort(getApplicationContext(), R.string.disconnect_ble);
		} else {
			String btContent = edt.getText().toString().trim();
			if (TextUtils.isEmpty(btContent)) {
				_configBtDevInfoEvent.setConfigErr(getResources().getString(
						R.string.err_input_null));
				EventBus.getDefault().post(_configBtDevInfoEvent);
			} else {
				// getBytes uses the platform default charset, so the length is counted in encoded
				// bytes and a multibyte character counts more than once.
				byte[] temp = ByteUtils.getMergeBytes(cmdType,
						btContent.getBytes());

				// The merged code and text together may be at most 32 bytes.
				if (temp.length <= 32) {
					_bleWrapper.writeDataToCharacteristic(
							_BTGattCharacteristicWrite, temp);
				} else {
					_configBtDevInfoEvent.setConfigErr(getResources()
							.getString(R.string.too_long_input));
					EventBus.getDefault().post(_configBtDevInfoEvent);
				}
			}
		}
	}

	/**
	 * Scans the cached services for the matching service, keeps the write characteristic and
	 * enables notifications on the reply characteristic, returning as soon as that is done. If the
	 * reply characteristic is never found, or any step throws, the screen shows a message and
	 * closes.
	 */
	public void onEventMainThread(BlueParamsEvent blueParamsEvent) {
		try {
			_bleWrapper = blueParamsEvent.get_bleWrapper();

			for (BluetoothGattService service : _bleWrapper
					.getCachedServices()) {
				long mostSigBits = service.getUuid().getMostSignificantBits();
				long leastSigBits = service.getUuid().getLeastSignificantBits();

				if (mostSigBits == SERVICE_MOST_SIG_BITS
						&& leastSigBits == LEAST_SIG_BITS) {
					_bleWrapper.getCharacteristicsForService(service);
					for (BluetoothGattCharacteristic characteristic : service
							.getCharacteristics()) {

						mostSigBits = characteristic.getUuid()
								.getMostSignificantBits();
						leastSigBits = characteristic.getUuid()
								.getLeastSignificantBits();
						if (mostSigBits == CHARACTER_MOST_SIG_BITS
								&& leastSigBits == LEAST_SIG_BITS) {
							_BTGattCharacteristicWrite = characteristic;
						}
						// 找到读特征后开启通知并结束查找
						if (mostSigBits == READ_MOST_SOG_BITS
								&& leastSigBits == LEAST_SIG_BITS) {
							// The write characteristic is kept only if it is listed before the
							// reply characteristic in this service, because this return ends the
							// scan.
							_bleWrapper.setNotificationForCharacteristic(
									characteristic, true);
							return;
						}
					}
				}

			}
			T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
			finish();
		}

	}

	/**
	 * Each reply shows success or failure with its timestamp. A success clears _isSetFailed, which
	 * releases the worker thread to send the next field.
	 */
	public void onEventMainThread(BluetoothReadEvent btReadEvent) {
		T.showShort(
				getApplicationContext(),
				(btReadEvent.getValue().equals(SET_SUCCEED) ? getResources()
						.getString(R.string.success) : getResources()
						.getString(R.string.failed))
						+ "\n"
						+ getResources().getString(R.string.modify_time)
						+ ":"
						+ btReadEvent.getTimesTamp());
		if (btReadEvent.getValue().equals(SET_SUCCEED)) {
			_isSetFailed = false;
			if (_isAutoConfig) {
				_succeedCount++;
				// A default auto run sends only the SSID and password, so two successes mean both
				// were accepted. The screen then closes one second later through handler message
				// 0.
				if (_succeedCount == 2) {
					T.showShort(
							getApplicationContext(),
							R.string.success_configure_wireless_please_restart_dev);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	}

	/**
	 * Shows the errors raised by setBTDevInfo; the same event object is reused for every post.
	 */
	public void onEventMainThread(ConfigBtDevInfoEvent configBtDevInfoEvent) {
		T.showShort(getApplicationContext(), configBtDevInfoEvent.getConfigErr());
	}

	/**
	 * Sends the fields in list order, sleeping in 500 ms steps after each send until the main
	 * thread reports success.
	 */
	class ConfigBTDevInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			for (int i = 0; i < _edtList.size(); i++) {
				EditText edt = _edtList.get(i);
				// Reset before each send so the wait below holds until this field's own reply
				// arrives.
				_isSetFailed = true;
				if (_isSeniorMode) {
					setBTDevInfo(edt, _btCodeMap.get(edt));
				} else {
					// wifi ssid,wifi pwd
					if (i == 2 || i == 3) {
						// Outside advanced mode only indices 2 and 3, the Wi-Fi name and password,
						// are sent; other fields are skipped without waiting.
						setBTDevInfo(edt, _btCodeMap.get(edt));
					} else {
						continue;
					}
				}
				while (_isSetFailed) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from onDestroy, which clears the field first, ends the run.
						// An interrupt from a second button press leaves the field unchanged, so
						// only this wait is abandoned and the loop continues.
						if (_configBTDevInfoThread != this) {
							return;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Message 0 comes from the success handler after a delay. It closes this screen and, for a
	 * device not yet bound, opens AttachCpActivity with the device ID and the mattress type name.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				finish();
				if (_isDevNotBoundCp) {
					Intent intent = new Intent(SetBTdevInfoActivity.this,
							AttachCpActivity.class);
					intent.putExtra("devId", _devId);
					intent.putExtra("devType",
							Device.Mattress.class.getSimpleName());
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};

}

/*
 * Shows the lights attached to one gateway contact and switches them on or off, singly or all
 * together. onResume and network-change events start GetDevListThread, whose server result comes
 * back over EventBus to onEventMainThread, fills _deviceList, and then posts RefreshAdapterEvent
 * to rebuild the list. A checked switch means closed and an unchecked switch means open. Each
 * change is sent as a byte command through P2PHandler.vSendDataToURAT and saved in
 * SharedPreferences, keyed by the light id and _callId. isCheckedMap, keyed by list position,
 * holds the last switch state the adapter has seen.
 */
package com.wf.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.common.DeviceManager;
import com.hc.domain.Device;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.sleepmgr.R;
import com.hc.util.IPCCtrlCmdUtil;
import com.hc.util.InternetHelper;
import com.p2p.core.P2PHandler;
import com.wf.data.Contact;
import com.wf.data.SharedPreferencesManager;
import com.wf.global.NpcCommon;
import com.wf.global.U8CRC8Table;
import com.wf.utils.T;
import com.wf.widget.CheckSwitchButton;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 智能灯光列表界面
 */
public class IntelligentLightingActivity extends BaseActivity {

	private ImageView back_btn_lighting;
	private ListView listview_lighting;
	private LightAdapter _deviceAdapter;
	private CheckSwitchButton switchbutton_lighting;
	private ViewHolder holder;
	
	String _callId;
	String _password;
	SharedPreferencesManager _manager;
	Contact _mConfortContact;
	private ArrayList<Device.Light> _deviceList = new ArrayList<Device.Light>();
	/**
	 * Starts as true but is overwritten in init by the saved "all_light_status" value for this
	 * contact before it is shown.
	 */
	boolean isCheckedButton = true;
	/**
	 * Static and rebuilt by initAdapter on every refresh, so its keys always match the current
	 * _deviceList positions (0 to size-1).
	 */
	public static Map<Integer, Boolean> isCheckedMap;
	NormalDialog dialog;
	/**
	 * Runs on the main thread to report the result of ControlBulbThread: message 1 follows
	 * close-all and marks every row checked, and message 2 follows open-all and marks every row
	 * unchecked.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(IntelligentLightingActivity.this,
						R.string.close_successfully, Toast.LENGTH_SHORT).show();
				for (Map.Entry<Integer, Boolean> entry : isCheckedMap.entrySet()) {
					entry.setValue(true);
				}
				_deviceAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(IntelligentLightingActivity.this,
						R.string.open_successfully, Toast.LENGTH_SHORT).show();
				for (Map.Entry<Integer, Boolean> entry : isCheckedMap.entrySet()) {
					entry.setValue(false);
				}
				_deviceAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lighting);

		_mConfortContact = (Contact) getIntent().getSerializableExtra("contact");

		// init must run before listen, because listen attaches listeners to the views that init
		// looks up.
		init();
		listen();
	}

	private void init() {
		_callId = _mConfortContact.contactId;
		_password = _mConfortContact.contactPassword;
		dialog = new NormalDialog(this);
		_manager = SharedPreferencesManager.getInstance();
		switchbutton_lighting = (CheckSwitchButton) findViewById(R.id.switchbutton_lighting);
		// Restores the master switch from the per-contact key "all_light_status"+_callId, which is
		// the same key that switchLis writes.
		isCheckedButton = _manager.getBooleanDate(this,
				"wfvisio", "all_light_status" + _callId);
		switchbutton_lighting.setChecked(isCheckedButton);
		back_btn_lighting = (ImageView) findViewById(R.id.back_btn_lighting);

		// Stays disabled until a RefreshAdapterEvent brings a non-empty light list.
		switchbutton_lighting.setEnabled(false);
		_deviceAdapter = new LightAdapter();
		listview_lighting = (ListView) findViewById(R.id.listview_lighting);
		listview_lighting.setAdapter(_deviceAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network, only a toast is shown and the list keeps whatever it held before.
		if (getNetState(this) == InternetHelper.NET_NONE) {
			T.showShort(this.getApplicationContext(), R.string.no_net);
		} else {
			new GetDevListThread().start();
		}
	}

	public void onEventMainThread(DeviceOptionsEvent.GatewayAttachedLightListEvent event) {
		ArrayList<Device.Light> lightDevList = event.getLightDevList();
		// A null list is treated as a failed fetch: _deviceList is left unchanged and only an
		// error toast is shown. An empty list still clears it.
		if (lightDevList != null) {
			_deviceList.clear();
			for (Device.Light light : lightDevList) {
				_deviceList.add(light);
			}
			// The refresh is posted as a separate event instead of being done inline, so
			// RefreshAdapterEvent handling is the single place where the adapter is rebuilt.
			EventBus.getDefault().post(new RefreshAdapterEvent());
		} else {
			T.showShort(this.getApplicationContext(), R.string.err_net);
		}
	}

	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		if (getNetState(this) != InternetHelper.NET_NONE) {
			new GetDevListThread().start();
		}
	}

	private void listen() {
		back_btn_lighting.setOnClickListener(lis);
		switchbutton_lighting.setOnCheckedChangeListener(switchLis);
	}

	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn_lighting:
				finish();
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener switchLis = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switchbutton_lighting:
				// The master switch runs against all lights. Checked sends close commands and
				// unchecked sends open commands, and the choice is saved at once while the thread
				// keeps working in the background.
				if (isChecked) {
					// 关闭灯泡
					dialog.showLoadingDialog2();
					final ControlBulbThread controlBulbThread = new ControlBulbThread(
							"close");
					controlBulbThread.start();
					_manager.putBooleanData(IntelligentLightingActivity.this,
							"wfvisio", "all_light_status"
									+ _callId, true);
				} else {
					// 开启灯泡
					dialog.showLoadingDialog2();
					final ControlBulbThread controlBulbThread = new ControlBulbThread(
							"open");
					controlBulbThread.start();
					_manager.putBooleanData(IntelligentLightingActivity.this,
							"wfvisio", "all_light_status"
									+ _callId, false);
				}
				break;
			}
		}
	};

	@Override
	public int getActivityId() {
		return 0x46;
	}

	public void onEventMainThread(RefreshAdapterEvent event) {
		// An empty list clears the map and disables the master switch. Otherwise a status query is
		// sent for each light through loadLightStatus.
		if (_deviceList.size() == 0) {
			isCheckedMap.clear();
			switchbutton_lighting.setEnabled(false);
			Toast.makeText(this, R.string.no_equipment, Toast.LENGTH_SHORT)
					.show();
		} else {
			switchbutton_lighting.setEnabled(true);
			for (int i = 0; i < _deviceList.size(); i++) {
				loadLightStatus(_deviceList.get(i).getDevId());
			}
		}
		// initAdapter rebuilds isCheckedMap with one true entry per current light. getView then
		// overwrites each entry with the saved per-light state.
		_deviceAdapter.initAdapter();
		_deviceAdapter.notifyDataSetChanged();
	}

	public class LightAdapter extends BaseAdapter {

		public LightAdapter() {
			initAdapter();
		}

		private void initAdapter() {
			isCheckedMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < _deviceList.size(); i++) {
				isCheckedMap.put(i, true);
			}
		}

		@Override
		public int getCount() {
			return _deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Device.Light at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(IntelligentLightingActivity.this).inflate(
						R.layout.lighting_item, null);
				holder = new ViewHolder();
				holder.tv_item_lighting = (TextView) convertView
						.findViewById(R.id.tv_item_lighting);
				holder.switchbutton_item_lighting = (CheckSwitchButton) convertView
						.findViewById(R.id.switchbutton_item_lighting);
				convertView.setTag(holder);
			}
			final Device.Light light = _deviceList.get(position);
			// A new listener is attached on each bind, so a recycled row acts for the light now at
			// this position. A command is sent only when the new state differs from isCheckedMap,
			// and the map is updated to that state afterwards.
			holder.switchbutton_item_lighting
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isCheckedMap != null && isCheckedMap.size() > 0) {
								if (isChecked) {
									// Checked means closed. CloseBulbTask is started only if the
									// map still records this light as open (false).
									if (!isCheckedMap.get(position)) {
										// 关闭下方勾选的灯泡
										CloseBulbTask closeTask = new CloseBulbTask();
										closeTask.execute(light.getDevId());
										_manager.putBooleanData(
												IntelligentLightingActivity.this,
												"wfvisio",
												"light_status_" + light.getDevId() + _callId,
												true);
										isCheckedMap.put(position, true);
									}
								} else {
									if (isCheckedMap.get(position)) {
										// 开启下方未勾选的灯泡
										OpenBulbTask openTask = new OpenBulbTask();
										openTask.execute(light.getDevId());
										_manager.putBooleanData(
												IntelligentLightingActivity.this,
												"wfvisio",
												"light_status_" + light.getDevId() + _callId,
												false);
										isCheckedMap.put(position, false);
									}
								}
							}
						}
					});
			// Row text is the light's environment and name joined by "  :  ".
			holder.tv_item_lighting.setText(light.getEnvironment() + "  :  "
					+ light.getName());
			if (isCheckedMap != null && isCheckedMap.size() > 0) {
				if (isCheckedMap.get(position)) {
					holder.switchbutton_item_lighting.setChecked(true);
				} else {
					holder.switchbutton_item_lighting.setChecked(false);
				}
			}
			// The saved per-light state always wins in the end: it replaces the map entry and sets
			// the switch, whatever the map held just above.
			boolean isCheckedItem = _manager.getBooleanDate(
					IntelligentLightingActivity.this,
					"wfvisio",
					"light_status_" + light.getDevId() + _callId);
			if (isCheckedMap != null && isCheckedMap.size() > 0) {
				isCheckedMap.put(position, isCheckedItem);
			}
			holder.switchbutton_item_lighting.setChecked(isCheckedItem);
			return convertView;
		}

	}

	/**
	 * Builds a fixed-length query frame for one light and sends it to the contact's device. The
	 * light id and NpcCommon.mThreeNum are each written as four bytes with the highest byte first.
	 */
	private void loadLightStatus(String devId) {
		String _id = "433mid1";
		if (_manager.getData(IntelligentLightingActivity.this,
				"wfvisio", _id + _callId).equals("")) {
		}
		// Both ids are parsed with Long.parseLong, so a non-numeric devId or mThreeNum throws
		// NumberFormatException.
		long tmpId = Long.parseLong(devId);
		long bustThreeNum = Long.parseLong(NpcCommon.mThreeNum);
		byte[] buffLight = { 0x49, 0x50, 0x43, 0x32, 0x11, 0x00, 0x00, 0x00,
				0x00, 0x20, 0x55, 0x00, 0x13, 0x06, 0x01, 0x66, (byte) 0xd2,
				0x24, 0x00, 0x01, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x67, 0x18, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x54 };
		// 填入灯泡ID和本机ID（低字节在后），最后一字节为CRC
		buffLight[29] = (byte) ((tmpId >> 0) & 0xff);
		// Example: devId "258" (0x0102) sets bytes 26 to 29 to 0x00, 0x00, 0x01, 0x02.
		buffLight[28] = (byte) ((tmpId >> 8) & 0xff);
		buffLight[27] = (byte) ((tmpId >> 16) & 0xff);
		buffLight[26] = (byte) ((tmpId >> 24) & 0xff);
		// The four bytes of mThreeNum go into bytes 5 to 8, with the lowest byte at index 8.
		buffLight[8] = (byte) ((bustThreeNum >> 0) & 0xff);
		buffLight[7] = (byte) ((bustThreeNum >> 8) & 0xff);
		buffLight[6] = (byte) ((bustThreeNum >> 16) & 0xff);
		buffLight[5] = (byte) ((bustThreeNum >> 24) & 0xff);

		byte[] cmd = buffLight;

		byte crc = 0;
		// The CRC runs from index 16 up to the byte before the last, using the U8CRC8Table lookup.
		// It must be computed after both ids are written, because bytes 26 to 29 fall inside that
		// range.
		for (int i = 16; i < cmd.length - 1; ++i) {
			crc = new U8CRC8Table().u8CRC8Table[(0xff & (crc ^ cmd[i]))];
		}
		// The final byte is overwritten with the CRC, replacing the placeholder value in the
		// template.
		cmd[cmd.length - 1] = crc;
		P2PHandler.getInstance().vSendDataToURAT(_callId, _password, cmd,
				cmd.length, false);
	}

	class GetDevListThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread because it queries the server. The result, null included,
			// is always posted as a GatewayAttachedLightListEvent.
			ArrayList<Device.Light> deviceList = DeviceManager
					.getGatewayAttachedDevListFromServer(Device.Light.class,
							_callId, Device.CameraGateway.class.getSimpleName(),
							Device.Light.class.getSimpleName());
			EventBus.getDefault().post(
					new DeviceOptionsEvent.GatewayAttachedLightListEvent(deviceList));
		}
	}

	/**
	 * Sends one command per light for close-all or open-all, depending on the thread name "close"
	 * or "open".
	 */
	class ControlBulbThread extends Thread {
		private String threadName = null;
		private final ArrayList<Device.Light> lights;

		public ControlBulbThread(String name) {
			super(name);
			this.threadName = name;
			// Takes a copy of _deviceList so that a refresh during the run does not change which
			// lights are processed.
			this.lights = new ArrayList<Device.Light>(_deviceList);
		}

		@Override
		public void run() {
			super.run();
			try {
				if (threadName.equals("close")) {
					for (int i = 0; i < lights.size(); i++) {
						// Waits 1500 ms before each light, so three lights take about 4.5 seconds
						// before the handler message is sent.
						Thread.sleep(1500);
						// The close path passes state byte 0 to M433CtrlCmd and saves true
						// (checked) for each light.
						byte[] lightCtrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,IPCCtrlCmdUtil.M433CtrlCmd("light", lights.get(i).getDevId() + "", (byte) 0,(byte) 0));
						P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
								lightCtrlCmd, lightCtrlCmd.length, false);
						_manager.putBooleanData(IntelligentLightingActivity.this,
								"wfvisio",
								"light_status_" + lights.get(i).getDevId()
										+ _callId, true);
					}
					handler.sendEmptyMessage(1);
				} else {
					for (int i = 0; i < lights.size(); i++) {
						Thread.sleep(1500);
						// The open path passes state byte 1 and saves false (unchecked) for each
						// light.
						byte[] lightCtrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,IPCCtrlCmdUtil.M433CtrlCmd("light", lights.get(i).getDevId() + "", (byte) 1,(byte) 0));
						P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
								lightCtrlCmd, lightCtrlCmd.length, false);
						_manager.putBooleanData(IntelligentLightingActivity.this,
								"wfvisio",
								"light_status_" + lights.get(i).getDevId()
										+ _callId, false);
					}
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// An exception such as an interrupted sleep stops the loop and skips the handler
				// message, so the toast is not shown and the rows are not updated.
				e.printStackTrace();
			}
			// Placed after the try block so that the loading dialog is dismissed on both the
			// success path and the exception path.
			dialog.dismiss();
		}
	}

	/**
	 * Sends a single close command (state byte 0) for the light id passed as params[0]. Like
	 * OpenBulbTask, it has no result and no callback.
	 */
	class CloseBulbTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			byte[] lightCtrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,IPCCtrlCmdUtil.M433CtrlCmd("light", params[0], (byte) 0,
					(byte) 0));
			P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
					lightCtrlCmd, lightCtrlCmd.length, false);
			return null;
		}
	}

	/**
	 * Sends a single open command (state byte 1) for the light id in params[0].
	 */
	class OpenBulbTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			byte[] lightCtrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,IPCCtrlCmdUtil.M433CtrlCmd("light", params[0], (byte) 1,
					(byte) 0));
			P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
					lightCtrlCmd, lightCtrlCmd.length, false);
			return null;
		}
	}

	/**
	 * Holds the row views so that a recycled convertView does not need findViewById again.
	 */
	private class ViewHolder {
		private TextView tv_item_lighting;
		private CheckSwitchButton switchbutton_item_lighting;
	}
}

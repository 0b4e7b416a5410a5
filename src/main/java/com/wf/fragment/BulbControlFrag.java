/*
 * Lists the lights attached to a camera gateway and sends switch commands with
 * P2PHandler.vSendDataToURAT, using the id and password of the Contact in the arguments. Each
 * resume, and each network change while registered, starts GetDevListThread, which swaps the list
 * on the main thread and posts RefreshAdapterEvent; its handler enables the master switch, queries
 * each light's status and rebuilds the row map. The master switch drives all lights on one
 * background thread, and each row switch sends one command through an AsyncTask. Row states live
 * in the static isCheckedMap by position and in preferences by light id.
 */
package com.wf.fragment;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.activity.BaseFragment;
import com.hc.common.DeviceManager;
import com.hc.domain.Device;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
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
* 灯泡控制界面
*/
public class BulbControlFrag extends BaseFragment {
	private Context _context; //上下文
	private ViewHolder holder;
	@FindView(R.id.back_btn_lighting)
	private ImageView back_btn_lighting; //退出按钮
	@FindView(R.id.layout_title)
	private RelativeLayout layout_title;
	@FindView(R.id.switchbutton_lighting)
	private CheckSwitchButton switchbutton_lighting;//开关全部灯泡
	@FindView(R.id.listview_lighting)
	private ListView listview_lighting;//显示灯泡信息列表
	/**
	 * Set in onCreate from the "contact" argument; initWidget reads its id and password, so it
	 * must be present before the view is built.
	 */
	Contact _mConfortContact;
	/**
	 * Replaced or cleared only inside GetDevListThread's posted runnable; the adapter, the status
	 * queries and ControlBulbThread all index it by position.
	 */
	private ArrayList<Device.Light> _deviceList = new ArrayList<Device.Light>();
	/**
	 * Also the suffix of each preference key here, so saved states stay per gateway: light id "12"
	 * with call id "3456" gives "light_status_123456".
	 */
	String _callId;
	String _password;
	SharedPreferencesManager _manager;
	private LightAdapter _deviceAdapter;
	/**
	 * Static and keyed by list position, not light id; row listeners send a command only when a
	 * toggle disagrees with its entry.
	 */
	public static Map<Integer, Boolean> isCheckedMap;
	boolean isCheckedButton=true;
	NormalDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must hold a Serializable Contact under "contact"; with no arguments set
		// this line throws NullPointerException.
		_mConfortContact=(Contact) getArguments().getSerializable("contact");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout_view = inflater.inflate(R.layout.activity_lighting,
				container, false);// 传递进来的Inflater,跟结点,false
		initView(layout_view);
		// _context is set before initWidget because the dialog and preference reads need it, and
		// listen runs last so restoring the saved master state fires no listener.
		_context=getActivity();
		initWidget(layout_view);
		listen();
		return layout_view;
	}
	private void initWidget(View layout_view) {
		layout_title.setVisibility(View.GONE);
		_callId = _mConfortContact.contactId;
		_password = _mConfortContact.contactPassword;
		dialog = new NormalDialog(_context);
		_manager = SharedPreferencesManager.getInstance();
		isCheckedButton = _manager.getBooleanDate(_context,
				"wfvisio", "all_light_status" +_callId);
		switchbutton_lighting.setChecked(isCheckedButton);
		switchbutton_lighting.setEnabled(false);// 初始化不可点击，需要灯泡列表刷新完成后才能点击
		_deviceAdapter = new LightAdapter();
		listview_lighting.setAdapter(_deviceAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (InternetHelper.getNetState(_context) == InternetHelper.NET_NONE) {
			T.showShort(_context.getApplicationContext(), R.string.no_net);
		} else {
			new GetDevListThread().start();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Events reach this fragment only between onStart and onStop, so a RefreshAdapterEvent
		// posted after onStop finds no handler here.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers onEventMainThread methods on the main thread; any change to a connected
	 * state refetches the list, a change to no network does nothing.
	 */
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		if(InternetHelper.getNetState(_context)!=InternetHelper.NET_NONE){
			new GetDevListThread().start();
		}
	}
	private void listen() {
		back_btn_lighting.setOnClickListener(lis);
		switchbutton_lighting.setOnCheckedChangeListener(switchLis);
	}
	/**
	 * 加载灯泡状态
	 * 
	 * @param lightingID
	 */
	private void loadLightStatus(String lightingID) {
		String lightingStatus = _manager.getData(_context, "wfvisio", "433mid1"
				+ _callId);
		if (lightingStatus.equals("")) {
		}
		long result1;// 电灯ID
		long result2;// 三方ID

		// Both ids must be decimal strings; otherwise Long.parseLong throws NumberFormatException,
		// which is not caught here and reaches the calling event handler.
		result1 = Long.parseLong(lightingID);
		result2 = Long.parseLong(NpcCommon.mThreeNum);

		// Fixed 42-byte frame; only bytes 5 to 8, 26 to 29 and 41 are overwritten below, the rest
		// are sent as written.
		byte[] ctrlData = new byte[] { 0x49, 0x50, 0x43, 0x32, 0x11, 0x00,
				0x00, 0x00, (byte) 0x00, 0x20, 0x55, 0x00, 0x13, 0x06, 0x01,
				0x66, (byte) 0xD2, 0x24, 0x00, 0x01, 0x00, 0x0A, 0x00, 0x00,
				0x00, (byte) 0x00, 0x00, 0x00, 0x67, 0x18, 0x00, 0x00,
				0x00, 0x01, 0x00, 0x00, 0x00, (byte) 0x00, 0x00, 0x00, 0x00,
				0x54 };

		// Low 32 bits of the light id go big-endian into bytes 26 to 29; id 258 (0x102) gives 00
		// 00 01 02, and higher bits are discarded.
		ctrlData[29] = (byte) (result1 & 0x00FF);
		ctrlData[28] = (byte) ((result1 & 0x0000FF00) >> 8);
		ctrlData[27] = (byte) ((result1 & 0x00FF0000) >> 16);
		ctrlData[26] = (byte) ((result1 & 0xFF000000) >> 24);

		// Same packing for the second id, with byte 8 holding its lowest byte.
		ctrlData[8] = (byte) (result2 & 0x000000FF);
		ctrlData[7] = (byte) ((result2 & 0x0000FF00) >> 8);
		ctrlData[6] = (byte) ((result2 & 0x00FF0000) >> 16);
		ctrlData[5] = (byte) ((result2 & 0xFF000000) >> 24);

		// Table-lookup checksum over bytes 16 to 40, starting at 0; each index is the next byte
		// XOR the running value, masked to 0..255 since Java bytes are signed. Bytes 26 to 29 lie
		// inside that range, so this must follow the id packing.
		byte crc = 0;
		for (int i = 16; i < 41; i++) {
			crc = new U8CRC8Table().u8CRC8Table[(ctrlData[i] ^ crc) & 0xFF];
		}
		ctrlData[41] = crc;
		P2PHandler.getInstance().vSendDataToURAT(_callId, _password, ctrlData,
				ctrlData.length, false);
	}


	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	};
	/**
	 * Checking starts ControlBulbThread("close"), unchecking starts "open"; the new state is saved
	 * right away, before the commands finish, so initWidget can restore it.
	 */
	private CompoundButton.OnCheckedChangeListener switchLis = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switchbutton_lighting:
				if (isChecked) {
					dialog.showLoadingDialog2();
					ControlBulbThread controlBulbThread= new ControlBulbThread("close");
					controlBulbThread.start();
				
					_manager.putBooleanData(_context, "wfvisio",
							"all_light_status" + _callId, true);
				} else {
					dialog.showLoadingDialog2();
					ControlBulbThread controlBulbThread= new ControlBulbThread("open");
					controlBulbThread.start();
					_manager.putBooleanData(_context, "wfvisio",
							"all_light_status" + _callId, false);
				}
				break;
			}
		}
	};
	/**
	 * Sends one command per light in list order; "close" sends state byte 0x00 and records true,
	 * any other name sends 0x01 and records false.
	 */
	class ControlBulbThread extends Thread{
		private String threadName=null;
		public ControlBulbThread(String threadName) {
			super(threadName);
			this.threadName = threadName;
		}
		@Override
		public void run() {
			super.run();
			 try {
				if (threadName.equals("close")) {
					for (int i=0;i<_deviceList.size();i++){
						// Waits 600 ms before each send, so five lights take about three seconds
						// while the loading dialog stays up.
						Thread.sleep(600);
						isCheckedMap.put(i, true);
						byte[] cmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light",
								null,
								IPCCtrlCmdUtil.M433CtrlCmd("light", String.valueOf(_deviceList.get(i).getDevId()), (byte) 0x00, (byte) 0x00));
						P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
								cmd, cmd.length, false);
						_manager.putBooleanData(_context, "wfvisio",
								"light_status_"+_deviceList.get(i).getDevId()+ _callId, true);
					}
					// The handler shows the toast and refreshes rows; an exception, including an
					// interrupt during sleep, skips this message and the remaining lights, but the
					// dialog is still dismissed below.
					handler.sendEmptyMessage(1);
				}else {
					for (int i=0;i<_deviceList.size();i++){
						Thread.sleep(600);
						isCheckedMap.put(i, false);
						byte[] cmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light",
								null,
								IPCCtrlCmdUtil.M433CtrlCmd("light", String.valueOf(_deviceList.get(i).getDevId()), (byte) 0x01, (byte) 0x00));
						P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
								cmd, cmd.length, false);
						_manager.putBooleanData(_context, "wfvisio",
								"light_status_"+_deviceList.get(i).getDevId()+ _callId, false);
					}
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			 dialog.dismiss();
		}	
	}
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(_context, R.string.close_successfully, Toast.LENGTH_SHORT).show();
				_deviceAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(_context, R.string.open_successfully, Toast.LENGTH_SHORT).show();
				_deviceAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * An empty list clears the map and disables the master switch; otherwise each light gets a
	 * status query. Either way initAdapter then rebuilds the map before the rows redraw from saved
	 * preferences.
	 */
	public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent){
		if (_deviceList.size()==0) {
			isCheckedMap.clear();
			switchbutton_lighting.setEnabled(false);
			Toast.makeText(_context,R.string.no_equipment, Toast.LENGTH_SHORT).show();
		}else {
			switchbutton_lighting.setEnabled(true);
			//加载每个灯泡的状态
			for (int i=0;i<_deviceList.size();i++) {	
				loadLightStatus(_deviceList.get(i).getDevId());
			}
		}
		_deviceAdapter.initAdapter();
		_deviceAdapter.notifyDataSetChanged();
	}
	/**
	 * Sends one state-0x01 command for the light id in params[0]; nothing runs on completion, so
	 * the caller updates the map and preferences.
	 */
	class OpenBulbTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			byte[] cmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light",
					null,
					IPCCtrlCmdUtil.M433CtrlCmd("light", params[0], (byte) 0x01, (byte) 0x00));
			P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
					cmd, cmd.length, false);
			return null;
		}
	}

	/**
	 * Same as OpenBulbTask but with state byte 0x00.
	 */
	class CloseBulbTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			byte[] cmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light",
					null,
					IPCCtrlCmdUtil.M433CtrlCmd("light", params[0], (byte) 0x00, (byte) 0x00));
			P2PHandler.getInstance().vSendDataToURAT(_callId, _password,
					cmd, cmd.length, false);
			return null;
		}
	}
	
	public  class LightAdapter extends BaseAdapter {
		 public LightAdapter() {
			 super();
			 initAdapter();
		 }
		 /**
		  * Replaces the static map rather than clearing it, defaulting every position to true
		  * until getView applies the saved state.
		  */
		 private void initAdapter() {
			 isCheckedMap  = new HashMap<Integer, Boolean>();
				for(int i=0;i<_deviceList.size();i++){
					isCheckedMap.put(i, true);
				}
		 }
		@Override
		public int getCount() {
			return _deviceList.size();
		}

		@Override
		public Object getItem(int position) {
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
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.lighting_item, null);
				holder = new ViewHolder();
				holder.tv_item_lighting = (TextView) convertView
						.findViewById(R.id.tv_item_lighting);
				holder.switchbutton_item_lighting = (CheckSwitchButton) convertView
						.findViewById(R.id.switchbutton_item_lighting);
				convertView.setTag(holder);
			}
			
		final Device.Light light= _deviceList.get(position);

			// A new listener is set on each bind because rows are recycled; it captures this
			// position and light and is attached before the setChecked calls below, so they pass
			// through it.
			holder.switchbutton_item_lighting
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Nothing is sent while the map is empty, and a toggle equal to its
							// map entry is ignored; only a real change sends a command, saves it
							// and updates the entry.
							if (isCheckedMap != null && isCheckedMap.size() > 0) {
								if (isChecked) {
									if (!isCheckedMap.get(position)) {
										CloseBulbTask closeTask = new CloseBulbTask();
										closeTask.execute(light.getDevId());
										_manager.putBooleanData(
												_context,
												"wfvisio",
												"light_status_"+light.getDevId() + _callId,
												true);
										isCheckedMap.put(position, true);

									}
								} else {
									if (isCheckedMap.get(position)) {
										OpenBulbTask openTask = new OpenBulbTask();
										openTask.execute(light.getDevId());
										_manager.putBooleanData(
												_context,
												"wfvisio",
												"light_status_"+light.getDevId()  + _callId,
												false);
										isCheckedMap.put(position, false);
									}
								}
							}

						}
					});
			holder.tv_item_lighting.setText(light.getEnvironment() + "  :  "+ light.getName());
			if (isCheckedMap != null && isCheckedMap.size() > 0) {
				if (isCheckedMap.get(position)) {
					holder.switchbutton_item_lighting.setChecked(true);
				} else {
					holder.switchbutton_item_lighting.setChecked(false);
				}
			}
			// The saved per-light state is applied last and overrides the map value set just
			// above. It is recorded in the map first, so showing it sends no command.
			boolean isCheckedItem=_manager.getBooleanDate(_context,
					"wfvisio", "light_status_"+light.getDevId() + _callId);
			if (isCheckedMap != null && isCheckedMap.size() > 0) {
				isCheckedMap.put(position, isCheckedItem);
			}
			holder.switchbutton_item_lighting.setChecked(isCheckedItem);
			return convertView;
		}
	}
	private class ViewHolder {
		private TextView tv_item_lighting;
		private CheckSwitchButton switchbutton_item_lighting;
	}
	/**
	 * The fetch runs off the main thread; a null result empties the list, and the event is posted
	 * either way, both on the main thread.
	 */
	class GetDevListThread extends Thread{
		@Override
		public void run() {
			final ArrayList<Device.Light> deviceList = DeviceManager.getGatewayAttachedDevListFromServer(
					Device.Light.class, _callId, Device.CameraGateway.class.getSimpleName(), 
					Device.Light.class.getSimpleName());
			// The list the adapter reads changes on the main thread, where the event then refreshes it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (deviceList != null) {
						_deviceList = deviceList;
					} else {
						_deviceList.clear();
					}
					EventBus.getDefault().post(new RefreshAdapterEvent());
				}
			});
		}
	}
}

/*
 * Shows the Bluetooth devices that one IPC reports over P2P and lets the user switch its
 * auto/manual connect mode, start a scan, refresh the list, rename devices, link or unlink them,
 * and open a connected medical bed. onCreate reads the Contact from the Intent, starts a
 * BleDevReqThread with its ID and password, then sets up resources, widgets and listeners. Replies
 * arrive as EventBus events only between onResume and onPause, and list events replace _BTDevList,
 * which the adapter reads directly. Outgoing commands are built by
 * IPCCtrlCmdUtil.unifiedIPCOperaCmd and sent with vSendDataToURAT, while device names persist as
 * JSON in SharedPreferences keyed by IPC ID and MAC.
 */
package com.wf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hc.common.ObjPools;
import com.hc.sleepmgr.R;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.data.BTDevListUpdateEvent;
import com.wf.data.Contact;
import com.wf.data.IPCReqTimeStampEvent;
import com.wf.data.IPCStatusRespEvent;
import com.wf.data.IPCVerReqEvent;
import com.wf.data.SharedPreferencesManager;
import com.wf.entity.BTDeviceInfo;
import com.wf.entity.IPCInfo;
import com.wf.thread.BleDevReqThread;
import com.wf.utils.NetWorkInfoUtil;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MedicalBedListActivity extends Activity{
	
	private Context _context;
	private TextView tv_bt_dev_num;
	private ListView listview_ble;
	private Button btn_connect,btn_scan,btn_refresh;
	private EditText edt_devName;
	private ImageView imgV_back;
	/**
	 * Set by the connect button to the opposite of the mode its label shows, so pressing it under
	 * the auto label requests manual mode and vice versa.
	 */
	private String _CommandCode = null;
	/**
	 * Written by showDialog from the chosen device's state text and read later by that dialog's
	 * link button to pick unlink or link.
	 */
	private boolean _isConnected = false;
	private boolean _isAutoModel = true;
	private Contact _IPCContact;
	private Animation _rotateAnim;
	private BleDevAdapter _bleDevApater;
	private LinearInterpolator _lir;
	private AlertDialog _dialog;
	/**
	 * Holds the last link/unlink command built in the device dialog; it is only sent when not
	 * null.
	 */
	private byte[] _IPCOperaCmd = null;
	private SharedPreferencesManager _SPManager;
	private String _IPC_ID,_IPC_PWD,_IPC_Ver;
	private ArrayList<BTDeviceInfo> _BTDevList = null;
	private BleDevReqThread _bleBleDevReqThread = null;
	/**
	 * These four labels are loaded from resources in initVariable and compared by equals against
	 * button text and device state strings, so they must match the texts set elsewhere exactly.
	 */
	private static String AUTO_CONN;
	private static String MANUAL_CONN;
	private static String CONNECTED;
	private static String DISCONNECTED;
	private IPCInfo _IPCInfo;
	private Gson _gson = null;
	/**
	 * Starts at construction time, so a refresh within the first second is refused;
	 * RefreshTableThread moves it forward each time it runs.
	 */
	private long _operateTime = System.currentTimeMillis();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.medical_bed_list_activity);
		_context = this;
		// The starting Intent must carry a Contact under "contact"; if it is absent this is null
		// and the next line throws.
		_IPCContact = (Contact) this.getIntent().getSerializableExtra("contact");
		_IPC_ID = _IPCContact.contactId;
		_IPC_PWD = _IPCContact.contactPassword;
		// The request thread gets the IPC credentials before any widget exists and runs until
		// onDestroy interrupts it.
		_bleBleDevReqThread = new BleDevReqThread(_IPC_ID, _IPC_PWD);
		_bleBleDevReqThread.start();
		// listen must follow initWidget because it attaches listeners to the views that initWidget
		// looks up.
		initVariable();
		initWidget();
		listen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is tied to onResume/onPause, so the onEvent handlers below only run while
		// the screen is in the foreground.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_bleBleDevReqThread.interrupt();
	}
	
	/**
	 * 初始化变量
	 */
	private void initVariable()
	{
		_gson = ObjPools.getGson();
		_IPCInfo = new IPCInfo();
		AUTO_CONN = getResources().getString(R.string.auto_connect);
		MANUAL_CONN = getResources().getString(R.string.manual_connect);
		CONNECTED = getResources().getString(R.string.dev_connected);
		DISCONNECTED = getResources().getString(R.string.dev_disconnected);
		_SPManager = SharedPreferencesManager.getInstance();
		// The rotation is played on the refresh button each time it is pressed while a network is
		// available, even when the request itself is throttled.
		_rotateAnim = AnimationUtils.loadAnimation(this,R.anim.refreshanim);
		_lir = new LinearInterpolator();
		_rotateAnim.setInterpolator(_lir);
	}
	
	/**
	 * 初始化控件
	 */
	public void initWidget()
	{
		_bleDevApater = new BleDevAdapter();
		tv_bt_dev_num = (TextView)findViewById(R.id.tv_bt_dev_num);
    	tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : 0");
		btn_connect = (Button)findViewById(R.id.btn_connect);
		btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_refresh = (Button)findViewById(R.id.btn_refresh);
		// Scan stays disabled until an IPCStatusRespEvent reports manual mode.
		btn_scan.setEnabled(false);
		imgV_back = (ImageView) findViewById(R.id.back_btn_comfort);
		listview_ble = (ListView)findViewById(R.id.listview_ble);
		listview_ble.setAdapter(_bleDevApater);
	}
	
	/**
	 * 注册监听器
	 */
	public void listen()
	{
		imgV_back.setOnClickListener(clickListener);
		btn_connect.setOnClickListener(clickListener);
		btn_scan.setOnClickListener(clickListener);
		btn_refresh.setOnClickListener(clickListener);
		// Only connect and scan get the press-shrink effect; refresh and back only get the click
		// handler.
		btn_connect.setOnTouchListener(touchListener);
		btn_scan.setOnTouchListener(touchListener);
		listview_ble.setOnItemClickListener(bleDevListLis);
		listview_ble.setOnItemLongClickListener(itemLongClickListener);
	}
	
	/**
	 * 接收蓝牙设备列表数据，并刷新到ListView上
	 */
	public void onEventMainThread(BTDevListUpdateEvent listUpdateEvent)
	{
		// With devices present the event's list replaces the field; with none, an existing list is
		// emptied in place and the counter reset, and the adapter is redrawn in both cases.
		if(listUpdateEvent.isExitDevice())// 判断是否存在设备
		{
			// 存在设备
			_BTDevList = listUpdateEvent.getBTDevice();// 获取传来的设备链表
	    	tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : " + _BTDevList.size());
		}
		else//没有设备
		{
			if(_BTDevList != null)
			{
				// removeAll with the list itself as argument removes every element, leaving an
				// empty list rather than null.
				_BTDevList.removeAll(_BTDevList);
				tv_bt_dev_num.setText(getResources().getString(R.string.ble_dev) + " : 0");
			}
		}
		_bleDevApater.notifyDataSetChanged();
	}
	
	/**
	 * 在主线程处理IPC状态
	 */
	public void onEventMainThread(IPCStatusRespEvent ipcStatusRespEvent)
	{
		int IPCStatus = ipcStatusRespEvent.getIPCStatus();
		// Statuses not matched by any branch are ignored; only AUTO_CONN and MANUAL_CONN change
		// the UI, and the connect label they set is what later clicks compare against.
		if(IPCStatus == IPCCtrlCmdUtil.CENTRAL_SCANING)
		{
			T.showShort(getApplicationContext(), R.string.IPC_is_scanning_the_dev);
		}
		else if(IPCStatus == IPCCtrlCmdUtil.CENTRAL_BUSY)
		{
			T.showShort(getApplicationContext(), R.string.IPC_is_busy_please_wait);
		}
		else if(IPCStatus == IPCCtrlCmdUtil.CENTRAL_CONN_MAX)
		{
			T.showShort(getApplicationContext(), R.string.IPC_conn_up_to_three_ble_dev);
		}
		else if(IPCStatus == IPCCtrlCmdUtil.IPC_CONNECTED_BY_OTHERS)
		{
			T.showShort(getApplicationContext(), R.string.IPC_operating_please_wait);
		}
		else if(IPCStatus == IPCCtrlCmdUtil.AUTO_CONN)
		{
			T.showShort(getApplicationContext(), R.string.auto_connect);
			btn_connect.setText(AUTO_CONN);
			btn_scan.setEnabled(false);
			btn_scan.setBackgroundResource(R.drawable.btn_style_no);
			btn_scan.setTextColor(getResources().getColor(R.color.actionbar_res_color));
		}
		else if(IPCStatus == IPCCtrlCmdUtil.MANUAL_CONN)
		{
			T.showShort(getApplicationContext(), R.string.manual_connect);
			btn_connect.setText(MANUAL_CONN);
			btn_scan.setEnabled(true);
			btn_scan.setBackgroundResource(R.drawable.btn_login_background);
			btn_scan.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Runs off the main thread; saves the version with the IPC ID as JSON in the "wfvisio"
	 * preferences file, keyed by the IPC ID.
	 */
	public void onEventBackgroundThread(IPCVerReqEvent ipcVerReqEvent)
	{
		_IPC_Ver = ipcVerReqEvent.get_IPCVer();
		_IPCInfo.setIPC_ID(_IPC_ID);
		_IPCInfo.setIPC_Ver(_IPC_Ver);
		String IPCInfo_Str = _gson.toJson(_IPCInfo);
    	saveBTDevInfoToLocal("wfvisio", _IPC_ID, IPCInfo_Str);
	}
	
	public void onEventBackgroundThread(IPCReqTimeStampEvent ipcReqTimeStampEvent)
	{
		// The timestamp bytes from the event are forwarded to the IPC as they are, with their full
		// length.
		P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, ipcReqTimeStampEvent.getTimeStamp(), ipcReqTimeStampEvent.getTimeStamp().length, false);
	}
	
	/**
	 * 触摸监听，做按钮缩小效果
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shrinks the pressed button to 90% on down and restores full size on up; returning
			// false lets the click listener still receive the click.
			switch(event.getAction()) 
	        {
	        // 按下动作 
	        case MotionEvent.ACTION_DOWN:
	        	if(v.getId() == R.id.btn_connect)
	        	{
	        		btn_connect.setScaleX((float)0.9);
	        		btn_connect.setScaleY((float)0.9);
	        	}
	        	else if(v.getId() == R.id.btn_scan)
	        	{
	        		btn_scan.setScaleX((float)0.9);
	        		btn_scan.setScaleY((float)0.9);
	        	}
	        	break;
	         
	        case MotionEvent.ACTION_UP:
	        	if(v.getId() == R.id.btn_connect)
	        	{
	        		btn_connect.setScaleX((float)1);
	        		btn_connect.setScaleY((float)1);
	        	}
	        	else if(v.getId() == R.id.btn_scan)
	        	{
	        		btn_scan.setScaleX((float)1);
	        		btn_scan.setScaleY((float)1);
	        	}
	        	break;
	        default:
	        	break;
	        }
			return false;
		}
	};
	
	/**
	 * 按钮点击监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.back_btn_comfort:
				finish();
				break;
			case R.id.btn_refresh:
				// The request is sent only when more than 1000 ms have passed since _operateTime:
				// with _operateTime 10,000, a press at 10,800 gives 800 and shows the warning,
				// while one at 11,200 gives 1,200 and starts the thread.
				if(NetWorkInfoUtil.isNetworkAvailable(getApplicationContext()))
				{
					btn_refresh.startAnimation(_rotateAnim);
					if((System.currentTimeMillis() - _operateTime) > 1000)
					{
						new RefreshTableThread().start();
					}
					else
					{
						T.showShort(getApplicationContext(), R.string.you_are_frequent_please_try_again_later);
					}
				}
				else
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.no_network));
				}
				break;
			case R.id.btn_connect:
				if(NetWorkInfoUtil.isNetworkAvailable(getApplicationContext()))
				{
					// The label itself does not change here; it changes only when the IPC answers
					// with a mode status event.
					if(btn_connect.getText().equals(AUTO_CONN))
					{
						_CommandCode = "connection_manual";
					}
					else if(btn_connect.getText().equals(MANUAL_CONN))
					{
						_CommandCode = "connection_auto";
					}
					byte[] connect_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd(_CommandCode, null);
					P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, connect_cmd, connect_cmd.length, false);
				}
				else
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.no_network));
				}
				break;
			case R.id.btn_scan:
				if(NetWorkInfoUtil.isNetworkAvailable(getApplicationContext()))
				{
					// Scan is only reachable in manual mode, because the button is enabled only by
					// the MANUAL_CONN status.
					byte[] scan_dev_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_scan", null);
					P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, scan_dev_cmd, scan_dev_cmd.length, false);
				}
				else
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.no_network));
				}
				break;
			}
		}
	};
	
	/**
	 * ListView的子项监听
	 */
	private AdapterView.OnItemClickListener bleDevListLis = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        	if(NetWorkInfoUtil.isNetworkAvailable(getApplicationContext()))
			{
        		// Opens the medical bed screen only for rows whose type contains the medical-bed
        		// text and whose state equals the connected text; other taps do nothing.
        		if(_BTDevList.get(position).getDevType().contains(getResources().getString(R.string.medical_bed)))
            	{
            		if(_BTDevList.get(position).getDevConnState().equals(getResources().getString(R.string.dev_connected)))
            		{
        				Intent medicalBed = new Intent();
        				medicalBed.setClass(_context, MedicalBedActivity.class);
        				medicalBed.putExtra("contact", _IPCContact);
        				// The next screen gets the same Contact plus the device MAC as bytes.
        				medicalBed.putExtra("devMac", _BTDevList.get(position).getDevMac_Bytes());
        				_context.startActivity(medicalBed);
            		}
            	}
			}
        	else
        	{
        		T.showShort(getApplicationContext(), getResources().getString(R.string.no_network));
        	}
        }
	};
	
	/**
	 * ListView子项长按监听，弹出设备操作对话框
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
    		// If the label matches neither mode text, _isAutoModel keeps its previous value;
    		// returning true consumes the long press so no item click follows.
    		if (btn_connect.getText().equals(AUTO_CONN)) 
    		{
    			_isAutoModel = true; // 自动模式
    		} 
    		else if (btn_connect.getText().equals(MANUAL_CONN)) 
    		{
    			_isAutoModel = false; // 手动模式
    		}
    		showDialog(_isAutoModel, _BTDevList.get(position));
    		return true;
    	}
	};
    
    /**
     * Reads _BTDevList directly, so every list change must be followed by notifyDataSetChanged;
     * getItem returns the position, not the device.
     */
    class BleDevAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _BTDevList != null? _BTDevList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			BleDevHolder holder;
			// Reused rows carry their BleDevHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView != null)
			{
				holder = (BleDevHolder) convertView.getTag();
			}
			else
			{
				convertView = LayoutInflater.from(MedicalBedListActivity.this).inflate(R.layout.ble_dev_item, null);
				holder = new BleDevHolder();
				holder.tv_ble_dev_name = (TextView) convertView.findViewById(R.id.tv_ble_dev_name);
				holder.tv_ble_dev_status = (TextView) convertView.findViewById(R.id.tv_ble_dev_status);
				convertView.setTag(holder);
			}
			
			BTDeviceInfo deviceInfo = _BTDevList.get(position);
			// Looks up the stored record for this MAC in the preferences file named by the IPC ID;
			// a stored name wins, otherwise the device type is shown.
			BTDeviceInfo btDeviceInfo = (BTDeviceInfo) getBTDevInfoFromLocal(_IPC_ID, _BTDevList.get(position).getDevMac());
			if(btDeviceInfo != null)
			{
				if(btDeviceInfo.getDevName() != null)
				{
					holder.tv_ble_dev_name.setText(btDeviceInfo.getDevName());
				}
				else
				{
					holder.tv_ble_dev_name.setText(_BTDevList.get(position).getDevType());
				}
				// Copies the stored name, even a null one, into the live device so dialogs show
				// the same name as the row.
				deviceInfo.setDevName(btDeviceInfo.getDevName());
			}
			else
			{
				holder.tv_ble_dev_name.setText(_BTDevList.get(position).getDevType());
			}
			// Each bind writes the live device, with its current state and merged name, back to
			// storage under its MAC.
			saveBTDevInfoToLocal(_IPC_ID, _BTDevList.get(position).getDevMac(), deviceInfo);
			holder.tv_ble_dev_status.setText(_BTDevList.get(position).getDevConnState());
			return convertView;
		}
    }
    
    /**
     * ListView子项的控件
     */
    class BleDevHolder
    {
    	TextView tv_ble_dev_name;
    	TextView tv_ble_dev_status;
    }
    
    /**
     * Builds the device dialog; in auto mode the link/unlink button is hidden, so only rename and
     * cancel remain.
     */
    private void showDialog(boolean isAutoModel, BTDeviceInfo btDeviceInfo) {
		View view = LayoutInflater.from(this).inflate(R.layout.bluetoothdevdialog, null);
		TextView content = (TextView) view.findViewById(R.id.btdev_content_text);
		TextView btdev_btn_text = (TextView) view.findViewById(R.id.btdev_btn_text);
		TextView btdev_btn_cancel = (TextView) view.findViewById(R.id.btdev_btn_cancel);
		TextView btdev_btn_modify = (TextView) view.findViewById(R.id.btdev_btn_modify);
		if(isAutoModel)
		{
			btdev_btn_text.setVisibility(View.GONE);
		}
		else
		{
			btdev_btn_text.setVisibility(View.VISIBLE);
		}
		content.setText(
				        getResources().getString(R.string.remotedevice_nickname) + ": " + btDeviceInfo.getDevName() + "\n" + 
						getResources().getString(R.string.dev_type) + ": " + btDeviceInfo.getDevType() + "\n" + 
						getResources().getString(R.string.connection_status) + ": " + btDeviceInfo.getDevConnState() + "\n" + 
						getResources().getString(R.string.bluetooth_dev_mac) + ": " + btDeviceInfo.getDevMac()
				       );
		// A state matching neither text leaves the button label unset and _isConnected at its
		// previous value.
		if(btDeviceInfo.getDevConnState().equals(CONNECTED))
		{
			btdev_btn_text.setText(getResources().getString(R.string.btdev_disconn));
			_isConnected = true;
		}
		else if(btDeviceInfo.getDevConnState().equals(DISCONNECTED))
		{
			btdev_btn_text.setText(getResources().getString(R.string.btdev_conn));
			_isConnected = false;
		}
		// Sends unlink for a connected device and link otherwise, both carrying the MAC bytes,
		// then closes the dialog.
		btdev_btn_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_isConnected)
				{
					_IPCOperaCmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_unlink", btDeviceInfo.getDevMac_Bytes());
				}
				else
				{
					_IPCOperaCmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("device_link", btDeviceInfo.getDevMac_Bytes());
				}
				if(_IPCOperaCmd != null)
				{
					P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, _IPCOperaCmd, _IPCOperaCmd.length, false);
				}
				_dialog.dismiss();
			}
		});
		// The device dialog is closed before the rename dialog opens, so only one is on screen.
		btdev_btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
				showModifyDevNameDialog(btDeviceInfo);
			}
		});
		btdev_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog must be shown before setContentView, and the view only has layout params
		// after setContentView attaches it; inflating with a null root gives none.
		_dialog = builder.create();
		_dialog.show();
		_dialog.setContentView(view);
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) view.getLayoutParams();
		// The width comes from a dimension resource; the cast assumes the dialog puts the view
		// inside a FrameLayout.
		layout.width = (int)getResources().getDimension(R.dimen.normal_dialog_width);
		view.setLayoutParams(layout);
		_dialog.setCanceledOnTouchOutside(true);
		_dialog.getWindow().setWindowAnimations(R.style.dialog_normal);
	}
    
    private void showModifyDevNameDialog(BTDeviceInfo btDeviceInfo)
    {
    	// Final copy so the anonymous OK handler can use the device passed in.
    	final BTDeviceInfo deviceInfo = btDeviceInfo;
    	edt_devName = new EditText(this);
    	new AlertDialog.Builder(this)
		.setTitle(R.string.modify_device_name)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(edt_devName)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(NetWorkInfoUtil.isNetworkAvailable(getApplicationContext()))
				{
					// Blank or whitespace-only input is ignored without a message; the new name is
					// trimmed before it is stored.
					if(!(edt_devName.getText().toString().trim().equals("")) && (edt_devName.getText().toString().trim() != null))
					{
						deviceInfo.setDevName(edt_devName.getText().toString().trim());// 将输入的设备名称保存到设备信息中
						// The name is stored locally under the IPC's file and the device MAC, and
						// the rows are redrawn so the visible row shows it at once.
						saveBTDevInfoToLocal(_IPC_ID, deviceInfo.getDevMac(), deviceInfo);
						_bleDevApater.notifyDataSetChanged();
					}
				}
				else
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.no_network));
				}
			}
			
		}).setNegativeButton(R.string.Cancel, null).show();//让弹出框显示
    }
    
    /**
     * Serializes any object with Gson and stores it in the preferences file SPFileName under the
     * key devMac; it is used both for devices keyed by MAC and for the IPC record keyed by its ID.
     */
    private void saveBTDevInfoToLocal(String SPFileName,String devMac,Object devInfo)
    {
    	String devInfo_Str = _gson.toJson(devInfo);
    	_SPManager.putData(this, SPFileName, devMac, devInfo_Str);
    }
    
    /**
     * Always parses as BTDeviceInfo and gives null when nothing is stored, which getView treats as
     * no saved name.
     */
    private Object getBTDevInfoFromLocal(String SPFileName,String devMac)
    {
    	String devInfo_Str = _SPManager.getData(this, SPFileName, devMac);
    	return _gson.fromJson(devInfo_Str, BTDeviceInfo.class);
    }
    
    /**
     * 向IPC请求蓝牙设备列表
     */
    class RefreshTableThread extends Thread
    {
    	@Override
    	public void run() {
    		super.run();
    		// The time is recorded when the thread runs, before sending, so the one-second
    		// throttle counts from the last actual request.
    		_operateTime = System.currentTimeMillis();
			byte[] bt_dev_req_cmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("bt_device_request", null);
			P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, bt_dev_req_cmd, bt_dev_req_cmd.length, false);
    	}
    }
}

/*
 * Lets the user scan for nearby Bluetooth LE devices, pick one and pass it on to an add-device,
 * configuration or measurement screen. Found devices arrive from the BleWrapper scan callback
 * through handleFoundDevice into DeviceListAdapter on the UI thread; each new device is appended
 * both to the adapter and to _BTDevList, so a list position indexes both, and a
 * BluetoothDevNumEvent refreshes the count label. The bt_type extra picks the mode: 10 highlights
 * a tapped row and lets the next-step button open AddDeviceActivity, while 11 hides that UI and
 * routes a tap by device name. A long press connects through the wrapper, and the
 * BluetoothConfigEvent that follows either opens SetBTdevInfoActivity or shows a failure toast.
 * onResume restarts scanning with a fresh adapter and onStop stops it.
 */
package com.hc.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hc.activity.BaseActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.AllAddedQksDevActivity;
import com.hc.common.ObjPools;
import com.hc.common.bluetooth.BleWrapper;
import com.hc.common.bluetooth.BleWrapperUiCallbacks;
import com.hc.cons.ClientIntentCons;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.event.BleMsgEvent;
import com.hc.event.BlueParamsEvent;
import com.hc.event.BluetoothConfigEvent;
import com.hc.event.BluetoothDevNumEvent;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.spinkit.SpinKitView;
import com.spinkit.SpriteFactory;
import com.spinkit.Style;
import com.spinkit.sprite.Sprite;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BluetoothActivity extends BaseActivity {
	@FindView(R.id.listv_bluetooth)
	private ListView listv_bluetooth;
	@FindView(R.id.tv_bt_num)
	private TextView  tv_bt_num;
	@FindView(R.id.ll_back)
	private LinearLayout ll_back;
	@FindView(R.id.btn_bt_next_step)
	private Button btn_bt_next_step;
	@FindView(R.id.tv_bt_info)
	private TextView tv_bt_info;
	@FindView(R.id.tv_added_device)
	private TextView tv_added_device;
	@FindView(R.id.spin_kit)
	private SpinKitView spin_kit;
	@FindView(R.id.tv_bluetooth_title)
	private TextView tv_bluetooth_title;
	
	private BleWrapper _bleWrapper=null;	
	private DeviceListAdapter _BLEdevicesListAdapter=null; 
	private NormalDialog _dialog=null;
	private String _BTName=null;
    private String _BTMac=null;
    private String _devType=null;
    private View _oldView=null;
    private boolean _isQuickAdd;
    /**
     * Screen mode, 10 unless the intent says otherwise; only 10 and 11 have dedicated behaviour in
     * the listeners and in getView.
     */
    private int _btType=10;
	private BluetoothDevNumEvent _btDevNumEvent;
	/**
	 * Parallel to the adapter's device list and appended in the same call, so item-click positions
	 * can be looked up here; it is emptied in onResume, not in onStop.
	 */
	private ArrayList<BluetoothDevice> _BTDevList;
	/**
	 * Reused for every successful connection; it carries the connected wrapper to the next screen
	 * as a sticky event.
	 */
	private BlueParamsEvent _btParamsEvent;
	private Gson _gson=null;//json封装
	private String _btDev=null;
    private ConcernPerson _concernPerson;
	
	private final static int ENABLE_BT_REQUEST_ID = 1;//蓝牙
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		configBle();
		_devType=getIntent().getStringExtra("device_type");
		_isQuickAdd=getIntent().getBooleanExtra("quick_add_device", false);
		_btType=getIntent().getIntExtra("bt_type", 10);
        _concernPerson=getIntent().getParcelableExtra("concern_person");

        // Touches view fields before initWidget runs, so the @FindView fields must already be
        // populated after setContentView.
        changeLayoutByBtType(_btType);
		_gson=ObjPools.getGson();
		initWidget();
		clickListener();
		touchListener();
		itemClickListener();
	}
	
	@Override
    public void onStop() {
        super.onStop();        
        if(_dialog!=null){
        	_dialog.dismiss();
        }
        if(_bleWrapper!=null){
        	_bleWrapper.stopScanning();
        }
        if(_BLEdevicesListAdapter!=null){
        	_BLEdevicesListAdapter.clearList();
        }
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		// _BTDevList is created in initWidget, so this depends on onCreate having run first.
		_BTDevList.clear();
		// A new adapter replaces the old one here, so rows from a previous visit do not come back.
		scanBLEDev(listv_bluetooth); 
		if(tv_bt_num!=null){
			tv_bt_num.setText(R.string.no_device_found);	
		}
		if(tv_bt_info!=null){
			tv_bt_info.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the wrapper created in configBle; onStop only stops scanning, so any connection
		// made by a long press stays open until here.
		_bleWrapper.close(); 
	}
	
	/**
	 * Receives the event posted by DeviceListAdapter.addDevice; with three distinct devices found,
	 * the label becomes the discover string, then 3, then the count string.
	 */
	public void onEventMainThread(BluetoothDevNumEvent bluetoothDevNumEvent){
		tv_bt_num.setText(getResources().getString(R.string.discover)+bluetoothDevNumEvent.getDevNum()+getResources().getString(R.string.count_of_device));
	}

	public void onEventMainThread(BluetoothConfigEvent bluetoothConfigEvent){
		if(bluetoothConfigEvent.isConntected()){
			// A connection whose services are not yet cached neither navigates nor toasts; the
			// dialog is still dismissed below.
			if(_bleWrapper.getCachedServices()!=null){
				_btParamsEvent.set_bleWrapper(_bleWrapper);
				EventBus.getDefault().postSticky(_btParamsEvent);//粘性事件
				Intent intent=new Intent(this,SetBTdevInfoActivity.class);
				startActivity(intent);
			}
		}else{
			T.showShort(getApplicationContext(),R.string.fail_connect_ble);
		}
		// Closes the loading dialog opened by the long-press listener, on success and on failure
		// alike.
		_dialog.dismiss();
	}

	public void onEventMainThread(BleMsgEvent.BtCloseEvent btCloseEvent){
		finish();
	}
	
	// 蓝牙配置
	private void configBle() {
		_bleWrapper=new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
			@Override
			public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
				handleFoundDevice(device, rssi, record);
			}		
		});		
		// Only asks the system to enable Bluetooth; scanning still starts from onResume regardless
		// of the user's answer.
		if (_bleWrapper.isBtEnabled() == false) { // 确定蓝牙已启用。如果未启用，将要求用户启用它
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
		}
	}
	
	private void changeLayoutByBtType(int btType) {
		// Mode 11 is the direct-measurement mode, with no info line and no next step; every other
		// value keeps the default layout.
		switch(btType){
			case 11:
				tv_bluetooth_title.setVisibility(View.GONE);
				tv_bt_info.setVisibility(View.GONE);
				btn_bt_next_step.setVisibility(View.GONE);
				break;
		}
	}
	
	private void initWidget(){
		_btParamsEvent=new BlueParamsEvent();
		_dialog=new NormalDialog(this);
		_btDevNumEvent=new BluetoothDevNumEvent();
		_BTDevList=new ArrayList<BluetoothDevice>();
		// Picks the third declared Style constant for the loading spinner.
		Style style= Style.values()[2];
		Sprite _drawable=SpriteFactory.create(style);
		spin_kit.setIndeterminateDrawable(_drawable);
	}
	
	private void clickListener(){
		btn_bt_next_step.setOnClickListener(clickListen);
		ll_back.setOnClickListener(clickListen);
		tv_added_device.setOnClickListener(clickListen);
	}
	
	private void touchListener(){
		btn_bt_next_step.setOnTouchListener(touchListen);
	}
	
	private void itemClickListener(){
		listv_bluetooth.setOnItemClickListener(itemClickListen);
		listv_bluetooth.setOnItemLongClickListener(itemLongClickListen);
	}
	
	private void dispatchBluetoothDev(String devName,final BluetoothDevice bluetoothDevice){
		// devName comes from _BTName, so an unnamed device arrives as the localised unknown-device
		// string and falls to default. A device name alone is not enough: the screen's device_type
		// must also match, e.g. "YoHealth" opens NBleScaleDataActivity only when _devType equals
		// the BLEScale simple name.
		switch(devName){
		case "BT-BPM V125":
			if(Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)){
				final Intent intentBp=new Intent(this,NBleBpDataActivity.class);
				intentBp.putExtra("bluetooth_device", bluetoothDevice);
				startActivity(intentBp);
			}else{
	    		T.showShort(getApplicationContext(),getResources().getString(R.string.no_support_near_operate));
	    	}
			break;
		case "YoHealth":
			if(Device.BLEScale.class.getSimpleName().equals(_devType)){
				final Intent intentBp=new Intent(this,NBleScaleDataActivity.class);
				intentBp.putExtra("bluetooth_device", bluetoothDevice);
				intentBp.putExtra("concern_person", _concernPerson);
				startActivity(intentBp);
			}else{
				T.showShort(getApplicationContext(),getResources().getString(R.string.no_support_near_operate));
			}
			break;
		default:
			T.showShort(getApplicationContext(),getResources().getString(R.string.no_support_near_operate));
			break;
		}
	}
	
	private View.OnClickListener clickListen=new View.OnClickListener() {		
		@Override
		public void onClick(View view) {			
			switch(view.getId()){			
			case R.id.ll_back:	
				finish();
				break;
			case R.id.tv_added_device:
				Intent intentAlled=new Intent(BluetoothActivity.this,AllAddedQksDevActivity.class);
		   		startActivity(intentAlled);
				break;
			case R.id.btn_bt_next_step:
				// Both the device type from the intent and a tapped row are required; the
				// displayed info text is checked again in case it was reset in onResume.
				if (EcsStringUtils.isNullorWhiteSpace(_devType) || EcsStringUtils.isNullorWhiteSpace(_BTMac)) {
					T.showShort(getApplicationContext(),R.string.no_device_selected);
					return;
				}
				String deviceInfo=tv_bt_info.getText().toString().trim();
				if(EcsStringUtils.isNullorWhiteSpace(deviceInfo)){
					T.showShort(getApplicationContext(),R.string.no_device_selected);
					return;
				}
				final Intent intent=new Intent(getApplicationContext(),AddDeviceActivity.class);
				if(_BTName!=null){
					// Spaces are stripped from the name, e.g. "BT-BPM V125" becomes "BT-BPMV125".
					String name = _BTName.replace(" ", "");
	 				intent.putExtra("bluetooth_name", name);	
				}
				// Colons are dropped from the address, e.g. "AA:BB:CC:DD:EE:FF" is sent as
				// "AABBCCDDEEFF".
				String mac = _BTMac.trim().replace(":", "");
 				intent.putExtra("bluetooth_mac", mac);
 				intent.putExtra("device_add_mode", "auto");
 				intent.putExtra("device_type", _devType);
 				intent.putExtra("quick_add_device", _isQuickAdd);
				intent.putExtra("add_device_type", ClientIntentCons.AddDeviceTypeParams.ADD_DEVICE_TYPE_BT);
				startActivity(intent);
				MyApp._addDevType=1;
				break;			
			}
		}
	};
	
	private View.OnTouchListener touchListen=new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {			
			// Shrinks the next-step button to 95% while pressed and restores it on release.
			switch(motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				action(view,0.95f);
				break;
			case MotionEvent.ACTION_UP:
				action(view,1);
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListen=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			BluetoothDevice _bluetoothDevice=_BTDevList.get(position);
			// The fallback name is the localised resource, which differs from the literal the
			// adapter shows for unnamed rows.
			_BTName=_bluetoothDevice.getName()==null?getResources().getString(R.string.unknown_device):_BTDevList.get(position).getName();
			_BTMac=_bluetoothDevice.getAddress();
			switch(_btType){
			case 10:
				tv_bt_info.setText(_BTName+" : "+_BTMac);
				// Only the most recently tapped row keeps the highlight; the previous row is reset
				// to transparent.
				if(_oldView==null){
					_oldView=view;
				}else{
					_oldView.setBackgroundColor(Color.TRANSPARENT);
				}
				view.setBackgroundResource(R.drawable.btn_style_no);
				_oldView=view;	
				break;
			case 11:		
				// The device travels to the next screen as a Parcelable extra; dispatch happens
				// only if its Gson serialisation produced a result.
				_btDev=_gson.toJson(_bluetoothDevice);	
				if(_btDev!=null){
					dispatchBluetoothDev(_BTName,_bluetoothDevice);
				}
				break;
			}
		}		
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListen=new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Works in both modes; returning true consumes the long press so the row's click
			// listener does not also fire.
			_bleWrapper.connect(_BTDevList.get(position).getAddress().toUpperCase());
			_dialog.showLoadingDialog2();
			return true;
		}
	};

	private void action(View v, float scaleNumber) {
		if (v.getId() == R.id.btn_bt_next_step) {		
			btn_bt_next_step.setScaleX(scaleNumber);
			btn_bt_next_step.setScaleY(scaleNumber);
		} 
	}
	
	private void scanBLEDev(ListView listView) {
		// Closing and re-initialising gives each resume a freshly initialised wrapper before the
		// scan starts.
		_bleWrapper.close();
		_bleWrapper.initialize();
		_BLEdevicesListAdapter = new DeviceListAdapter(this);// 自定义装配器, 显示信息
		listView.setAdapter(_BLEdevicesListAdapter);		
	    addScaningTimeout();
		_bleWrapper.startScanning();
	}
	
	private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		try {
			// Adapter mutation and notifyDataSetChanged are posted to the UI thread; the catch
			// covers only posting the Runnable, not errors inside it.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 将该设备的新数据添加到列表中
					_BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

    //创建停止扫描的任务（未调度执行）
	private void addScaningTimeout() {
		final Runnable mStopRunnable = new Runnable() {
			@Override
			public void run() {
				if (_bleWrapper != null)
					_bleWrapper.stopScanning();
			}
		};
	}
	
	// 用于管理列表中显示的设备的自定义Adapter类
	public class DeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mDevices;
		private ArrayList<byte[]> mRecords;
		private ArrayList<Integer> mRSSIs;
		private LayoutInflater mInflater;

		public DeviceListAdapter(Activity parent) {
			super();
			mDevices = new ArrayList<BluetoothDevice>();
			mRSSIs = new ArrayList<Integer>();
			mRecords = new ArrayList<byte[]>();
			mInflater = parent.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Duplicate advertisements are ignored; BluetoothDevice equality is by address, so a
			// device seen repeatedly during the scan adds one row.
			if (!mDevices.contains(device)) {
				// Appended only together with mDevices, which keeps positions in both lists
				// aligned.
				_BTDevList.add(device);
				mDevices.add(device); // 添加设备
				mRSSIs.add(rssi);     // 添加rssi
				mRecords.add(scanRecord);// 添加scanRecord
				// The count is the adapter size after the add, so the label tracks distinct
				// devices only.
				_btDevNumEvent.setDevNum(mDevices.size());
				// Notifies through the outer field, which is this adapter as long as it is the one
				// most recently created by scanBLEDev.
				_BLEdevicesListAdapter.notifyDataSetChanged();
				EventBus.getDefault().post(_btDevNumEvent);
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mDevices.get(position);
		}

		/**
		 * Leaves _BTDevList untouched; it is cleared separately in onResume.
		 */
		public void clearList() {
			mDevices.clear();
			mRSSIs.clear();
			mRecords.clear();
		}

		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return getDevice(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View vg;
			FieldReferences fields;
			// Recycled rows reuse the TextViews cached in their tag instead of looking them up
			// again.
			if (view == null) {
				vg = mInflater.inflate(R.layout.activity_scanning_item, null);
				fields = new FieldReferences();
				fields.deviceAddress = ((TextView) vg.findViewById(R.id.deviceAddress));
				fields.deviceName = ((TextView) vg.findViewById(R.id.deviceName));
				vg.setTag(fields);
			} else {
				vg = view;
				fields = (FieldReferences) vg.getTag();
			}
			BluetoothDevice _BLEdevice = mDevices.get(i);
			final String deviceName = _BLEdevice.getName();
			final String deviceAddress = _BLEdevice.getAddress();
			if (deviceName != null && deviceName.length() > 0)
				fields.deviceName.setText(deviceName);
			else
				fields.deviceName.setText("Unknown Device");
			fields.deviceAddress.setText(deviceAddress);
			// Recycled rows take the highlight only if they now show the selected device.
			if (_btType == 10 && deviceAddress != null && deviceAddress.equals(_BTMac))
				vg.setBackgroundResource(R.drawable.btn_style_no);
			else
				vg.setBackgroundColor(Color.TRANSPARENT);
			return vg;
		}
		
		/**
		 * Holder stored in each row's tag so getView finds the row's two TextViews without
		 * searching the view tree.
		 */
		private class FieldReferences {
			TextView deviceName; // 显示设备名称
			TextView deviceAddress; // 显示地址
		}
	}
}

/*
 * Shows the user's devices with their firmware versions and upgrade state, and lets the user start
 * a mattress firmware upgrade. A background CheckAddedDevUpgradeStatus thread fetches the list
 * from the server. It hands the list to the main thread through the volatile _pendingDevList and a
 * posted RequestCheckDevUpgradeInfoEvent, whose handler swaps it into _devList and refreshes
 * firmwareAdapter. Tapping a row whose status is "1" opens a confirm dialog; confirming starts an
 * UpgradeFirmware thread that sends the device id in one UDP packet and marks the id in
 * _updatingDevIds so the row reads as updating. A FmUpgradeEvent or a pull-to-refresh reloads the
 * list.
 */
package com.hc.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.config.SysConfig;
import com.hc.domain.Device;
import com.hc.domain.DeviceUpgradeStatus;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.FmUpgradeEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UpgrateFirmwareFragment extends BaseFragment {

	@FindView(R.id.lstv_firmware)
	private ListView lstv_firmware;
	@FindView(R.id.pullRefresh)
	private PullRefreshLayout pull_refresh;
	
	private Gson _gson=null;
	/**
	 * Rows currently shown. This is assigned only on the main thread, from _pendingDevList, and
	 * firmwareAdapter indexes it by list position.
	 */
	private ArrayList<DeviceUpgradeStatus> _devList=null;
	private firmwareAdapter _firmwareAdapter;
	/**
	 * Maps a device type's simple class name, or "Unknown", to its row icon; getView narrows every
	 * type to one of these three keys before the lookup.
	 */
	private HashMap<String, Integer> _iconMap=null;
	/**
	 * A single event instance is reused for every fetch result; each worker thread sets its
	 * success flag just before posting it.
	 */
	private DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent _requestEvent=null;
	/**
	 * Shared with UpgradeFirmware, whose constructor replaces both this socket and _server on
	 * every new upgrade request.
	 */
	private DatagramSocket _sendReqSocket = null;
	private InetAddress _server = null;
	private CustomDialog.Builder _customDialog=null;
	/**
	 * Written by the fetch thread and read by the main-thread event handler; volatile so the
	 * handler sees the list the worker stored before posting.
	 */
	private volatile ArrayList<DeviceUpgradeStatus> _pendingDevList=null;
	/**
	 * Device ids whose upgrade packet was started since the last successful fetch. getView shows
	 * these rows as updating, and the set is emptied whenever a new list arrives.
	 */
	private HashSet<String> _updatingDevIds=new HashSet<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrate_firmware,
				container, false);
		// Registered here and unregistered in onDestroy, so results posted by the worker threads
		// reach this fragment only while it is registered.
		EventBus.getDefault().register(this);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		// Without a connection, only a toast is shown and the list stays empty until a refresh or
		// an upgrade event.
		if(InternetHelper.getNetState(getActivity())==InternetHelper.NET_NONE){
		    T.showShort(getActivity().getApplicationContext(),
	                getResources().getString(R.string.net_error));
		}else {
        new CheckAddedDevUpgradeStatus().start();
        }
		pull_refresh
		.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// On pull-to-refresh with no connection nothing happens, not even a toast.
				if(InternetHelper.getNetState(getActivity())==InternetHelper.NET_NONE){
				}else{
	                new CheckAddedDevUpgradeStatus().start();
				}
			}

			@Override
			public void onComplete() {

			}
		});
		widgetEvent();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a confirm dialog that is still open from an item click before the fragment goes
        // away.
        if(_customDialog!=null){
            _customDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
	
	private void initVariable(){
		_gson=ObjPools.getGson();
		_requestEvent=new DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent();
		pull_refresh.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		pull_refresh.setDurations(600, 0);
		
		_iconMap=new HashMap<String, Integer>();
		_iconMap.put(Device.CameraGateway.class.getSimpleName(), R.drawable.ic_dev_camera_gateway);
		_iconMap.put(Device.Mattress.class.getSimpleName(), R.drawable.ic_dev_mattress);
		// Fallback icon for any type other than camera gateway or mattress.
		_iconMap.put("Unknown", R.drawable.ic_defence_warning);
	}

	private void widgetEvent(){
	    lstv_firmware.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Runs on the main thread after a fetch. On success it adopts the list the worker left in
	 * _pendingDevList and drops all local updating marks, so the server's status decides each row
	 * again. The adapter is created on the first success because getCount needs a non-null
	 * _devList.
	 */
	public void onEventMainThread(DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent upgradeInfoEvent){
	    if(upgradeInfoEvent.isReqSucceed()){
	        _devList=_pendingDevList;
	        _updatingDevIds.clear();
            if (_firmwareAdapter == null) {
                _firmwareAdapter = new firmwareAdapter();
                lstv_firmware.setAdapter(_firmwareAdapter);
            } else {
                _firmwareAdapter.notifyDataSetChanged();
            }
	    }else{
	        T.showShort(getActivity().getApplicationContext(),getString(R.string.err_net));
	    }
	}

	/**
	 * An upgrade event triggers a fresh status fetch, with the same network check as on start.
	 */
	public void onEventMainThread(FmUpgradeEvent fmUpgradeEvent){
	    if(InternetHelper.getNetState(getActivity())==InternetHelper.NET_NONE){
            T.showShort(getActivity().getApplicationContext(),
                    getResources().getString(R.string.net_error));
        }else {
        new CheckAddedDevUpgradeStatus().start();
        }
	}

	class FirmwareHolder {
		ImageView imgVi_firmware_item_icon;
		TextView tv_firmware_item_name;
		TextView tv_firmware_item_state;
		TextView tv_fm_curr_softVers;
		TextView tv_fm_latest_softVers;
		TextView tv_fm_id;
	}

	/**
	 * Rows come straight from _devList. getItem and getItemId return only the position, so callers
	 * read the device from _devList themselves.
	 */
	class firmwareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _devList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			FirmwareHolder firmwareHolder;
			// Reuses the holder stored in a recycled row's tag; a new row looks up its child views
			// once and stores them in its tag.
			if (view != null) {
				firmwareHolder = (FirmwareHolder) view.getTag();
			} else {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.upgrate_firmware_item, null);
				firmwareHolder = new FirmwareHolder();
				firmwareHolder.imgVi_firmware_item_icon = (ImageView) view
						.findViewById(R.id.imgVi_firmware_item_icon);
				firmwareHolder.tv_firmware_item_name = (TextView) view
						.findViewById(R.id.tv_firmware_item_name);
				firmwareHolder.tv_firmware_item_state = (TextView) view
						.findViewById(R.id.tv_firmware_item_state);
				firmwareHolder.tv_fm_curr_softVers = (TextView) view
						.findViewById(R.id.tv_fm_curr_softVers);
				firmwareHolder.tv_fm_latest_softVers = (TextView) view
						.findViewById(R.id.tv_fm_latest_softVers);
				firmwareHolder.tv_fm_id = (TextView) view
	                    .findViewById(R.id.tv_fm_id);
				view.setTag(firmwareHolder);
			}
			DeviceUpgradeStatus deviceUpgradeStatus = _devList.get(i);
			// Any type other than CameraGateway or Mattress falls back to the "Unknown" key, so
			// _iconMap.get always finds an icon; a type "Sensor", for example, shows the warning
			// icon.
			String _devType="Unknown";
			if(deviceUpgradeStatus.getType().equals(Device.CameraGateway.class.getSimpleName())
					||deviceUpgradeStatus.getType().equals(Device.Mattress.class.getSimpleName())){
				_devType=deviceUpgradeStatus.getType();
			}
			firmwareHolder.tv_fm_id.setText(deviceUpgradeStatus.getDevId());
			firmwareHolder.imgVi_firmware_item_icon.setBackgroundResource(_iconMap.get(_devType));
			firmwareHolder.tv_firmware_item_name.setText(deviceUpgradeStatus
					.getName());
			firmwareHolder.tv_fm_curr_softVers.setText(deviceUpgradeStatus
					.getCurrSoftVers());
			firmwareHolder.tv_fm_latest_softVers.setText(deviceUpgradeStatus
					.getLatestSoftVers());
			// Status "1" shows "update available" in red, "0" shows "no update for now" in gray,
			// and "2" shows "device offline" in gray. Any other value sets no text here.
			if (deviceUpgradeStatus.getUpgradeStatus().equals("1")) {
				firmwareHolder.tv_firmware_item_state.setText("可以更新");
				firmwareHolder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.red_qinkeshi));
			} else if (deviceUpgradeStatus.getUpgradeStatus().equals("0")) {
				firmwareHolder.tv_firmware_item_state.setText("暂无更新");
				firmwareHolder.tv_firmware_item_state.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
			}else if(deviceUpgradeStatus.getUpgradeStatus().equals("2")){
			    firmwareHolder.tv_firmware_item_state.setText("设备离线");
			    firmwareHolder.tv_firmware_item_state.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
			}
			// Checked after the status branch so it overrides the "1" label. A row whose upgrade
			// was sent since the last fetch shows "updating" in the action-bar color, and the
			// click listener reads this text back.
			if (deviceUpgradeStatus.getUpgradeStatus().equals("1") && _updatingDevIds.contains(deviceUpgradeStatus.getDevId())) {
				firmwareHolder.tv_firmware_item_state.setText("正在更新中");
				firmwareHolder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.actionbar_res_color));
			}
			return view;
		}

	}
	
	/**
	 * 向服务器发送设备固件升级请求
	 *
	 */
	class UpgradeFirmware extends Thread{
	    /**
	     * devType receives the device name from the click listener.
	     */
	    String devId = null;
        String devType = null;
        DatagramSocket sendSocket = null;
        
        
        /**
         * Runs on the calling thread, here the main thread. It opens a fresh socket with a
         * two-second timeout and resolves the server address into the shared _server; exceptions
         * are only printed.
         */
        public UpgradeFirmware(String devId, String devType) {
            super();
            this.devId=devId;
            this.devType= devType;
            try {
                _sendReqSocket = new DatagramSocket();
                // Keeps its own reference, so a later request that replaces _sendReqSocket does
                // not change the socket this thread sends on and closes.
                sendSocket = _sendReqSocket;
                _sendReqSocket.setSoTimeout(1000 * 2);
                _server = InetAddress.getByName(SysConfig.CARDIO_SERVER_IP);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            sendPkt();
        }
        
        private void sendPkt(){
            // The payload is only the device id, encoded in the platform default charset and sent
            // to FM_UPGRADE_LISTEN_PORT at the address in _server.
            byte[] sendData = devId.getBytes();
            DatagramPacket sig_packet=ObjPools.getDatagramPacket(sendData, sendData.length, _server, SysConfig.FM_UPGRADE_LISTEN_PORT);
            try {
                sendSocket.send(sig_packet);
            }catch(IOException e){
                e.printStackTrace();
                return;
            }finally{
                ObjPools.freeDatagramPacket(sig_packet);
                if(sendSocket!=null){
                    sendSocket.close();
                }
            }
        }
	}

	/**
	 * 获取设备固件版本信息
	 *
	 */
	class CheckAddedDevUpgradeStatus extends Thread{
        @Override
        public void run() {
            super.run();
            // A blocking network call, which is why this runs on its own thread. The reply is a
            // JSON envelope whose retValue holds the device list as JSON.
            String result = ECSService.getDevUpgradeInfoList(LoginActivity.getSessionId());
            BgsRetCode bgsRetCode = (BgsRetCode) JacksonUtil.json2Obj(result, BgsRetCode.class);
            if(bgsRetCode!=null){
                // Only "success" and "fail" post an event, and any other retCode posts nothing, so
                // the screen keeps its current list and shows no error. A null envelope counts as
                // failure.
                if(bgsRetCode.getRetCode().equals("success")){
                    // The list is stored before the post so that the main-thread handler finds it.
                    _pendingDevList=_gson.fromJson(bgsRetCode.getRetValue(),new TypeToken<ArrayList<DeviceUpgradeStatus>>(){}.getType());
                    _requestEvent.setReqSucceed(true);
                    EventBus.getDefault().post(_requestEvent);
                }else if(bgsRetCode.getRetCode().equals("fail")){
                    _requestEvent.setReqSucceed(false);
                    EventBus.getDefault().post(_requestEvent);
                }
            }else{
                _requestEvent.setReqSucceed(false);
                EventBus.getDefault().post(_requestEvent);
            }
        }
    }
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                long id) {
            // The status comes from the data, but the updating check below reads the row's visible
            // text, which getView set from _updatingDevIds.
            String upgradeStatus = _devList.get(position).getUpgradeStatus();
            // The state TextView belongs to the clicked row and shows whether that row is already
            // updating.
            final TextView tv_firmware_item_state=(TextView)view.findViewById(R.id.tv_firmware_item_state);
            // A status of "2" or any other value gets no reaction.
            if("0".equals(upgradeStatus)){
                T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.no_need_update));
            }else if("1".equals(upgradeStatus)){
                if(InternetHelper.getNetState(getActivity())==InternetHelper.NET_NONE){
                    T.showShort(getActivity().getApplicationContext(), getString(R.string.net_erro));
                }else if("正在更新中".equals(tv_firmware_item_state.getText().toString())){
                    T.showShort(getActivity().getApplicationContext(), "正在更新中");
                }else{
                    // The button labeled update is set as the negative button and cancel as the
                    // positive one; only the update button starts an upgrade.
                    _customDialog=new CustomDialog.Builder(getActivity());
                    _customDialog.setIcon(R.drawable.ic_launcher);
                    _customDialog.setTitle(getActivity().getString(R.string.system_message));
                    _customDialog.setMessage(getActivity().getString(R.string.smb_upgrade_hint));
                      _customDialog.setNegativeButton(getString(R.string.update),
                              new View.OnClickListener() {

                                  @Override
                                  public void onClick(View arg0) {
                                      DeviceUpgradeStatus deviceUpgradeStatus = _devList.get(position);
                                      // Only mattress devices get an upgrade packet; for other
                                      // types the dialog just closes.
                                      if(Device.Mattress.class.getSimpleName().equals(deviceUpgradeStatus.getType())){
                                          new UpgradeFirmware(deviceUpgradeStatus.getDevId(),deviceUpgradeStatus.getName()).start();
                                          // The id is marked right after the thread starts, so the
                                          // row switches to updating at once, before the server
                                          // reports anything. The next successful fetch clears the
                                          // mark.
                                          _updatingDevIds.add(deviceUpgradeStatus.getDevId());
                                          _firmwareAdapter.notifyDataSetChanged();
                                      }
                                      _customDialog.dismiss();
                                  }
                              });
                      _customDialog.setPositiveButton(getString(R.string.cancel),
                              new View.OnClickListener() {
                                  @Override
                                  public void onClick(View arg0) {
                                      _customDialog.dismiss();
                                  }
                              });
                      // Called last, after the message and both buttons are set.
                      _customDialog.builder();
                }
            }
            
        }
        
    };
}

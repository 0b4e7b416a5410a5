/*
 * Lets the user pick a gateway from a list fetched from the server, then either hands the choice
 * back to the screen that opened this one or opens infrared control for a camera gateway. onCreate
 * reads the intent extras and builds the list. When a network is present it calls getGatewayList,
 * which starts one of two background threads chosen by the device type extra. Each thread posts a
 * DevInfoListEvent tagged with this class's simple name; onEventMainThread accepts only events
 * with that tag, copies the rows into _deviceList and redraws. The camera thread also fills the
 * static _gatewayList, whose order the item click handler relies on.
 */
package com.hc.activity.dm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.Device;
import com.hc.domain.DeviceInfo;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.ReturnGatewayEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.activity.ComfortLifeActivity;
import com.wf.data.Contact;

import de.greenrobot.event.EventBus;

import et.song.remotestar.ActivityMain;

import java.util.ArrayList;

public class SelectGatewayActivity extends BaseActivity implements
		View.OnClickListener {
	private ArrayList<DeviceInfo> _deviceList = new ArrayList<DeviceInfo>();
	/**
	 * Camera gateways in the same order as the rows the camera thread posts, so one row position
	 * indexes both lists. It is static so the static thread can replace it, and volatile so the
	 * click handler on the main thread sees the newly assigned list.
	 */
	private static volatile ArrayList<Device.CameraGateway> _gatewayList = new ArrayList<Device.CameraGateway>();
	/**
	 * Chooses the fetch in getGatewayList: "select_all_gateway" or the simple name of
	 * Device.CameraGateway. Any other value, including null, starts no request and leaves the list
	 * empty.
	 */
	private String _gatewayType;
	/**
	 * Target name set on the ReturnGatewayEvent posted when a row is clicked, taken from the
	 * "last_act" extra; it is null when that extra is absent.
	 */
	private String _lastActName;
	/**
	 * When true, a click opens infrared control for the chosen camera gateway instead of returning
	 * the choice.
	 */
	private boolean _isJumpToIR = false;

	@FindView(R.id.lv_added_gateway)
	private ListView lv_added_gateway;
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	private AttachDeviceAdapter attachDevAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_added_gateway_select);
		_gatewayType = getIntent().getStringExtra("device_type");
		_lastActName = getIntent().getStringExtra("last_act");
		_isJumpToIR = getIntent().getBooleanExtra("ir_ctrl",
				false);
		initWidget();

		// With no network, no request is made and an empty list is shown with a notice; a later
		// NetStateChangeEvent reporting a connection triggers the fetch.
		if (getNetState(SelectGatewayActivity.this) == InternetHelper.NET_NONE) {
			com.wf.utils.T.showShort(getApplicationContext(),
					R.string.net_broken_please_check_and_try_again);
			_deviceList.clear();
			attachDevAdapter.notifyDataSetChanged();
		} else {
			getGatewayList();
		}
	}

	private void initWidget() {
		new TitleBuilderUtil(this, R.id.added_gateway_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.choose_gateway))
				.setLeftOnclickListener(this);

		// 初始化ListView列表
		attachDevAdapter = new AttachDeviceAdapter();
		lv_added_gateway.setAdapter(attachDevAdapter);
		lv_added_gateway.setOnItemClickListener(listener);

		// 下拉刷新设置
		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		refresh_layout.setDurations(1000, 0);
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 仅在联网时刷新
				if (InternetHelper.NET_NONE != _netState) {
					getGatewayList();
				}
			}

			@Override
			public void onComplete() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 刷新网关列表
	 */
	private void getGatewayList() {
		// Each call starts a new thread, so repeated pulls or network changes can leave several
		// requests running, and whichever event arrives last decides what the list shows.
		if ("select_all_gateway".equals(_gatewayType)) {
			new GetAllGatewayListThread().start();
		} else if (Device.CameraGateway.class.getSimpleName().equals(
				_gatewayType)) {
			new GetCameraGatewayListThread().start();
		}
	}

	// 获取已添加列表线程
	static class GetAllGatewayListThread extends Thread {
		@Override
		public void run() {
			// Any exception, including a failed Gson parse, is caught and posted as an event
			// without a list, so the screen still refreshes.
			try {
				String retJson = ECSService
						.getAllGatewayInfoList(LoginActivity.getSessionId());
				// A null BgsRetCode means the reply could not be parsed. Every failure path below
				// posts the event without a list, which the UI handler turns into an error toast
				// and an empty list.
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(retJson);

				// 解析失败，通知UI
				if (null == bgsRetCode) {
					EventBus.getDefault().post(
							new DeviceOptionsEvent.DevInfoListEvent(
									SelectGatewayActivity.class
											.getSimpleName()));
				} else {
					String retCode = bgsRetCode.getRetCode();
					if ("fail".equals(retCode)) {
						EventBus.getDefault().post(
								new DeviceOptionsEvent.DevInfoListEvent(
										SelectGatewayActivity.class
												.getSimpleName()));
					} else if ("success".equals(retCode)) {
						// 请求成功，填充设备列表，通知UI
						String retValue = bgsRetCode.getRetValue();

						// retValue holds a JSON array of DeviceInfo; if retValue is null, Gson
						// returns null, and that case is handled below as a failure.
						ArrayList<DeviceInfo> gatewayList = (ArrayList<DeviceInfo>) ObjPools
								.getGson().fromJson(
										retValue,
										new TypeToken<ArrayList<DeviceInfo>>() {
										}.getType());
						if (null == gatewayList) {
							EventBus.getDefault().post(
									new DeviceOptionsEvent.DevInfoListEvent(
											SelectGatewayActivity.class
													.getSimpleName()));
						} else {
							EventBus.getDefault().post(
									new DeviceOptionsEvent.DevInfoListEvent(
											SelectGatewayActivity.class
													.getSimpleName(),
											gatewayList));
						}
					} else {
						EventBus.getDefault().post(
								new DeviceOptionsEvent.DevInfoListEvent(
										SelectGatewayActivity.class
												.getSimpleName()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(
						new DeviceOptionsEvent.DevInfoListEvent(
								SelectGatewayActivity.class.getSimpleName()));
			}
		}
	}

	// 获取摄像机列表线程
	static class GetCameraGatewayListThread extends Thread {
		@Override
		public void run() {
			try {
				ArrayList<Device.CameraGateway> gatewayList_camera = (ArrayList<Device.CameraGateway>) DeviceManager
						.getDevListFromServer(Device.CameraGateway.class);
				// Replaced only after the server call returns, so if that call throws, the previous
				// entries are kept.
				ArrayList<Device.CameraGateway> cameras = new ArrayList<Device.CameraGateway>();
				// A null or empty server list clears _gatewayList and posts no list, which the
				// screen shows as an empty list with the network error toast.
				if (null == gatewayList_camera
						|| 0 == gatewayList_camera.size()) {
					_gatewayList = cameras;
					EventBus.getDefault().post(
							new DeviceOptionsEvent.DevInfoListEvent(
									SelectGatewayActivity.class
											.getSimpleName()));
				} else {
					ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
					// Each camera becomes a row holding its id, its class simple name as the type,
					// and its name. It is added to cameras in the same step, so row i and
					// cameras[i] are the same device.
					for (Device.CameraGateway camera : gatewayList_camera) {
						deviceList.add(new DeviceInfo(camera.getDevId(), camera
								.getClass().getSimpleName(), camera.getName()));
						cameras.add(camera);
					}
					_gatewayList = cameras;
					EventBus.getDefault().post(
							new DeviceOptionsEvent.DevInfoListEvent(
									SelectGatewayActivity.class
											.getSimpleName(), deviceList));
					// The posted rows and cameras are separate lists, so clearing the server's
					// list leaves them intact.
					gatewayList_camera.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(
						new DeviceOptionsEvent.DevInfoListEvent(
								SelectGatewayActivity.class.getSimpleName()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取设备列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevInfoListEvent event) {

		// 仅处理属于本界面的事件
		if (!SelectGatewayActivity.class.getSimpleName().equals(
				event.getTargetAct()))
			return;

		// A null list is how both threads report failure. The old rows are cleared in every case,
		// so a failed refresh leaves the list empty rather than stale.
		ArrayList<DeviceInfo> deviceList = event.getDevInfoList();

		// 刷新列表
		_deviceList.clear();
		if (null != deviceList) {
			for (DeviceInfo info : deviceList) {
				_deviceList.add(info);
			}
		} else {
			com.wf.utils.T
					.showShort(getApplicationContext(),
							R.string.err_net);
		}

		attachDevAdapter.notifyDataSetChanged();
	}

	/**
	 * 网络变化
	 * 
	 * @param netStateChangeEvent
	 */
	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		super.onEventMainThread(netStateChangeEvent);
		// The base handler runs first. Then a regained connection refetches, while a lost one
		// empties the list.
		if (getNetState(SelectGatewayActivity.this) == InternetHelper.NET_NONE) {
			_deviceList.clear();
			attachDevAdapter.notifyDataSetChanged();
		} else {
			getGatewayList();
		}
	}

	class AttachViewHolder {
		LinearLayout ll_added_gateway_item;
		LinearLayout ll_dev_id;
		LinearLayout ll_dev_type;

		TextView tv_dev_name;
		TextView tv_dev_type;
		TextView tv_dev_id;
	}

	/**
	 * 网关列表适配器
	 */
	class AttachDeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty list gives zero rows, so getView is never asked to index into an empty
			// _deviceList.
			return (null == _deviceList || 0 == _deviceList.size()) ? 0
					: _deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return (null == _deviceList || 0 == _deviceList.size()) ? null
					: _deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the item id.
			return (null == _deviceList || 0 == _deviceList.size()) ? 0
					: position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttachViewHolder viewHolder = null;
			// A recycled row carries its holder in the tag, so the findViewById lookups run only
			// once for each inflated row.
			if (null == convertView) {
				convertView = LayoutInflater.from(SelectGatewayActivity.this)
						.inflate(R.layout.added_gateway_list_item, null);
				viewHolder = new AttachViewHolder();
				viewHolder.ll_added_gateway_item = (LinearLayout) convertView
						.findViewById(R.id.ll_added_gateway_item);
				viewHolder.ll_dev_type = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_type);
				viewHolder.ll_dev_id = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_id);
				viewHolder.tv_dev_name = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				viewHolder.tv_dev_type = (TextView) convertView
						.findViewById(R.id.tv_dev_type);
				viewHolder.tv_dev_id = (TextView) convertView
						.findViewById(R.id.tv_dev_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AttachViewHolder) convertView.getTag();
			}

			DeviceInfo deviceInfo = _deviceList.get(position);
			viewHolder.tv_dev_name.setText(deviceInfo.getName());
			viewHolder.tv_dev_id.setText(deviceInfo.getDevId());
			// DeviceManager.getCNDevType maps the type string to a display name; camera rows carry
			// the class simple name set by the camera thread.
			viewHolder.tv_dev_type.setText(DeviceManager.getCNDevType(
					deviceInfo.getType()));

			return convertView;
		}

	}

	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DeviceInfo devInfo = (DeviceInfo) parent.getAdapter().getItem(
					position);
			if (_isJumpToIR) {
				// 摄像机网关跳转红外转发
				ArrayList<Device.CameraGateway> gateways = _gatewayList;
				// The clicked row must line up with _gatewayList. If that list is shorter, or the
				// ids at this position differ, the click is ignored and the screen stays open.
				if (position >= gateways.size())
					return;
				Device.CameraGateway cg = gateways.get(position);
				String selId = devInfo.getDevId();
				String cgId = cg.getDevId();
				if (!selId.equals(cgId))
					return;
				Intent it = new Intent();
				it.setClass(SelectGatewayActivity.this,
						ActivityMain.class);
				Contact contact = new Contact();
				contact.contactId = cgId;
				contact.contactPassword = cg.getPassword();
				contact.contactType = 7;
				contact.contactName = cg.getName();
				it.putExtra("contact", contact);
				ComfortLifeActivity.setIPCInfo(contact);
				startActivity(it);
			} else {
				// 通知发起者更新界面
				ReturnGatewayEvent event = new ReturnGatewayEvent(devInfo);
				// The choice goes back by event rather than by result intent, so it reaches
				// whichever subscriber accepts this target name.
				event.setTargetAct(_lastActName);
				EventBus.getDefault().post(event);
			}
			// Both branches that reach this line close the screen; only the early returns above
			// keep it open.
			finish();
		}
	};

}

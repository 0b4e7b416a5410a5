/*
 * Shows the devices a user may bind to a care person, lets them pick at most one device of each
 * type, and sends the picked id/type pairs to the service. The list is fetched on a background
 * thread from ECSService, or read from the SharedPreferences cache while offline. Results come
 * back as EventBus events, which are handled on the main thread and end by posting
 * RefreshAdapterEvent to redraw the list. The two selection sets are shared by the item click
 * listener, the adapter and the OK button. On a successful bind, the local care person record is
 * updated off the main thread, SearchDevDataEvent is posted and the screen closes.
 */
package com.hc.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.CpManager;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.Device;
import com.hc.domain.DeviceInfo;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AttachDeviceActivity extends BaseActivity implements
		View.OnClickListener {
	private Context _context;
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	@FindView(R.id.lv_added_dev)
	private ListView lv_added_dev;
	@FindView(R.id.tv_jump_add_dev)
	private TextView tv_jump_add_dev;
	@FindView(R.id.btn_add_dev)
	private Button btn_add_dev;
	private NormalDialog addload_dialog;
	/**
	 * Backing list for the adapter. getDevInfoListFromSP replaces the reference, while the
	 * DevInfoListEvent handler clears it and refills it in place.
	 */
	private ArrayList<DeviceInfo> _deviceList = new ArrayList<DeviceInfo>();
	private AttachDeviceAdapter attachDevAdapter;
	/**
	 * Holds the chosen devices. _selectedDevTypeSet mirrors it by type, so that no two chosen
	 * devices share a type.
	 */
	private HashSet<DeviceInfo> _selectedDeviceSet = new HashSet<DeviceInfo>();
	private HashSet<String> _selectedDevTypeSet = new HashSet<String>();
	/**
	 * Types already attached to the care person, taken from the "cp_attached_dev_type" intent
	 * extra. When the extra is absent this is null and no filtering is done.
	 */
	private ArrayList<String> _attachedDevTypeList = new ArrayList<String>();
	private Gson _gson = ObjPools.getGson();
	private String _uid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attach_device);
		_context = this;
		// Looks up the user id stored in preferences under the current session id; it is later
		// passed to CpManager after a successful bind.
		_uid = SharedPreUtil.getInstance(getApplicationContext()).getString(
				LoginActivity.getSessionId());
		_attachedDevTypeList = this.getIntent().getStringArrayListExtra(
				"cp_attached_dev_type");
		initWidget();
	}

	private void initWidget() {
		new TitleBuilderUtil(this, R.id.cp_attach_dev_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.bind_device))
				.setLeftOnclickListener(this)
				.setRightText(getResources().getString(R.string.OK))
				.setRightOnclickListener(this);
		btn_add_dev.setOnClickListener(this);
		addload_dialog = new NormalDialog(_context, getResources().getString(
				R.string.bind_device_now), null, null, null);
		attachDevAdapter = new AttachDeviceAdapter();
		lv_added_dev.setAdapter(attachDevAdapter);
		lv_added_dev.setOnItemClickListener(listener);
		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		refresh_layout.setDurations(1000, 0);
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture runs the same fetch as onResume; onComplete does nothing.
				new GetDevListThread().start();
			}

			@Override
			public void onComplete() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Selection is reset on every resume, so coming back to the screen starts with nothing
		// chosen.
		_selectedDevTypeSet.clear();
		_selectedDeviceSet.clear();
		// The check avoids registering twice when onResume runs again.
		if (!EventBus.getDefault().isRegistered(this)) {
			super.registerSticky();
		}
		// Offline, the cached list is shown; otherwise a fresh fetch is started.
		if (getNetState(this) == InternetHelper.NET_NONE) {
			getDevInfoListFromSP();
		} else {
			new GetDevListThread().start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Events posted while paused are not delivered here; onResume reloads the list instead.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the JSON cached under "all_cp_dev_info", which GetDevListThread writes after a
	 * successful fetch. With no cache the list is emptied and a toast is shown; in both cases the
	 * adapter is refreshed.
	 */
	private void getDevInfoListFromSP() {
		ArrayList<DeviceInfo> deviceList = DeviceManager
				.getDevInfoListFromSP(this, "all_cp_dev_info");
		if (deviceList == null) {
			T.showShort(getApplicationContext(), R.string.no_device);
			_deviceList.clear();
		} else {
			if (_attachedDevTypeList != null) {
				deviceList = removeAttachedDevType(deviceList);
			}
			_deviceList = deviceList;
		}
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	/**
	 * Filters the given list in place through its iterator, which allows removal during the walk,
	 * and returns that same list. Example: attached types ["A"] and devices of types A, B, A leave
	 * only the B device.
	 */
	private ArrayList<DeviceInfo> removeAttachedDevType(
			ArrayList<DeviceInfo> deviceList) {
		Iterator<DeviceInfo> iterator = deviceList.iterator();
		while (iterator.hasNext()) {
			DeviceInfo devInfo = iterator.next();
			if (_attachedDevTypeList.contains(devInfo.type)) {
				iterator.remove();
			}
		}
		return deviceList;
	}

	/**
	 * Toggles selection with one device per type. Tapping X of type T with no T chosen selects it;
	 * tapping Y of type T then only shows the bind_one toast; tapping X again deselects it and
	 * frees T.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DeviceInfo devInfo = (DeviceInfo) parent.getAdapter().getItem(
					position);
			String devType = devInfo.type;
			if (_selectedDevTypeSet.contains(devType)) {
				if (_selectedDeviceSet.contains(devInfo)) {
					_selectedDeviceSet.remove(devInfo);
					_selectedDevTypeSet.remove(devType);
				} else {
					T.showShort(getApplicationContext(), R.string.bind_one);
				}
			} else {
				_selectedDeviceSet.add(devInfo);
				_selectedDevTypeSet.add(devType);
			}
			EventBus.getDefault().post(new RefreshAdapterEvent());
		}
	};

	@Override
	public void onClick(View v) {
		// iv_left and tv_right are the title bar views built in initWidget.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;

		case R.id.tv_right:
			// The network check comes before the dialog is shown, so no dialog is left open when
			// offline.
			if (getNetState(_context) == InternetHelper.NET_NONE) {
				T.showShort(getApplicationContext(),
						R.string.net_broken_please_check_and_try_again);
				break;
			}
			if (_selectedDeviceSet.size() == 0) {
				T.showShort(getApplicationContext(), R.string.no_device_selected);
				break;
			}
			// The loading dialog stays up until DevOptResultEvent arrives.
			addload_dialog.showLoadingDialog2();
			ArrayList<DevIdTypeMap> devIdTypeMapList = new ArrayList<DevIdTypeMap>();
			for (DeviceInfo deviceInfo : _selectedDeviceSet) {
				devIdTypeMapList.add(new DevIdTypeMap(deviceInfo.devId,
						deviceInfo.type));
			}
			attachDevToCp(_gson.toJson(devIdTypeMapList));
			break;

		case R.id.btn_add_dev:
			Intent intent = new Intent(this, DeviceManagerActivity.class);
			intent.putExtra("quick_add_device", true);
			startActivity(intent);
			// The picker closes after handing off to DeviceManagerActivity with the quick add
			// flag.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the request from the session id, the JSON pairs, and the care person id and name held
	 * by EditCarePersonActivity. It marks the request "attach" and sends it on a DeviceManager
	 * thread; the answer returns as DevOptResultEvent.
	 */
	private void attachDevToCp(String devIdTypeMapJson) {
		ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson = new ECSParam.SetDeviceToConcernPerson();
		setDeviceToConcernPerson.setSessionId(LoginActivity.getSessionId());
		setDeviceToConcernPerson.setDevIdTypeMapJson(devIdTypeMapJson);
		setDeviceToConcernPerson.setCpId(EditCarePersonActivity.getCpId());
		setDeviceToConcernPerson.setCpName(EditCarePersonActivity.get_cpName());
		setDeviceToConcernPerson.setOperator("attach");
		new DeviceManager.UpdateCpDeviceAttachStateThread(setDeviceToConcernPerson).start();
	}

	public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		// The dialog is dismissed first, whatever the outcome.
		if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
			addload_dialog.dismiss();
		}
		BgsRetCode bgsRetCode = event.getBgsRetCode();
		ECSParam.SetDeviceToConcernPerson setCpDev = event.getDevOptInfo();
		// The same event type can carry other operators, so only "attach" results are handled
		// here. A null code, "fail" or any other code counts as a failure.
		if ("attach".equals(setCpDev.getOperator())) {
			if (bgsRetCode == null) {
				T.showShort(getApplicationContext(), R.string.bind_fail);
				return;
			}
			String retCode = bgsRetCode.getRetCode();
			if ("fail".equals(retCode)) {
				T.showShort(getApplicationContext(), R.string.bind_fail);
			} else if ("success".equals(retCode)) {
				T.showShort(getApplicationContext(), R.string.bind_success);
				// 在本地数据库Concern_Person表里添加有此设备
				ConcernPerson cp = new ConcernPerson();
				cp.setCid(setCpDev.getCpId());
				cp.setConcernPersonName(setCpDev.getCpName());
				// devId here holds the whole JSON list of id/type pairs, not a single id.
				cp.setDevId(setCpDev.getDevIdTypeMapJson());
				new UpdateLocalCpTask().execute(cp);
			} else {
				T.showShort(getApplicationContext(), R.string.bind_fail);
			}
		}
	}

	/**
	 * Runs the local database update in the background, then posts SearchDevDataEvent and closes
	 * this screen on the main thread.
	 */
	class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {
		@Override
		protected Void doInBackground(ConcernPerson... params) {
			CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(),
					params[0].getDevId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			EventBus.getDefault().post(new SearchDevDataEvent());
			AttachDeviceActivity.this.finish();
		}
	}

	/**
	 * The empty-list hint is only updated while online; offline it keeps its last visibility.
	 */
	public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent) {
		attachDevAdapter.notifyDataSetChanged();
		if (getNetState(this) != InternetHelper.NET_NONE) {
			if (_deviceList == null || _deviceList.size() == 0) {
				tv_jump_add_dev.setVisibility(View.VISIBLE);
			} else {
				tv_jump_add_dev.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * DevInfoListEvent is shared, so only events aimed at this class's simple name are handled. A
	 * null list is treated as a network error and leaves _deviceList unchanged; otherwise the
	 * filtered devices are copied into the existing list.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevInfoListEvent devInfoListEvent) {
		if (AttachDeviceActivity.class.getSimpleName().equals(
				devInfoListEvent.getTargetAct())) {
			ArrayList<DeviceInfo> deviceList = devInfoListEvent
					.getDevInfoList();
			if (deviceList != null) {
				if (_attachedDevTypeList != null) {
					deviceList = removeAttachedDevType(deviceList);
				}
				_deviceList.clear();
				for (DeviceInfo deviceInfo : deviceList) {
					_deviceList.add(deviceInfo);
				}
				EventBus.getDefault().post(new RefreshAdapterEvent());
			} else {
				T.showShort(getApplicationContext(), R.string.err_net);
			}
		}
	}

	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		super.onEventMainThread(netStateChangeEvent);
		if (getNetState(this) == InternetHelper.NET_NONE) {
			getDevInfoListFromSP();
		} else {
			new GetDevListThread().start();
		}
	}

	/**
	 * Fetches the user's device list off the main thread. A null return code, "fail", a blank
	 * value or any exception posts the event without a list. "success" with a value posts the
	 * parsed list. Any other code posts nothing.
	 */
	class GetDevListThread extends Thread {
		@Override
		public void run() {
			getDevList();
		}

		private void getDevList() {
			String result = ECSService.getUserCpDevList(LoginActivity
					.getSessionId());
			try {
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) {
					EventBus.getDefault().post(
							new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class
									.getSimpleName()));
				} else {
					String retCode = bgsRetCode.getRetCode();
					if ("fail".equals(retCode)) {
						EventBus.getDefault().post(
								new DeviceOptionsEvent.DevInfoListEvent(
										AttachDeviceActivity.class
												.getSimpleName()));
					} else if ("success".equals(retCode)) {
						String retValue = bgsRetCode.getRetValue();
						if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
							EventBus.getDefault().post(
									new DeviceOptionsEvent.DevInfoListEvent(
											AttachDeviceActivity.class
													.getSimpleName()));
						} else {
							ArrayList<DeviceInfo> devList = ObjPools
									.getGson()
									.fromJson(
											retValue,
											new TypeToken<ArrayList<DeviceInfo>>() {
											}.getType());
							EventBus.getDefault().post(
									new DeviceOptionsEvent.DevInfoListEvent(
											AttachDeviceActivity.class
													.getSimpleName(), devList));
							// The raw JSON is cached after posting, for getDevInfoListFromSP to
							// use offline.
							SharedPreUtil.getInstance(
									AttachDeviceActivity.this
											.getApplicationContext())
									.putDevInfoListJson(
											"all_cp_dev_info",
											retValue);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(
						new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class
								.getSimpleName()));
			}
		}
	};

	/**
	 * Reads _deviceList directly; when it is empty, getItem returns null and the count is 0.
	 */
	class AttachDeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (_deviceList == null || _deviceList.size() == 0) ? 0
					: _deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return (_deviceList == null || _deviceList.size() == 0) ? null
					: _deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (_deviceList == null || _deviceList.size() == 0) ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttachDeviceAdapter.ViewHolder holder;
			// Row views are reused, and their child views are found through the ViewHolder stored
			// in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.added_stb_list_item, null);
				holder = new AttachDeviceAdapter.ViewHolder();
				holder.ll_added_stb_item = (LinearLayout) convertView
						.findViewById(R.id.ll_added_stb_item);
				holder.ll_dev_type = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_type);
				holder.ll_dev_id = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_id);
				holder.ll_choose = (LinearLayout) convertView
						.findViewById(R.id.ll_choose);
				holder.tv_dev_name = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				holder.tv_dev_type = (TextView) convertView
						.findViewById(R.id.tv_dev_type);
				holder.tv_dev_id = (TextView) convertView
						.findViewById(R.id.tv_dev_id);
				holder.btn_choose = (Button) convertView
						.findViewById(R.id.btn_choose);
				convertView.setTag(holder);
			} else {
				holder = (AttachDeviceActivity.AttachDeviceAdapter.ViewHolder) convertView
						.getTag();
			}
			DeviceInfo deviceInfo = _deviceList.get(position);
			holder.tv_dev_name.setText(deviceInfo.getName());
			holder.tv_dev_type.setText(DeviceManager.getCNDevType(deviceInfo
					.getType()));
			// Camera gateways show their devId; all other types show their MAC, formatted by
			// ByteUtils.
			if (Device.CameraGateway.class.getSimpleName().equals(
					deviceInfo.type)) {
				holder.tv_dev_id.setText(deviceInfo.devId);
			} else {
				holder.tv_dev_id.setText(ByteUtils.bytes2Len12Mac(deviceInfo
						.getMac()));
			}
			// A disabled choose button marks a row as currently selected.
			if (_selectedDeviceSet.contains(deviceInfo)) {
				holder.btn_choose.setEnabled(false);
			} else {
				holder.btn_choose.setEnabled(true);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_added_stb_item;
			LinearLayout ll_dev_type;
			LinearLayout ll_dev_id;
			LinearLayout ll_choose;
			TextView tv_dev_name;
			TextView tv_dev_type;
			TextView tv_dev_id;
			Button btn_choose;
		}
	}
}

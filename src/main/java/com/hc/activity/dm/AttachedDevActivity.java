/*
 * Shows the devices attached to one concern person, whose id and name come from the intent, in a
 * pull-to-refresh list, and lets the user unbind a device. On resume, on pull-down, on a network
 * change and after an attach result, a background thread fetches the list from the ECS service,
 * caches the raw JSON in shared preferences and posts a CpAttachedDevListEvent; when offline, the
 * cached list is read instead. Main-thread event handlers fill _devList, which the adapter reads
 * directly, then post RefreshAdapterEvent to redraw. Unbinding sends a deattach request, and its
 * result event removes the row and starts a task that drops the device from the local database
 * record.
 */
package com.hc.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.DeviceInfo;
import com.hc.event.AttachDeviceEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @see 获取已被关联的设备列表
 * 
 * @see <b>需要在整个生命周期的某个时刻启动</b><br>
 *      (1)在onResume中开一条线程发起request请求，获取相应cp下attach设备列表；<br>
 *      (2)网络恢复时发起网络请求并且更新本地的attach设备列表；
 * 
 */
public class AttachedDevActivity extends BaseActivity implements
		View.OnClickListener {

	@FindView(R.id.btn_attach_dev)
	private Button btn_attach_dev;

	@FindView(R.id.lv_attached_dev)
	private ListView lv_attached_dev;

	// 没有关联设备时显示的提示
	@FindView(R.id.tv_no_attached_dev_hint)
	private TextView tv_no_attached_dev_hint;

	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;

	/**
	 * Read from the "cpId" and "cpName" extras in onCreate; _cpId is also the prefix of the
	 * shared-preferences cache key.
	 */
	private String _cpId;
	private String _cpName;
	/**
	 * Rows read live by the adapter; it is changed only on the main thread, by the event handlers
	 * and getDevInfoListFromSP, because the fetch thread posts events instead of touching it.
	 */
	private ArrayList<DeviceInfo> _devList = new ArrayList<DeviceInfo>();

	// 自定义的adapter
	private AttachedDevAdatpter _adapter;

	private Gson _gson = ObjPools.getGson();

	/**
	 * Looked up in shared preferences with the session id as the key; UpdateLocalCpTask uses it to
	 * find the local concern person row.
	 */
	private String _uid = null;
	/**
	 * The device chosen for unbinding, set when the dialog's OK runs and read again when the
	 * result event arrives and in UpdateLocalCpTask, so only one pending unbind is tracked at a
	 * time.
	 */
	private String _optDevId = null;
	private String _optDevType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attached_dev);
		_uid = SharedPreUtil.getInstance(getApplicationContext()).getString(
				LoginActivity.getSessionId());

		_cpId = getIntent().getStringExtra("cpId");
		_cpName = getIntent().getStringExtra("cpName");
		initWidget();
	}

	private void initWidget() {
		new TitleBuilderUtil(this, R.id.attached_dev_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.bound_dev))
				.setLeftOnclickListener(this);
		// 关联设备按钮
		btn_attach_dev.setOnClickListener(this);

		// 已关联设备列表
		_adapter = new AttachedDevAdatpter(this);
		lv_attached_dev.setAdapter(_adapter);

		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		// 刷新动画至少持续1s
		refresh_layout.setDurations(1000, 0);
		// 设置下拉刷新监听
		refresh_layout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
					// 下拉的时候调用
					@Override
					public void onRefresh() {
						// 重新获取后台数据
						new GetDevListThread().start();
					}

					// 刷新完成时调用，不做处理
					@Override
					public void onComplete() {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attach_dev: // 关联设备
			// With no devices attached, the attach screen opens with no type list; otherwise it
			// receives the distinct types already attached.
			if (_devList == null || _devList.size() == 0) {
				startActivity(AttachDeviceActivity.class);
			} else {
				StartActWithTypeList();
			}
			break;

		case R.id.iv_left: // 关闭本页面
			finish();
			break;

		case R.id.tv_right: // 关联设备
			StartActWithTypeList();
			break;

		default:
			break;
		}
	}

	/**
	 * Collects each distinct type in first-seen order, so devices of types A, B, A give [A, B],
	 * which is passed as the "cp_attached_dev_type" extra.
	 */
	private void StartActWithTypeList() {
		ArrayList<String> devTypeList = new ArrayList<String>();
		String type = "";
		for (DeviceInfo devInfo : _devList) {
			type = devInfo.type;
			if (!devTypeList.contains(type))
				devTypeList.add(type);
		}
		Intent intent = new Intent(AttachedDevActivity.this,
				AttachDeviceActivity.class);
		intent.putStringArrayListExtra("cp_attached_dev_type", devTypeList);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 无网络
		if (getNetState(this) == InternetHelper.NET_NONE) {
			// Offline, the last cached list is shown; online, the fetch runs on its own thread
			// because getDevList waits on the network call.
			getDevInfoListFromSP();
		} else {
			// 有网络
			new GetDevListThread().start();
		}
	}

	private void getDevInfoListFromSP() {
		ArrayList<DeviceInfo> deviceList = DeviceManager
				.getDevInfoListFromSP(this, _cpId + "all_attached_cp_dev_info");
		// A null result means nothing usable was cached, so the rows are cleared and a
		// no-bound-device toast is shown; otherwise the cached list object replaces _devList.
		if (deviceList == null) {
			_devList.clear();
			T.showShort(this.getApplicationContext(), R.string.no_bound_dev);
		} else {
			_devList = deviceList;
		}
		// Redraws through the same RefreshAdapterEvent as the network path, so the hint logic
		// lives in one place.
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	// 根据cpid到ECS端获取该cpid下的所有设备列表
	private void getDevList() {
		String resultJson = null;
		ECSParam.GetCpAttachedDev param = new ECSParam.GetCpAttachedDev();
		param.setSessionId(LoginActivity.getSessionId());
		param.setCpId(_cpId);
		// Runs on GetDevListThread; the call returns the raw JSON reply, which is parsed below.
		resultJson = ECSService.getCpAttachedDev(param);
		try {
			BgsRetCode retCode = BgsRetCode.toBgsRetCode(resultJson);
			// Each failure path (null reply, "fail", an unknown status, a null list or an
			// exception) posts the no-argument event instead of a list.
			if (retCode == null) {
				// 获取list失败
				EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
			} else {
				String retStatus = retCode.getRetCode();

				if ("fail".equals(retStatus)) {
					// 获取list失败
					EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());

				} else if ("success".equals(retStatus)) {
					String retValue = retCode.getRetValue();
					ArrayList<DeviceInfo> devList = _gson.fromJson(retValue,
							new TypeToken<ArrayList<DeviceInfo>>() {
							}.getType());

					if (devList == null) {
						EventBus.getDefault().post(
								new AttachDeviceEvent.CpAttachedDevListEvent());
					} else {
						// Only retValue is cached, under _cpId + "all_attached_cp_dev_info", the
						// same key getDevInfoListFromSP reads when offline.
						SharedPreUtil
								.getInstance(getApplicationContext())
								.putDevInfoListJson(
										_cpId
												+ "all_attached_cp_dev_info",
										retValue);
						EventBus.getDefault().post(
								new AttachDeviceEvent.CpAttachedDevListEvent(devList));
					}
				} else {
					EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 获取list失败
			EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());

		}
	}

	/**
	 * @see 从concernperson去关联设备
	 * @param devIdTypeMapJson
	 */
	private void deAttachDevFromCp(String devIdTypeMapJson) {
		ECSParam.SetDeviceToConcernPerson param = new ECSParam.SetDeviceToConcernPerson();

		param.setSessionId(LoginActivity.getSessionId());
		param.setDevIdTypeMapJson(devIdTypeMapJson);
		param.setCpId(_cpId);
		param.setCpName(_cpName);

		// 从concernperson去关联设备
		param.setOperator("deattach"); // 关联为attach，去关联为deattach
		// The DevOptResultEvent handler reads the operator back from the request info it carries,
		// which is how it tells unbind results from attach results.
		new DeviceManager.UpdateCpDeviceAttachStateThread(param).start();
	}

	/**
	 * Clears before copying, so a fetch whose event carries no list leaves an empty list and an
	 * error toast instead of stale rows.
	 */
	public void onEventMainThread(AttachDeviceEvent.CpAttachedDevListEvent event) {
		ArrayList<DeviceInfo> devList = event.getDevList();

		_devList.clear();
		if (devList != null) {
			for (DeviceInfo dev : devList) {
				_devList.add(dev);
			}
		} else {
			// 获取list失败
			T.showShort(getApplicationContext(), R.string.err_net);
		}
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	/**
	 * The hint is shown or hidden only while online; offline it keeps whatever state it last had.
	 */
	public void onEventMainThread(RefreshAdapterEvent event) {
		_adapter.notifyDataSetChanged();
		// 判断网络连接
		if (getNetState(this) != InternetHelper.NET_NONE) {
			// 判断是否显示无关联设备提示
			if (_devList == null || _devList.size() == 0) {
				tv_no_attached_dev_hint.setVisibility(View.VISIBLE);
			} else {
				tv_no_attached_dev_hint.setVisibility(View.GONE);
			}
		}
	}

	public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		BgsRetCode bgsRetCode = event.getBgsRetCode();
		ECSParam.SetDeviceToConcernPerson setCpDev = event.getDevOptInfo();

		// Unbind results remove the row and update the database; attach results just trigger a
		// fresh fetch.
		if ("deattach".equals(setCpDev.getOperator())) {
			if (bgsRetCode == null) {
				T.showShort(getApplicationContext(), R.string.fail_unbunding);
			} else {
				String retStatus = bgsRetCode.getRetCode();
				if ("fail".equals(retStatus)) {
					// 解除绑定失败
					T.showShort(getApplicationContext(), R.string.fail_unbunding);
				} else if ("success".equals(retStatus)) {
					// 解除绑定成功
					T.showShort(getApplicationContext(),
							R.string.success_unbunding);
					// 从_devList中删除这个元素
					for (Iterator<DeviceInfo> i = _devList.iterator(); i
							.hasNext();) {
						DeviceInfo deviceInfo = i.next();
						// Only the first row whose devId equals _optDevId is removed.
						if (deviceInfo.devId.equals(_optDevId)) {
							i.remove();
							break;
						}
					}
					EventBus.getDefault().post(new RefreshAdapterEvent());

					// 更新本地数据库
					ConcernPerson cp = new ConcernPerson();
					cp.setCid(setCpDev.getCpId());
					cp.setConcernPersonName(setCpDev.getCpName());
					// The one-entry map JSON that was sent is stored here, but UpdateLocalCpTask
					// uses only the cid together with _optDevId.
					cp.setDevId(setCpDev.getDevIdTypeMapJson());
					new UpdateLocalCpTask().execute(cp);

				} else {
					T.showShort(getApplicationContext(),
							R.string.fail_unbunding);
				}
			}
		} else if ("attach".equals(setCpDev.getOperator())) {
			// 再次执行获取设备列表的操作，放到线程中执行
			new GetDevListThread().start();
		}
	}

	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		super.onEventMainThread(netStateChangeEvent);
		// Mirrors onResume: use the cache while offline, otherwise fetch again.
		if (getNetState(this) == InternetHelper.NET_NONE) {
			getDevInfoListFromSP();
		} else {
			new GetDevListThread().start();
		}
	}

	/**
	 * Every refresh trigger starts a new instance, so each fetch gets its own thread.
	 */
	class GetDevListThread extends Thread {
		@Override
		public void run() {
			getDevList();
		}
	}

	class AttachedDevAdatpter extends BaseAdapter {

		private Context _context;

		public AttachedDevAdatpter(Context context) {
			this._context = context;
		}

		@Override
		public int getCount() {
			// The count is always the current size of _devList, so after any change to the list
			// only notifyDataSetChanged is needed.
			return _devList.size();
		}

		@Override
		public Object getItem(int position) {
			return _devList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is given; its looked-up views are
			// kept in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.attached_dev_list_item, null);
				holder = new ViewHolder();
				holder.ll_added_stb_item = (LinearLayout) convertView
						.findViewById(R.id.ll_added_stb_item);
				holder.ll_dev_type = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_type);
				holder.ll_dev_id = (LinearLayout) convertView
						.findViewById(R.id.ll_dev_id);
				holder.ll_del = (LinearLayout) convertView
						.findViewById(R.id.ll_del);

				holder.tv_dev_name = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				holder.tv_dev_type = (TextView) convertView
						.findViewById(R.id.tv_dev_type);
				holder.tv_dev_id = (TextView) convertView
						.findViewById(R.id.tv_dev_id);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_del);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DeviceInfo deviceInfo = _devList.get(position);

			holder.tv_dev_name.setText(deviceInfo.getName());
			holder.tv_dev_type
					.setText(DeviceManager.getCNDevType(deviceInfo.type));
			// The id column shows the MAC formatted by bytes2Len12Mac, not devId.
			holder.tv_dev_id.setText(ByteUtils.bytes2Len12Mac(deviceInfo
					.getMac()));

			// 点击叉删除
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the cross opens a confirm dialog; nothing is sent until OK is
					// pressed.
					CustomDialog.Builder builder = new CustomDialog.Builder(
							AttachedDevActivity.this);
					final CustomDialog isDeattach = builder.getDialog();
					isDeattach.setTitle(getResources()
							.getString(R.string.unbind));
					isDeattach.setMessage(getResources().getString(
							R.string.sure_to_unbund_device));
					isDeattach.setPositiveButton(getResources().getString(
							R.string.OK), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 无网络
							if (getNetState(_context) == InternetHelper.NET_NONE) {
								// Offline, the request is not sent: a toast is shown and the
								// dialog is closed.
								T.showShort(
										getApplicationContext(),
										R.string.net_broken_please_check_and_try_again);
								isDeattach.dismiss();

							} else {
								// 通过网络操作去掉concernperson的devId
								_optDevId = deviceInfo.getDevId();
								_optDevType = deviceInfo.getType();
								// The request carries a list holding one DevIdTypeMap, serialized
								// to JSON, for the chosen device.
								ArrayList<DevIdTypeMap> devIdTypeMapList = new ArrayList<DevIdTypeMap>();
								devIdTypeMapList.add(new DevIdTypeMap(
										_optDevId, _optDevType));

								deAttachDevFromCp(
										_gson.toJson(devIdTypeMapList));
								isDeattach.dismiss();
							}

						}
					});
					// 设置取消按钮
					isDeattach.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isDeattach.dismiss();
								}
							});
					isDeattach.show();// 显示删除提示对话框
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		LinearLayout ll_added_stb_item;
		LinearLayout ll_dev_type;
		LinearLayout ll_dev_id;
		LinearLayout ll_del;

		TextView tv_dev_name;
		TextView tv_dev_type;
		TextView tv_dev_id;
		ImageView iv_del;
	}

	class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {
		@Override
		protected Void doInBackground(ConcernPerson... params) {
			// 用于更新本地数据库
			try {
				// Finds the first local row matching both the logged-in uid and the unbound cp's
				// cid.
				ConcernPerson localCp = DBManagerUtil
						.getDBInstance()
						.selector(ConcernPerson.class)
						.where("uid", "=", _uid)
						.and("cid", "=", params[0].getCid())
						.findFirst();

				if (localCp != null) {
					String localCpDevId = localCp.getDevId();
					// A blank devId field or an empty parsed list leaves the row unsaved.
					if (!EcsStringUtils.isNullorWhiteSpace(localCpDevId)) {
						// 将该cp的数据库中的devidtypemap字段进行查询更新
						// 移除和解绑设备的关联，然后存储到本地数据库中
						ArrayList<DevIdTypeMap> bindDevInfoList = ObjPools
								.getGson().fromJson(localCpDevId,
										new TypeToken<ArrayList<DevIdTypeMap>>() {
										}.getType());
						if (bindDevInfoList != null
								&& bindDevInfoList.size() != 0) {
							for (Iterator<DevIdTypeMap> it = bindDevInfoList
									.iterator(); it.hasNext();) {
								DevIdTypeMap devIdTypeMap = it.next();
								// Drops only the first entry whose devId equals _optDevId; the
								// list is rewritten and saved even if no entry matched.
								if (devIdTypeMap.devId.equals(_optDevId)) {
									it.remove();
									break;
								}
							}
							localCp.setDevId(ObjPools.getGson().toJson(
									bindDevInfoList));
							DBManagerUtil.getDBInstance().saveOrUpdate(localCp);
						}
					}
				}
			} catch (Exception e) {
				// Failures are only printed; onPostExecute still runs and posts its event.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after the background step and posts SearchDevDataEvent so that
		 * other listeners reload device data.
		 */
		@Override
		protected void onPostExecute(Void cid) {
			// 更新完本地数据库之后通知刷新设备数据
			EventBus.getDefault().post(new SearchDevDataEvent());
		}
	}
}

package com.hc.activity.dm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.cpm.ConcernPersonHealthDataActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.event.BleMsgEvent;
import com.hc.event.CpOptionsEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TextViewInputFilter;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CircleImage;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.xutils.DbManager;

public class AttachCpActivity extends BaseActivity {
	/**
	 * Tag passed to UpdateLocalCpTask after a successful bind so that its onPostExecute shows the
	 * bind-success dialog or finishes; a task built without it only posts SearchDevDataEvent.
	 */
	private static final String CALLBACK_VIEW_HEALTH_DATA = "viewHealthData";
	//Service and Util
	private Gson _gson = ObjPools.getGson();//json操作工具
	//Widget
	@FindView(R.id.pullRefresh)
	private PullRefreshLayout _pullRefresh;// 下拉刷新控件
	@FindView(R.id.lstV_cp)
	private ListView lstV_cp;
	private CpListAdapter _cpListAdapter = null;
	private NormalDialog _loadingDialog = null;//数据加载对话框
	private CustomDialog _addCpDialog;// 新增关爱对象信息对话框
	private NormalDialog _loadDialog;// 等待对话框
	//Variable
	private ArrayList<ConcernPerson> _cpList = new ArrayList<ConcernPerson>();
	private String _devId = null;
	private String _devType = null;
	/**
	 * Taken from the launching intent and may be null when the extra is absent, which is why the
	 * item click handler checks it before calling contains.
	 */
	private ArrayList<String> _cpIdList;// 已与该设备关联的关爱对象ID列表
	//Add CP
	private String _cpName,_cpAge,_cpContact;
	/**
	 * Starts as female and is reset to female after each accepted add, so a new dialog opened
	 * without touching the radio group submits female.
	 */
	private int _cpGender = ConcernPerson.CP_GENDER_FEMALE;

	/**
	 * Read from shared preferences using the session id as the key; it filters the local
	 * ConcernPerson query and is stamped onto every person fetched from the server.
	 */
	private String _uid = null;
	private DbManager _dbManager = null;//数据库管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_bind_cp);
		// Must run before the refresh listener and the initial GetLocalCpTask, because both pass
		// _uid and the dialogs it creates are used by later event handlers.
		initVariable();
		initWidget();
		listClickEvent();

		_pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {//绑定刷新事件监听器
			@Override
			public void onRefresh() {
				new GetLocalCpTask().execute(_uid);//从本地数据库获取关爱对象列表
			}

			@Override
			public void onComplete() {

			}

		});

		// Initial load from the local database; the result comes back through a CpOptionsEvent
		// rather than being written to _cpList directly.
		new GetLocalCpTask().execute(_uid);//从本地数据库获取关爱对象列表
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is created on the first resume only; later resumes just redraw from the
		// shared _cpList.
		if (_cpListAdapter == null) {
			_cpListAdapter = new CpListAdapter(this);
			lstV_cp.setAdapter(_cpListAdapter);
		} else {
			_cpListAdapter.notifyDataSetChanged();//更新数据源
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both waiting dialogs are dismissed here so they do not outlive the activity window if a
		// server reply has not arrived yet.
		if (_loadingDialog!=null){
			_loadingDialog.dismiss();
		}
		if (_loadDialog!=null){
			_loadDialog.dismiss();
		}
	}

	private void initVariable(){
		_loadingDialog = new NormalDialog(this);
		_loadDialog = new NormalDialog(this);
		_dbManager = DBManagerUtil.getDBInstance();//获取数据库管理
		Intent intent = getIntent();
		_devId = intent.getStringExtra("devId");// 设备ID
		_devType = intent.getStringExtra("devType");// 设备类型
		_cpIdList = intent.getStringArrayListExtra("cpIdList");// 已与该设备关联的关爱对象ID列表
		// Because it depends on the stored session, a missing entry leaves _uid without a value
		// and the local query then matches no rows for this user.
		_uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
	}

	/**初始化界面控件*/
	private void initWidget() {
		//标题栏
		new TitleBuilderUtil(this).setMidTitle(getResources().getString(R.string.bind_cp)).setLeftImageView(R.drawable.b_left).setLeftOnclickListener(simpleClicklistener);
		
		// 列表底部的新增关爱对象按钮
		View footerView = this.getLayoutInflater().inflate(R.layout.play_dev_list_footer, null, false);
		Button btn_add_cp = (Button) footerView.findViewById(R.id.btn_add);
		// The footer takes the ListView position just after the last person, which is why the item
		// click handler compares position with _cpList.size().
		lstV_cp.addFooterView(footerView);//添加一个FooterView
		btn_add_cp.setText(R.string.add_care_person);
		btn_add_cp.setOnClickListener(simpleClicklistener);
	}

	/**点击事件*/
	private OnClickListener simpleClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_add:
				addCarePerson();
				break;

			default:
				break;
			}
		}
	};

	/** listView Item的点击事件 */
	private void listClickEvent() {
		lstV_cp.setOnItemClickListener(itemSimpleClickListener);
	}

	/** listView Item的点击事件 */
	private OnItemClickListener itemSimpleClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With three people listed, the footer sits at position 3, which equals the list size
			// and is ignored here.
			if (position >= _cpList.size()) {// 点击的是列表底部
				return;
			}
			if (getNetState(getApplicationContext()) == InternetHelper.NET_NONE) {//判断网络 无网络连接
				T.showShort(getApplicationContext(), R.string.net_error);
				return;
			}
			// Both the device id and the device type come from the intent; without either one no
			// bind request can be built, so only a toast is shown.
			if (EcsStringUtils.isNullorWhiteSpace(_devType) || EcsStringUtils.isNullorWhiteSpace(_devId)) {
				T.showShort(getApplicationContext(), R.string.error_data);
				return;
			}

			final ConcernPerson selectCp = _cpList.get(position);
			// 判断该关爱对象是否之前已与该设备关联
			if (_cpIdList != null && _cpIdList.contains(selectCp.getCid())){
				T.showShort(getApplicationContext(), R.string.change_cp_to_bind);
				return;
			}
			// Stays visible until the DevOptResultEvent handler receives the server reply and
			// dismisses it.
			_loadingDialog.showLoadingDialog2();

			ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson = new ECSParam.SetDeviceToConcernPerson();
			setDeviceToConcernPerson.setSessionId(LoginActivity.getSessionId());
			// The single id/type map is wrapped in brackets so the request carries a one-element
			// JSON array; this same string is later stored as the person's device field after
			// success.
			String json = "[" + _gson.toJson(new DevIdTypeMap(_devId, _devType)) + "]";// 设置json数据
			setDeviceToConcernPerson.setDevIdTypeMapJson(json);
			// 设置关爱对象ID
			setDeviceToConcernPerson.setCpId(selectCp.getCid());
			setDeviceToConcernPerson.setCpName(selectCp.getConcernPersonName());
			setDeviceToConcernPerson.setOperator("attach");

			// The server call runs off the UI thread; its outcome returns only through a
			// DevOptResultEvent posted on EventBus.
			new AttachDevToCpThread(setDeviceToConcernPerson).start();
		}
	};

// 新增 关爱对象 区域 start
	/**添加关爱对象*/
	private void addCarePerson() {
		// The dialog is built from scratch on every click, so the edit text fields start empty
		// each time.
		T.showShort(getApplicationContext(), R.string.add_care_person);
		View _addDialogView = LayoutInflater.from(this).inflate(R.layout.add_careperson_dialog, null);
		final EditText et_add_name = (EditText) _addDialogView.findViewById(R.id.et_add_name);
		et_add_name.setFilters(new InputFilter[] { new TextViewInputFilter(40) });// 限制昵称最大长度
		final EditText et_add_cp_age = (EditText) _addDialogView.findViewById(R.id.et_add_cp_age);
		final EditText et_add_cp_height = (EditText) _addDialogView.findViewById(R.id.et_add_cp_height);
		RadioGroup rbtn_group_add_cp_gender = (RadioGroup) _addDialogView.findViewById(R.id.rbtn_group_add_cp_gender);
		final RadioButton rbtn_add_cp_male = (RadioButton) _addDialogView.findViewById(R.id.rbtn_add_cp_male);
		final RadioButton rbtn_add_cp_female = (RadioButton) _addDialogView.findViewById(R.id.rbtn_add_cp_female);
		final EditText et_add_cp_contact = (EditText) _addDialogView.findViewById(R.id.et_add_cp_contact);
		et_add_cp_contact.setFilters(new InputFilter[] { new TextViewInputFilter(40) });// 限制联系方式最大长度
		rbtn_group_add_cp_gender.setOnCheckedChangeListener(rbtnListener);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setMessage("add_cp").setTitle(getResources().getString(R.string.please_input_cp_info));
		_addCpDialog = builder.getDialog();
		_addCpDialog.setCancelable(true);
		_addCpDialog.addView(_addDialogView);// 添加View
		_addCpDialog.setPositiveButton(getResources().getString(R.string.OK), new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Name, age and contact go into activity fields, while height stays local because
				// it is only needed for validation and the request.
				_cpName = et_add_name.getText().toString();
				_cpAge = et_add_cp_age.getText().toString();
				String cpHeight = et_add_cp_height.getText().toString();
				if (rbtn_add_cp_male.isChecked()) {
					_cpGender = ConcernPerson.CP_GENDER_MALE;
				} else if (rbtn_add_cp_female.isChecked()) {// 判断为女时设置
					_cpGender = ConcernPerson.CP_GENDER_FEMALE;
				}
				_cpContact = et_add_cp_contact.getText().toString();
				// Any value that is blank or contains a space is rejected, so a name such as "Li
				// Ming" fails here and the dialog stays open.
				if (EcsStringUtils.isNullorWhiteSpace(_cpName) || _cpName.contains(" ") || EcsStringUtils.isNullorWhiteSpace(_cpAge) || _cpAge.contains(" ") || EcsStringUtils.isNullorWhiteSpace(cpHeight) || cpHeight.contains(" ")) {
					T.showShort(getApplicationContext(), R.string.err_no_input);
				} else if (_cpGender != ConcernPerson.CP_GENDER_MALE && _cpGender != ConcernPerson.CP_GENDER_FEMALE) {// 性别必选
					T.showShort(getApplicationContext(), R.string.no_choose_gender);
				} else {
					int age = Integer.valueOf(_cpAge);// 年龄
					// The text is parsed only after the blank check; an age of 130 shows the
					// out-of-range toast and leaves the dialog open for correction.
					if (age > 120 || age < 0) {// 判断年龄是否超出范围 0 <= age <= 120
						T.showShort(getApplicationContext(), R.string.out_of_bounds_age);
					} else {
						int height = Integer.valueOf(cpHeight);// 身高
						// Height must lie between 30 and 200 inclusive; 25 or 210 is refused, and
						// 30 or 200 is accepted.
						if (height > 200 || height < 30) {// 判断身高是否超出范围 30 <= height <= 200
							T.showShort(getApplicationContext(), R.string.out_of_bounds_height);
						} else {
							// 执行新增关爱对象业务
							ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
							setCP.sessionId = LoginActivity.getSessionId();
							setCP.cpNewName = _cpName;
							setCP.cpNewAge = age;
							setCP.cpNewGender = _cpGender;
							setCP.cpNewHeight = height;
							setCP.operation = "add";
							// Contact is optional, so it is set on the request only when it has
							// visible characters.
							if (!EcsStringUtils.isNullorWhiteSpace(_cpContact))// 联系方式非必填项
								setCP.setContact(_cpContact);

							// The dialog closes only on this fully valid path, which keeps the
							// entered values in place after any failed check.
							_addCpDialog.dismiss();
							et_add_name.setText("");
							et_add_cp_age.setText("");
							_cpGender = ConcernPerson.CP_GENDER_FEMALE;
							_loadDialog.showLoadingDialog2();

							// The add result returns through a CpOptResultEvent and is handled on
							// the main thread, where _loadDialog is dismissed.
							new UpdateConcernPersonThread(setCP).start();
						}
					}
				}
			}
		});
		_addCpDialog.setNegativeButton(getResources().getString(R.string.Cancel), new android.view.View.OnClickListener() {
			public void onClick(View v) {
				_addCpDialog.dismiss();
			}
		});
		// Runs for both OK and Cancel, clearing the name and age fields whenever the dialog
		// closes.
		_addCpDialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface v) {
				et_add_name.setText("");
				et_add_cp_age.setText("");
			}
		});
		_addCpDialog.show();
	}

	private OnCheckedChangeListener rbtnListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than the two gender buttons falls back to female, so _cpGender
			// always holds one of the two constants.
			switch (checkedId) {
			case R.id.rbtn_add_cp_male:// 判断为男时设置
				_cpGender = ConcernPerson.CP_GENDER_MALE;
				break;
			case R.id.rbtn_add_cp_female:
				_cpGender = ConcernPerson.CP_GENDER_FEMALE;
				break;
			default:
				_cpGender = ConcernPerson.CP_GENDER_FEMALE;
				break;
			}
		}
	};
	// 新增 关爱对象 区域 end

	/** 处理设备操作事件 */
	public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		// Dismisses the loading dialog shown when a person was tapped; the server outcome is
		// handled below.
		if (_loadingDialog.dialog != null && _loadingDialog.dialog.isShowing()) {
			_loadingDialog.dismiss();
		}
		
		BgsRetCode bgsRetCode = event.getBgsRetCode();
		ECSParam.SetDeviceToConcernPerson setCpDev = event.getDevOptInfo();
		// Only replies to attach requests are handled; a reply for any other operator just closes
		// the dialog.
		if ("attach".equals(setCpDev.getOperator())) {
			// A null return code means the reply was empty, unparseable or the call threw; it is
			// reported as a failed bind and the screen closes.
			if (bgsRetCode == null) {
				T.showShort(getApplicationContext(), R.string.bind_fail);
				finish();
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.bind_fail);
					finish();
				} else if ("success".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.bind_success);
					// Posted so that other subscribers can react to the new binding before the
					// local record is updated.
					EventBus.getDefault().post(new CpOptionsEvent.BindSuccessEvent());
					//更新所属关爱对象的设备列表字段
					ConcernPerson cp = new ConcernPerson();
					cp.setCid(setCpDev.getCpId());
					cp.setConcernPersonName(setCpDev.getCpName());
					// The device field receives the JSON array string built in the item click
					// handler, not a bare device id.
					cp.setDevId(setCpDev.getDevIdTypeMapJson());
					new UpdateLocalCpTask(CALLBACK_VIEW_HEALTH_DATA).execute(cp);
				} else {// fail
					T.showShort(getApplicationContext(), R.string.bind_fail);
					finish();
				}
			}

		}
	}

	/** UI线程--后台线程间通讯--更新本地数据库关爱人员列表 */
	class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, ConcernPerson> {
		private String callBack;

		public UpdateLocalCpTask() {
		}
		
		public UpdateLocalCpTask(String callBack) {
			this.callBack = callBack;
		}

		@Override
		protected ConcernPerson doInBackground(ConcernPerson... params) {
			// Only the first person passed to execute is used; a null result means the local
			// update produced no record, and then no dialog is shown.
			ConcernPerson localCp = CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(), params[0].getDevId());
			return localCp;
		}

		@Override
		protected void onPostExecute(ConcernPerson localCp) {
			EventBus.getDefault().post(new SearchDevDataEvent());
			if (localCp!=null && CALLBACK_VIEW_HEALTH_DATA.equals(callBack)) {
				// When _addDevType is 4 the screen closes right after binding; any other value
				// shows the success dialog.
				if (MyApp._addDevType!=4) {
					systemNotice(localCp);
				} else {
					finish();
				}
			}
		}
	}

	/**（绑定成功）显示对话框*/
	private void systemNotice(final ConcernPerson cp) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		CustomDialog dialog = customBuilder.getDialog();
		dialog.setTitle(getResources().getString(R.string.dialog_system_prompt));
		dialog.setMessage(getResources().getString(R.string.bind_cp_success));
		dialog.setPositiveButton(getResources().getString(R.string.continue_add_dev), new android.view.View.OnClickListener() {// 继续添加设备
			public void onClick(View v) {
				// Value 1 returns to BluetoothActivity, value 2 reopens CaptureActivity with
				// function_type 1, and any other value skips straight to finish.
				switch (MyApp._addDevType) {
				case 1:
					Intent intentBT = new Intent(AttachCpActivity.this, BluetoothActivity.class);
					startActivity(intentBT);
					EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
					break;
				case 2:
					Intent intentQR = new Intent(AttachCpActivity.this, CaptureActivity.class);
					intentQR.putExtra("function_type", 1);
					startActivity(intentQR);
					EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
					break;

				default:
					break;
				}
				finish();
				dialog.dismiss();
			}
		});
		// Opens the health data screen for the bound person, then posts back and close events for
		// other subscribers before dismissing the dialog.
		dialog.setNegativeButton(getResources().getString(R.string.view_health_data), new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(AttachCpActivity.this, ConcernPersonHealthDataActivity.class);
				intent.putExtra("cp", cp);
				startActivity(intent);
				EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
				EventBus.getDefault().post(new BleMsgEvent.BtCloseEvent());
				dialog.dismiss();
			}
		});
		// Gives the negative button the action bar text color, setting it apart from the positive
		// button.
		dialog.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
		dialog.show();
	}

// 获取关爱对象列表 开始
	/** 获取本地数据库关爱对象信息列表 */
	class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<ConcernPerson>> {
		/**
		 * Any database exception is caught and the list stays null, which the CpOptionsEvent
		 * handler reports as a network error with an empty list.
		 */
		@Override
		protected ArrayList<ConcernPerson> doInBackground(String... params) {
			ArrayList<ConcernPerson> list = null;

			try {
				list = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", params[0]).findAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ConcernPerson> cpList) {
			// Sent through EventBus so that local loads and server fetches both reach the same
			// CpOptionsEvent handler on the main thread.
			EventBus.getDefault().post(new CpOptionsEvent(cpList));// 本地数据库关爱对象列表
		}
	}

	/** 处理获取关爱对象业务 */
	public void onEventMainThread(CpOptionsEvent cpOptionsEvent) {
		ArrayList<ConcernPerson> cpList = cpOptionsEvent.getCpList();
		// Clearing first keeps repeated refreshes from stacking duplicate rows; on a null list the
		// screen ends up empty with an error toast.
		_cpList.clear();// 每次需要删除上一次的数据
		if (cpList == null) {
			T.showShort(getApplicationContext(), R.string.err_net);
		} else {
			for (ConcernPerson concernPerson : cpList) {// 更新数据源
				_cpList.add(concernPerson);
			}
		}
		// The sort runs even on an empty list, so displayed order always follows the comparator
		// from CpManager, not the order of the query.
		Collections.sort(_cpList, CpManager.getConcernPersonComparable());// 关爱人员排序
		// The redraw is posted as its own event and handled by the RefreshAdapterEvent handler,
		// which calls notifyDataSetChanged.
		EventBus.getDefault().post(new RefreshAdapterEvent());// 更新界面
	}

	/** listView list item 定义 */
	class CpHolder {
		TextView tv_cp_name;
		CircleImage imgV_cp_icon;
		LinearLayout ll_cp_item;
	}

	/** listView list adapter */
	class CpListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CpListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports one row per person; the footer added to the ListView comes on top of this
			// count.
			return _cpList == null ? 0 : _cpList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index rather than the person; click handling reads _cpList
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CpHolder holder;
			if (convertView == null) {
				holder = new CpHolder();
				convertView = inflater.inflate(R.layout.dev_bind_cp_item, null);
				holder.tv_cp_name = (TextView) convertView.findViewById(R.id.tv_cp_name);// 关爱对象 名字
				holder.imgV_cp_icon = (CircleImage) convertView.findViewById(R.id.imgV_cp_icon);// 关爱对象 头像
				holder.ll_cp_item = (LinearLayout) convertView.findViewById(R.id.ll_cp_item);// 关爱对象 list item
				convertView.setTag(holder);
			} else {
				holder = (CpHolder) convertView.getTag();
			}

			ConcernPerson cp = _cpList.get(position);
			holder.tv_cp_name.setText(cp.getConcernPersonName());
			
			// A non-empty portrait URL is loaded through ImageLoader with account_icon as its
			// display option; otherwise a built-in icon is chosen from the person's age and
			// gender.
			if (!TextUtils.isEmpty(cp.getHeadPortrait())) {//设置关爱对象头像
				ImageLoader.getInstance().displayImage(cp.getHeadPortrait(), holder.imgV_cp_icon, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
			} else {
				holder.imgV_cp_icon.setImageResource(CpManager.getCpAgeIcon(cp.getAge(), cp.getGender()));
			}
			
			return convertView;
		}
	}

	/**绑定设备到关爱对象线程*/
	static class AttachDevToCpThread extends Thread {
		private ECSParam.SetDeviceToConcernPerson _setDeviceToConcernPerson;

		public AttachDevToCpThread(ECSParam.SetDeviceToConcernPerson devToCarePerson) {
			this._setDeviceToConcernPerson = devToCarePerson;
		}

		@Override
		public void run() {
			super.run();
			attachDevToCp();
		}

		private void attachDevToCp() {
			String result = ECSService.updateDeviceAttachState(_setDeviceToConcernPerson);

			try {
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				// A null or unparsed code is posted without a return code, which the handler
				// treats as a failed bind.
				if (bgsRetCode == null) {
					EventBus.getDefault().post(new DeviceOptionsEvent.DevOptResultEvent(_setDeviceToConcernPerson));// 设置设备关联到关爱对象
				} else {
					EventBus.getDefault().post(new DeviceOptionsEvent.DevOptResultEvent(_setDeviceToConcernPerson, bgsRetCode));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A parse exception is also reported as a failure, so the loading dialog is always
				// dismissed when the handler runs.
				EventBus.getDefault().post(new DeviceOptionsEvent.DevOptResultEvent(_setDeviceToConcernPerson));
			}
		}
	}

	/** 处理关爱对象操作（删除/新增）结果 */
	public void onEventMainThread(CpOptionsEvent.CpOptResultEvent event) {
		// Dismisses the waiting dialog shown when the add request was sent, then branches on the
		// operation stored in the request.
		if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
			_loadDialog.dismiss();
		}
		BgsRetCode bgsRetCode = event.getBgsRetCode();
		ECSParam.SetUserConcernPerson setCp = event.getCpOptInfo();
		if ("delete".equals(setCp.getOperation())) {
			if (bgsRetCode == null) {
				T.showShort(getApplicationContext(), R.string.fail_delete);
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.fail_delete);
				} else if ("success".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.delete_success);
					ConcernPerson cp = new ConcernPerson();
					cp.setCid(setCp.getCpId());
					// After a delete only the cid is known, so the local update runs without a
					// callback and shows no dialog.
					new UpdateLocalCpTask().execute(cp);// 更新本地数据库关爱人员列表
				} else {// fail
					T.showShort(getApplicationContext(), R.string.fail_delete);
				}
			}

		} else if ("add".equals(setCp.getOperation())) {
			if (bgsRetCode == null) {
				T.showShort(getApplicationContext(), R.string.fail_add);
			} else {
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.fail_add);
				} else if ("success".equals(retCode)) {
					T.showShort(getApplicationContext(), R.string.add_success);
					// After a successful add the full list is fetched again from the server, so
					// the new person's server-assigned fields appear in the list.
					new GetCpListThread(CpOptionsEvent.ADD_SUCCESS).start();// 增加关爱对象成功，拉取服务器关爱对象列表
				} else {// fail
					T.showShort(getApplicationContext(), R.string.fail_add);
				}
			}
		}
	}

	/** 处理数据改变的事件 */
	public void onEventMainThread(RefreshAdapterEvent event) {
		// Triggered by the CpOptionsEvent handler after _cpList has been replaced and sorted.
		_cpListAdapter.notifyDataSetChanged();
	}

// 线程 开始
	/** 调用线程执行更新关爱对象业务 */
	static class UpdateConcernPersonThread extends Thread {
		private ECSParam.SetUserConcernPerson _setCP;

		public UpdateConcernPersonThread(ECSParam.SetUserConcernPerson setCP) {
			_setCP = setCP;
		}

		@Override
		public void run() {
			super.run();
			String result = ECSService.updateConcernPerson(_setCP);

			try {
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) {
					// The cast to BgsRetCode selects the constructor that takes a return code,
					// passing null so the handler reports a failed add.
					EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, (BgsRetCode) null));
				} else {
					EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, bgsRetCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(_setCP, (BgsRetCode) null));
			}
		}
	}

	/** 拉取服务器关爱对象信息列表 */
	class GetCpListThread extends Thread {
		private int opt;

		public GetCpListThread(int opt) {
			this.opt = opt;
		}

		@Override
		public void run() {
			super.run();
			String result = ECSService.getConcernPerson(LoginActivity.getSessionId());

			try {
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) {
					// Every failure path posts the same event with a null list, which the handler
					// shows as a network error toast.
					EventBus.getDefault().post(new CpOptionsEvent(opt, null));
				} else {
					String retCode = bgsRetCode.getRetCode();
					if ("fail".equals(retCode)) {
						EventBus.getDefault().post(new CpOptionsEvent(opt, null));
					} else if ("success".equals(retCode)) {// success
						String retValue = bgsRetCode.getRetValue();
						if (EcsStringUtils.isNullorWhiteSpace(retValue)) {// 判断为空或空字符串
							EventBus.getDefault().post(new CpOptionsEvent(opt, null));
						} else {
							// The server list is parsed from the return value as a JSON array of
							// ConcernPerson through a TypeToken.
							ArrayList<ConcernPerson> cpList = ObjPools.getGson().fromJson(retValue, new TypeToken<ArrayList<ConcernPerson>>() {
							}.getType());
							
							// Dropping the table before saving makes the local ConcernPerson table
							// mirror the server list exactly, with no leftover rows.
							_dbManager.dropTable(ConcernPerson.class);//先删除表，保证数据库关爱对象唯一
							for (ConcernPerson cp : cpList) {// 更新到本地数据库
								cp.setUid(_uid);
								_dbManager.saveOrUpdate(cp);
							}
							// The parsed list is posted with opt, which here is ADD_SUCCESS, and
							// the same handler then replaces and sorts the displayed list.
							EventBus.getDefault().post(new CpOptionsEvent(opt, cpList));// 拉取服务器关爱对象列表
						}
					} else {
						EventBus.getDefault().post(new CpOptionsEvent(opt, null));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new CpOptionsEvent(opt, null));
			}
		}
	}

}

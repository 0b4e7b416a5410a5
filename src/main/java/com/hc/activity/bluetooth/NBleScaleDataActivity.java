/*
 * Runs a Bluetooth body-scale measurement and lets the user send the result to a concern person on
 * the server. onCreate wires the views, builds a seven-row grid of metric labels with empty
 * values, and loads the user's sorted concern persons from the local database in the background.
 * Start creates a scale helper seeded with the person's height, age and gender, or zeros when
 * there is no person; its stable-reading callback fills the weight view and the grid rows. Assign
 * reads those shown values back, packs them with the device MAC into JSON and posts them on an
 * AsyncTask. The grid rows are the state shared by measuring and uploading, and both sides find a
 * row by its localized label string.
 */
package com.hc.activity.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.NearMeasureScaleDataAdapter;
import com.hc.adapter.SelectCpAdapter;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.domain.HealthData;
import com.hc.domain.NearBleCpHealthData;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CountNumTextView;
import com.wf.utils.T;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.xutils.x;

public class NBleScaleDataActivity extends BaseActivity {

	@FindView(R.id.btn_start)
	private Button btn_start;
	
	@FindView(R.id.btn_pause)
	private Button btn_pause;

	@FindView(R.id.btn_assign_cp)
	private Button btn_assign_cp;

	@FindView(R.id.tv_measure_status)
	private TextView tv_measure_status;
	
	@FindView(R.id.countNumTv_weight)
	private CountNumTextView countNumTv_weight;

	@FindView(R.id.grid_near_data)
	GridView grid_near_data;
	
	
	//体秤数据解析类
	private YoHealthBtScaleHelper _btScaleHelper = null;

	//已添加的关注人
	private volatile ArrayList<ConcernPerson> _addedCpList;
	//数据更新
	private NearMeasureScaleDataAdapter _nearScaleDataAdapter;
	//指派关注人 对话框
	private AlertDialog _selectCpListDialog = null;
	//蓝牙设备
	private BluetoothDevice _bluetoothDevice = null;
	//关注人
	private ConcernPerson _concernPerson;
	

	/**
	 * Holds one row per metric, created in initWidget; stableData writes each row's value and
	 * putNearBleScaleCpHealthData reads it back, finding rows by comparing funcId with the same
	 * label strings.
	 */
	private ArrayList<ECSParam.DevLatestData> _nearDataList = new ArrayList<ECSParam.DevLatestData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_ble_scale);
		// Must run before initWidget and simpleClickEvent, because both dereference the annotated
		// view fields.
		x.view().inject(this);
		initWidget();
		simpleClickEvent();
		//得到本地cp
		new GetLocalCpTask().execute();
	}

	private void initWidget() {

		TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this, R.id.all_added_dev_title_bar);
		// The left icon uses the shared click listener, so the back press goes through onClick
		// like the buttons.
		titleBuilderUtil.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_dev_blescale))
				.setLeftOnclickListener(simpleClickListener);
		//从intent 里得到蓝牙设备
		BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra("bluetooth_device");
		// The device travels as a Parcelable in the intent. Without the extra it stays null, and
		// assignment then posts nothing.
		if(bluetoothDevice != null)
			_bluetoothDevice = bluetoothDevice;

		// May be absent; a null here makes start use zero parameters and makes assign open the
		// selection dialog instead of posting directly.
		_concernPerson = getIntent().getParcelableExtra("concern_person");

		// The insertion order sets the grid order; each value stays "" until a stable reading
		// arrives.
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bmi),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bmr),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.fat_percentage),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.muscle_percentage),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bone_mass),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.visceral_fat_percentage),"",""));
		_nearDataList.add(new ECSParam.DevLatestData(getString(R.string.water),"",""));

		_nearScaleDataAdapter = new NearMeasureScaleDataAdapter(this,_nearDataList);

		grid_near_data.setAdapter(_nearScaleDataAdapter);

	}

	public void simpleClickEvent() {
		btn_start.setOnClickListener(simpleClickListener);
		btn_pause.setOnClickListener(simpleClickListener);
		btn_assign_cp.setOnClickListener(simpleClickListener);

		btn_start.setOnTouchListener(touchListener);
		btn_pause.setOnTouchListener(touchListener);
		btn_assign_cp.setOnTouchListener(touchListener);
		
	}
	
	/**
	 * Scales only the button whose id matches; presses on other views change nothing.
	 */
	private void action(View v,float size){
		if(v.getId() == R.id.btn_start){
			btn_start.setScaleX(size);
			btn_start.setScaleY(size);
		}else if(v.getId() == R.id.btn_pause){
			btn_pause.setScaleX(size);
			btn_pause.setScaleY(size);
		}else if(v.getId() == R.id.btn_assign_cp){
			btn_assign_cp.setScaleX(size);
			btn_assign_cp.setScaleY(size);
		}
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action(v,0.97f); // 按下动画
				break;
			case MotionEvent.ACTION_UP:
				action(v,1.0f); // 结束动画
				break;
			}

			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the press animation.
			return false;
		}
	};
	
	private View.OnClickListener simpleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 开始测量
			case R.id.btn_start:

				tv_measure_status.setText(R.string.near_ble_measure_now);
				startParseValue();
				break;
			// 结束测量
			case R.id.btn_pause:
				// Pause only stops a helper that start has created; before any start it shows the
				// not-begun message instead.
				if(_btScaleHelper != null) {
					tv_measure_status.setText(R.string.near_ble_measure_cancel);
					_btScaleHelper.stop();
				}
				else {
					T.showShort(getApplicationContext(),R.string.has_not_begin_measure);
				}
				break;
			// 指派
			case R.id.btn_assign_cp:
				assignCp();
				break;

			case R.id.iv_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void assignCp() {
		// Only NET_NONE blocks assignment; any other network state goes on to the dialog or the
		// direct post.
		int NetWorkStatus = InternetHelper.getNetState(getApplicationContext());
		switch (NetWorkStatus) {
			case InternetHelper.NET_NONE:   //网络不可用
				T.showShort(getApplicationContext(),getResources().getString(R.string.net_error));
				break;
			default: {
				//是否已指派
				if(_concernPerson == null) {//没有指派,显示指派对话框
					showSelectCpDialog();
				}
				else{//已经指派,直接指派到关注人
					// A person passed in through the intent skips the dialog and receives the data
					// at once.
					putNearBleScaleCpHealthData(_concernPerson);
				}
				break;
			}
		}
	}


	
	/**
	 * 开启体秤解析
	 */
	private void startParseValue() {

		// Stops the previous helper before it is replaced, so repeated start presses leave only
		// the newest helper running.
		if(_btScaleHelper != null)
			_btScaleHelper.stop();

		if(_concernPerson != null)
			_btScaleHelper = new YoHealthBtScaleHelper(this, _concernPerson.getHeight(),
					_concernPerson.getAge(), _concernPerson.getGender());
		else
			_btScaleHelper = new YoHealthBtScaleHelper(this, 0, 0, 0);

		_btScaleHelper.setOnYoWeightListener(new YoHealthBtScaleHelper.OnYoWeightListener() {
			// 稳定重量 回调数据
			@Override
			public void stableData(final int devicetype, final int state, final float weight,
								   final float bmi, final float fatPercentage,
								   final float musclePercentage, final float waterPercentage,
								   final float boneMass, final float visceralFatPercentage,
								   final int bodyAge, final int bmr) {

				//保留1位小数
				float _fatPercentage = Math.round(fatPercentage*10)/10f;
				// Each percentage and the bone mass are rounded to one decimal, e.g. 23.46 becomes
				// round(234.6)=235, then 23.5; bmi is stored unrounded and bmr is already an int.
				float _musclePercentage = Math.round(musclePercentage*10)/10f;
				float _waterPercentage = Math.round(waterPercentage*10)/10f;
				float _boneMass = Math.round(boneMass*10)/10f;
				float _visceralFatPercentage = Math.round(visceralFatPercentage*10)/10f;
				// Assignment becomes possible once a stable reading has filled the rows.
				btn_assign_cp.setVisibility(View.VISIBLE);
				countNumTv_weight.showNumberWithAnimation(weight);
				// Each row is matched against every label in turn; a row whose funcId matches no
				// label keeps its old value.
				for(ECSParam.DevLatestData devLatestData:_nearDataList) {
					if(getString(R.string.bmi).equals(devLatestData.funcId)){
						devLatestData.setValue(String.valueOf(bmi));
					}
					else if(getString(R.string.bmr).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(bmr));
					}
					else if(getString(R.string.fat_percentage).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(_fatPercentage));
					}
					else if(getString(R.string.muscle_percentage).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(_musclePercentage));
					}
					else if(getString(R.string.bone_mass).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(_boneMass));
					}
					else if(getString(R.string.visceral_fat_percentage).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(_visceralFatPercentage));
					}
					else if(getString(R.string.water).equals(devLatestData.funcId)) {
						devLatestData.setValue(String.valueOf(_waterPercentage));
					}
				}
				// The rows were changed in place, so the grid must be told to redraw them.
				_nearScaleDataAdapter.notifyDataSetChanged();
			}

			// 实时重量 回调数据
			@Override
			public void realtimeData(final int unitType, final float weight) {}

			// Only a toast is shown; the status text keeps saying that a measurement is in
			// progress.
			@Override
			public void error(String message) {
				//解析错误
				T.showShort(getApplicationContext(),R.string.data_parsing_exception);
			}

			@Override
			public void getFactory(String factoryName) {

			}
		});

		// init comes before start on the freshly configured helper, after the listener is set so
		// no stable reading is missed.
		_btScaleHelper.init();
		_btScaleHelper.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//如果退出 测量界面 自动 终止
		if(isFinishing()) {
			if(_btScaleHelper != null)
				_btScaleHelper.stop();
		}
	}

	/*
	 * 显示关注人选择框
     */
	public void showSelectCpDialog() {
		//是否已显示选择对话框
		if (_selectCpListDialog == null || !_selectCpListDialog.isShowing()) {

			// Covers both the list not loaded yet (null) and a user with no concern persons
			// (empty).
			if(_addedCpList == null || _addedCpList.size() == 0) {//当前没有关注人
				T.showShort(getApplicationContext(),R.string.no_cp_please_try_again_later);
			}
			else{
				// 填充对话框的布局
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_cp_list, null);

				Button btn_close = (Button) view.findViewById(R.id.btn_close);

				ListView lv_deattach_cp = (ListView) view.findViewById(R.id.lv_deattach_cp);

				SelectCpAdapter _selectCpAdapter = new SelectCpAdapter(this, _addedCpList);

				lv_deattach_cp.setAdapter(_selectCpAdapter);

				lv_deattach_cp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Asks the list's own adapter for the tapped item, which SelectCpAdapter
						// supplies from _addedCpList.
						ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
						if(cp == null) {
							T.showShort(getApplicationContext(),R.string.select_failed_please_try_again);
						}
						//cp不为空，执行指派
						else
						{
							// The post runs first, then the dialog closes; a failed post still
							// closes the dialog, with its own error toast.
							putNearBleScaleCpHealthData(cp);
							//关闭对话框
							_selectCpListDialog.dismiss();
						}
					}
				});

				// The item and close listeners read _selectCpListDialog only when clicked, and by
				// then it holds this dialog.
				_selectCpListDialog = new AlertDialog.Builder(this).create();

				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭选择关注人对话框
						_selectCpListDialog.dismiss();
					}
				});
				//显示选择关注人对话框
				_selectCpListDialog.show();
				// Called after show so that the dialog's own layout, installed on first show, does
				// not replace the custom view.
				_selectCpListDialog.setContentView(view);
			}
		}
	}

	/**
	 * Posts nothing and shows nothing when there is no Bluetooth device or mac2Bytes returns null.
	 */
	private void putNearBleScaleCpHealthData(ConcernPerson cp) {

		try {
			//mac 地址
			if (_bluetoothDevice != null)
			{
				String mac = _bluetoothDevice.getAddress();
				byte[] _macAddress = ByteUtils.mac2Bytes(mac);

				if(_macAddress != null) {
					HealthData.BLEScaleData bleScaleData = new HealthData.BLEScaleData();
					// The weight comes from the displayed text; if that text is not a number,
					// Float.valueOf throws and the catch below shows the data-anomaly message.
					bleScaleData.setWeight(Float.valueOf(countNumTv_weight.getText().toString()));
					for(ECSParam.DevLatestData devLatestData:_nearDataList) {
						// Values are the strings shown in the grid, so a metric that was never
						// measured is sent as "".
						String value = devLatestData.value;
						if(getString(R.string.bmi).equals(devLatestData.funcId)) {
							bleScaleData.setBmi(value);
						}
						else if(getString(R.string.bmr).equals(devLatestData.funcId)) {
							bleScaleData.setBmr(value);
						}
						else if(getString(R.string.fat_percentage).equals(devLatestData.funcId)) {
							bleScaleData.setFat(value);
						}
						else if(getString(R.string.muscle_percentage).equals(devLatestData.funcId)) {
							bleScaleData.setMuscle(value);
						}
						else if(getString(R.string.bone_mass).equals(devLatestData.funcId)) {
							bleScaleData.setBoneMass(value);
						}
						else if(getString(R.string.visceral_fat_percentage).equals(devLatestData.funcId)) {
							bleScaleData.setVisceralFat(value);
						}
						else if(getString(R.string.water).equals(devLatestData.funcId)) {
							bleScaleData.setWater(value);
						}
					}

					NearBleCpHealthData nearBleCpHealthData = new NearBleCpHealthData();
					nearBleCpHealthData.setCpId(cp.getCid());//cpid
					nearBleCpHealthData.setCpName(cp.getConcernPersonName());//cpname
					// The device type sent is the nested class's simple name, "BLEScale".
					nearBleCpHealthData.setDevType(Device.BLEScale.class.getSimpleName());//devType
					nearBleCpHealthData.setMac(_macAddress);//mac
					// The scale data is serialized to a JSON string here, and the whole record is
					// serialized again at execute, so value travels as JSON nested in JSON.
					nearBleCpHealthData.setValue(ObjPools.getGson().toJson(bleScaleData));//value
					// The record time is the moment of assignment, not the moment the scale
					// reading arrived.
					nearBleCpHealthData.setRecordTime(System.currentTimeMillis());//时间

					PutNearBleCpHealthDataTask putNearBleCpHealthDataTask = new PutNearBleCpHealthDataTask();
					putNearBleCpHealthDataTask.execute(ObjPools.getGson().toJson(nearBleCpHealthData));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			//数据异常
			T.showShort(getApplicationContext(),R.string.measurement_data_anomaly_please_try_again);
		}
	}

	//提交当前cp关注的健康数据到服务器
	class  PutNearBleCpHealthDataTask extends AsyncTask<String,Void,String> {

		@Override
		protected String doInBackground(String... params) {

			// Sends the record JSON built on the UI thread, with the current session id.
			String responseData = ECSService.putNearBleCpHealthData(LoginActivity.getSessionId(),params[0]);
			return responseData;
		}

		@Override
		protected void onPostExecute(String responseData) {
			// A null result is reported as a connection failure; retCodes other than "success" and
			// "fail" show no message.
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(responseData);
			if(bgsRetCode == null) {
				T.showShort(getApplicationContext(),R.string.conn_server_failed_please_check_net);
			}
			//得到retCode
			else {
				String retCode = bgsRetCode.getRetCode();
				if("success".equals(retCode) ) {//指派成功
					T.showShort(getApplicationContext(),R.string.assign_success);
				}
				else if("fail".equals(retCode) ) {//指派失败
					T.showShort(getApplicationContext(),R.string.assign_failed);
				}
			}
		}
	}

	/**
	 * 从本地 排序 得到关注人列表
	 */
	class GetLocalCpTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {

				// The stored uid is looked up under the session id as its key.
				String _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());

				ArrayList<ConcernPerson> cpList = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance().selector(ConcernPerson.class).
						where("uid", "=", _uid).
						findAll();

				// A null query result becomes the shared empty list, so the dialog later reports
				// no concern persons; otherwise the list is sorted with the CpManager comparator.
				if (cpList == null)
					cpList = ObjPools._emptyArrList;
				else
					Collections.sort(cpList, CpManager.getConcernPersonComparable());
				// Written on the background thread and read on the UI thread by
				// showSelectCpDialog; an exception before this point leaves the field null.
				_addedCpList = cpList;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}

/*
 * Shows a concern person's body-fat scale readings as a list grouped by day. onCreate reads the
 * scale id and the person from the intent, closes at once when no person is passed, and starts
 * DeviceManager.GetDevDataListThread; pull-to-refresh starts the same thread again. Results come
 * back as a DevDataListEvent, whose handler copies them into _dataList and posts a
 * RefreshAdapterEvent, and a second handler then redraws the list. DataDisplayAdapter turns each
 * record's JSON value into a weight line plus a grid of the other readings, and shows a date
 * header only where the day changes.
 */
package com.hc.activity.cpm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.adapter.HistNearScaleDataAdapter;
import com.hc.common.DeviceManager;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.domain.HealthData;
import com.hc.event.DevDataEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.NoScrollGridView;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/** 蓝牙体脂秤数据参考 */
public class HistoryBLEScaleDataActivity extends BaseActivity implements View.OnClickListener {

	private Context _context;
	/**
	 * Never reassigned: the event handler refills it in place, so the adapter keeps reading the
	 * current records.
	 */
	private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<HealthData.DisplayHealthData>();
	/**
	 * One formatter serves both the day-header grouping and the today check, so both compare the
	 * same yyyy-MM-dd strings.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	/**
	 * Set once in onCreate, so the today label compares against the date on which the screen was
	 * opened.
	 */
	private String _today;

	private String _bleScaleId;
	private String _cpId;
	
	@FindView(R.id.lv_history_data)
	private ListView lv_history_data;
	
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	
	private DataDisplayAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_scale_data);
		
		_bleScaleId = this.getIntent().getStringExtra("ble_scale_id");
		ConcernPerson cp = this.getIntent().getParcelableExtra("cp");
		// Without a person there is no id to query, so the screen finishes before any widget or
		// thread is set up.
		if(cp == null){
			this.finish();
			return;
		}
		_cpId = cp.getCid();
		_context = this;
		_today = _dateFormat.format(System.currentTimeMillis());
		this.initWidget();
		
		if(!EcsStringUtils.isNullorWhiteSpace(_cpId)){
			// The thread receives the scale class's simple name as the device type. A blank person
			// id starts no request, and the list stays empty.
			new DeviceManager.GetDevDataListThread(_cpId, _bleScaleId, Device.BLEScale.class.getSimpleName()).start();
		}

	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.ble_scale_data_bar)
			.setLeftImageView(R.drawable.b_left)
			.setMidTitle(this.getResources().getString(R.string.history_measure))
			.setLeftOnclickListener(this)
			.setRightOnclickListener(this);
		
		_adapter = new DataDisplayAdapter();
		lv_history_data.setAdapter(_adapter);
		
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(!EcsStringUtils.isNullorWhiteSpace(_cpId)){
					new DeviceManager.GetDevDataListThread(_cpId, _bleScaleId, Device.BLEScale.class.getSimpleName()).start();
				}
			}
			
			@Override
			public void onComplete() {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread, so notifyDataSetChanged happens on the UI thread even though the
	 * data handler posts this event itself.
	 */
	public void onEventMainThread(RefreshAdapterEvent event){
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * A null list still clears _dataList, so a failed load empties the screen. The incoming list
	 * is copied and then cleared, which leaves the event's list empty after this handler.
	 */
	public void onEventMainThread(DevDataEvent.DevDataListEvent event){
		ArrayList<HealthData.DisplayHealthData> dataList = event.getDataList();
		
		_dataList.clear();
		if(dataList != null){
			for (HealthData.DisplayHealthData displayData : dataList) {
				_dataList.add(displayData);
			}
			dataList.clear();
		}
		
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}
	
	private class DataDisplayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return _dataList == null ? 0 : _dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return _dataList == null ? null : _dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _dataList == null ? 0 : position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Reused rows carry their ViewHolder as the tag, so the child lookups run only when a
			// row is inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(_context).inflate(R.layout.item_ble_scale_data, null);
				holder = new ViewHolder();
				holder.data_title = (RelativeLayout) view.findViewById(R.id.data_title);
				holder.data_date = (TextView) view.findViewById(R.id.data_date);
				holder.is_today = (TextView) view.findViewById(R.id.is_today);
				holder.is_near_ble_data = (TextView) view.findViewById(R.id.is_near_ble_data);
				holder.iv_evaluation = (ImageView) view.findViewById(R.id.iv_evaluation);
				holder.tv_evaluation = (TextView) view.findViewById(R.id.tv_evaluation);
				holder.time_in_day = (TextView) view.findViewById(R.id.time_in_day);
				holder.weight = (TextView) view.findViewById(R.id.weight);
				holder.bottom_time_axis = (TextView) view.findViewById(R.id.bottom_time_axis);
				holder.ll_near_scale_data = (LinearLayout) view.findViewById(R.id.ll_near_scale_data);
				holder.grid_near_data = (NoScrollGridView) view.findViewById(R.id.grid_near_data);
				view.setTag(holder);
			}
			
			HealthData.DisplayHealthData data = _dataList.get(position);
			long recordTime = data.getRecordTime();
			String date = _dateFormat.format(recordTime);
			String time = _timeFormat.format(recordTime);
			
			holder.data_date.setText(date);
			holder.time_in_day.setText(time);
			
			if (date.equals(_today)) {
				holder.is_today.setVisibility(View.VISIBLE);
			} else {
				holder.is_today.setVisibility(View.GONE);
			}

			// isNearBleData toggles both the near-data label and the container that holds the
			// grid.
			if (data.isNearBleData) {
				holder.is_near_ble_data.setVisibility(View.VISIBLE);
				holder.ll_near_scale_data.setVisibility(View.VISIBLE);
			} else {
				holder.is_near_ble_data.setVisibility(View.GONE);
				holder.ll_near_scale_data.setVisibility(View.GONE);
			}
			
			String scaleData = data.getValue();
			// The value is parsed again on every bind, and the entries are removed or renamed in
			// this parsed list rather than in the record's string.
			ArrayList<ECSParam.DevLatestData> dataList = GsonUtil.json2List(scaleData, ECSParam.DevLatestData.class);

			// 解析json
			if(dataList == null){
				// A value that yields no list shows a dash, and the grid and evaluation are
				// cleared.
				holder.weight.setText("——");
				holder.tv_evaluation.setText("");
				holder.iv_evaluation.setBackground(null);
				holder.grid_near_data.setAdapter(null);
			} else {
				// An explicit iterator lets entries be removed during the walk; removing through
				// the list itself would throw ConcurrentModificationException on the next step.
				for (Iterator<ECSParam.DevLatestData> iterator = dataList.iterator(); iterator.hasNext();) {
					ECSParam.DevLatestData devLatestData = iterator.next();
					String value = devLatestData.getValue();
					String evaluation = devLatestData.getEvaluation();
					
					// The weight entry moves to the row's headline and leaves the grid. Known
					// readings have their displayed name replaced by a localized string. Battery
					// and body-resistance entries are dropped, and any other entry stays in the
					// grid unchanged.
					switch (devLatestData.funcId) {
					case "体重":
						holder.weight.setText(value + "kg");
						holder.tv_evaluation.setText(evaluation);
						// Only these two evaluations set an icon; any other value clears the
						// background.
						if (evaluation.equals("正常")) {
							holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
						} else if (evaluation.equals("超重")) {
							holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
						} else {
							holder.iv_evaluation.setBackground(null);
						}
						iterator.remove();
						break;
						
					case "水含量":
						devLatestData.setFuncId(getString(R.string.water));
						break;
					case "骨质含量":
						devLatestData.setFuncId(getString(R.string.bone_mass));
						break;
					case "新陈代谢率":
						devLatestData.setFuncId(getString(R.string.bmr));
						break;
					case "肌肉比例":
						devLatestData.setFuncId(getString(R.string.muscle_percentage));
						break;
					case "脂肪含量":
						devLatestData.setFuncId(getString(R.string.fat_percentage));
						break;
					case "内脏脂肪量":
						devLatestData.setFuncId(getString(R.string.visceral_fat_percentage));
						break;
					case "体质指数":
						devLatestData.setFuncId(getString(R.string.bmi));
						break;
						
					case "体脂秤电量":
						iterator.remove();
						break;
					case "人体电阻值":
						iterator.remove();
						break;
					}
				}
				
				// The grid receives only what survived the loop: the renamed readings plus any
				// unmatched ones.
				HistNearScaleDataAdapter nearDataAdapter = new HistNearScaleDataAdapter(_context, dataList);
				holder.grid_near_data.setAdapter(nearDataAdapter);
			}
			
			// Both rules are added on every bind, and the params are set back once the header
			// visibility is decided.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottom_time_axis
					.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.ll_date_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_date_container);

			// Headers depend on neighbouring rows. For example, with records at 10:00 and 08:00 on
			// one day followed by one on the day before, rows 0 and 2 show a header and row 1
			// hides it. Records of the same day therefore need to sit next to each other in
			// _dataList.
			if (position == 0) {   // 第一条：显示日期条目
				holder.data_title.setVisibility(View.VISIBLE);
			} else if (position > 0) {
				long lastRecordTime = _dataList.get(position - 1).getRecordTime();
				String lastDate = _dateFormat.format(lastRecordTime);
				if (date.equals(lastDate)) {
					holder.data_title.setVisibility(View.GONE);
				} else { // 不同日期才显示标题条目
					holder.data_title.setVisibility(View.VISIBLE);
				}
			}
			holder.bottom_time_axis.setLayoutParams(params);
			
			return view;
		}
		
	}
	
	/**
	 * Holds the child views of one inflated item_ble_scale_data row and is stored as that row's
	 * tag.
	 */
	class ViewHolder{
		RelativeLayout data_title;
		TextView data_date;
		TextView is_today;
		TextView is_near_ble_data;
		ImageView iv_evaluation;
		TextView tv_evaluation;
		TextView time_in_day;
		TextView weight;
		TextView bottom_time_axis;
		LinearLayout ll_near_scale_data;
		NoScrollGridView grid_near_data;
	}
	
}

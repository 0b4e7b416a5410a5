/*
 * Shows a scrollable history of readings for one device and one person, grouped under date
 * headers. onCreate reads the device id and the person from the intent and starts a
 * DeviceManager.GetDevDataListThread; the DevDataListEvent result is copied into _dataList, and a
 * RefreshAdapterEvent then makes the adapter redraw. Pull-to-refresh starts the same thread again.
 * Each row's value is a JSON array of function/value pairs that getView parses, displays and
 * colours by the evaluation codes from DeviceManager.
 */
package com.hc.activity.cpm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.common.DeviceManager;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.Device;
import com.hc.domain.HealthData;
import com.hc.event.DevDataEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryHamnatodynamometerDataActivity extends BaseActivity implements View.OnClickListener{
	@FindView(R.id.lv_history_data)
	private ListView lv_history_data;
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	/**
	 * Reads only _dataList, so every change to that list must be followed by notifyDataSetChanged.
	 */
	private DataDisplayAdapter _adapter;

	/**
	 * Ordered rows shown by the list; getView compares each row's date with the row before it to
	 * decide whether to show a date header.
	 */
	private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<>();
	private Gson _gson = ObjPools.getGson();
	private Context _context;
	private String _hamnatodynamometerId;
	private String _cpId;
	/**
	 * Used both to label rows and as the key for day grouping and for the today badge, so two
	 * records on the same calendar day give equal strings.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

	/**
	 * Formatted once in onCreate, so rows are compared against the day the screen was opened, not
	 * the current day.
	 */
	private String _today;

	public HistoryHamnatodynamometerDataActivity() {
	}

	/**
	 * Finishes immediately when no ConcernPerson extra is present, before any widget or field is
	 * set up. The load is skipped when the person's id is null or blank, leaving the list empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hamnatodynamometer_data);
		_hamnatodynamometerId = getIntent().getStringExtra("hamnatodynamometer_id");
		ConcernPerson cp = getIntent().getParcelableExtra("cp");
		if (cp == null) {
			finish();
			return;
		}
		_cpId = cp.getCid();
		_context = this;
		_today = _dateFormat.format(System.currentTimeMillis());
		initWidget();
		if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
			new DeviceManager.GetDevDataListThread(_cpId, _hamnatodynamometerId,
							Device.Hamnatodynamometer.class.getSimpleName()).start();
		}
	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.hamnatodynamometer_data_bar)
						.setLeftImageView(R.drawable.b_left)
						.setMidTitle(getResources().getString(R.string.history_measure))
						.setLeftOnclickListener(this)
						.setRightOnclickListener(this);
		_adapter = new DataDisplayAdapter();
		lv_history_data.setAdapter(_adapter);
		// A pull re-runs the same load as onCreate; the list is replaced only when the
		// DevDataListEvent arrives.
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
					new DeviceManager.GetDevDataListThread(_cpId, _hamnatodynamometerId,
									Device.Hamnatodynamometer.class.getSimpleName()).start();
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The title bar sends both its left and right clicks here, but only the left image closes
		// the screen; other ids are ignored.
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the UI thread, so the adapter is redrawn safely even when the event is posted from
	 * the loading thread.
	 */
	public void onEventMainThread(RefreshAdapterEvent event) {
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces rather than appends: the old rows are cleared first, so an event with a null list
	 * leaves the screen empty. The event's own list is emptied after its items are copied.
	 */
	public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
		ArrayList<HealthData.DisplayHealthData> dataList = event.getDataList();
		_dataList.clear();
		if (dataList != null) {
			for (HealthData.DisplayHealthData displayHealthData : dataList) {
				_dataList.add(displayHealthData);
			}
			dataList.clear();
		}
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		RelativeLayout data_title;
		TextView data_date;
		TextView is_today;
		TextView is_near_ble_data;
		ImageView iv_evaluation;
		TextView tv_evaluation;
		TextView time_in_day;
		TextView systolic;
		TextView diastolic;
		TextView pulse;
		TextView avg;
		TextView bottom_time_axis;
	}
	private class DataDisplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _dataList == null ? 0 : _dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return _dataList == null ? null : _dataList.get(position);
		}

		/**
		 * Row ids are simply positions.
		 */
		@Override
		public long getItemId(int position) {
			return _dataList == null ? 0 : position;
		}

		/**
		 * Recycled rows keep whatever the previous row set, so every badge, text, colour and
		 * header visibility is assigned on each branch below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(_context).inflate(R.layout.item_hamnatodynamometer_data, null);
				holder = new ViewHolder();
				holder.data_title = (RelativeLayout) view.findViewById(R.id.data_title);
				holder.data_date = (TextView) view.findViewById(R.id.data_date);
				holder.is_today = (TextView) view.findViewById(R.id.is_today);
				holder.is_near_ble_data = (TextView) view.findViewById(R.id.is_near_ble_data);
				holder.iv_evaluation = (ImageView) view.findViewById(R.id.iv_evaluation);
				holder.tv_evaluation = (TextView) view.findViewById(R.id.tv_evaluation);
				holder.time_in_day = (TextView) view.findViewById(R.id.time_in_day);
				holder.systolic = (TextView) view.findViewById(R.id.systolic);
				holder.diastolic = (TextView) view.findViewById(R.id.diastolic);
				holder.pulse = (TextView) view.findViewById(R.id.pulse);
				holder.avg = (TextView) view.findViewById(R.id.avg);
				holder.bottom_time_axis = (TextView) view.findViewById(R.id.bottom_time_axis);
				view.setTag(holder);
			}
			HealthData.DisplayHealthData displayHealthData = _dataList.get(position);
			long recordTime = displayHealthData.getRecordTime();
			String date = _dateFormat.format(recordTime);
			String time = _timeFormat.format(recordTime);
			holder.data_date.setText(date);
			holder.time_in_day.setText(time);
			// String comparison of formatted dates, so any record from the same calendar day as
			// _today shows the badge regardless of the hour.
			if (date.equals(_today)) {
				holder.is_today.setVisibility(View.VISIBLE);
			} else {
				holder.is_today.setVisibility(View.GONE);
			}
			if (displayHealthData.isNearBleData) {
				holder.is_near_ble_data.setVisibility(View.VISIBLE);
			} else {
				holder.is_near_ble_data.setVisibility(View.GONE);
			}
			ArrayList<ECSParam.DevLatestData> dataList = getDevData(displayHealthData.getValue());
			// A null or unparsable value shows placeholders and clears the evaluation text and
			// icon.
			if (dataList == null) {
				holder.systolic.setText("——");
				holder.diastolic.setText("——");
				holder.pulse.setText("——");
				holder.avg.setText("——");
				holder.systolic.setTextColor(getResources().getColor(com.yf.smblib.R.color.black_text_qinkeshi));
				holder.diastolic.setTextColor(getResources().getColor(com.yf.smblib.R.color.black_text_qinkeshi));
				holder.tv_evaluation.setText("");
				holder.iv_evaluation.setBackground(null);
			} else {
				int idnoSystolic = 0;
				int idnoDiastolic = 0;
				// Reset first so a field missing from the parsed list shows the placeholder
				// instead of the recycled row's old value.
				holder.systolic.setText("——");
				holder.diastolic.setText("——");
				holder.pulse.setText("——");
				for (ECSParam.DevLatestData data : dataList) {
					String func = data.getFuncId();
					String value = data.getValue();
					// Each entry is routed by its function id to one of three views; unknown ids
					// are ignored, and a later duplicate id overwrites the earlier one.
					switch (func) {
						case "收缩压":
							holder.systolic.setText(value);
							idnoSystolic = Integer.valueOf(value);
							break;
						case "舒张压":
							holder.diastolic.setText(value);
							idnoDiastolic = Integer.valueOf(value);
							break;
						case "脉搏":
							holder.pulse.setText(value);
							break;
					}
				}
				dataList.clear();
				// If no systolic entry was found, idnoSystolic stays 0 and that 0 is what gets
				// evaluated.
				int idnoSystolicEvaluation = DeviceManager.getSystolicEvaluation(idnoSystolic);
				switch (idnoSystolicEvaluation) {
					case 1:
					case 2:
						holder.systolic.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						break;
					default:
						holder.systolic.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						break;
				}
				int idnoDiastolicEvaluation = DeviceManager.getDiastolicEvaluation(idnoDiastolic);
				switch (idnoDiastolicEvaluation) {
					case 1:
					case 2:
						holder.diastolic.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						break;
					default:
						holder.diastolic.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						break;
				}
				// The row's overall evaluation is the larger of the two codes. Example: systolic
				// code 3 and diastolic code 1 give 3, which shows red text with the high icon.
				int idnoEvaluation = idnoSystolicEvaluation > idnoDiastolicEvaluation ? idnoSystolicEvaluation : idnoDiastolicEvaluation;
				String evaluation = DeviceManager._hamEvalutionMap.get(idnoEvaluation);
				holder.tv_evaluation.setText(evaluation);
				// Code 0 uses the low icon with black text, 3 and 4 the high icon in red, 1 and 2
				// the normal icon in green, and any other code the normal icon in black.
				switch (idnoEvaluation) {
					case 0:
						holder.tv_evaluation.setTextColor(getResources().getColor(com.yf.smblib.R.color.black_text_qinkeshi));
						holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_low_hamnatodynamometer));
						break;
					case 3:
					case 4:
						holder.tv_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
						break;
					case 1:
					case 2:
						holder.tv_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
						break;
					default:
						holder.tv_evaluation.setTextColor(getResources().getColor(com.yf.smblib.R.color.black_text_qinkeshi));
						holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
				}
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottom_time_axis.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.ll_date_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_date_container);
			// The header appears for the first row, or when this row's date differs from the
			// previous row's. Example: if rows 3 and 4 fall on the same day, row 4 hides its
			// header. Grouping therefore relies on _dataList arriving sorted by day.
			if (position == 0) {
				holder.data_title.setVisibility(View.VISIBLE);
			} else if (position > 0) {
				HealthData.DisplayHealthData lastDisplayHealthData = _dataList.get(position - 1);
				long lastRecordTime = lastDisplayHealthData.getRecordTime();
				String lastDate = _dateFormat.format(lastRecordTime);
				if (date.equals(lastDate)) {
					holder.data_title.setVisibility(View.GONE);
				} else {
					holder.data_title.setVisibility(View.VISIBLE);
				}
			}
			holder.bottom_time_axis.setLayoutParams(params);
			return view;
		}

		/**
		 * Converts a row's JSON value into function/value pairs; any parse exception is printed
		 * and turned into null, which getView treats as no data.
		 */
		private ArrayList<ECSParam.DevLatestData> getDevData(String value) {
			ArrayList<ECSParam.DevLatestData> dataList;
			try {
				dataList = _gson.fromJson(value, new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				dataList = null;
			}
			return dataList;
		}

	}
}

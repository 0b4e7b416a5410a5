/*
 * Shows the latest body-scale reading for a person. onCreate reads the person, the scale id and a
 * display record from the intent. initWidget formats the record's time and parses its value field
 * as a JSON list of entries keyed by function id. Only the weight entry and the battery entry
 * reach the screen. The history button opens HistoryBLEScaleDataActivity with the same scale id
 * and person, and the inner adapter and holder follow the view-holder pattern for
 * key/value/progress items.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.HealthData;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CurrentBLEScaleDataActivity extends BaseActivity implements
		View.OnClickListener {

	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;

	@FindView(R.id.tv_current_weight)
	private TextView tv_current_weight;

	@FindView(R.id.tv_current_evaluation)
	private TextView tv_current_evaluation;

	@FindView(R.id.tv_current_dump_power)
	private TextView tv_current_dump_power;

	private ConcernPerson _cp;
	private String _bleScaleId;
	/**
	 * SimpleDateFormat keeps mutable state; here it is used only from initWidget on the UI thread.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private HealthData.DisplayHealthData _displayHealthData;
	private Gson _gson = ObjPools.getGson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_ble_scale_data);

		_cp = getIntent().getParcelableExtra("cp");
		_bleScaleId = getIntent().getStringExtra("ble_scale_id");
		_displayHealthData = getIntent()
				.getParcelableExtra("cp_health_data");

		initWidget();
	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.current_ble_scale_data_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_dev_blescale))
				.setRightText(getResources().getString(R.string.history))
				.setLeftOnclickListener(this).setRightOnclickListener(this);

		HealthData.DisplayHealthData data = _displayHealthData;

		try {
			if (data != null) {
				// recordTime is a string of epoch milliseconds. A non-numeric value throws
				// NumberFormatException, which is caught below, so every view keeps its layout
				// default.
				String time = _dateFormat.format(Long.valueOf(_displayHealthData.recordTime));
				tv_current_time.setText(time);

				// Gson returns null for a null or empty value, and that case is handled by the
				// dash placeholders below; malformed JSON throws and is caught.
				ArrayList<ECSParam.DevLatestData> dataList = _gson.fromJson(_displayHealthData.value, new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
				}.getType());

				if (dataList == null) {
					tv_current_weight.setText("——");
					tv_current_dump_power.setText("——");
				} else {
					for (ECSParam.DevLatestData data2 : dataList) {
						String func = data2.getFuncId();
						String value = data2.getValue();
						String evaluation = data2.getEvaluation();
						// A switch on a String throws NullPointerException for an entry without a
						// funcId, and the catch then skips all later entries.
						switch (func) {
							// The resistance entry is matched only so that nothing is shown for
							// it; unknown ids are skipped the same way.
							case "人体电阻值":
								break;
							case "体重":
								tv_current_weight.setText(value);
								tv_current_evaluation.setText(evaluation);
								break;
							case "体脂秤电量":
								// For the battery entry the evaluation text is shown, not the raw
								// value.
								tv_current_dump_power.setText(evaluation);
								break;
						}
					}

					dataList.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent(this,
						HistoryBLEScaleDataActivity.class);
				intent.putExtra("ble_scale_id", _bleScaleId);
				intent.putExtra("cp", _cp);
				startActivity(intent);
				break;
		}
	}

	class BleScaleGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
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
			// Reuses convertView when given, with its holder already in the tag; otherwise it
			// inflates a new item and attaches a fresh holder for later reuse.
			View viewItem = null;
			if (convertView != null) {
				viewItem = convertView;
				BleScaleDataHolder holder = (BleScaleDataHolder) viewItem
						.getTag();
			} else {
				viewItem = LayoutInflater.from(CurrentBLEScaleDataActivity.this)
						.inflate(R.layout.remote_dev_item, null);
				BleScaleDataHolder bleScaleDataHolder = new BleScaleDataHolder();
				bleScaleDataHolder.tv_ble_scale_key = (TextView) viewItem
						.findViewById(R.id.tv_ble_scale_key);
				bleScaleDataHolder.tv_ble_scale_value = (TextView) viewItem
						.findViewById(R.id.tv_ble_scale_value);

				bleScaleDataHolder.progress_ble_scale_value = (ProgressBar) viewItem
						.findViewById(R.id.progress_ble_scale_value);

				viewItem.setTag(bleScaleDataHolder);
			}

			return viewItem;
		}
	}

	/**
	 * Caches the item's child views so a recycled row skips the findViewById lookups.
	 */
	class BleScaleDataHolder {
		TextView tv_ble_scale_key;
		TextView tv_ble_scale_value;
		ProgressBar progress_ble_scale_value;
	}

}

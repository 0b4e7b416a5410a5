/*
 * Shows a body-scale reading as a large weight number, a battery label and a grid of the remaining
 * metrics. initData runs first: it parses the record's JSON value into entries, moves weight and
 * battery into fields, and drops those two and the resistance entry from the list. It also
 * replaces each other known function id with a localized label. initWidget then renders the fields
 * and hands the trimmed list to NearScaleDataAdapter. The history button opens
 * HistoryBLEScaleDataActivity with the scale id and person.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.adapter.NearScaleDataAdapter;
import com.hc.domain.ConcernPerson;
import com.hc.domain.HealthData;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CountNumTextView;

import java.util.ArrayList;
import java.util.Iterator;

public class CurrentNearScaleDataActivity extends BaseActivity implements
		View.OnClickListener {

	@FindView(R.id.countNumTv_weight)
	CountNumTextView countNumTv_weight;
	@FindView(R.id.tv_scale_power)
	TextView tv_scale_power;
	@FindView(R.id.grid_near_data)
	GridView grid_near_data;

	private ConcernPerson _cp;
	private String _bleScaleId;
	private HealthData.DisplayHealthData _displayHealthData;
	private ArrayList<ECSParam.DevLatestData> _dataList;
	private String _weightValue;
	private String _scalePowerStatus;
	private NearScaleDataAdapter _nearScaleDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_near_ble_scale_data);
		initData();
		initWidget();
	}

	private void initData() {
		_cp = getIntent().getParcelableExtra("cp");
		_bleScaleId = getIntent().getStringExtra("ble_scale_id");
		_displayHealthData = getIntent()
				.getParcelableExtra("cp_health_data");
		// There is no try block here, so a missing cp_health_data extra throws
		// NullPointerException out of onCreate.
		_dataList = GsonUtil.json2List(_displayHealthData.value,
				ECSParam.DevLatestData.class);
		// A null parse result becomes an empty list, so the adapter always receives a non-null
		// list.
		if (_dataList == null) {
			_dataList = new ArrayList<>();
		} else {
			// Entries are removed through the iterator, because removing from the list inside a
			// for-each loop would throw ConcurrentModificationException.
			for (Iterator<ECSParam.DevLatestData> iterator = _dataList.iterator(); iterator
					.hasNext();) {
				ECSParam.DevLatestData latestData = iterator.next();
				switch (latestData.funcId) {
				case "人体电阻值":
					iterator.remove();
					break;
				case "体重":
					_weightValue = latestData.value;
					iterator.remove();
					break;
				case "体脂秤电量":
					_scalePowerStatus = latestData.evaluation;
					iterator.remove();
					break;
				case "水含量":
					// Renaming in place changes the key the grid adapter later shows; unlisted ids
					// keep their original text.
					latestData.setFuncId(getString(R.string.water));
					break;
				case "体质指数":
					latestData.setFuncId(getString(R.string.bmi));
					break;
				case "骨质含量":
					latestData.setFuncId(getString(R.string.bone_mass));
					break;
				case "脂肪含量":
					latestData.setFuncId(getString(R.string.fat_percentage));
					break;
				case "肌肉比例":
					latestData.setFuncId(getString(R.string.muscle_percentage));
					break;
				case "内脏脂肪量":
					latestData.setFuncId(getString(R.string.visceral_fat_percentage));
					break;
				case "新陈代谢率":
					latestData.setFuncId(getString(R.string.bmr));
					break;

				}
			}
		}
	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.current_near_ble_scale_data_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_dev_blescale))
				.setRightText(getResources().getString(R.string.history))
				.setLeftOnclickListener(this).setRightOnclickListener(this);
		// A null or blank weight shows "--" instead of animating; a non-numeric weight still
		// throws from Float.valueOf.
		if(EcsStringUtils.isNullorWhiteSpace(_weightValue)){
			countNumTv_weight.setText("--");
		}else{
			countNumTv_weight.showNumberWithAnimation(Float
					.valueOf(_weightValue));
		}
		

		// A String switch needs a non-null value, so null maps to "" and falls to the "--"
		// default.
		switch (_scalePowerStatus == null ? "" : _scalePowerStatus) {
		case "正常":
			tv_scale_power.setText(R.string.ble_scale_normal_power);
			break;
		case "低电量":
			tv_scale_power.setText(R.string.ble_scale_dump_power);
			break;
		default:
			tv_scale_power.setText("--");
			break;
		}

		_nearScaleDataAdapter = new NearScaleDataAdapter(this, _dataList);
		grid_near_data.setAdapter(_nearScaleDataAdapter);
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
}

package com.hc.activity.cpm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.common.ObjPools;
import com.hc.domain.HealthData;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the latest blood sugar reading from the cp_health_data extra: its time, its value and its
 * evaluation. Without the extra, or without a reading in it, "——" is shown.
 */
public class CurrentBloodGlucoseMeterDataActivity extends BaseActivity
		implements View.OnClickListener {
	private SimpleDateFormat _dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private Gson _gson = ObjPools.getGson();

	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;
	@FindView(R.id.tv_current_blood_sugar)
	private TextView tv_current_blood_sugar;
	@FindView(R.id.tv_current_evaluation)
	private TextView tv_current_evaluation;

	private HealthData.DisplayHealthData _displayHealthData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_current_blood_glucose_meter_data);
		_displayHealthData = getIntent().getParcelableExtra("cp_health_data");
		initWidget();
	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.current_blood_glucose_meter_data_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_dev_bloodglucose_meter))
				.setLeftOnclickListener(this);

		tv_current_time.setText("——");
		tv_current_blood_sugar.setText("——");
		tv_current_evaluation.setText("——");
		if (_displayHealthData == null) {
			return;
		}
		// A reading that cannot be parsed leaves the placeholders.
		try {
			tv_current_time.setText(_dateFormat.format(_displayHealthData.recordTime));
			ArrayList<ECSParam.DevLatestData> dataList = _gson.fromJson(
					_displayHealthData.value,
					new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
					}.getType());
			// The meter reports one value, the blood sugar.
			if (dataList != null && !dataList.isEmpty()) {
				ECSParam.DevLatestData data = dataList.get(0);
				tv_current_blood_sugar.setText(data.getValue());
				tv_current_evaluation.setText(data.evaluation);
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
		}
	}
}

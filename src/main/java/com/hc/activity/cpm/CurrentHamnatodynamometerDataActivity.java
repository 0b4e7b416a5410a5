/*
 * Shows the latest blood-pressure reading; the intent supplies the person, the device id and a
 * display record whose value is a JSON list of readings. initWidget writes systolic, diastolic and
 * pulse, and colours each pressure by its DeviceManager grade. It then takes the larger of the two
 * grades to pick the overall evaluation text, its colour and a pillar image. Parsing and grading
 * share one try block, so a bad record stops the display partway and is only logged. The history
 * button passes the device id and person on to HistoryHamnatodynamometerDataActivity.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.common.DeviceManager;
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

public class CurrentHamnatodynamometerDataActivity extends BaseActivity
		implements View.OnClickListener {
	private SimpleDateFormat _dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private Gson _gson = ObjPools.getGson();

	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;
	@FindView(R.id.tv_current_systolic)
	private TextView tv_current_systolic;
	@FindView(R.id.tv_current_diastolic)
	private TextView tv_current_diastolic;
	@FindView(R.id.tv_current_pulse)
	private TextView tv_current_pulse;
	@FindView(R.id.tv_current_evaluation)
	private TextView tv_current_evaluation;
	@FindView(R.id.tv_current_avg)
	private TextView tv_current_avg;
	@FindView(R.id.iv_pillar)
	private ImageView iv_pillar;

	private ConcernPerson _cp;
	private String _hamnatodynamometerId;
	private HealthData.DisplayHealthData _displayHealthData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_hamnatodynamometer_data);
		_cp = getIntent().getParcelableExtra("cp");
		_hamnatodynamometerId = getIntent().getStringExtra(
				"hamnatodynamometer_id");
		_displayHealthData = getIntent().getParcelableExtra(
				"cp_health_data");

		initWidget();
	}

	public void initWidget() {
		TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this,
				R.id.current_hamnatodynamometer_data_bar);
		titleBuilderUtil
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(
						getResources().getString(
								R.string.setting_dev_hamnatodynamometer))
				.setRightText(getResources().getString(R.string.history))
				.setLeftOnclickListener(this).setRightOnclickListener(this);

		HealthData.DisplayHealthData data = _displayHealthData;

		try {
			if (data != null) {
				String time = _dateFormat.format(Long.valueOf(_displayHealthData.recordTime));
				tv_current_time.setText(time);

				ArrayList<ECSParam.DevLatestData> dataList = _gson.fromJson(
						_displayHealthData.value,
						new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
						}.getType());

				// Both pressures start at 0, so a reading with no systolic or diastolic entry is
				// graded as pressure 0 by DeviceManager.
				int bp = 0;
				int systolic = 0, diastolic = 0;

				if (dataList == null) {
					tv_current_systolic.setText("——");
					tv_current_diastolic.setText("——");
					tv_current_pulse.setText("——");
					tv_current_avg.setText("——");
				} else {
					for (ECSParam.DevLatestData data2 : dataList) {
						String func = data2.getFuncId();
						String value = data2.getValue();

						switch (func) {
						case "收缩压":
							tv_current_systolic.setText(value);
							// Integer.valueOf throws NumberFormatException on a decimal such as
							// "120.5", which ends the display through the catch.
							systolic = Integer.valueOf(value);
							break;
						case "舒张压":
							tv_current_diastolic.setText(value);
							diastolic = Integer.valueOf(value);
							break;
						case "脉搏":
							tv_current_pulse.setText(value);
							break;
						}
					}

					dataList.clear();

					int systolicEvaluation = DeviceManager
							.getSystolicEvaluation(systolic);
					// Grades 1 and 2 colour the value green; every other grade, 0 included,
					// colours it orange.
					switch (systolicEvaluation) {
					case 1:
					case 2:
						tv_current_systolic.setTextColor(getResources()
								.getColor(R.color.green_ham_evalution_qinkeshi));
						break;
					default:
						tv_current_systolic
								.setTextColor(getResources()
										.getColor(
												R.color.orange_ham_evalution_qinkeshi));
					}

					int diastolicEvaluation = DeviceManager
							.getDiastolicEvaluation(diastolic);
					switch (diastolicEvaluation) {
					case 1:
					case 2:
						tv_current_diastolic.setTextColor(getResources()
								.getColor(R.color.green_ham_evalution_qinkeshi));
						break;
					default:
						tv_current_diastolic
								.setTextColor(getResources()
										.getColor(
												R.color.orange_ham_evalution_qinkeshi));
					}

					// For example, systolic graded 3 and diastolic graded 1 give bp = 3, so both
					// the text and the pillar follow grade 3.
					bp = systolicEvaluation > diastolicEvaluation ? systolicEvaluation
							: diastolicEvaluation;

					// The map is keyed by the grade; a grade with no entry gives null, which the
					// TextView shows as empty text.
					String evaluation = DeviceManager._hamEvalutionMap.get(bp);

					tv_current_evaluation.setText(evaluation);
					// The grade picks both colour and image: 0 is black with pillar5, 1 and 2 are
					// green with pillar4 and pillar3, 3 and 4 are red with pillar2 and pillar1,
					// and any other grade is red with the plain pillar.
					switch (bp) {
					case 0:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(
										com.yf.smblib.R.color.black_text_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar5));
						break;
					case 1:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(R.color.green_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar4));
						break;
					case 2:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(R.color.green_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar3));
						break;
					case 3:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(R.color.red_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar2));
						break;
					case 4:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(R.color.red_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar1));
						break;
					default:
						tv_current_evaluation.setTextColor(getResources()
								.getColor(R.color.red_qinkeshi));
						iv_pillar.setBackground(getResources().getDrawable(
								R.drawable.hamnatodynamometer_pillar));
					}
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
					HistoryHamnatodynamometerDataActivity.class);
			intent.putExtra("hamnatodynamometer_id",
					_hamnatodynamometerId);
			intent.putExtra("cp", _cp);
			startActivity(intent);
			break;
		}
	}
}

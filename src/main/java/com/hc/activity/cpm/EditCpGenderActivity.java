/*
 * Lets the user pick a gender for a concern person with two radio buttons and returns the choice
 * through the default EventBus. onCreate reads the starting value from the "cpGender" intent
 * extra, and initWidget builds the title bar and checks the matching button. The title bar's left
 * image closes the screen without posting anything. Its right text reads the checked button, posts
 * a ReturnCpGenderEvent with the chosen constant and finishes.
 */
package com.hc.activity.cpm;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hc.activity.BaseActivity;
import com.hc.domain.ConcernPerson;
import com.hc.event.CpOptionsEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

public class EditCpGenderActivity extends BaseActivity implements View.OnClickListener {
	
	@FindView(R.id.rbtn_group_gender)
	private RadioGroup rbtn_group_gender;
	
	@FindView(R.id.rbtn_male)
	private RadioButton rbtn_male;
	
	@FindView(R.id.rbtn_female)
	private RadioButton rbtn_female;
	
	@FindView(R.id.pickerview_gender)
	private WheelView pickerview_gender;
	
	/**重点看过的人的性别<br/>0：男，1：女*/
	private int _cpGender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_gender);
		
		// A missing extra falls back to male.
		_cpGender = this.getIntent().getIntExtra("cpGender", ConcernPerson.CP_GENDER_MALE);
		
		this.initWidget();
	}
	
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.edit_cp_gender_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(this.getResources().getString(R.string.choose_gender))
				.setLeftOnclickListener(this)
				.setRightText(this.getResources().getString(R.string.OK))
				.setRightOnclickListener(this);
		
		// A value that matches neither constant leaves both buttons unchecked.
		if (_cpGender == ConcernPerson.CP_GENDER_MALE) {
			rbtn_group_gender.check(R.id.rbtn_male);
		} else if (_cpGender == ConcernPerson.CP_GENDER_FEMALE) {
			rbtn_group_gender.check(R.id.rbtn_female);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		case R.id.tv_right:
			int rbtnId = rbtn_group_gender.getCheckedRadioButtonId();

			switch (rbtnId) {
			case R.id.rbtn_male:
				_cpGender = ConcernPerson.CP_GENDER_MALE;
				break;
			
			case R.id.rbtn_female:
				_cpGender = ConcernPerson.CP_GENDER_FEMALE;
				break;

			// With no button checked, getCheckedRadioButtonId returns -1, so the result falls back
			// to male.
			default:
				_cpGender = ConcernPerson.CP_GENDER_MALE;
				break;
			}
			
			EventBus.getDefault().post(new CpOptionsEvent.ReturnCpGenderEvent(_cpGender));
			
			this.finish();
			
			break;
			
		default:
			break;
		}
	}
	
}

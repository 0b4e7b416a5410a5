/*
 * Edits a concern person's name: onCreate sets the layout, and initWidget fills the text box from
 * the "cpName" extra. Confirming posts the text as a ReturnCpNameEvent on the default EventBus and
 * closes the screen. The back image closes it with nothing posted.
 */
package com.hc.activity.cpm;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.hc.activity.BaseActivity;
import com.hc.event.CpOptionsEvent;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.TextViewInputFilter;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomEdittext;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

/**修改已关注的人的用户昵称*/
public class EditCpNameActivity extends BaseActivity implements View.OnClickListener {
	
	@FindView(R.id.et_cp_name)
	private CustomEdittext et_cp_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_name);
		
		this.initWidget();
	}
	
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.edit_cp_name_title_bar)
			.setLeftImageView(R.drawable.b_left)
			.setMidTitle(this.getResources().getString(R.string.modify_name))
			.setLeftOnclickListener(this)
			.setRightText(this.getResources().getString(R.string.OK))
			.setRightOnclickListener(this);

		String cpName = this.getIntent().getStringExtra("cpName");
		et_cp_name.setText(cpName);
		
		// Input passes through a TextViewInputFilter built with 40, and setFilters replaces any
		// filters the view already had.
		et_cp_name.setFilters(new InputFilter[] {new  TextViewInputFilter(40)});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		case R.id.tv_right:
			String cpName = et_cp_name.getText().toString();
			// Text rejected by isNullorWhiteSpace shows a toast and keeps the screen open, so
			// nothing is posted.
			if (EcsStringUtils.isNullorWhiteSpace(cpName)) {
				T.showShort(this.getApplicationContext(), R.string.err_no_input);
				break;
			}
			
			EventBus.getDefault().post(new CpOptionsEvent.ReturnCpNameEvent(cpName));
			
			this.finish();
			
			break;

		default:
			break;
		}
	}
	
}

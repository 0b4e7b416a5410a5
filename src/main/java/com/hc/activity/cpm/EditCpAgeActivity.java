/*
 * Lets the user pick an age from 0 to 120 on a cyclic wheel, starting at the age in the cpAge
 * extra (0 if absent). Tapping the right title button checks the selection, posts it as a
 * CpOptionsEvent.ReturnCpAgeEvent on the default EventBus and closes the screen. The result
 * travels as an event, not through setResult.
 */
package com.hc.activity.cpm;

import android.os.Bundle;
import android.view.View;

import com.hc.activity.BaseActivity;
import com.hc.event.CpOptionsEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.wheelview.NumericWheelAdapter;
import com.hc.view.wheelview.OnWheelScrollListener;
import com.hc.view.wheelview.WheelView;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

public class EditCpAgeActivity extends BaseActivity implements
		View.OnClickListener {

	@FindView(R.id.pickerview_age)
	private WheelView pickerview_age;

	private int _cpAge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_age);
		_cpAge = getIntent().getIntExtra("cpAge", 0);
		initWidget();
	}


	private void initWidget() {
		new TitleBuilderUtil(this, R.id.edit_cp_age_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.choose_age))
				.setLeftOnclickListener(this)
				.setRightText(getResources().getString(R.string.OK))
				.setRightOnclickListener(this);
		// The wheel has 121 items for 0 through 120, so an item's index equals the age, and "%02d"
		// shows 5 as 05.
		NumericWheelAdapter adapter = new NumericWheelAdapter(this,
				0, 120 , "%02d");
		adapter.setLabel(getResources().getString(R.string.age_year));
		pickerview_age.setViewAdapter(adapter);
		pickerview_age.setCyclic(true);
		pickerview_age.setDrawTopBottomLine(true);
		pickerview_age.addScrollingListener(scrollListener);
		pickerview_age.setVisibleItems(7);
		pickerview_age.setCurrentItem(_cpAge);
	}

	 /**
	  * Both callbacks are empty, so scrolling has no side effects; the age is read only when the
	  * user confirms.
	  */
	 OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			int age = pickerview_age.getCurrentItem();
			// An index outside 0 to 120 shows a short toast and keeps the screen open, and nothing
			// is posted.
			if (age >= 0 && age <= 120) {
				EventBus.getDefault().post(new CpOptionsEvent.ReturnCpAgeEvent(age));
				this.finish();
			} else {
				T.showShort(getApplicationContext(),
						R.string.choose_out_of_bounds_age);
			}
			break;
		}
	}
}

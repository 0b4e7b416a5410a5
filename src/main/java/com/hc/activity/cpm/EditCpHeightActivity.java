/*
 * Lets the user pick a height in centimetres from a wheel that runs from 30 to 200, and posts the
 * choice on the default EventBus. onCreate reads the starting height from the "cpHeight" extra,
 * initWidget builds the title bar and positions the wheel, and onClick turns the wheel index back
 * into centimetres on confirm. The index and the height differ by the start value 30 in both
 * directions.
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

public class EditCpHeightActivity extends BaseActivity implements View.OnClickListener {
	
	@FindView(R.id.pickerview_age)
	private WheelView pickerview_age;
	
	private int _cpHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_age);
		
		_cpHeight = this.getIntent().getIntExtra("cpHeight", 0);
		
		this.initWidget();
	}
	
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.edit_cp_age_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(this.getResources().getString(R.string.choose_height))
				.setLeftOnclickListener(this)
				.setRightText(this.getResources().getString(R.string.OK))
				.setRightOnclickListener(this);
		
		// Both bounds are inclusive, which gives 171 wheel items. The offset of 30 and the 30 to
		// 200 check in onClick must change together with these values.
		int start = 30, end = 200;
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				start, end, "%02d");
		numericWheelAdapter.setLabel("cm");
		pickerview_age.setViewAdapter(numericWheelAdapter);
		pickerview_age.setCyclic(true);
		pickerview_age.setDrawTopBottomLine(true);
		pickerview_age.addScrollingListener(scrollListener);
		pickerview_age.setVisibleItems(7);
		// A zero height, which is also the default when the extra is missing, selects index 0,
		// that is 30 cm. Otherwise a height of 170 selects index 170 - 30 = 140.
		if (_cpHeight == 0) {
			pickerview_age.setCurrentItem(_cpHeight);
		} else {
			pickerview_age.setCurrentItem(_cpHeight - start);
		}
		
	}
	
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
			this.finish();
			break;
		case R.id.tv_right:
			// Index 140 becomes 140 + 30 = 170 cm.
			int height = pickerview_age.getCurrentItem();
			height += 30;   // 最小30
			if (height > 200 || height < 30) {   // 重点看过的人可输入身高范围30~200
				T.showShort(this.getApplicationContext(), R.string.choose_out_of_bounds_height);
				break;
			}
			
			EventBus.getDefault().post(new CpOptionsEvent.ReturnCpHeightEvent(height));
			
			this.finish();
			
			break;
			
		default:
			break;
		}
	}
	
}

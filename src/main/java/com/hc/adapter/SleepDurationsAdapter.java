package com.hc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.adapter.viewHolder.SleepDurationHolder;
import com.hc.sleepmgr.R;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.TimeQuantum;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows one day's sleep periods as numbered rows. Each row has in-bed, off-bed, fall-asleep and
 * wake-up times formatted as HH:mm, with "N/A" where a time is 0. The last row hides its divider.
 * Its off-bed and wake-up fields are then overridden when the report's last state is "stillSleep"
 * or "offLine". Views are recycled through a `SleepDurationHolder` stored as the tag.
 */
public class SleepDurationsAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private List<TimeQuantum> timeQuantumList = null;
	
	/**
	 * One "HH:mm" formatter created in the constructor, using the default locale and time zone.
	 * `DateFormat.format` reads a numeric argument as milliseconds since the epoch.
	 */
	private SimpleDateFormat format = null;
	
	/**
	 * Read only for the last row, where its last state can replace the off-bed and wake-up texts.
	 * It must be non-null whenever the list has rows.
	 */
	private SleepDayBriefReport sleepDayBriefReport = null;

	public SleepDurationsAdapter(Context context, List<TimeQuantum> timeQuantumList, SleepDayBriefReport sleepDayBriefReport){
		this.context = context;
		this.timeQuantumList = timeQuantumList;
		this.sleepDayBriefReport = sleepDayBriefReport;
		format = new SimpleDateFormat("HH:mm");
	}
	
	@Override
	public int getCount() {
		return timeQuantumList == null ? 0 : timeQuantumList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the `TimeQuantum`; callers must read the period from
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SleepDurationHolder holder = null;
		View viewItem = null;

		if (convertView != null) {
			viewItem = convertView;
			holder = (SleepDurationHolder) viewItem.getTag();
		} else {
			viewItem = LayoutInflater.from(context).inflate(R.layout.sleep_duration_item, null);
			holder = new SleepDurationHolder();

			holder.tv_duration_position = (TextView) viewItem.findViewById(R.id.tv_duration_position);
			holder.tv_in_bed = (TextView) viewItem.findViewById(R.id.tv_in_bed);
			holder.tv_off_bed = (TextView) viewItem.findViewById(R.id.tv_off_bed);
			holder.tv_fall_sleep = (TextView) viewItem.findViewById(R.id.tv_fall_sleep);
			holder.tv_wake_sleep = (TextView) viewItem.findViewById(R.id.tv_wake_sleep);
			holder.ll_divider = (LinearLayout) viewItem.findViewById(R.id.ll_divider);

			viewItem.setTag(holder);
		}

		// Rows are numbered from 1, so position 0 shows "1".
		holder.tv_duration_position.setText(String.valueOf(position + 1));
		
		// The divider is hidden only under the last row. Both branches are needed because views
		// are recycled; with 3 periods, only position 2 hides it.
		if(position == getCount() - 1){
			holder.ll_divider.setVisibility(View.GONE);
		} else {
			holder.ll_divider.setVisibility(View.VISIBLE);
		}
		
		TimeQuantum timeQuantum = timeQuantumList.get(position);
		
		// A time of 0 means no value recorded and is shown as "N/A".
		if(timeQuantum.getInBedTime() != 0){
			holder.tv_in_bed.setText(format.format(timeQuantum.getInBedTime()));
		} else {
			holder.tv_in_bed.setText("N/A");
		}
		
		if(timeQuantum.getOffBedTime() != 0){
			holder.tv_off_bed.setText(format.format(timeQuantum.getOffBedTime()));
		} else {
			holder.tv_off_bed.setText("N/A");
		}
		
		if(timeQuantum.getFallInSleepTime() != 0){
			holder.tv_fall_sleep.setText(format.format(timeQuantum.getFallInSleepTime()));
		} else {
			holder.tv_fall_sleep.setText("N/A");
		}
		
		if(timeQuantum.getWakeUpTime() != 0){
			holder.tv_wake_sleep.setText(format.format(timeQuantum.getWakeUpTime()));
		} else {
			holder.tv_wake_sleep.setText("N/A");
		}
		
		// the last period may still be ongoing or the device may be offline
		if(position == timeQuantumList.size() - 1){
			if("stillSleep".equals(sleepDayBriefReport.getLastState())) {
				holder.tv_off_bed.setText(R.string.state_sleeping);
				holder.tv_wake_sleep.setText("N/A");
			} else if("offLine".equals(sleepDayBriefReport.getLastState())) {
				holder.tv_off_bed.setText(R.string.state_dev_off_line);
				holder.tv_wake_sleep.setText("N/A");
			}
		}

		return viewItem;
	}

}

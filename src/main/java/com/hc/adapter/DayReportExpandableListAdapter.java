/*
 * Fills an animated expandable list for one day's sleep report. Each group title comes from the
 * supplied list, and each group has exactly one child view. The child's content depends on the
 * group position: 0 shows the sleep-duration pie chart and the list of sleep intervals, 1 shows
 * the text summary filled by setWidgetValue, 2 shows heart-rate extremes and the heart-rate chart,
 * and 3 shows the event chart. Every group reads the same report, pie data, pie handler and day
 * chart passed to the constructor, so these must be ready before the list first draws a child. One
 * child layout serves all groups, and sections are shown or hidden per position.
 */
package com.hc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.adapter.viewHolder.DayReportChildViewHolder;
import com.hc.adapter.viewHolder.DayReportGroupViewHolder;
import com.hc.sleepmgr.R;
import com.hc.util.DateUtils;
import com.hc.util.EcsStringUtils;
import com.hc.view.AnimatedExpandableListView;
import com.hc.view.ChildListView;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DayReportExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	/**
	 * Group titles; their count sets the group count, and position i shows group.get(i).
	 */
	private List<String> group = null;
	private Context context = null;
	private SmbSleepDurationPieChartHandler smbSleepDurationPieChartHandler = null;
	private SleepTimePieDuration pieSleepDuration = null;
	private SleepDayBriefReport sleepDayBriefReport = null;
	private SimpleDateFormat format = null;
	private SmbDayChart smbDayChart = null;

	@SuppressLint("SimpleDateFormat")
	public DayReportExpandableListAdapter(Context context, List<String> group, SleepDayBriefReport sleepDayBriefReport,
										  SmbSleepDurationPieChartHandler smbSleepDurationPieChartHandler, SleepTimePieDuration pieSleepDuration,
										  SmbDayChart smbDayChart) {
		// A null title list is replaced by an empty one, so getGroupCount returns 0 instead of
		// throwing.
		if (group == null) {
			this.group = new ArrayList<String>();
		} else {
			this.group = group;
		}
		this.sleepDayBriefReport = sleepDayBriefReport;
		this.pieSleepDuration = pieSleepDuration;
		this.smbSleepDurationPieChartHandler = smbSleepDurationPieChartHandler;
		this.context = context;
		this.smbDayChart = smbDayChart;
		format = new SimpleDateFormat("HH:mm");
		
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position itself, boxed as an Integer, not the title from group.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Builds a label from both positions, e.g. group 2, child 0 gives "2 - 0"; children have
		// no data object of their own because each is drawn from the shared report.
		return groupPosition + " - " + childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and a child's id is always 0 because each group has a single
		// child, so ids are reported as not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh header is inflated on each call and convertView is not read, so every header
		// gets its own holder.
		View viewGroupItem = LayoutInflater.from(context).inflate(R.layout.report_expandable_list_group_item, null);
		DayReportGroupViewHolder holder = new DayReportGroupViewHolder();
		holder.ll_report_group = (LinearLayout) viewGroupItem.findViewById(R.id.ll_report_group);
		holder.tv_group_name = (TextView) viewGroupItem.findViewById(R.id.tv_group_name);
		holder.imgV_group_stats = (ImageView) viewGroupItem.findViewById(R.id.imgV_group_stats);
		holder.tv_suggestion = (TextView) viewGroupItem.findViewById(R.id.tv_suggestion);
		viewGroupItem.setTag(holder);

		holder.tv_group_name.setText(group.get(groupPosition));

		// The suggestion line is hidden on every group header.
		holder.tv_suggestion.setVisibility(View.GONE);

		// The arrow drawable follows the expanded state: close_item when open, open_item when
		// collapsed.
		if (isExpanded) {
			holder.imgV_group_stats.setBackgroundResource(R.drawable.close_item);
		} else {
			holder.imgV_group_stats.setBackgroundResource(R.drawable.open_item);
		}
		// The first group's header is shrunk to zero height, so its pie chart and interval list
		// appear with no visible title row; the cast requires ll_report_group's parent in the
		// layout to be a LinearLayout.
		if(groupPosition == 0){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ll_report_group.getLayoutParams();
			layoutParams.height = 0;
			holder.ll_report_group.setLayoutParams(layoutParams);
		}
		return viewGroupItem;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		SleepDurationsAdapter sleepDurationsAdapter;
		View viewChildItem;
		DayReportChildViewHolder holder;
		// A recycled child view already carries the holder built below, so only newly inflated
		// views pay for the findViewById lookups.
		if (convertView != null) {
			viewChildItem = convertView;
			holder = (DayReportChildViewHolder) viewChildItem.getTag();
		} else {
			viewChildItem = LayoutInflater.from(context).inflate(R.layout.day_report_expandable_list_child_item, null);
			holder = new DayReportChildViewHolder();
			holder.ll_report_detail = (LinearLayout) viewChildItem.findViewById(R.id.ll_report_detail);
			holder.ll_sleep_pie_chart = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_pie_chart);
			holder.ll_sleep_duration = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_duration);
			holder.ll_sleep_other = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_other);
			holder.ll_sleep_hr = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_hr);
			holder.ll_sleep_event = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_event);
			holder.ll_sleep_other_hr = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_other_hr);
			holder.ll_sleep_other_event = (LinearLayout) viewChildItem.findViewById(R.id.ll_sleep_other_event);

			holder.listV_sleep_duration = (ChildListView) viewChildItem.findViewById(R.id.listV_sleep_duration);
			holder.tv_max_heart_rate = (TextView) viewChildItem.findViewById(R.id.tv_max_heart_rate);
			holder.tv_min_heart_rate = (TextView) viewChildItem.findViewById(R.id.tv_min_heart_rate);

			holder.tv_sleep_quality = (TextView) viewChildItem.findViewById(R.id.tv_sleep_quality);
			holder.tv_sleep_duration = (TextView) viewChildItem.findViewById(R.id.tv_sleep_duration);
			holder.tv_deep_sleep_time = (TextView) viewChildItem.findViewById(R.id.tv_deep_sleep_time);
			holder.tv_light_sleep_time = (TextView) viewChildItem.findViewById(R.id.tv_light_sleep_time);
			holder.tv_off_bed_times = (TextView) viewChildItem.findViewById(R.id.tv_off_bed_times);
			holder.tv_body_move_count = (TextView) viewChildItem.findViewById(R.id.tv_body_move_count);
			holder.tv_turn_over_count = (TextView) viewChildItem.findViewById(R.id.tv_turn_over_count);

			holder.tv_maximum_heart_rate = (TextView) viewChildItem.findViewById(R.id.tv_maximum_heart_rate);
			holder.tv_minimum_heart_rate = (TextView) viewChildItem.findViewById(R.id.tv_minimum_heart_rate);

			viewChildItem.setTag(holder);
		}

		// One child layout serves every group and may come back recycled from another group, so
		// each case sets the visibility of each top-level section itself; otherwise a view last
		// used for a different group would keep its old sections.
		switch (groupPosition) {
		case 0:
			smbSleepDurationPieChartHandler.loadView(pieSleepDuration, holder.ll_sleep_pie_chart);

			// A missing interval list becomes an empty list, so the adapter still receives a list
			// and the duration section simply shows no rows.
			if (sleepDayBriefReport.getSleepIntervalList() == null) {
				sleepDurationsAdapter = new SleepDurationsAdapter(context, new ArrayList<>(),
						sleepDayBriefReport);

			} else {
				sleepDurationsAdapter = new SleepDurationsAdapter(context, sleepDayBriefReport.getSleepIntervalList(),
						sleepDayBriefReport);

			}
			// A new SleepDurationsAdapter is built on every bind of group 0.
			holder.listV_sleep_duration.setAdapter(sleepDurationsAdapter);
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.VISIBLE);
			holder.ll_sleep_duration.setVisibility(View.VISIBLE);

			break;
		case 1:

			// The summary is filled by looking the text views up again from the row view, not
			// through the holder fields.
			setWidgetValue(viewChildItem, sleepDayBriefReport);
			holder.ll_report_detail.setVisibility(View.VISIBLE);
			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			break;
		case 2:
            // Negative heart rates show as 0 here, whereas the group 1 summary shows them as "-
            // -"; e.g. a maximum of -1 displays "0".
            if (sleepDayBriefReport.getMaxHeartRate() < 0) {
                holder.tv_max_heart_rate.setText(String.valueOf(0));
            } else {
                holder.tv_max_heart_rate.setText(String.valueOf(sleepDayBriefReport.getMaxHeartRate()));
            }

            if (sleepDayBriefReport.getMinHeartRate() < 0) {
                holder.tv_min_heart_rate.setText(String.valueOf(0));
            } else {
                holder.tv_min_heart_rate.setText(String.valueOf(sleepDayBriefReport.getMinHeartRate()));
            } 
			
			// Inside ll_sleep_other the heart-rate parts are shown and the event parts hidden;
			// group 3 does the reverse.
			holder.ll_sleep_other.setVisibility(View.VISIBLE);
			holder.ll_sleep_hr.setVisibility(View.VISIBLE);
			holder.ll_sleep_other_hr.setVisibility(View.VISIBLE);
			holder.ll_sleep_other_event.setVisibility(View.GONE);
			holder.ll_sleep_event.setVisibility(View.GONE);
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			smbDayChart.loadHeartRateChartView(holder.ll_sleep_other_hr);
			break;
		case 3:
			
			holder.ll_sleep_other_hr.setVisibility(View.GONE);
			holder.ll_sleep_other_event.setVisibility(View.VISIBLE);
			holder.ll_sleep_other.setVisibility(View.VISIBLE);
			holder.ll_sleep_hr.setVisibility(View.GONE);			
			holder.ll_sleep_event.setVisibility(View.VISIBLE);
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			// The event chart is loaded into its own container, just as group 2 loads the
			// heart-rate chart into ll_sleep_other_hr.
			smbDayChart.loadEventChartView(holder.ll_sleep_other_event);
			break;
		// Positions past 3 get an empty child, with all four top-level sections hidden.
		default:
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);

			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			break;
		}

		return viewChildItem;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {

		// Every group has exactly one child: the whole section built in getRealChildView.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are reported as not selectable, whatever their position.
		return false;
	}

	/**
	 * Fills the group 1 summary from the report; any negative value is treated as missing and
	 * shown as "- -".
	 */
	private void setWidgetValue(View view, SleepDayBriefReport sleepDayBriefReport) {
		
		TextView tv_sleep_quality = (TextView) view.findViewById(R.id.tv_sleep_quality);
		TextView tv_sleep_duration = (TextView) view.findViewById(R.id.tv_sleep_duration);
		TextView tv_deep_sleep_time = (TextView) view.findViewById(R.id.tv_deep_sleep_time);
		TextView tv_light_sleep_time = (TextView) view.findViewById(R.id.tv_light_sleep_time);
		TextView tv_off_bed_times = (TextView) view.findViewById(R.id.tv_off_bed_times);
		TextView tv_body_move_count = (TextView) view.findViewById(R.id.tv_body_move_count);
		TextView tv_turn_over_count = (TextView) view.findViewById(R.id.tv_turn_over_count);

		TextView tv_maximum_heart_rate = (TextView) view.findViewById(R.id.tv_maximum_heart_rate);
		TextView tv_minimum_heart_rate = (TextView) view.findViewById(R.id.tv_minimum_heart_rate);

		
		String quality = sleepDayBriefReport.getEvalution();
		// A null or blank evaluation shows "- -"; otherwise smbEvaluationConvert maps it, and it
		// returns "--" for unrecognised text.
		if (EcsStringUtils.isNullorWhiteSpace(quality)) {
			tv_sleep_quality.setText("- -");
		} else {
			tv_sleep_quality.setText(smbEvaluationConvert(quality));
		}

		
		long deepSleep = sleepDayBriefReport.getDeepSleepTime();

		// Negative deep and light times display "- -" but count as 0 in the total, e.g. deep -1
		// and light 3600 give a total of obtainTimeString(3600).
		if (deepSleep < 0) {
			tv_deep_sleep_time.setText("- -");
			deepSleep = 0;
		} else {
			tv_deep_sleep_time.setText(DateUtils.obtainTimeString(deepSleep));
		}
		
		long lightSleep = sleepDayBriefReport.getLightSleepTime();

		if (lightSleep < 0) {
			tv_light_sleep_time.setText("- -");
			lightSleep = 0;
		} else {
			tv_light_sleep_time.setText(DateUtils.obtainTimeString(lightSleep));
		}

		// Total sleep is deep plus light after the clamping above, so a total is shown even when
		// both parts are missing (obtainTimeString(0)).
		tv_sleep_duration.setText(DateUtils.obtainTimeString(lightSleep + deepSleep));

		
		long offBedfrequency = sleepDayBriefReport.getOffBedFrequency();

		if (offBedfrequency < 0) {
			tv_off_bed_times.setText("- -");
		} else {
			tv_off_bed_times.setText(String.valueOf(offBedfrequency));
		}

		long turnOverfrequency = sleepDayBriefReport.getTurnOverFrequency();

		if (turnOverfrequency < 0) {
			tv_turn_over_count.setText("- -");
			// Resetting to 0 matters because this count is reused below in the body-move sum.
			turnOverfrequency = 0;
		} else {
			tv_turn_over_count.setText(String.valueOf(turnOverfrequency));
		}

		long bodyMovefrequency = sleepDayBriefReport.getBodyMoveFrequency();

		if (bodyMovefrequency < 0) {
			tv_body_move_count.setText("- -");
		} else {
			// The body-move figure is turn-overs plus body moves, e.g. 4 turn-overs and 6 moves
			// show "10"; a negative turn-over count adds 0, so -1 and 6 show "6".
			tv_body_move_count.setText(String.valueOf(turnOverfrequency + bodyMovefrequency));
		}
		
		 long maxHeartRate =  sleepDayBriefReport.getMaxHeartRate();

	        // Unlike group 2, negative heart rates here show "- -" rather than 0.
	        if (maxHeartRate < 0) {
	        	tv_maximum_heart_rate.setText("- -");
	        } else {
	        	tv_maximum_heart_rate.setText(String.valueOf(maxHeartRate));
	        }
	        long minHeartRate =  sleepDayBriefReport.getMinHeartRate();

	        if (minHeartRate < 0) {
	        	tv_minimum_heart_rate.setText("- -");
	        } else {
	        	tv_minimum_heart_rate.setText(String.valueOf(minHeartRate));
	        }       
		
	}
	
	/**
	 * 睡眠质量转换
	 */
	
	public String smbEvaluationConvert(String evaluation) {
		
		// Matches the report's evaluation against four fixed labels by exact string equality and
		// returns the localized resource string; any other text returns "--".
		if ("优".equals(evaluation)) {
			
			return context.getString(R.string.smb_evaluation_excellent);
			
		}else if ("良好".equals(evaluation)) {
			return context.getString(R.string.good);
		}else if ("一般".equals(evaluation)) {
			return context.getString(R.string.average);
		}else if ("差".equals(evaluation)) {
			return context.getString(R.string.bad);
		}
		
		
		
		return "--"; 
	}
	
}

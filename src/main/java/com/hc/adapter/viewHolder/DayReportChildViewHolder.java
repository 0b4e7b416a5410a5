/*
 * Keeps direct references to a day report's child-row views so an adapter can fill the pie chart,
 * sleep durations, counts and heart-rate fields without repeated lookups; every field is public
 * and set by the caller.
 */
package com.hc.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.view.ChildListView;

public class DayReportChildViewHolder {
    public LinearLayout ll_report_detail;//报表 Child 项的整体布局
    //以下是加载“睡眠情况”图表的布局控件
    public LinearLayout ll_sleep_pie_chart,ll_sleep_event,ll_sleep_hr,ll_sleep_duration,ll_sleep_other,
                        ll_sleep_other_event,ll_sleep_other_hr;
    public TextView tv_sleep_duration,
            tv_sleep_quality,tv_deep_sleep_time,tv_light_sleep_time,tv_off_bed_times,tv_turn_over_count,tv_body_move_count,
            tv_maximum_heart_rate,tv_minimum_heart_rate,tv_max_heart_rate,tv_min_heart_rate;
    public ChildListView listV_sleep_duration;
}

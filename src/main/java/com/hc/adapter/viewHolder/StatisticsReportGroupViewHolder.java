package com.hc.adapter.viewHolder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Filled on every getGroupView call, since group views are not recycled.
 */
public class StatisticsReportGroupViewHolder {
    public LinearLayout ll_report_group;//报表 Group 的整体布局
    public TextView tv_group_name,tv_suggestion;//Group 的名称,“建议”导航按钮
    public ImageView imgV_group_stats;//Group 展开或折叠的状态：箭头
}

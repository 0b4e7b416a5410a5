/*
 * Caches a statistics child row's chart container and its expand-all or collapse-all label.
 */
package com.hc.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class StatisticsReportChildViewHolder {
    public LinearLayout ll_report_detail;//报表 Child 项的整体布局
    public TextView tv_operate_all_group;//尾部“全部展开”或“全部折叠”文本标签
}

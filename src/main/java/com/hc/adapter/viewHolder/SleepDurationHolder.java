/*
 * Caches the views of one sleep-duration row: the divider and the in-bed, off-bed, fall-asleep and
 * wake-up texts.
 */
package com.hc.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class SleepDurationHolder {
    public LinearLayout ll_divider;//绿色分割线的布局
    public TextView tv_duration_position,tv_in_bed,tv_off_bed,tv_fall_sleep,tv_wake_sleep;
}

package com.yf.smblib.domain.chartModel;

import android.support.annotation.ColorInt;

/**
 * A time range that the day chart shades with a color, e.g. the hours before going to bed.
 */
public class TimeMask {
    private long maskStartTime;
    private long maskEndTime;
    @ColorInt
    private int color;

    public long getMaskStartTime() {
        return maskStartTime;
    }

    public void setMaskStartTime(long maskStartTime) {
        this.maskStartTime = maskStartTime;
    }

    public long getMaskEndTime() {
        return maskEndTime;
    }

    public void setMaskEndTime(long maskEndTime) {
        this.maskEndTime = maskEndTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}

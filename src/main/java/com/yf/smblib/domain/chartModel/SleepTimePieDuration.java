/*
 * Describes a sleep pie chart: an overall start and end time, a color for the center circle and a
 * list of SleepDuration slices, each with its own color and start and end times. It extends
 * SmbChartModel and checks its own fields before deferring to that class's equality.
 */
package com.yf.smblib.domain.chartModel;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.List;

/**
 * 睡眠时间段
 */
public class SleepTimePieDuration extends SmbChartModel {
    private long startTime;
    private long endTime;
    @ColorInt
    private int centerCircleColor = Color.parseColor("#FFA500");
    private List<SleepDuration> sleepDurationList;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<SleepDuration> getSleepDurationList() {
        return sleepDurationList;
    }

    public void setSleepDurationList(List<SleepDuration> sleepDurationList) {
        this.sleepDurationList = sleepDurationList;
    }

    public int getCenterCircleColor() {
        return centerCircleColor;
    }

    public void setCenterCircleColor(int centerCircleColor) {
        this.centerCircleColor = centerCircleColor;
    }

    /**
     * Times are compared by value but the slice list by reference, so two models with equal but
     * separate lists are not equal. An argument of another type throws ClassCastException, and
     * null throws NullPointerException.
     */
    @Override public boolean equals(Object o) {
        SleepTimePieDuration sleepTimePieDuration = (SleepTimePieDuration) o;
        return sleepTimePieDuration.startTime == startTime &&
                sleepTimePieDuration.endTime == endTime &&
                sleepTimePieDuration.sleepDurationList == sleepDurationList &&
                super.equals(o);
    }

    public static final class SleepDuration {
        /**
         * 扇形颜色
         */
        public int pieColor;
        public long startTime;
        public long endTime;
    }

}

package com.yf.smblib.domain.chartModel;

import java.util.List;

/**
 * The sleep rating of each day between startTime and endTime, with the three summary texts and
 * the color the pie chart shows.
 */
public class SmbSleepCondition {
    private long startTime;
    private long endTime;
    private List<Point<Long, String>> pointList;
    private String text1;
    private String text2;
    private String text3;
    private int color;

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

    public List<Point<Long, String>> getPointList() {
        return pointList;
    }

    public void setPointList(List<Point<Long, String>> pointList) {
        this.pointList = pointList;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

package com.yf.smblib.domain.chartModel;

import java.util.List;

/**
 * Sleep durations per day, with the normal range in hours (extreme) and the range the chart
 * shows (y in milliseconds).
 */
public class SleepTime {
    private SmbSleepCount.Range extreme;
    private List<Point<Long, SmbSleepTimeDuration>> pointList;
    private SmbChartViewPort<Long, Long> smbChartViewPort;

    public SmbSleepCount.Range getExtreme() {
        return extreme;
    }

    public void setExtreme(SmbSleepCount.Range extreme) {
        this.extreme = extreme;
    }

    public List<Point<Long, SmbSleepTimeDuration>> getPointList() {
        return pointList;
    }

    public void setPointList(List<Point<Long, SmbSleepTimeDuration>> pointList) {
        this.pointList = pointList;
    }

    public SmbChartViewPort<Long, Long> getSmbChartViewPort() {
        return smbChartViewPort;
    }

    public void setSmbChartViewPort(SmbChartViewPort<Long, Long> smbChartViewPort) {
        this.smbChartViewPort = smbChartViewPort;
    }
}

package com.yf.smblib.domain.chartModel;

import java.util.List;

/**
 * A count per day (heart rate, breath rate, turn overs) with its normal range (extreme) and the
 * range the chart shows.
 */
public class SmbSleepCount {
    private Range extreme;
    private List<Point<Long, Range>> pointList;
    private SmbChartViewPort<Long, Integer> smbChartViewPort;

    public Range getExtreme() {
        return extreme;
    }

    public void setExtreme(Range extreme) {
        this.extreme = extreme;
    }

    public List<Point<Long, Range>> getPointList() {
        return pointList;
    }

    public void setPointList(List<Point<Long, Range>> pointList) {
        this.pointList = pointList;
    }

    public SmbChartViewPort<Long, Integer> getSmbChartViewPort() {
        return smbChartViewPort;
    }

    public void setSmbChartViewPort(SmbChartViewPort<Long, Integer> smbChartViewPort) {
        this.smbChartViewPort = smbChartViewPort;
    }

    /**
     * Maximum, minimum and average of a value. The constructors take the maximum first; values
     * not given are 0.
     */
    public static class Range {
        public int max;
        public int min;
        public int avg;

        public Range(int max) {
            this.max = max;
        }

        public Range(int max, int min) {
            this.max = max;
            this.min = min;
        }

        public Range(int max, int min, int avg) {
            this.max = max;
            this.min = min;
            this.avg = avg;
        }
    }
}

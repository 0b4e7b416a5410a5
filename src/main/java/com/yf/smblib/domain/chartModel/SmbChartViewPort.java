package com.yf.smblib.domain.chartModel;

/**
 * The range a chart shows: x from left to right, y from bottom to top, with a label step for
 * each axis (xStep in hours, yStep in y units).
 */
public class SmbChartViewPort<X, Y> {
    public X left;
    public X right;
    public Y top;
    public Y bottom;
    public int xStep;
    public int yStep;
}

package com.yf.smblib.domain.chartModel;

/**
 * One point of a chart model: x is usually a time stamp, y the value of that time.
 */
public class Point<X, Y> {
    private X x;
    private Y y;

    public X getX() {
        return x;
    }

    public void setX(X x) {
        this.x = x;
    }

    public Y getY() {
        return y;
    }

    public void setY(Y y) {
        this.y = y;
    }
}

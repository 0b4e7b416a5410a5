// Stand-in for chartsLib.model.PointValue of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' PointValue, plus a marking circle (setHasCircle,
// setMaxCircleColor, setMinCircleColor) that chartsLib.view.LineChartView draws.
package chartsLib.model;

/**
 * A point of a line. A point with a circle is marked by a large circle in the max circle color
 * with a small circle in the min circle color on top; an unset color is transparent.
 */
public class PointValue extends lecho.lib.hellocharts.model.PointValue {
    private boolean hasCircle;
    private int maxCircleColor;
    private int minCircleColor;

    /**
     * Sets y and keeps x.
     */
    public void setY(int y) {
        set(getX(), y);
    }

    public boolean hasCircle() {
        return hasCircle;
    }

    public void setHasCircle(boolean hasCircle) {
        this.hasCircle = hasCircle;
    }

    public int getMaxCircleColor() {
        return maxCircleColor;
    }

    public void setMaxCircleColor(int maxCircleColor) {
        this.maxCircleColor = maxCircleColor;
    }

    public int getMinCircleColor() {
        return minCircleColor;
    }

    public void setMinCircleColor(int minCircleColor) {
        this.minCircleColor = minCircleColor;
    }
}

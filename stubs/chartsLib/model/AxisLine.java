// Stand-in for chartsLib.model.AxisLine of the vendored, modified chart library "chartsLib" (not
// in the repository). hellocharts has no such type.
package chartsLib.model;

/**
 * A reference line that an Axis holds (Axis.setAxisLineList). The chart views draw it across the
 * whole chart at the y value of its AxisValue, in the axis' line color, solid or dashed.
 */
public class AxisLine {
    private AxisValue axisValue;
    private boolean dashed;

    public AxisValue getAxisValue() {
        return axisValue;
    }

    public AxisLine setAxisValue(AxisValue axisValue) {
        this.axisValue = axisValue;
        return this;
    }

    public boolean isDashed() {
        return dashed;
    }

    public AxisLine setDashed(boolean dashed) {
        this.dashed = dashed;
        return this;
    }
}

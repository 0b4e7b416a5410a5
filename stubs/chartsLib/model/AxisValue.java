// Stand-in for chartsLib.model.AxisValue of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' AxisValue, with setLabel returning this type and a clone().
package chartsLib.model;

/**
 * A value on an axis with its label.
 */
public class AxisValue extends lecho.lib.hellocharts.model.AxisValue {

    public AxisValue(float value) {
        super(value);
    }

    private AxisValue(AxisValue axisValue) {
        super(axisValue);
    }

    @Override
    public AxisValue setLabel(String label) {
        super.setLabel(label);
        return this;
    }

    /**
     * A copy with the same value and label.
     */
    @Override
    public AxisValue clone() {
        return new AxisValue(this);
    }
}

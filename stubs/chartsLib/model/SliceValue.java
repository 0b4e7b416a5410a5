// Stand-in for chartsLib.model.SliceValue of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' SliceValue.
package chartsLib.model;

/**
 * A slice of a pie chart.
 */
public class SliceValue extends lecho.lib.hellocharts.model.SliceValue {

    public SliceValue() {
    }

    public SliceValue(float value, int color) {
        super(value, color);
    }
}

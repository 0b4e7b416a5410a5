// Stand-in for chartsLib.model.SubcolumnValue of the vendored, modified chart library "chartsLib"
// (not in the repository): hellocharts' SubcolumnValue, whose darken (touched) color can be set.
package chartsLib.model;

/**
 * One part of a column.
 */
public class SubcolumnValue extends lecho.lib.hellocharts.model.SubcolumnValue {
    private boolean hasDarkenColor;
    private int darkenColor;

    public SubcolumnValue() {
    }

    public SubcolumnValue(float value, int color) {
        super(value, color);
    }

    /**
     * The color of the value while it is touched, instead of the one hellocharts derives from the
     * color.
     */
    public void setDarkenColor(int darkenColor) {
        this.darkenColor = darkenColor;
        this.hasDarkenColor = true;
    }

    @Override
    public int getDarkenColor() {
        return hasDarkenColor ? darkenColor : super.getDarkenColor();
    }
}

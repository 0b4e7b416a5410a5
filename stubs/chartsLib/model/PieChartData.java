// Stand-in for chartsLib.model.PieChartData of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' PieChartData plus a third center text, an inner center circle
// and labels on the center circle's border, which chartsLib.view.PieChartView draws.
package chartsLib.model;

import java.util.List;

/**
 * The data of a pie chart. Font sizes are in sp; circle scales are parts of the pie's radius.
 */
public class PieChartData extends lecho.lib.hellocharts.model.PieChartData implements ChartData {
    private String centerText3;
    private int centerText3FontSize = DEFAULT_CENTER_TEXT2_SIZE_SP;
    private boolean hasInnerCenterCircle;
    private int innerCenterCircleColor;
    private float innerCenterCircleScale;
    private List<CenterCircleInnerBorderText> centerCircleInnerBorderTextList;
    private int bottomRectHeightScale;

    /**
     * @param values a list of chartsLib SliceValue
     */
    @Override
    @SuppressWarnings("unchecked")
    public PieChartData setValues(List values) {
        super.setValues(values);
        return this;
    }

    @Override
    public Axis getAxisYLeft() {
        lecho.lib.hellocharts.model.Axis axis = super.getAxisYLeft();
        return axis instanceof Axis ? (Axis) axis : null;
    }

    /**
     * The line below the second center text.
     */
    public String getCenterText3() {
        return centerText3;
    }

    public void setCenterText3(String centerText3) {
        this.centerText3 = centerText3;
    }

    public int getCenterText3FontSize() {
        return centerText3FontSize;
    }

    public void setCenterText3FontSize(int centerText3FontSize) {
        this.centerText3FontSize = centerText3FontSize;
    }

    public boolean hasInnerCenterCircle() {
        return hasInnerCenterCircle;
    }

    public void setHasInnerCenterCircle(boolean hasInnerCenterCircle) {
        this.hasInnerCenterCircle = hasInnerCenterCircle;
    }

    public int getInnerCenterCircleColor() {
        return innerCenterCircleColor;
    }

    public void setInnerCenterCircleColor(int innerCenterCircleColor) {
        this.innerCenterCircleColor = innerCenterCircleColor;
    }

    public float getInnerCenterCircleScale() {
        return innerCenterCircleScale;
    }

    public void setInnerCenterCircleScale(float innerCenterCircleScale) {
        this.innerCenterCircleScale = innerCenterCircleScale;
    }

    public List<CenterCircleInnerBorderText> getCenterCircleInnerBorderTextList() {
        return centerCircleInnerBorderTextList;
    }

    public void setCenterCircleInnerBorderTextList(List<CenterCircleInnerBorderText> centerCircleInnerBorderTextList) {
        this.centerCircleInnerBorderTextList = centerCircleInnerBorderTextList;
    }

    /**
     * Stored only: the drawing does not use it.
     */
    public void setBottomRectHeightScale(int bottomRectHeightScale) {
        this.bottomRectHeightScale = bottomRectHeightScale;
    }
}

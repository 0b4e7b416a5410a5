// Stand-in for chartsLib.model.Axis of the vendored, modified chart library "chartsLib" (not in the
// repository): hellocharts' Axis, plus reference lines (setAxisLineList), short tick lines instead
// of grid lines (setShortLine) and the values shown at the initial zoom (setInitAxisValue). The
// chart views of chartsLib.view draw these.
package chartsLib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart.
 */
public class Axis extends lecho.lib.hellocharts.model.Axis {

    private List<AxisLine> axisLineList = new ArrayList<>();
    private boolean shortLine;
    private List<AxisValue> initAxisValue;

    /**
     * @param values a list of chartsLib AxisValue
     */
    @Override
    @SuppressWarnings("unchecked")
    public Axis setValues(List values) {
        super.setValues(values);
        return this;
    }

    @Override
    public Axis setTextColor(int color) {
        super.setTextColor(color);
        return this;
    }

    @Override
    public Axis setHasLines(boolean hasLines) {
        super.setHasLines(hasLines);
        return this;
    }

    /**
     * With short lines the grid lines that setHasLines asks for are drawn as short ticks at the
     * axis, so hellocharts itself is told there are no lines.
     */
    @Override
    public boolean hasLines() {
        return super.hasLines() && !shortLine;
    }

    /**
     * Whether the axis wants ticks at its values: grid lines asked for and drawn short.
     */
    public boolean hasShortLines() {
        return super.hasLines() && shortLine;
    }

    public void setShortLine(boolean shortLine) {
        this.shortLine = shortLine;
    }

    public List<AxisLine> getAxisLineList() {
        return axisLineList;
    }

    public void setAxisLineList(List<AxisLine> axisLineList) {
        this.axisLineList = axisLineList;
    }

    /**
     * The values shown while the chart is not zoomed in; null when the axis always shows its
     * values.
     */
    public List<AxisValue> getInitAxisValue() {
        return initAxisValue;
    }

    public void setInitAxisValue(List<AxisValue> initAxisValue) {
        this.initAxisValue = initAxisValue;
    }
}

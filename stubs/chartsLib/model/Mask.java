// Stand-in for chartsLib.model.Mask of the vendored, modified chart library "chartsLib" (not in the
// repository). hellocharts has no such type.
package chartsLib.model;

import java.util.List;

/**
 * Shaded areas of a line chart (LineChartData.setMask): chartsLib.view.LineChartView fills each
 * viewport of the list, in chart values, with the color at the same index, beneath the lines.
 */
public class Mask {
    private List<Viewport> viewportList;
    private List<Integer> viewportColor;

    public List<Viewport> getViewportList() {
        return viewportList;
    }

    public void setViewportList(List<Viewport> viewportList) {
        this.viewportList = viewportList;
    }

    public List<Integer> getViewportColor() {
        return viewportColor;
    }

    public void setViewportColor(List<Integer> viewportColor) {
        this.viewportColor = viewportColor;
    }
}

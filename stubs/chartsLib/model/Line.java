// Stand-in for chartsLib.model.Line of the vendored, modified chart library "chartsLib" (not in the
// repository). Its values are chartsLib PointValue objects, so it cannot be a subclass of
// hellocharts' Line; it sets up a hellocharts Line that shares its value list and that
// LineChartData hands to the library.
package chartsLib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of a line chart.
 */
public class Line {

    /** The hellocharts line that draws this one; it holds the same value list. */
    final lecho.lib.hellocharts.model.Line libraryLine = new lecho.lib.hellocharts.model.Line();

    private List<PointValue> values;

    public Line() {
        setValues(new ArrayList<PointValue>());
    }

    public List<PointValue> getValues() {
        return values;
    }

    @SuppressWarnings("unchecked")
    public void setValues(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
        libraryLine.setValues((List) this.values);
    }

    public Line setColor(int color) {
        libraryLine.setColor(color);
        return this;
    }

    public Line setPointColor(int pointColor) {
        libraryLine.setPointColor(pointColor);
        return this;
    }

    public Line setStrokeWidth(int strokeWidth) {
        libraryLine.setStrokeWidth(strokeWidth);
        return this;
    }

    public Line setHasPoints(boolean hasPoints) {
        libraryLine.setHasPoints(hasPoints);
        return this;
    }

    public Line setHasLines(boolean hasLines) {
        libraryLine.setHasLines(hasLines);
        return this;
    }

    public Line setHasLabels(boolean hasLabels) {
        libraryLine.setHasLabels(hasLabels);
        return this;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        libraryLine.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
        return this;
    }

    public Line setCubic(boolean isCubic) {
        libraryLine.setCubic(isCubic);
        return this;
    }

    public Line setFilled(boolean isFilled) {
        libraryLine.setFilled(isFilled);
        return this;
    }

    public Line setShape(ValueShape shape) {
        libraryLine.setShape(shape.toLibraryType());
        return this;
    }
}

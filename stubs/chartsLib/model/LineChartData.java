// Stand-in for chartsLib.model.LineChartData of the vendored, modified chart library "chartsLib"
// (not in the repository): hellocharts' LineChartData holding chartsLib Lines, plus a Mask.
package chartsLib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a line chart.
 */
public class LineChartData extends lecho.lib.hellocharts.model.LineChartData implements ChartData {
    private Mask mask;

    public LineChartData() {
    }

    public LineChartData(List<Line> lines) {
        setLines(lines);
    }

    /**
     * @param lines a list of chartsLib Line; the library draws the hellocharts line of each
     */
    @Override
    public LineChartData setLines(List lines) {
        List<lecho.lib.hellocharts.model.Line> libraryLines = new ArrayList<>();
        if (lines != null) {
            for (Object line : lines) {
                libraryLines.add(line instanceof Line ? ((Line) line).libraryLine : (lecho.lib.hellocharts.model.Line) line);
            }
        }
        super.setLines(libraryLines);
        return this;
    }

    @Override
    public Axis getAxisYLeft() {
        lecho.lib.hellocharts.model.Axis axis = super.getAxisYLeft();
        return axis instanceof Axis ? (Axis) axis : null;
    }

    public Mask getMask() {
        return mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }
}

// Stand-in for chartsLib.model.ColumnChartData of the vendored, modified chart library "chartsLib"
// (not in the repository): hellocharts' ColumnChartData holding chartsLib Columns.
package chartsLib.model;

import java.util.List;

/**
 * The data of a column chart.
 */
public class ColumnChartData extends lecho.lib.hellocharts.model.ColumnChartData implements ChartData {

    public ColumnChartData() {
    }

    @SuppressWarnings("unchecked")
    public ColumnChartData(List<Column> columns) {
        setColumns((List) columns);
    }

    @Override
    public Axis getAxisYLeft() {
        lecho.lib.hellocharts.model.Axis axis = super.getAxisYLeft();
        return axis instanceof Axis ? (Axis) axis : null;
    }
}

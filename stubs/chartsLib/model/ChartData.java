// Stand-in for chartsLib.model.ChartData of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' ChartData, whose axes are chartsLib Axis objects.
package chartsLib.model;

/**
 * The data of a chart: values and axes. Implemented by LineChartData, ColumnChartData and
 * PieChartData.
 */
public interface ChartData extends lecho.lib.hellocharts.model.ChartData {

    /**
     * The left axis, or null if none (or one that is not a chartsLib Axis) is set.
     */
    @Override
    Axis getAxisYLeft();
}

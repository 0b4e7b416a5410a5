// Stand-in for chartsLib.listener.ColumnChartOnValueSelectListener of the vendored, modified chart
// library "chartsLib" (not in the repository). It is hellocharts' listener of the same name, but
// hands over the chartsLib SubcolumnValue; chartsLib.view.ColumnChartView adapts it.
package chartsLib.listener;

import chartsLib.model.SubcolumnValue;

import lecho.lib.hellocharts.listener.OnValueDeselectListener;

/**
 * Told when a column value of a ColumnChartView is touched or released.
 */
public interface ColumnChartOnValueSelectListener extends OnValueDeselectListener {

    void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);
}

// Stand-in for chartsLib.model.Column of the vendored, modified chart library "chartsLib" (not in
// the repository): hellocharts' Column holding chartsLib SubcolumnValues.
package chartsLib.model;

import java.util.List;

/**
 * A column of a column chart.
 */
public class Column extends lecho.lib.hellocharts.model.Column {

    public Column() {
    }

    public Column(List<SubcolumnValue> values) {
        setValues(values);
    }

    /**
     * @param values a list of chartsLib SubcolumnValue
     */
    @Override
    @SuppressWarnings("unchecked")
    public Column setValues(List values) {
        super.setValues(values);
        return this;
    }
}

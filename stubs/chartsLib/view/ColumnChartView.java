// Stand-in for chartsLib.view.ColumnChartView of the vendored, modified chart library "chartsLib"
// (not in the repository): hellocharts' ColumnChartView that takes chartsLib data, listener and
// enums and also draws the axis extras.
package chartsLib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.gesture.ZoomType;
import chartsLib.listener.ColumnChartOnValueSelectListener;
import chartsLib.model.Axis;
import chartsLib.model.ColumnChartData;
import chartsLib.model.SubcolumnValue;

import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;

/**
 * A column chart.
 */
public class ColumnChartView extends lecho.lib.hellocharts.view.ColumnChartView implements Chart {
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColumnChartView(Context context) {
        super(context);
    }

    public void setChartData(ColumnChartData data) {
        setColumnChartData(data);
    }

    public void setContainerScrollEnabled(boolean isContainerScrollEnabled, ContainerScrollType containerScrollType) {
        setContainerScrollEnabled(isContainerScrollEnabled, containerScrollType.toLibraryType());
    }

    public void setZoomType(ZoomType zoomType) {
        setZoomType(zoomType.toLibraryType());
    }

    /**
     * The listener gets the touched chartsLib SubcolumnValue.
     */
    public void setOnValueTouchListener(final ColumnChartOnValueSelectListener touchListener) {
        setOnValueTouchListener(new lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, lecho.lib.hellocharts.model.SubcolumnValue value) {
                if (value instanceof SubcolumnValue) {
                    touchListener.onValueSelected(columnIndex, subcolumnIndex, (SubcolumnValue) value);
                }
            }

            @Override
            public void onValueDeselected() {
                touchListener.onValueDeselected();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lecho.lib.hellocharts.model.ColumnChartData data = getColumnChartData();
        Map<Axis, List<AxisValue>> replaced = ChartOverlay.showInitAxisValues(data, getChartComputator());
        try {
            super.onDraw(canvas);
            if (isEnabled()) {
                ChartOverlay.drawAxisExtras(canvas, data, getChartComputator(), overlayPaint,
                        getResources().getDisplayMetrics().density);
            }
        } finally {
            ChartOverlay.restoreAxisValues(replaced);
        }
    }
}

// Stand-in for chartsLib.view.LineChartView of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' LineChartView that takes chartsLib data and also draws its
// mask, axis extras and point circles.
package chartsLib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.Axis;
import chartsLib.model.LineChartData;

import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;

/**
 * A line chart.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView implements Chart {
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
    }

    public void setChartData(LineChartData data) {
        setLineChartData(data);
    }

    public void setContainerScrollEnabled(boolean isContainerScrollEnabled, ContainerScrollType containerScrollType) {
        setContainerScrollEnabled(isContainerScrollEnabled, containerScrollType.toLibraryType());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lecho.lib.hellocharts.model.LineChartData data = getLineChartData();
        if (isEnabled() && data instanceof LineChartData) {
            ChartOverlay.drawMask(canvas, ((LineChartData) data).getMask(), getChartComputator(), overlayPaint);
        }
        Map<Axis, List<AxisValue>> replaced = ChartOverlay.showInitAxisValues(data, getChartComputator());
        try {
            super.onDraw(canvas);
            if (isEnabled()) {
                float density = getResources().getDisplayMetrics().density;
                ChartOverlay.drawAxisExtras(canvas, data, getChartComputator(), overlayPaint, density);
                ChartOverlay.drawPointCircles(canvas, data.getLines(), getChartComputator(), overlayPaint, density);
            }
        } finally {
            ChartOverlay.restoreAxisValues(replaced);
        }
    }
}

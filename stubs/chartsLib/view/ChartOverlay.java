// Part of the stand-in for the vendored, modified chart library "chartsLib" (not in the
// repository): draws, on top of what hellocharts draws, the extras of the chartsLib model (axis
// reference lines, short axis ticks, init axis values, masks, point circles).
package chartsLib.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import chartsLib.model.Axis;
import chartsLib.model.AxisLine;
import chartsLib.model.Mask;
import chartsLib.model.PointValue;
import chartsLib.model.Viewport;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.ChartData;
import lecho.lib.hellocharts.util.ChartUtils;

final class ChartOverlay {

    private static final int TICK_LENGTH_DP = 4;
    private static final int DASH_DP = 4;

    private ChartOverlay() {
    }

    /**
     * Gives each chartsLib axis that has init values those values while the chart shows its whole
     * range along that axis. Returns the values to put back with restoreAxisValues once drawn.
     */
    static Map<Axis, List<AxisValue>> showInitAxisValues(ChartData data, ChartComputator computator) {
        Map<Axis, List<AxisValue>> replaced = new IdentityHashMap<>();
        if (data == null) return replaced;
        lecho.lib.hellocharts.model.Viewport current = computator.getCurrentViewport();
        lecho.lib.hellocharts.model.Viewport maximum = computator.getMaximumViewport();
        boolean wholeWidth = current.width() >= maximum.width() * 0.999f;
        boolean wholeHeight = current.height() >= maximum.height() * 0.999f;
        showInitAxisValues(data.getAxisXBottom(), wholeWidth, replaced);
        showInitAxisValues(data.getAxisXTop(), wholeWidth, replaced);
        showInitAxisValues(data.getAxisYLeft(), wholeHeight, replaced);
        showInitAxisValues(data.getAxisYRight(), wholeHeight, replaced);
        return replaced;
    }

    private static void showInitAxisValues(lecho.lib.hellocharts.model.Axis axis, boolean whole, Map<Axis, List<AxisValue>> replaced) {
        if (whole && axis instanceof Axis && ((Axis) axis).getInitAxisValue() != null && !replaced.containsKey(axis)) {
            Axis chartsAxis = (Axis) axis;
            replaced.put(chartsAxis, chartsAxis.getValues());
            chartsAxis.setValues(chartsAxis.getInitAxisValue());
        }
    }

    static void restoreAxisValues(Map<Axis, List<AxisValue>> replaced) {
        for (Map.Entry<Axis, List<AxisValue>> entry : replaced.entrySet()) {
            entry.getKey().setValues(entry.getValue());
        }
    }

    /**
     * Draws the short ticks and the reference lines of the chartsLib axes of data.
     */
    static void drawAxisExtras(Canvas canvas, ChartData data, ChartComputator computator, Paint paint, float density) {
        if (data == null) return;
        drawAxisExtras(canvas, data.getAxisXBottom(), Position.BOTTOM, computator, paint, density);
        drawAxisExtras(canvas, data.getAxisXTop(), Position.TOP, computator, paint, density);
        drawAxisExtras(canvas, data.getAxisYLeft(), Position.LEFT, computator, paint, density);
        drawAxisExtras(canvas, data.getAxisYRight(), Position.RIGHT, computator, paint, density);
    }

    private enum Position {BOTTOM, TOP, LEFT, RIGHT}

    private static void drawAxisExtras(Canvas canvas, lecho.lib.hellocharts.model.Axis libraryAxis, Position position,
                                       ChartComputator computator, Paint paint, float density) {
        if (!(libraryAxis instanceof Axis)) return;
        Axis axis = (Axis) libraryAxis;
        Rect content = computator.getContentRectMinusAllMargins();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ChartUtils.dp2px(density, 1));
        paint.setColor(axis.getLineColor());
        paint.setPathEffect(null);

        if (axis.hasShortLines() && axis.getValues() != null) {
            int tick = ChartUtils.dp2px(density, TICK_LENGTH_DP);
            for (AxisValue value : axis.getValues()) {
                if (position == Position.BOTTOM || position == Position.TOP) {
                    float x = computator.computeRawX(value.getValue());
                    if (x < content.left || x > content.right) continue;
                    float y = position == Position.BOTTOM ? content.bottom : content.top;
                    canvas.drawLine(x, y, x, position == Position.BOTTOM ? y - tick : y + tick, paint);
                } else {
                    float y = computator.computeRawY(value.getValue());
                    if (y < content.top || y > content.bottom) continue;
                    float x = position == Position.LEFT ? content.left : content.right;
                    canvas.drawLine(x, y, position == Position.LEFT ? x + tick : x - tick, y, paint);
                }
            }
        }

        List<AxisLine> axisLineList = axis.getAxisLineList();
        if (axisLineList == null) return;
        Path path = new Path();
        for (AxisLine axisLine : axisLineList) {
            if (axisLine.getAxisValue() == null) continue;
            float y = computator.computeRawY(axisLine.getAxisValue().getValue());
            if (y < content.top || y > content.bottom) continue;
            int dash = ChartUtils.dp2px(density, DASH_DP);
            paint.setPathEffect(axisLine.isDashed() ? new DashPathEffect(new float[]{dash, dash}, 0) : null);
            path.reset();
            path.moveTo(content.left, y);
            path.lineTo(content.right, y);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }

    /**
     * Fills each viewport of the mask with its color, within the chart's content area.
     */
    static void drawMask(Canvas canvas, Mask mask, ChartComputator computator, Paint paint) {
        if (mask == null || mask.getViewportList() == null || mask.getViewportColor() == null) return;
        List<Viewport> viewports = mask.getViewportList();
        List<Integer> colors = mask.getViewportColor();
        int count = canvas.save();
        canvas.clipRect(computator.getContentRectMinusAllMargins());
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        for (int i = 0; i < viewports.size() && i < colors.size(); i++) {
            Viewport viewport = viewports.get(i);
            paint.setColor(colors.get(i));
            canvas.drawRect(computator.computeRawX(viewport.left), computator.computeRawY(viewport.top),
                    computator.computeRawX(viewport.right), computator.computeRawY(viewport.bottom), paint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Draws the circles of the chartsLib points that have one: a circle of the line's point
     * radius in the max circle color, and one of half that radius in the min circle color.
     */
    static void drawPointCircles(Canvas canvas, List<lecho.lib.hellocharts.model.Line> lines, ChartComputator computator,
                                 Paint paint, float density) {
        if (lines == null) return;
        int count = canvas.save();
        canvas.clipRect(computator.getContentRectMinusAxesMargins());
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        for (lecho.lib.hellocharts.model.Line line : lines) {
            float radius = ChartUtils.dp2px(density, line.getPointRadius());
            for (lecho.lib.hellocharts.model.PointValue value : line.getValues()) {
                if (!(value instanceof PointValue) || !((PointValue) value).hasCircle()) continue;
                PointValue point = (PointValue) value;
                float x = computator.computeRawX(point.getX());
                float y = computator.computeRawY(point.getY());
                paint.setColor(point.getMaxCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(point.getMinCircleColor());
                canvas.drawCircle(x, y, radius / 2, paint);
            }
        }
        canvas.restoreToCount(count);
    }
}

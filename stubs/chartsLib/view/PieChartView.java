// Stand-in for chartsLib.view.PieChartView of the vendored, modified chart library "chartsLib" (not
// in the repository): hellocharts' PieChartView that takes chartsLib data and also draws its inner
// center circle, third center text and center circle border labels.
package chartsLib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.CenterCircleInnerBorderText;
import chartsLib.model.PieChartData;

import lecho.lib.hellocharts.util.ChartUtils;

/**
 * A pie chart.
 */
public class PieChartView extends lecho.lib.hellocharts.view.PieChartView implements Chart {
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartView(Context context) {
        super(context);
    }

    public void setChartData(PieChartData data) {
        setPieChartData(data);
    }

    public void setContainerScrollEnabled(boolean isContainerScrollEnabled, ContainerScrollType containerScrollType) {
        setContainerScrollEnabled(isContainerScrollEnabled, containerScrollType.toLibraryType());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        lecho.lib.hellocharts.model.PieChartData libraryData = getPieChartData();
        if (!isEnabled() || !(libraryData instanceof PieChartData)) return;
        PieChartData data = (PieChartData) libraryData;
        RectF oval = getCircleOval();
        float radius = oval.width() / 2f;
        float centerX = oval.centerX();
        float centerY = oval.centerY();
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        overlayPaint.setStyle(Paint.Style.FILL);
        if (data.hasInnerCenterCircle()) {
            overlayPaint.setColor(data.getInnerCenterCircleColor());
            canvas.drawCircle(centerX, centerY, radius * data.getInnerCenterCircleScale(), overlayPaint);
        }
        if (!data.hasCenterCircle()) return;

        // The third text goes on the line below the second one, as placed by hellocharts.
        if (!TextUtils.isEmpty(data.getCenterText3())) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(data.getCenterText2Typeface());
            textPaint.setTextSize(ChartUtils.sp2px(scaledDensity, data.getCenterText2FontSize()));
            Paint.FontMetrics text2Metrics = textPaint.getFontMetrics();
            float text2Bottom = centerY + Math.abs(text2Metrics.ascent) + text2Metrics.descent;
            textPaint.setTextSize(ChartUtils.sp2px(scaledDensity, data.getCenterText3FontSize()));
            textPaint.setColor(data.getCenterText2Color());
            canvas.drawText(data.getCenterText3(), centerX, text2Bottom + Math.abs(textPaint.getFontMetrics().ascent), textPaint);
        }

        if (data.getCenterCircleInnerBorderTextList() == null) return;
        float centerRadius = radius * data.getCenterCircleScale();
        textPaint.setTypeface(data.getCenterText1Typeface());
        textPaint.setColor(data.getCenterText1Color());
        for (CenterCircleInnerBorderText borderText : data.getCenterCircleInnerBorderTextList()) {
            float x = centerX;
            float y = centerY;
            switch (borderText.getDirection()) {
                case TOP:
                    y = centerY - centerRadius;
                    break;
                case BOTTOM:
                    y = centerY + centerRadius;
                    break;
                case LEFT:
                    x = centerX - centerRadius;
                    break;
                case RIGHT:
                    x = centerX + centerRadius;
                    break;
            }
            float circleRadius = 0;
            if (borderText.hasCircle()) {
                circleRadius = ChartUtils.dp2px(density, borderText.getCircleRadius());
                overlayPaint.setColor(borderText.getCircleColor());
                canvas.drawCircle(x, y, circleRadius, overlayPaint);
            }
            char[] text = borderText.getTextContent();
            if (text == null) continue;
            textPaint.setTextSize(ChartUtils.sp2px(scaledDensity, borderText.getTextSize()));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float gap = circleRadius + ChartUtils.dp2px(density, 2);
            switch (borderText.getDirection()) {
                case TOP:
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, 0, text.length, x, y + gap - metrics.ascent, textPaint);
                    break;
                case BOTTOM:
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, 0, text.length, x, y - gap - metrics.descent, textPaint);
                    break;
                case LEFT:
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(text, 0, text.length, x + gap, y - (metrics.ascent + metrics.descent) / 2, textPaint);
                    break;
                case RIGHT:
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(text, 0, text.length, x - gap, y - (metrics.ascent + metrics.descent) / 2, textPaint);
                    break;
            }
        }
    }
}

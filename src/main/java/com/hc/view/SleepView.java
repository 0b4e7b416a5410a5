package com.hc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hc.sleepmgr.R;

/**
 * Two lines of text, each behind a coloured dot: the deep sleep time (dark blue) and the light sleep
 * time (light blue).
 */
public class SleepView extends View {

    private static final int DEEP_COLOR = 0xFF3949AB;
    private static final int LIGHT_COLOR = 0xFF64B5F6;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String deepSleepTime = "";
    private String lightSleepTime = "";

    public SleepView(Context context) {
        this(context, null);
    }

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFF333333);
    }

    public void setDeepSleepTime(String deepSleepTime) {
        this.deepSleepTime = deepSleepTime == null ? "" : deepSleepTime;
        invalidate();
    }

    public void setLightSleepTime(String lightSleepTime) {
        this.lightSleepTime = lightSleepTime == null ? "" : lightSleepTime;
        invalidate();
    }

    private float lineHeight() {
        return textPaint.getFontSpacing() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * lineHeight()) + getPaddingTop() + getPaddingBottom();
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight()
                + (int) (200 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas, 0, DEEP_COLOR, getContext().getString(R.string.deep_sleep_time), deepSleepTime);
        drawLine(canvas, 1, LIGHT_COLOR, getContext().getString(R.string.light_sleep_time), lightSleepTime);
    }

    private void drawLine(Canvas canvas, int row, int color, String label, String value) {
        float lineHeight = lineHeight();
        float centerY = getPaddingTop() + lineHeight * row + lineHeight / 2f;
        float dotRadius = 5 * density;
        float x = getPaddingLeft() + dotRadius;
        dotPaint.setColor(color);
        canvas.drawCircle(x, centerY, dotRadius, dotPaint);
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label + "  " + value, x + dotRadius + 6 * density, textY, textPaint);
    }
}

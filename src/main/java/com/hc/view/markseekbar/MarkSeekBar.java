package com.hc.view.markseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A SeekBar with marks: each mark is a value of the bar, drawn as its number above the track at
 * the place of that value. The bar's value is its progress plus getProgressOffset().
 */
public class MarkSeekBar extends SeekBar {

    /** The bar's values start at its progress 0, so value and progress are the same. */
    private static final int PROGRESS_OFFSET = 0;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> marks = new ArrayList<Integer>();
    private int marksOffsetLeftRight;
    private int imageOffsetX;
    private int imageOffsetY;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public MarkSeekBar(Context context) {
        this(context, null);
    }

    public MarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MarkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFF757575);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        applyPadding();
    }

    public int getProgressOffset() {
        return PROGRESS_OFFSET;
    }

    /** Adds a mark at the given value of the bar. */
    public void addMark(int value) {
        marks.add(value);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Size of the mark numbers, in pixels. */
    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        applyPadding();
    }

    /** Padding around the bar; the room for the mark numbers is added above the top one. */
    public void setMyPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyPadding();
    }

    /** Moves every mark number by x, y pixels from its place above the mark. */
    public void setImageOffset(int x, int y) {
        imageOffsetX = x;
        imageOffsetY = y;
        invalidate();
    }

    /** Moves the marks this many pixels in from both ends of the track. */
    public void setMarksOffsetLeftRight(int offset) {
        marksOffsetLeftRight = offset;
        invalidate();
    }

    private void applyPadding() {
        int textRoom = (int) Math.ceil(textPaint.getFontSpacing());
        setPadding(paddingLeft, paddingTop + textRoom, paddingRight, paddingBottom);
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft() + marksOffsetLeftRight;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * marksOffsetLeftRight;
        float baseline = paddingTop - textPaint.ascent();
        for (int value : marks) {
            float fraction = (value - PROGRESS_OFFSET) / (float) max;
            if (fraction < 0 || fraction > 1) {
                continue;
            }
            float x = left + width * fraction;
            canvas.drawText(String.valueOf(value), x + imageOffsetX, baseline + imageOffsetY, textPaint);
        }
    }
}

package com.yf.smblib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.yf.smblib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电图: a live waveform that scrolls from right to left. Each setLinePoint appends one value;
 * once more than maxPointAmount values are held, the oldest removedPointNum are dropped. The view
 * redraws after every everyNPointRefresh new values.
 * <p>
 * Attributes (styleable elg): BackLineColor (grid), TitleColor (unit names and numbers),
 * PointerLineColor (the effective-value line), TitleSize, Linecount (number of horizontal grid
 * bands) and XYTextSize (axis numbers).
 */
public class ELGView extends View {

    private final List<Integer> points = new ArrayList<>();

    private int maxPointAmount = 350;
    private int removedPointNum = 1;
    private int everyNPoint = 0;
    private int everyNPointRefresh = 1;
    private int effectiveValue = 0;
    private int maxYNumber = 4000;
    private String xUnitName = "";
    private String yUnitName = "";

    private int addedSinceRefresh;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint effectivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint xyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int lineCount;

    public ELGView(Context context) {
        this(context, null);
    }

    public ELGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ELGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.elg, defStyleAttr, 0);
        int backLineColor = a.getColor(R.styleable.elg_BackLineColor, Color.parseColor("#DDDDDD"));
        int titleColor = a.getColor(R.styleable.elg_TitleColor, Color.GRAY);
        int pointerLineColor = a.getColor(R.styleable.elg_PointerLineColor, Color.parseColor("#FF5555"));
        float titleSize = a.getDimension(R.styleable.elg_TitleSize, sp(12));
        lineCount = a.getInt(R.styleable.elg_Linecount, 4);
        float xyTextSize = a.getDimension(R.styleable.elg_XYTextSize, sp(10));
        a.recycle();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1.5f));
        linePaint.setColor(Color.RED);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(backLineColor);

        effectivePaint.setStyle(Paint.Style.STROKE);
        effectivePaint.setStrokeWidth(dp(1));
        effectivePaint.setColor(pointerLineColor);
        effectivePaint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));

        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);

        xyTextPaint.setColor(titleColor);
        xyTextPaint.setTextSize(xyTextSize);
    }

    /**
     * @param maxPointAmount 屏幕上最多显示的点数
     */
    public void setMaxPointAmount(int maxPointAmount) {
        this.maxPointAmount = maxPointAmount;
    }

    /**
     * @param removedPointNum 超出最大点数后，每次删除的最旧的点数
     */
    public void setRemovedPointNum(int removedPointNum) {
        this.removedPointNum = removedPointNum;
    }

    /**
     * @param everyNPoint 每隔几个点用圆点凸显一个点；0 不凸显
     */
    public void setEveryNPoint(int everyNPoint) {
        this.everyNPoint = everyNPoint;
    }

    /**
     * @param everyNPointRefresh 每加入几个点刷新一次
     */
    public void setEveryNPointRefresh(int everyNPointRefresh) {
        this.everyNPointRefresh = everyNPointRefresh;
    }

    /**
     * @param effectiveValue 及格线，画成一条虚线
     */
    public void setEffticeValue(int effectiveValue) {
        this.effectiveValue = effectiveValue;
    }

    /**
     * @param maxYNumber Y轴最大值
     */
    public void setMaxYNumber(int maxYNumber) {
        this.maxYNumber = maxYNumber;
    }

    public void setXUnitName(String xUnitName) {
        this.xUnitName = xUnitName;
    }

    public void setYUnitName(String yUnitName) {
        this.yUnitName = yUnitName;
    }

    /** Takes a colour resource, as its caller passes R.color ids. */
    public void setLineColor(@ColorRes int lineColorRes) {
        linePaint.setColor(getResources().getColor(lineColorRes));
    }

    /**
     * Appends one value to the waveform. Must be called on the main thread.
     */
    public void setLinePoint(int value) {
        points.add(value);
        if (points.size() > maxPointAmount) {
            int remove = Math.min(Math.max(removedPointNum, points.size() - maxPointAmount), points.size());
            points.subList(0, remove).clear();
        }
        addedSinceRefresh++;
        if (addedSinceRefresh >= everyNPointRefresh) {
            addedSinceRefresh = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + xyTextPaint.measureText(String.valueOf(maxYNumber)) + dp(4);
        float top = getPaddingTop() + titlePaint.getTextSize() + xyTextPaint.getTextSize();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - titlePaint.getTextSize() - dp(2);
        if (right <= left || bottom <= top) return;
        float height = bottom - top;

        // grid and y numbers
        int bands = Math.max(lineCount, 1);
        for (int i = 0; i <= bands; i++) {
            float y = bottom - height * i / bands;
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = String.valueOf(maxYNumber * i / bands);
            canvas.drawText(label, left - dp(2) - xyTextPaint.measureText(label), y + xyTextPaint.getTextSize() / 3, xyTextPaint);
        }
        canvas.drawLine(left, top, left, bottom, gridPaint);

        // unit names
        canvas.drawText(yUnitName, getPaddingLeft(), getPaddingTop() + titlePaint.getTextSize(), titlePaint);
        canvas.drawText(xUnitName, right - titlePaint.measureText(xUnitName), getHeight() - getPaddingBottom() - dp(2), titlePaint);

        // effective value
        if (effectiveValue > 0 && effectiveValue <= maxYNumber) {
            float y = valueToY(effectiveValue, top, bottom);
            path.reset();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, effectivePaint);
        }

        int size = points.size();
        if (size == 0) return;
        float step = (right - left) / Math.max(maxPointAmount - 1, 1);
        // The newest value sits at the right edge, older ones to its left.
        float startX = right - (size - 1) * step;
        path.reset();
        for (int i = 0; i < size; i++) {
            float x = startX + i * step;
            float y = valueToY(points.get(i), top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);

        if (everyNPoint > 0) {
            Paint.Style style = linePaint.getStyle();
            linePaint.setStyle(Paint.Style.FILL);
            for (int i = everyNPoint - 1; i < size; i += everyNPoint) {
                canvas.drawCircle(startX + i * step, valueToY(points.get(i), top, bottom), linePaint.getStrokeWidth(), linePaint);
            }
            linePaint.setStyle(style);
        }
    }

    private float valueToY(int value, float top, float bottom) {
        float ratio = maxYNumber <= 0 ? 0 : (float) value / maxYNumber;
        ratio = Math.max(0, Math.min(1, ratio));
        return bottom - (bottom - top) * ratio;
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}

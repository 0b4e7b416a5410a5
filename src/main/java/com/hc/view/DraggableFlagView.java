package com.hc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A red message badge showing a count (99+ above 99; a plain dot for 0). When its bubble is
 * enabled it can be dragged: let go far enough from its place and it disappears and tells its
 * listener, let go nearer and it springs back. With the bubble off it is a plain clickable badge.
 */
public class DraggableFlagView extends View {

    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final int touchSlop;

    private int mainMsgCount;
    private boolean bubbleEnable = true;
    private OnDraggableFlagViewListener onDraggableFlagViewListener;

    private float downX, downY;
    private boolean dragging;

    public DraggableFlagView(Context context) {
        this(context, null);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        circlePaint.setColor(0xFFE53935);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMainMsgCount(int count) {
        this.mainMsgCount = count;
        requestLayout();
        invalidate();
    }

    public void setBubbleEnable(boolean bubbleEnable) {
        this.bubbleEnable = bubbleEnable;
    }

    public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener listener) {
        this.onDraggableFlagViewListener = listener;
    }

    private String getCountText() {
        if (mainMsgCount <= 0) {
            return "";
        }
        return mainMsgCount > 99 ? "99+" : String.valueOf(mainMsgCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String text = getCountText();
        int height = (int) (text.isEmpty() ? 10 * density : 18 * density);
        int width = Math.max(height, (int) (textPaint.measureText(text) + 8 * density));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        float top = getPaddingTop() + (h - 2 * r) / 2f;
        rect.set(getPaddingLeft(), top, getPaddingLeft() + w, top + 2 * r);
        canvas.drawRoundRect(rect, r, r, circlePaint);
        String text = getCountText();
        if (!text.isEmpty()) {
            float y = getPaddingTop() + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getPaddingLeft() + w / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bubbleEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(dx);
                    setTranslationY(dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                    return true;
                }
                dragging = false;
                float dismissDistance = 4 * Math.max(getWidth(), getHeight());
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) > dismissDistance) {
                    setVisibility(View.GONE);
                    setTranslationX(0);
                    setTranslationY(0);
                    if (onDraggableFlagViewListener != null) {
                        onDraggableFlagViewListener.onFlagDismiss(this);
                    }
                } else {
                    animate().translationX(0).translationY(0).setDuration(200).start();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

package com.hc.view.PullRefreshLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.hc.sleepmgr.R;

/**
 * Wraps one scrolling child. Pulling the child down while it is at its top shows a ring above it;
 * letting go after pulling far enough starts a refresh: the listener's onRefresh is called, the
 * ring turns for the refresh duration, then the child slides back up over the complete duration
 * and the listener's onComplete is called. A shorter pull just slides back.
 * Colours come from the refreshColors (an array) or refreshColor attribute.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();

        void onComplete();
    }

    /** Values of the refreshType attribute that change the drawing. */
    private static final int STYLE_MATERIAL = 0;
    public static final int STYLE_RING = 3;

    private static final float DRAG_RATE = 0.5f;
    private static final int RETURN_DURATION = 300;

    private View target;
    private OnRefreshListener listener;
    private int refreshStyle = STYLE_MATERIAL;
    private int refreshDuration = 1000;
    private int completeDuration = RETURN_DURATION;
    private int[] colors = {0xFF1E88E5};

    private final int touchSlop;
    private final int spinnerFinalOffset;
    private final int maxDragDistance;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private int currentOffset;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private long refreshStart;
    private ValueAnimator offsetAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerFinalOffset = (int) (64 * density);
        maxDragDistance = (int) (128 * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.refresh_PullRefreshLayout);
        refreshStyle = a.getInteger(R.styleable.refresh_PullRefreshLayout_refreshType, STYLE_MATERIAL);
        int colorsId = a.getResourceId(R.styleable.refresh_PullRefreshLayout_refreshColors, 0);
        int colorId = a.getResourceId(R.styleable.refresh_PullRefreshLayout_refreshColor, 0);
        a.recycle();
        if (colorsId != 0) {
            int[] array = context.getResources().getIntArray(colorsId);
            if (array.length > 0) {
                colors = array;
            }
        } else if (colorId != 0) {
            colors = new int[]{context.getResources().getColor(colorId)};
        }
    }

    /**
     * STYLE_RING draws a ring that fills as the child is pulled; the other styles draw a turning
     * arc of fixed length.
     */
    public void setRefreshStyle(int type) {
        refreshStyle = type;
        invalidate();
    }

    /**
     * @param refreshDuration  how long (ms) a refresh shows before the child slides back
     * @param completeDuration how long (ms) the slide back takes; onComplete follows it
     */
    public void setDurations(int refreshDuration, int completeDuration) {
        this.refreshDuration = refreshDuration;
        this.completeDuration = completeDuration;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private View getTarget() {
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getTarget();
        if (child != null) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getTarget();
        if (child == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentOffset;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private boolean canChildScrollUp() {
        View child = getTarget();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp() || isAnimating()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || isAnimating() || (!beingDragged && canChildScrollUp())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!beingDragged && ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    float pulled = (ev.getY() - initialY - touchSlop) * DRAG_RATE;
                    setOffset((int) Math.max(0, Math.min(maxDragDistance, pulled)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && currentOffset >= spinnerFinalOffset) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0, RETURN_DURATION, null);
                    }
                }
                return true;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        refreshStart = System.currentTimeMillis();
        animateOffsetTo(spinnerFinalOffset, RETURN_DURATION, null);
        if (listener != null) {
            listener.onRefresh();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOffsetTo(0, completeDuration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        refreshing = false;
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }, refreshDuration);
    }

    private boolean isAnimating() {
        return offsetAnimator != null && offsetAnimator.isRunning();
    }

    private void animateOffsetTo(int to, int duration, AnimatorListenerAdapter endListener) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(currentOffset, to);
        offsetAnimator.setDuration(Math.max(0, duration));
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        if (endListener != null) {
            offsetAnimator.addListener(endListener);
        }
        offsetAnimator.start();
    }

    private void setOffset(int offset) {
        currentOffset = offset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentOffset <= 0) {
            return;
        }
        float radius = Math.min(currentOffset, spinnerFinalOffset) * 0.25f;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + currentOffset / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float progress = Math.min(1f, currentOffset / (float) spinnerFinalOffset);
        long elapsed = refreshing ? System.currentTimeMillis() - refreshStart : 0;
        ringPaint.setColor(colors[(int) ((elapsed / 500) % colors.length)]);
        float start = -90 + (elapsed % 1000) * 0.36f;
        float sweep = refreshing ? 270 : (refreshStyle == STYLE_RING ? 360 * progress : 270 * progress);
        canvas.drawArc(ringRect, start, sweep, false, ringPaint);
        if (refreshing) {
            postInvalidateOnAnimation();
        }
    }
}

package com.hc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that, once enabled, can be zoomed with two fingers (1x to 4x), moved with one
 * finger while zoomed, and toggled between 1x and 2x with a double tap. getInfo tells where the
 * image stands now and animaFrom moves it from such a place to where it stands now.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final long ANIMA_DURATION = 300;

    private boolean enabled = false;
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    translateX -= distanceX;
                    translateY -= distanceY;
                    clampTranslation();
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PictInfo from = getInfo();
                scale = scale > 1f ? 1f : DOUBLE_TAP_SCALE;
                translateX = 0;
                translateY = 0;
                animaFrom(from);
                return true;
            }
        });
    }

    /** Turns on zooming and moving by touch. */
    public void enable() {
        enabled = true;
    }

    public PictInfo getInfo() {
        return new PictInfo(scale, translateX, translateY);
    }

    /** Animates the image from the place described by info to where it stands now. */
    public void animaFrom(PictInfo info) {
        final float toScale = scale;
        final float toX = translateX;
        final float toY = translateY;
        if (info.scale == toScale && info.translateX == toX && info.translateY == toY) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        final PictInfo from = info;
        animator.setDuration(ANIMA_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                scale = from.scale + (toScale - from.scale) * f;
                translateX = from.translateX + (toX - from.translateX) * f;
                translateY = from.translateY + (toY - from.translateY) * f;
                invalidate();
            }
        });
        animator.start();
    }

    private void setZoom(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        clampTranslation();
        invalidate();
    }

    /** Keeps the zoomed image covering the same area it covered at 1x. */
    private void clampTranslation() {
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed the view keeps the gesture from its parent (a pager would otherwise swipe).
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}

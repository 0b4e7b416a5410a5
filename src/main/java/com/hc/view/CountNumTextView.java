package com.hc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number label that counts up from 0 to the value it is given. When the count ends the text is
 * exactly String.valueOf(value), so it can be parsed back as a float.
 */
public class CountNumTextView extends TextView {

    private static final long DURATION = 1000;

    private ValueAnimator animator;

    public CountNumTextView(Context context) {
        super(context);
    }

    public CountNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showNumberWithAnimation(final float number) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1f) {
                    setText(String.valueOf(number));
                } else {
                    float value = (Float) animation.getAnimatedValue();
                    setText(String.valueOf(Math.round(value * 10) / 10f));
                }
            }
        });
        animator.start();
    }
}

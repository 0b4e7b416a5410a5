package com.hc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch: a rounded track, green when checked and grey when not, with a white knob at
 * the right (checked) or left end. A tap toggles it.
 */
public class UISwitchButton extends CheckBox {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        setButtonDrawable(null);
        setBackground(null);
        setText(null);
        setMinWidth((int) (50 * density));
        setMinHeight((int) (30 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = getHeight() * 0.1f;
        track.set(pad, pad, getWidth() - pad, getHeight() - pad);
        float r = track.height() / 2f;
        paint.setColor(isChecked() ? 0xFF43A047 : 0xFFBDBDBD);
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        float knobX = isChecked() ? track.right - r : track.left + r;
        canvas.drawCircle(knobX, track.centerY(), r - pad / 2f, paint);
    }
}

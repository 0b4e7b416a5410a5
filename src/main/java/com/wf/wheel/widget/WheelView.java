package com.wf.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of this package is the app's one wheel implementation, com.hc.view.wheelview.WheelView.
 */
public class WheelView extends com.hc.view.wheelview.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

package com.hc.view.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

import com.hc.view.UISwitchButton;

/**
 * An on/off switch drawn like UISwitchButton. A tap toggles it and tells the OnCheckListener;
 * setChecked from code changes the state without telling the listener.
 */
public class Switch extends UISwitchButton {

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }

    private OnCheckListener onCheckListener;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onCheckListener != null) {
            onCheckListener.onCheck(this, isChecked());
        }
        return handled;
    }
}

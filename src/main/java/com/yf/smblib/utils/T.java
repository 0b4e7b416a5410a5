package com.yf.smblib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public final class T {

    private T() {
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

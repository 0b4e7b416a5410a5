package com.hc.view.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /** dp converted to whole pixels on this screen. */
    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}

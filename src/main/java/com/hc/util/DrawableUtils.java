package com.hc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * Drawables built in code.
 */
public class DrawableUtils {

    /**
     * dp to whole pixels, rounded.
     */
    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * A selector that shows pressedId while pressed and normalId otherwise.
     */
    @SuppressWarnings("deprecation")
    public static StateListDrawable setBgStatus(Context context, int normalId, int pressedId) {
        Resources res = context.getResources();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressedId));
        drawable.addState(new int[] {}, res.getDrawable(normalId));
        return drawable;
    }

    /**
     * A rectangle with rounded corners.
     *
     * @param radiusDp      corner radius in dp
     * @param strokeWidthDp border width in dp; 0 draws no border
     * @param strokeColor   border colour
     * @param fillColor     fill colour
     */
    public static Drawable setShapeBg(Resources resources, float radiusDp, float strokeWidthDp,
                                      int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                resources.getDisplayMetrics()));
        drawable.setColor(fillColor);
        int strokeWidth = dpToPx(strokeWidthDp, resources);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}

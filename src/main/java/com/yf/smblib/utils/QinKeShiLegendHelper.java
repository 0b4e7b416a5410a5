package com.yf.smblib.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smblib.R;

/**
 * Adds the legend row (layout include_legend) to a chart container. The row has five entries,
 * all hidden; each setLegend_N shows entry N with an icon and a text and returns this helper, so
 * the calls can be chained.
 */
public class QinKeShiLegendHelper {

    private final View legendView;

    public QinKeShiLegendHelper(LinearLayout container) {
        legendView = LayoutInflater.from(container.getContext()).inflate(R.layout.include_legend, container, false);
        container.addView(legendView);
    }

    public QinKeShiLegendHelper setLegend_1(@StringRes int text, @DrawableRes int icon) {
        return setLegend(R.id.ll_1, R.id.iv_1, R.id.tv_1, text, icon);
    }

    public QinKeShiLegendHelper setLegend_2(@StringRes int text, @DrawableRes int icon) {
        return setLegend(R.id.ll_2, R.id.iv_2, R.id.tv_2, text, icon);
    }

    public QinKeShiLegendHelper setLegend_3(@StringRes int text, @DrawableRes int icon) {
        return setLegend(R.id.ll_3, R.id.iv_3, R.id.tv_3, text, icon);
    }

    public QinKeShiLegendHelper setLegend_4(@StringRes int text, @DrawableRes int icon) {
        return setLegend(R.id.ll_4, R.id.iv_4, R.id.tv_4, text, icon);
    }

    private QinKeShiLegendHelper setLegend(int itemId, int iconId, int textId, int text, int icon) {
        legendView.findViewById(itemId).setVisibility(View.VISIBLE);
        ((ImageView) legendView.findViewById(iconId)).setImageResource(icon);
        ((TextView) legendView.findViewById(textId)).setText(text);
        return this;
    }
}

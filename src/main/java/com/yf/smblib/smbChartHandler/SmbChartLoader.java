package com.yf.smblib.smbChartHandler;

import android.widget.LinearLayout;

/**
 * Draws a chart model into a container.
 */
public interface SmbChartLoader<T> {

    /**
     * @param data      the chart model
     * @param container the parent the chart (and its legend) is put in
     */
    void loadView(T data, LinearLayout container);
}

package com.hc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list placed inside a scrolling page: it is as tall as all its rows, so it never scrolls itself.
 */
public class EmbeddedListView extends ListView {

    public EmbeddedListView(Context context) {
        super(context);
    }

    public EmbeddedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size AT_MOST allows, so every row is measured and counted.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}

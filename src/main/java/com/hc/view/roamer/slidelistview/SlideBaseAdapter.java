package com.hc.view.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Adapter for a SlideListView. Each row built by createConvertView holds the front view and,
 * behind it, a left back view (shown when the front is slid right) and a right back view (shown
 * when it is slid left); which way a row may slide is getSlideModeInPosition.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /** Layout of the front view of the row at position. */
    public abstract int getFrontViewId(int position);

    /** Layout of the left back view of the row at position, or 0 for none. */
    public abstract int getLeftBackViewId(int position);

    /** Layout of the right back view of the row at position, or 0 for none. */
    public abstract int getRightBackViewId(int position);

    public abstract SlideListView.SlideMode getSlideModeInPosition(int position);

    /** A new row for position: the back views under the front view. */
    protected View createConvertView(int position) {
        SlideItem item = new SlideItem(mContext);
        item.leftBack = addBackView(item, getLeftBackViewId(position), Gravity.LEFT);
        item.rightBack = addBackView(item, getRightBackViewId(position), Gravity.RIGHT);
        item.front = inflater.inflate(getFrontViewId(position), item, false);
        item.addView(item.front);
        return item;
    }

    private View addBackView(SlideItem item, int layoutId, int gravity) {
        if (layoutId == 0) {
            return null;
        }
        View view = inflater.inflate(layoutId, item, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, gravity);
        view.setVisibility(View.INVISIBLE);
        item.addView(view, lp);
        return view;
    }

    /** A row: back views underneath, the front view on top. */
    static class SlideItem extends FrameLayout {
        View front;
        View leftBack;
        View rightBack;

        SlideItem(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** Moves the front view by offset pixels (right when positive) and shows the back view it uncovers. */
        void setFrontOffset(float offset) {
            front.setTranslationX(offset);
            if (leftBack != null) {
                leftBack.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            if (rightBack != null) {
                rightBack.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}

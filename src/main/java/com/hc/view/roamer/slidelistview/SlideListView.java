package com.hc.view.roamer.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows (built by a SlideBaseAdapter) can be slid sideways to show their back
 * views: slid right a row shows its left back view, slid left its right back view, as far as that
 * view is wide. A row let go past half way stays open; touching the list elsewhere closes it.
 */
public class SlideListView extends ListView {

    public enum SlideMode {
        /** The row does not slide. */
        NONE,
        /** The row slides right, showing its left back view. */
        LEFT,
        /** The row slides left, showing its right back view. */
        RIGHT,
        /** The row slides either way. */
        BOTH
    }

    private final int touchSlop;
    private float downX, downY;
    private SlideBaseAdapter.SlideItem touchedItem;
    private SlideMode touchedMode = SlideMode.NONE;
    private SlideBaseAdapter.SlideItem openItem;
    private float startOffset;
    private boolean sliding;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findTouchedItem(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (canSlide(ev)) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findTouchedItem(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && canSlide(ev)) {
                    sliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    touchedItem.setFrontOffset(clampOffset(startOffset + ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    settle(touchedItem);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void findTouchedItem(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        sliding = false;
        touchedItem = null;
        touchedMode = SlideMode.NONE;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        if (openItem != null && openItem != child) {
            openItem.setFrontOffset(0);
            openItem = null;
        }
        ListAdapter adapter = getAdapter();
        int adapterPosition = position - getHeaderViewsCount();
        if (child instanceof SlideBaseAdapter.SlideItem && adapter != null) {
            SlideBaseAdapter slideAdapter = findSlideAdapter(adapter);
            if (slideAdapter != null && adapterPosition >= 0 && adapterPosition < slideAdapter.getCount()) {
                touchedItem = (SlideBaseAdapter.SlideItem) child;
                touchedMode = slideAdapter.getSlideModeInPosition(adapterPosition);
                startOffset = touchedItem.front.getTranslationX();
            }
        }
    }

    private static SlideBaseAdapter findSlideAdapter(ListAdapter adapter) {
        if (adapter instanceof SlideBaseAdapter) {
            return (SlideBaseAdapter) adapter;
        }
        if (adapter instanceof android.widget.WrapperListAdapter) {
            ListAdapter wrapped = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
            if (wrapped instanceof SlideBaseAdapter) {
                return (SlideBaseAdapter) wrapped;
            }
        }
        return null;
    }

    private boolean canSlide(MotionEvent ev) {
        if (touchedItem == null || touchedMode == null || touchedMode == SlideMode.NONE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private float clampOffset(float offset) {
        boolean left = touchedMode == SlideMode.LEFT || touchedMode == SlideMode.BOTH;
        boolean right = touchedMode == SlideMode.RIGHT || touchedMode == SlideMode.BOTH;
        float max = left && touchedItem.leftBack != null ? touchedItem.leftBack.getWidth() : 0;
        float min = right && touchedItem.rightBack != null ? -touchedItem.rightBack.getWidth() : 0;
        return Math.max(min, Math.min(max, offset));
    }

    /** Opens the row fully when it is past half its back view, closes it otherwise. */
    private void settle(SlideBaseAdapter.SlideItem item) {
        float offset = item.front.getTranslationX();
        float target = 0;
        if (offset > 0 && item.leftBack != null && offset > item.leftBack.getWidth() / 2f) {
            target = item.leftBack.getWidth();
        } else if (offset < 0 && item.rightBack != null && -offset > item.rightBack.getWidth() / 2f) {
            target = -item.rightBack.getWidth();
        }
        item.setFrontOffset(target);
        openItem = target == 0 ? null : item;
    }
}

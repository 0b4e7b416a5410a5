package com.hc.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.wf.wheel.widget.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel. It shows visibleItems items of its adapter with the current item in the
 * middle, turns under the finger (drag and fling), and always comes to rest on a whole item.
 * Changing listeners hear every change of the current item, scrolling listeners hear the start of
 * a drag and the moment the wheel has come to rest.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    private boolean drawTopBottomLine = false;

    /** Pixels the items are moved down from their rest position, always less than one item. */
    private int scrollingOffset = 0;
    private boolean isScrollingPerformed = false;
    private boolean isJustifying = false;
    private int lastScrollY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Holds the item views while they are measured and drawn; never attached to the window. */
    private LinearLayout itemsLayout;
    private final List<View> recycledViews = new ArrayList<View>();
    private final List<View> recycledEmptyViews = new ArrayList<View>();
    /** Slots before the current item that buildItems left out because they had no view. */
    private int skippedBeforeCurrent = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFFBDBDBD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Views of the previous adapter are not handed to this one.
        itemsLayout.removeAllViews();
        recycledViews.clear();
        recycledEmptyViews.clear();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        invalidate();
    }

    /** Whether a line is drawn above and below the current item. */
    public void setDrawTopBottomLine(boolean draw) {
        this.drawTopBottomLine = draw;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the wheel straight to index (wrapped round on a cyclic wheel, ignored when out of range
     * on a plain one) and tells the changing listeners when the item differs.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index != currentItem) {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        index %= count;
        return index < 0 ? index + count : index;
    }

    // ----------------------------------------------------------------- measuring and drawing

    /** Builds the item view for the given (not yet wrapped) index, or an empty item. */
    private View buildItemView(int index) {
        int count = getItemsCount();
        View view = null;
        if (count > 0 && (cyclic || (index >= 0 && index < count))) {
            View convert = recycledViews.isEmpty() ? null : recycledViews.remove(0);
            view = viewAdapter.getItem(wrap(index, count), convert, itemsLayout);
        }
        if (view == null && viewAdapter != null) {
            View convert = recycledEmptyViews.isEmpty() ? null : recycledEmptyViews.remove(0);
            view = viewAdapter.getEmptyItem(convert, itemsLayout);
            if (view != null) {
                view.setTag(Boolean.TRUE);
            }
        }
        return view;
    }

    private void recycleItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (Boolean.TRUE.equals(child.getTag())) {
                recycledEmptyViews.add(child);
            } else {
                recycledViews.add(child);
            }
        }
        itemsLayout.removeAllViews();
    }

    /** Fills itemsLayout with the items from first to last (unwrapped indexes) and lays them out. */
    private void buildItems(int first, int last, int width) {
        recycleItems();
        skippedBeforeCurrent = 0;
        for (int i = first; i <= last; i++) {
            View view = buildItemView(i);
            if (view == null) {
                if (i < currentItem) {
                    skippedBeforeCurrent++;
                }
                continue;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    /** Height of one item, taken from the current item's view. */
    private int getItemHeight() {
        int height = 0;
        if (getItemsCount() > 0) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            buildItems(currentItem, currentItem, width);
            if (itemsLayout.getChildCount() > 0) {
                height = itemsLayout.getChildAt(0).getMeasuredHeight();
            }
        }
        if (height <= 0) {
            height = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
            buildItems(currentItem, currentItem, 0);
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int wanted = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        int wantedHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wantedHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        int center = getHeight() / 2;
        int half = center / itemHeight + 1;
        if (count > 0) {
            int first = currentItem - half;
            int last = currentItem + half;
            buildItems(first, last, getWidth() - getPaddingLeft() - getPaddingRight());
            int top = center - itemHeight / 2 - (currentItem - first - skippedBeforeCurrent) * itemHeight + scrollingOffset;
            canvas.save();
            canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        if (drawTopBottomLine) {
            float y1 = center - itemHeight / 2f;
            float y2 = center + itemHeight / 2f;
            canvas.drawLine(0, y1, getWidth(), y1, linePaint);
            canvas.drawLine(0, y2, getWidth(), y2, linePaint);
        }
    }

    // ----------------------------------------------------------------- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                isJustifying = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            isJustifying = false;
            int max = Integer.MAX_VALUE / 2;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
            invalidate();
            return true;
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /** Moves the items by delta pixels (down when positive), changing the current item on the way. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (cyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
            scroller.forceFinished(true);
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
            scroller.forceFinished(true);
        }
        int offset = scrollingOffset - steps * itemHeight;
        if (!cyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
            offset = 0;
        }
        scrollingOffset = offset;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    /** Starts the short move that brings the nearest item to the middle. */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = scrollingOffset;
        if (Math.abs(offset) > itemHeight / 2) {
            offset += offset < 0 ? itemHeight : -itemHeight;
        }
        if (offset != 0) {
            isJustifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        isJustifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!isScrollingPerformed) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                invalidate();
                return;
            }
        }
        if (scroller.isFinished()) {
            if (isJustifying) {
                scrollingOffset = 0;
                finishScrolling();
            } else if (!gestureActive) {
                justify();
            }
        }
    }

    private boolean gestureActive = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        gestureActive = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_CANCEL && isScrollingPerformed && scroller.isFinished()) {
            justify();
        }
        return super.dispatchTouchEvent(event);
    }
}

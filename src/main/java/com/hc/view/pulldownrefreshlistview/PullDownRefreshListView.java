package com.hc.view.pulldownrefreshlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.sleepmgr.R;

/**
 * A ListView with a refresh header: pulled down at its top, the header opens; let go when it is
 * open far enough and the list shows "refreshing" and calls onRefresh until stopRefresh. With
 * pull-load enabled a footer row is shown; tapping it calls onLoadMore until stopLoadMore.
 */
public class PullDownRefreshListView extends ListView {

    public interface PullRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int RESET_DURATION = 250;

    private final LinearLayout header;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footer;
    private final int refreshHeight;

    private PullRefreshListViewListener listener;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private float lastY = -1;
    private int headerHeight = 0;

    public PullDownRefreshListView(Context context) {
        this(context, null);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        int pad = (int) (8 * density);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setText(R.string.views_pull_to_refresh);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setVisibility(View.GONE);
        header.addView(headerHint);
        header.addView(headerTime);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad * 2, pad, pad * 2);
        footer.setText(R.string.views_load_more);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setRefreshListViewListener(PullRefreshListViewListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        if (enable == pullLoadEnable) {
            return;
        }
        pullLoadEnable = enable;
        if (enable) {
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    /** Time of the last refresh, shown in the header. */
    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.views_last_refresh, time));
        headerTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText(R.string.views_pull_to_refresh);
            animateHeaderTo(0);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setText(R.string.views_load_more);
        }
    }

    private void startLoadMore() {
        if (loadingMore || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.views_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = headerHeight;
        header.setLayoutParams(lp);
        if (!refreshing) {
            headerHint.setText(headerHeight >= refreshHeight
                    ? R.string.views_release_to_refresh : R.string.views_pull_to_refresh);
        }
    }

    private void animateHeaderTo(int height) {
        ValueAnimator animator = ValueAnimator.ofInt(headerHeight, height);
        animator.setDuration(RESET_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight + (int) (deltaY * DRAG_RATE));
                    setSelection(0);
                    return true;
                }
                break;
            }
            default:
                lastY = -1;
                if (!refreshing && headerHeight > 0) {
                    if (headerHeight >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        headerHint.setText(R.string.views_refreshing);
                        animateHeaderTo(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        animateHeaderTo(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

package com.hc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A RecyclerView that can hold back an ImageLoader while the list moves, so that images are only
 * loaded for the rows the list comes to rest on.
 */
public class AutoLoadRecyclerView extends RecyclerView {

    private OnScrollListener pauseListener;

    public AutoLoadRecyclerView(Context context) {
        super(context);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * imageLoader is paused while the list is dragged (when pauseOnScroll) and while it flings
     * (when pauseOnFling), and resumed when it stops.
     */
    public void setOnPauseListenerParams(final ImageLoader imageLoader, final boolean pauseOnScroll,
                                         final boolean pauseOnFling) {
        if (pauseListener != null) {
            removeOnScrollListener(pauseListener);
        }
        pauseListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case SCROLL_STATE_IDLE:
                        imageLoader.resume();
                        break;
                    case SCROLL_STATE_DRAGGING:
                        if (pauseOnScroll) {
                            imageLoader.pause();
                        }
                        break;
                    case SCROLL_STATE_SETTLING:
                        if (pauseOnFling) {
                            imageLoader.pause();
                        }
                        break;
                }
            }
        };
        addOnScrollListener(pauseListener);
    }
}

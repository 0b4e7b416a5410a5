package com.hc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hc.event.StartActivityEvent;
import com.hc.sleepmgr.R;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片轮播 (可自动轮播 可手动滑动)
 */
@SuppressLint("HandlerLeak")
public class ADSlideShowView extends FrameLayout {
    // 使用universal-image-loader读取图片
    private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls
            .getLocalImageDisOptions(R.drawable.guide);
    /**
     * 上下文
     */
    private Context context;
    /**
     * This constant is not read here; MyPageChangeListener declares its own isAutoPlay field,
     * which shadows it inside the listener.
     */
    private static final boolean isAutoPlay = false;
    /**
     * 轮播图片地址集合
     */
    private List<String> imageUriList;
    /**
     * 轮播图片集合
     */
    private List<ImageView> imageViewList;
    /**
     * 轮播图指示器
     */
    private List<ImageView> dotViewList;
    /**
     * ViewPager
     */
    private ViewPager viewPager;
    /**
     * This is the index of the page that auto-play moves to next. The handler advances it on the
     * UI thread, and page selection on the UI thread writes it too.
     */
    private int currentItem = 0;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * 多图片之间滑动的效果
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The index wraps around. With 3 images, item 2 advances to 0.
            currentItem = (currentItem + 1) % imageViewList.size();
            viewPager.setCurrentItem(currentItem);
        }
    };

    public ADSlideShowView(Context context) {
        this(context, null);
    }

    public ADSlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * imageUriList is still null at this point, so initUI returns at once. The layout is only
     * inflated after setImageUris finishes.
     */
    public ADSlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initData();

        initUI(context);
    }

    private void initData() {

        imageViewList = new ArrayList<>();
        dotViewList = new ArrayList<>();
    }

    private void initUI(Context context) {
        // With a null or empty list nothing is inflated and viewPager stays null, so startPlay
        // must not be called in that state.
        if (imageUriList == null || imageUriList.size() == 0)
            return;

        // attachToRoot is true, so the returned view is this FrameLayout and the lookups below
        // search its children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_slideshow, this, true);

        LinearLayout dotLayout = (LinearLayout) view
                .findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();

        // 每张图片对应一个指示点
        for (int i = 0; i < imageUriList.size(); i++) {

            ImageView iv_ad = new ImageView(context);


            // The URI is kept in the tag so that instantiateItem can load the image lazily when
            // the page is created.
            iv_ad.setTag(imageUriList.get(i));
            iv_ad.setScaleType(ImageView.ScaleType.FIT_XY);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            iv_ad.setLayoutParams(imageParams);
            imageViewList.add(iv_ad);

            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.leftMargin = 4;
            params.rightMargin = 4;
            dotView.setBackgroundResource(i == 0 ? R.drawable.ic_indicator_select
                    : R.drawable.ic_indicator_normal);
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setFocusable(true);

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 装填图片数据
     *
     * @param imageuris
     */
    public void setImageUris(ArrayList<String> imageuris, Context context) {

        imageUriList = imageuris;

        // onPostExecute runs on the UI thread, so initUI builds the views there.
        new GetListTask().execute(imageuris);
    }

    class GetListTask extends AsyncTask<ArrayList<String>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {

            try {
                imageUriList = params[0];

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // This uses the context stored by the constructor, not the one passed to
                // setImageUris.
                initUI(context);

            }
        }
    }

    /**
     * 开始轮播图切换
     */
    public void startPlay() {
        // The first advance comes after 1 s, then one every 3 s. This needs initUI to have run
        // with at least one image, because the task locks on viewPager and the handler takes a
        // modulo by the page count.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3,
                TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换
     */
    private void stopPlay() {
        // startPlay must have run first, or the executor is still null.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-play stopped at detach starts again here.
        if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduledExecutorService != null) {
            stopPlay();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 释放内存资源
     */
    private void destoryBitmaps() {

        // Clearing each drawable's callback drops its reference back to the ImageView.
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // 解除drawable对view的引用
                drawable.setCallback(null);
            }
        }
    }

    /**
     * 轮播图切换任务
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This flag records whether the last scroll state was settling (true) or dragging (false).
         */
        boolean isAutoPlay = false;

        /**
         * This method will be invoked when a new page becomes selected.
         *
         * @param pos Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int pos) {
            // Storing the selected page lets auto-play carry on from wherever the user swiped to.
            currentItem = pos;

            // Dot backgrounds are updated here whenever the page changes.
            for (int i = 0; i < dotViewList.size(); i++) {
                if (i == pos) {
                    dotViewList.get(pos)
                            .setBackgroundResource(R.drawable.ic_indicator_select);
                } else {
                    dotViewList.get(i)
                            .setBackgroundResource(R.drawable.ic_indicator_normal);
                }
            }
        }

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param arg0 Position index of the first page currently being displayed.
         *             Page position+1 will be visible if positionOffset is nonzero.
         * @param arg1 Value from [0, 1) indicating the offset from the page at position.
         * @param arg2 Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // The states 1, 2 and 0 are ViewPager's SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            // and SCROLL_STATE_IDLE.
            switch (state) {
                case 1:// 手势滑动
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换
                    isAutoPlay = true;
                    break;
                // After a page change, the settling state sets the flag to true, so idle does not
                // fire. Reaching idle straight from a drag on the last page means the user pulled
                // past the end, and only that case posts the event.
                case 0:// 滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到主页面
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {

                        EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());

                    }
                    break;
            }
        }

    }

    /**
     * 填充ViewPager的页面适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Remove a page for the given position. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from finishUpdate(ViewGroup).
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  instantiateItem(View, int).
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewList.get(position));
        }

        /**
         * Called when a change in the shown pages has been completed.
         *
         * @param container The containing View which is displaying this adapter's
         *                  page views.
         */
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        /**
         * Create the page for the given position. The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from finishUpdate(ViewGroup).
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page. This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Every page's view is kept in imageViewList, so the pager reuses the same ImageView.
            // Its image is requested again each time the page is instantiated.
            ImageView imageView = imageViewList.get(position);

            ImageLoader.getInstance().displayImage((String) imageView.getTag(), imageView, _displayOptions);

            ((ViewPager) container).addView(imageViewList
                    .get(position));
            // The page view itself is returned as the key, which the identity check in
            // isViewFromObject depends on.
            return imageViewList.get(position);
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem(ViewGroup, int). This method is required
         * for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with object
         * @param object Object to check for association with view
         * @return true if view is associated with key object object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Called when a change in the shown pages is going to start being made.
         *
         * @param container The containing View which is displaying this adapter's
         *                  page views.
         */
        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager restores nothing on recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

}

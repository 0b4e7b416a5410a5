package com.wf.wheel.widget;

/**
 * 滚动监听器接口.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调
     *
     * @param wheel
     *            滚轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时回调
     *
     * @param wheel
     *            滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}

package com.wf.wheel.widget;

/**
 * 滚轮点击事件监听器
 *
 */
public interface OnWheelClickedListener {
    /**
     * 当用户点击滚轮项目时触发
     * @param wheel 滚轮视图
     * @param itemIndex 项目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

package com.wf.wheel.widget;

/**
 * 滚轮数值改变监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 数值改变时出发
     * 
     * @param wheel
     *            正在改变值的滚轮视图。
     * @param oldValue
     *            旧数值
     * @param newValue
     *            Новое значение колеса.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.wf.wheel.widget;

/**
 * Wheel adapter. 滚轮适配器
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Maximum length as an int. The shown code sets no unit or range for it.
     */
    public int getMaximumLength();

    /**
     * 获取所对应当前项目的文字
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
}

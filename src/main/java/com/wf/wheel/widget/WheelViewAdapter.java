package com.wf.wheel.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    
    /**
     * 获取所对应当前项目的view
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取Item项数目
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Unlike getItem, this takes no index, so the returned view cannot vary by position.
     * convertView and parent have the same roles as in getItem: an old view to reuse, and the
     * eventual parent.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册DataSetObserver在基础数据被改变时得到通知
     * @param observer the {@link DataSetObserver} to register
     * @see #unregisterDataSetObserver(DataSetObserver)
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册一个以前数据变化的DataSetObserver
     * @param observer the {@link DataSetObserver} to unregister
     * @see #registerDataSetObserver(DataSetObserver)
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

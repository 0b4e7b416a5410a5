/*
 * Supplies a wheel view with rows that show each integer of a list as text, inflating
 * item_wv_select_time for every row and placing the text in its tempValue view. getItem lets the
 * base class build the row, then widens the row's horizontal line to 12 dp when it sits at
 * currentIndex and narrows it to 6 dp otherwise. setCurrentIndex moves that mark, and it shows as
 * rows are requested again.
 */
package com.hc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hc.sleepmgr.R;
import com.hc.util.DrawableUtils;
import com.hc.view.wheelview.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class TimeSelectWheelViewAdapter extends AbstractWheelTextAdapter {
    ArrayList<Integer> list = null;
    public TimeSelectWheelViewAdapter(Context context, ArrayList<Integer> list,int currentItem) {
        super(context, R.layout.item_wv_select_time, 0, currentItem);
        // currentIndex is inherited from the base class and is set here so the wider line starts
        // on the initial row.
        this.currentIndex=currentItem;
        this.list=list;
        setItemTextResource(R.id.tempValue);
    }
    protected TimeSelectWheelViewAdapter(Context context, ArrayList<Integer> list,int currentItem, int maxsize, int minsize) {
        super(context, R.layout.item_wv_select_time, 0, currentItem, maxsize, minsize);
        this.list=list;
        setItemTextResource(R.id.tempValue);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view=super.getItem(index, cachedView, parent);
        // The range check skips the line resize for positions outside the list, such as -1 or
        // list.size().
        if (index >= 0 && index < getItemsCount()) {
            View unitCount = getItemView(view, R.id.line_horizontal);
            if (unitCount != null) {
                ViewGroup.LayoutParams lp = unitCount.getLayoutParams();
                if (index == currentIndex) {
                    lp.width = DrawableUtils.dpToPx(12f,context.getResources());
                }else {
                    lp.width = DrawableUtils.dpToPx(6f,context.getResources());
                }
                unitCount.setLayoutParams(lp);
            }
        }
        return view;
    }
    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // The empty-string prefix adds nothing beyond String.valueOf, so 30 becomes "30".
        String time=""+String.valueOf(list.get(index));//数字转字符串的方法：String.valueOf()，还有：Integer.toString()
        return time;
    }

    public void setCurrentIndex(int index){
        currentIndex=index;
    }
}

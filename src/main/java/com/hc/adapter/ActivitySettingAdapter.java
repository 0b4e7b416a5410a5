/*
 * Feeds a RecyclerView with setting rows, each an icon and a label taken from two parallel lists
 * of resource IDs at the same index. onCreateViewHolder inflates the row layout, the holder looks
 * up its two views once, and onBindViewHolder then only sets the image and the text for a
 * position.
 */
package com.hc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.sleepmgr.R;

import java.util.ArrayList;

/**
 * 功能设置列表Adapter
 */
public class ActivitySettingAdapter extends BaseRecyclerAdapter {
    private Context _context = null;
    private ArrayList<Integer> _itemNameList = null;
    private ArrayList<Integer> _itemIconList = null;

    /**
     * Both lists are held by reference. The icon list must be at least as long as the name list,
     * because the row count comes from the names while binding reads both lists at each position.
     */
    public ActivitySettingAdapter(Context context, ArrayList<Integer> itemNameList, ArrayList<Integer> itemIconList) {
        this._context = context;
        this._itemNameList = itemNameList;
        this._itemIconList = itemIconList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 绑定设置功能项item布局
        return new SettingRecyclerViewHolder(LayoutInflater.from(this._context).inflate(R.layout.activity_setting_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        SettingRecyclerViewHolder settingViewHolder = (SettingRecyclerViewHolder) viewHolder;
        // Both values are resource IDs. setImageResource takes a drawable ID and setText(int)
        // resolves a string resource, so the name list holds string IDs rather than text.
        settingViewHolder.imgVi_setting_item_icon.setImageResource(this._itemIconList.get(position));
        settingViewHolder.tv_setting_item_name.setText(this._itemNameList.get(position));
    }

    @Override
    public int getItemCount() {
        return this._itemNameList.size();
    }

    /**
     * One holder is built per inflated row, so the view lookups run once per row rather than on
     * every bind.
     */
    class SettingRecyclerViewHolder extends RecyclerView.ViewHolder {
        // 图标
        private ImageView imgVi_setting_item_icon = null;
        // 名称
        private TextView tv_setting_item_name = null;

        public SettingRecyclerViewHolder(View itemView) {
            super(itemView);
            imgVi_setting_item_icon = (ImageView) itemView.findViewById(R.id.imgVi_setting_item_icon);
            tv_setting_item_name = (TextView) itemView.findViewById(R.id.tv_setting_item_name);
        }
    }
}

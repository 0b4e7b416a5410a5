/*
 * Fills a list with the latest health readings of a followed person, one row per reading with a
 * type name, a value and an evaluation badge. getView reuses a recycled row when its tag holds a
 * ViewHolder, and otherwise inflates a new row and caches its three TextViews in the tag. Empty
 * values and evaluations are hidden, and the evaluation text picks the badge style: red, yellow or
 * green with white text, or gray text on white. setDataList only swaps the list, so the caller
 * must refresh the adapter for the rows to change.
 */
package com.hc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DrawableUtils;
import com.hc.util.EcsStringUtils;

import java.util.ArrayList;

/**
 * 关注人健康数据Adapter
 */
public class ConcernPersonHealthDataAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ECSParam.DevLatestData> dataList;
    /**
     * This is only handed back through getDevType, and getView never reads it.
     */
    private String devType;// 设备类型

    public ConcernPersonHealthDataAdapter(Context context, ArrayList<ECSParam.DevLatestData> dataList, String devType) {
        this.context = context;
        this.dataList = dataList;
        this.devType = devType;
    }

    /**
     * The reference is replaced without notifyDataSetChanged, so the list keeps showing the old
     * rows until the caller notifies it.
     */
    public void setDataList(ArrayList<ECSParam.DevLatestData> dataList) {
        this.dataList = dataList;
    }

    public String getDevType() {
        return devType;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not follow an item when the list is replaced
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A convertView that has no ViewHolder tag is treated like no view, and a fresh row is
        // inflated.
        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (null == viewHolder) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_health_data_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_data_type_name = (TextView) convertView.findViewById(R.id.tv_data_type_name);
            viewHolder.tv_data_value = (TextView) convertView.findViewById(R.id.tv_data_value);
            viewHolder.tv_data_evaluation = (TextView) convertView.findViewById(R.id.tv_data_evaluation);
            convertView.setTag(viewHolder);
        }
        // The function ID itself is shown as the type name, without any lookup.
        String funcId = dataList.get(position).getFuncId();// 类型名称
        String dataValue = dataList.get(position).getValue();
        String evaluation = dataList.get(position).getEvaluation();
        viewHolder.tv_data_type_name.setText(funcId);
        viewHolder.tv_data_value.setText(dataValue);
        viewHolder.tv_data_evaluation.setText(evaluation);
        // 测量值隐藏算法
        if (EcsStringUtils.isNullorWhiteSpace(dataValue)) {
            viewHolder.tv_data_value.setVisibility(View.GONE);
        } else {
            viewHolder.tv_data_value.setVisibility(View.VISIBLE);
        }
        // 评估值颜色显示隐藏算法
        if (EcsStringUtils.isNullorWhiteSpace(evaluation)) {
            viewHolder.tv_data_evaluation.setVisibility(View.GONE);
        } else {
            // The checks are exact string matches. "偏高" (high) and "超重" (overweight) get white
            // text on a red rounded badge.
            if (evaluation.equals("偏高") || evaluation.equals("超重")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.red_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0.0f, color, color));
            } else if (evaluation.equals("偏低") || evaluation.equals("低电量")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.yellow_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0.0f, color, color));
            } else if (evaluation.equals("正常")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.green_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0.0f, color, color));
            } else {
                // Any other evaluation stays visible in gray on a white badge.
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.gray_title_qinkeshi));
                int color = context.getResources().getColor(R.color.white);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0.0f, color, color));
            }
        }
        return convertView;
    }

    /**
     * This is stored as the row's tag so that a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        TextView tv_data_type_name, tv_data_value, tv_data_evaluation;
    }
}

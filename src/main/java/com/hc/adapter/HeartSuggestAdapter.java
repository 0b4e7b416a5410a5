package com.hc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row per title: the title in bold with the content of the same index below it.
 */
public class HeartSuggestAdapter extends BaseAdapter {

    private Context _context;
    private List<String> _titleList;
    private List<String> _contentList;

    public HeartSuggestAdapter(Context context, List<String> titleList, List<String> contentList) {
        _context = context;
        _titleList = titleList;
        _contentList = contentList;
    }

    @Override
    public int getCount() {
        return _titleList == null ? 0 : _titleList.size();
    }

    @Override
    public Object getItem(int position) {
        return _titleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(_context);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (10 * _context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.tv_title = new TextView(_context);
            holder.tv_title.getPaint().setFakeBoldText(true);
            holder.tv_title.setTextColor(0xFF333333);
            holder.tv_content = new TextView(_context);
            holder.tv_content.setTextColor(0xFF757575);
            row.addView(holder.tv_title);
            row.addView(holder.tv_content);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(_titleList.get(position));
        holder.tv_content.setText(_contentList != null && position < _contentList.size()
                ? _contentList.get(position) : "");
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_title;
        TextView tv_content;
    }
}

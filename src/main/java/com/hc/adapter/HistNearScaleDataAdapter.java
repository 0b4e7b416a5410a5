/*
 * Shows a scale's stored data as name/value rows, one per ECSParam.DevLatestData entry. Each row
 * shows its funcId as the name. The value gets a "%" suffix unless the funcId equals one of three
 * app string resources or the value is blank.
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
import com.hc.util.EcsStringUtils;
import com.wf.global.MyApp;

import java.util.ArrayList;

/** 历史秤(近场)数据 List Adapter*/
public class HistNearScaleDataAdapter extends BaseAdapter{

    private Context _context;
    private ArrayList<ECSParam.DevLatestData> _dataList;

    public HistNearScaleDataAdapter(Context _context, ArrayList<ECSParam.DevLatestData> _dataList) {
        this._context = _context;
        this._dataList = _dataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return _dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return _dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_near_scale_hist_data, null);
            viewHolder = new ViewHolder();
            viewHolder.data_name = (TextView)convertView.findViewById(R.id.data_name);
            viewHolder.data_value = (TextView)convertView.findViewById(R.id.data_value);
            convertView.setTag(viewHolder);
        }
        viewHolder.data_name.setText(_dataList.get(position).funcId);
        
        // funcId is compared with the bmi, bmr and bone_mass strings from MyApp.app, so a match
        // depends on the resource text of the current locale; matching rows show the raw value.
        if (_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmi)) 
        		|| _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmr)) 
        		|| _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bone_mass))) {
        	viewHolder.data_value.setText(_dataList.get(position).value);
		}else {
			// A null or whitespace value is shown as is, with no suffix; otherwise, e.g., "23.5"
			// shows as "23.5%".
			if (EcsStringUtils.isNullorWhiteSpace(_dataList.get(position).value)) {
				viewHolder.data_value.setText(_dataList.get(position).value);
			}else {
				viewHolder.data_value.setText(_dataList.get(position).value + "%");
			}
		}
        
        return convertView;
    }
    
    /**
     * Keeps the two text views on the row's tag so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public TextView data_name;
        public TextView data_value;
    }
}

/*
 * Binds latest device readings to rows of a label, a value and a progress bar, using the
 * `item_near_scale_data` layout. The label is `funcId`. BMI, BMR and bone mass values appear
 * unchanged, while other non-blank values get "%" appended. The bar shows the whole-number part of
 * the value. Inflated views are reused through a `ViewHolder` stored in the view's tag.
 */
package com.hc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.wf.global.MyApp;

import java.util.ArrayList;

public class NearScaleDataAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<ECSParam.DevLatestData> _dataList;

	public NearScaleDataAdapter(Context context, ArrayList<ECSParam.DevLatestData> arrayList) {
		super();
		this._context = context;
		this._dataList = arrayList;
	}

	@Override
	public int getCount() {
		// Assumes a non-null list.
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
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_near_scale_data, null);
			viewHolder = new ViewHolder();
			viewHolder.data_name = (TextView) convertView.findViewById(R.id.data_name);
			viewHolder.data_value = (TextView) convertView.findViewById(R.id.data_value);
			viewHolder.data_progress = (ProgressBar) convertView.findViewById(R.id.data_progress);
			convertView.setTag(viewHolder);
		}
		// `funcId` must be non-null, since it is both displayed and compared with `equals` against
		// localized names.
		viewHolder.data_name.setText(_dataList.get(position).funcId);
		// BMI, BMR and bone mass are shown without a percent sign
		if(_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmi)) ||
				_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmr)) ||
				_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bone_mass))){
			viewHolder.data_value.setText(_dataList.get(position).value);
		}else{
			// Blank values skip the "%" suffix, so no lone percent sign appears.
			if(EcsStringUtils.isNullorWhiteSpace(_dataList.get(position).value)){
				viewHolder.data_value.setText(_dataList.get(position).value);
			}else{
				viewHolder.data_value.setText(_dataList.get(position).value + "%");
			}
		}
		// Cleared before parsing, so recycled rows with an empty or unparsable value show 0 rather
		// than a stale bar.
		viewHolder.data_progress.setProgress(0);
		String value = _dataList.get(position).value;
		if(!EcsStringUtils.isNullorWhiteSpace(value)){
			// A literal dot split: "56.8" gives ["56","8"], and 56 becomes the progress.
			String[] values = value.split("\\.");
			// A value of only dots, such as "..", splits to an empty array, so progress stays
			// at 0.
			if(values.length > 0){
				int progress = 0;
				try {
					// Non-numeric text, or text with spaces such as "56 ", throws here. Progress
					// then remains 0.
					progress = Integer.valueOf(values[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Values past the bar's max are clamped by `ProgressBar`.
				viewHolder.data_progress.setProgress(progress);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView data_name, data_value;
		public ProgressBar data_progress;
	}

}

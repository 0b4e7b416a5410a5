/*
 * Lists the entries attached to one device, each row showing an entry name next to a delete icon.
 * The device id and type are fixed for the adapter's lifetime. Tapping a row's delete icon passes
 * them, with that row's cid and name, to the supplied listener's deattachCp.
 */
package com.hc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.activity.dm.AddedDevActivity;
import com.hc.domain.DevIdTypeMap;
import com.hc.sleepmgr.R;
import com.hc.view.CircleImage;

import java.util.List;

public class DeattachCpAdapter extends BaseAdapter {
	//数据相关
	private Context _context;
	private String _devId;
	private String _devType;
	private List<DevIdTypeMap.AttachedCpInfo> _cpList;
	AddedDevActivity.DeattachCpListener _deattachCpListener;
	
	//构造函数
	public DeattachCpAdapter(Context context, String devId, String devType,
			List<DevIdTypeMap.AttachedCpInfo> cpList,AddedDevActivity.DeattachCpListener deattachCpListener) {
		_context = context;
		_devId = devId;
		_devType = devType;
		_cpList = cpList;
		_deattachCpListener = deattachCpListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list draws no rows.
		return _cpList != null ? _cpList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _cpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.list_deattach_cp_item, null);
			viewHolder = new ViewHolder();
			viewHolder.im_item_image =  (CircleImage) convertView.findViewById(R.id.im_item_image);
			viewHolder.tv_item_cp_name = (TextView) convertView.findViewById(R.id.tv_item_cp_name);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DevIdTypeMap.AttachedCpInfo cp = _cpList.get(position);
		// The round image is hidden on every row, leaving only the name and the delete icon.
		viewHolder.im_item_image.setVisibility(View.GONE);
		viewHolder.tv_item_cp_name.setText(cp.getCpName());
		// The click handler is attached only when a listener was supplied; it captures this row's
		// cp, so each bind gives a recycled view a handler for its new row.
		if(_deattachCpListener != null){
			viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					_deattachCpListener.deattachCp(_devId, _devType,cp.getCid(),cp.getCpName());				
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views on its tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		CircleImage im_item_image;
		ImageView iv_del;
		TextView tv_item_cp_name;
	}
}

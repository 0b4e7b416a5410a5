/*
 * Lists camera gateways as rows with a radio button, so that one row can be marked as chosen. Each
 * row's checked state is kept in `states`, keyed by the row position as a string. A click on a
 * radio button sets every key already in the map to false, records the clicked row and stores its
 * position in `_checkId`. It then calls `notifyDataSetChanged`, so `getView` redraws every row
 * from the map.
 */
package com.hc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hc.domain.Device;
import com.hc.sleepmgr.R;
import com.wf.widget.HeaderView;

import java.util.HashMap;
import java.util.List;

public class LocalDevAdapter extends BaseAdapter {
    private Context _context;
    /**
     * Position of the row whose radio was last clicked. It holds 0 until the first click.
     */
    public int _checkId;
	/**
	 * May be null. `getCount` then reports no rows, so `getItem` and `getView` are never asked for
	 * a position.
	 */
	private List<Device.CameraGateway> _cantactList;

	/** Checked state of each row, keyed by position */
	private HashMap<String,Boolean> states;
	public class ViewHolder {
		private HeaderView head;
		private TextView monitor_id;
		private TextView monitor_name;
		private RadioButton rb_monitor;
	}

	public LocalDevAdapter(Context context,
			List<Device.CameraGateway> respDevArray) {
		this._context = context;
		this._cantactList = respDevArray;
		states = new HashMap<String,Boolean>(_cantactList != null ? _cantactList.size() : 0);

	}

	@Override
	public int getCount() {
		return _cantactList != null ? _cantactList.size() : 0;
	}

	@Override
	public Device.CameraGateway getItem(int i) {
		return _cantactList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view_contain,
			ViewGroup viewGroup) {
		Device.CameraGateway dev = getItem(position);
		ViewHolder holder = null;
		if (view_contain == null) {
			view_contain = LayoutInflater.from(_context).inflate(
					R.layout.item_add_monitor, null);
			holder = new ViewHolder();
			holder.head = (HeaderView) view_contain.findViewById(R.id.user_icon);
			holder.monitor_id = (TextView) view_contain
					.findViewById(R.id.monitor_id);
			holder.monitor_name = (TextView) view_contain
					.findViewById(R.id.monitor_name);			
			view_contain.setTag(holder);
		} else {
			holder = (ViewHolder) view_contain.getTag();
		}
		// The radio is looked up again on each bind, and the listener below captures this call's
		// `position`. A recycled view therefore gets a listener for the row it now shows.
		final RadioButton radio = (RadioButton) view_contain.findViewById(R.id.rb_monitor);
		holder.rb_monitor = radio;

		
		holder.monitor_name.setText(dev.name);
		holder.monitor_id.setText(dev.devId);
		holder.rb_monitor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// single choice: clear all other rows first
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// A click on a radio button leaves it checked, so this normally stores true.
				states.put(String.valueOf(position), radio.isChecked());
				_checkId = position;
				
				// Redraws all rows so that previously checked rows now render unchecked from the
				// map.
				notifyDataSetChanged();
				
			}
		});

		boolean res=false;
		// A missing or false entry is stored as false. This gives the row a key for the next
		// click's reset loop.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res=false;
			states.put(String.valueOf(position), false);
		}
		else {
			res = true;
		}
		
		holder.rb_monitor.setChecked(res);
	
		
		return view_contain;

	}

	

}

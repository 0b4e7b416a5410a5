/*
 * Shows a list of alarm devices, built from two parallel lists, and opens a device screen when a
 * row is tapped. onCreateView inflates the layout and hands it to initView. onViewCreated then
 * captures the context, fills the lists and attaches the adapter and click listener. The adapter
 * reads both lists by row position, and the only row opens AddedDevActivity for the mattress
 * device type.
 */
package com.hc.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.activity.dm.AddedDevActivity;
import com.hc.domain.Device;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.wf.widget.CheckSwitchButton;

import java.util.ArrayList;

public class AlarmSettingFragment extends BaseFragment {
	/**
	 * Parallel to _alarmIconList: entry i is the label for row i and entry i of the other list is
	 * its drawable, so both must gain items together or getView fails on the shorter one.
	 */
	private ArrayList<String> _alarmDevList;
	private ArrayList<Integer> _alarmIconList;
	private Context _context;

	@FindView(R.id.lstv_alarm) private ListView lstv_alarm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_setting_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Captured here, before the click listener is attached, because the listener builds its
		// Intent from this context.
		_context = getActivity();
		init();
		initWidget();
	}
	
	/**
	 * Adds exactly one row today, the sleep monitor with the mattress icon, so getCount returns 1.
	 */
	private void init() {
		_alarmDevList = new ArrayList<String>();
		_alarmIconList = new ArrayList<Integer>();
		_alarmDevList.add(getResources().getString(R.string.setting_dev_sleep_monitor));
		_alarmIconList.add(R.drawable.ic_dev_mattress);
	}
	
	private void initWidget(){
		AlarmDevAdapter _alarmDevAdapter = new AlarmDevAdapter();
		lstv_alarm.setAdapter(_alarmDevAdapter);
		lstv_alarm.setOnItemClickListener(itemListener);
	}
	
	/**
	 * Dispatch is by row position, so the case numbers must follow the insertion order in init();
	 * any position other than 0 does nothing.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent attachIntent;
			switch (position) {
			case 0:
				attachIntent = new Intent(_context, AddedDevActivity.class);
				// The device type travels as the simple class name of Device.Mattress, and
				// "device_opt_select" is the operation flag for the target screen.
				attachIntent.putExtra("device_type", Device.Mattress.class.getSimpleName());
				attachIntent.putExtra("device_opt", "device_opt_select");
				startActivity(attachIntent);
				break;

			default:
				break;
			}
		}
	};

	class AlarmDevAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return _alarmDevList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the label; callers wanting the text must read
			// _alarmDevList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			AlarmDevHolder alarmDevHolder;
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// run once per inflated row.
			if(convertView != null){
				view = convertView;
				alarmDevHolder = (AlarmDevHolder)view.getTag();
			}else{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_setting_item, null);
				alarmDevHolder = new AlarmDevHolder();
				alarmDevHolder.imgVi_alarm_item_icon = (ImageView) view.findViewById(R.id.imgVi_alarm_item_icon);
				alarmDevHolder.tv_alarm_item_name = (TextView) view.findViewById(R.id.tv_alarm_item_name);
				alarmDevHolder.chkbtn_alarm_item = (CheckSwitchButton) view.findViewById(R.id.chkbtn_alarm_item);
				view.setTag(alarmDevHolder);
			}
			alarmDevHolder.tv_alarm_item_name.setText(_alarmDevList.get(position));
			// The icon is applied as the view background, not as the image source.
			alarmDevHolder.imgVi_alarm_item_icon.setBackgroundResource(_alarmIconList.get(position));
			return view;
		}
	}
	
	class AlarmDevHolder{
		ImageView imgVi_alarm_item_icon;
		TextView tv_alarm_item_name;
		CheckSwitchButton chkbtn_alarm_item;
	}
	
}

/*
 * Lists help entries and turns a tap on the firmware-upgrade row into a switch to the settings
 * control screen. Titles and icons are held as resource ids in two parallel lists. initVariable
 * fills them and attaches the adapter, and widgetEvent then attaches the click handler. Rows reuse
 * the alarm settings item layout.
 */
package com.hc.activity.setting;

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
import com.hc.sleepmgr.R;
import com.hc.util.FindView;

import java.util.ArrayList;

public class AppHelpFragment extends BaseFragment {
	/**
	 * Holds string resource ids, not text; entry i pairs with entry i of _helpIconList and both
	 * must stay the same length.
	 */
	private ArrayList<Integer> _helpTitleList = null;
	private ArrayList<Integer> _helpIconList = null;
	
	@FindView(R.id.lstV_help)
	private ListView lstV_help;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		initView(view);
        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter is set inside initVariable before widgetEvent adds the listener;
		// super.onViewCreated runs last here.
		initVariable();
		widgetEvent();
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initVariable(){
		_helpTitleList = new ArrayList<Integer>();
		_helpIconList = new ArrayList<Integer>();
		
		_helpTitleList.add(R.string.setting_firmware_upgrate);
		
		_helpIconList.add(R.drawable.setting_firmwire_upgrade);
		
		HelpAdapter helpAdapter = new HelpAdapter();
		lstV_help.setAdapter(helpAdapter);
	}
	
	private void widgetEvent(){
		lstV_help.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				upgrateFirmware();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Finishes the host activity first, then starts SettingCtrlActivity from the application
	 * context with "setting_ctrl" set to 2.
	 */
	private void upgrateFirmware() {
		getActivity().finish();
		Intent _intent = new Intent(getActivity().getApplicationContext(), SettingCtrlActivity.class);
		_intent.putExtra("setting_ctrl", 2);
		startActivity(_intent);
	}

	class HelpAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return _helpTitleList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			HelpHolder helpHolder;
			if(view !=null){
				helpHolder = (HelpHolder)view.getTag();
			}else{
				// Reuses the alarm row layout and its view ids; the row's switch widget is never
				// looked up here.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_setting_item, null);
				helpHolder = new HelpHolder();
				helpHolder.imgVi_setting_item_icon = (ImageView) view.findViewById(R.id.imgVi_alarm_item_icon);
				helpHolder.tv_setting_item_name = (TextView) view.findViewById(R.id.tv_alarm_item_name);
				view.setTag(helpHolder);
			}
			
			helpHolder.imgVi_setting_item_icon.setBackgroundResource(_helpIconList.get(position));
			// setText(int) resolves the stored string resource id instead of showing the number.
			helpHolder.tv_setting_item_name.setText(_helpTitleList.get(position));
			return view;
		}
	}
	
	class HelpHolder{
		ImageView imgVi_setting_item_icon;
		TextView tv_setting_item_name;
	}
}

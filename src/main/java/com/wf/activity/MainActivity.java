package com.wf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.sleepmgr.R;
import com.wf.data.Contact;
import com.wf.global.FList;

/**
 * 摄像机模块主界面：当前账号的摄像机列表。点击摄像机进入舒适生活控制，右上角添加摄像机。
 */
public class MainActivity extends BaseActivity {

	private ListView wf_main_list;
	private TextView wf_main_empty;
	private ContactAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_main);
		wf_main_list = (ListView) findViewById(R.id.wf_main_list);
		wf_main_empty = (TextView) findViewById(R.id.wf_main_empty);
		_adapter = new ContactAdapter();
		wf_main_list.setAdapter(_adapter);
		wf_main_list.setOnItemClickListener(itemClickListener);
		findViewById(R.id.wf_main_back).setOnClickListener(clickListener);
		findViewById(R.id.wf_main_add).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list may have changed on the add or rename screens.
		_adapter.notifyDataSetChanged();
		boolean isEmpty = FList.getInstance().size() == 0;
		wf_main_list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		wf_main_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getActivityId() {
		return 1;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wf_main_back:
				finish();
				break;
			case R.id.wf_main_add:
				Intent intent = new Intent(MainActivity.this, AddContactActivity.class);
				intent.putExtra("device_add_mode", "manual");
				startActivity(intent);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MainActivity.this, ComfortLifeActivity.class);
			intent.putExtra("contact", FList.getInstance().get(position));
			startActivity(intent);
		}
	};

	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FList.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return FList.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			Contact contact = FList.getInstance().get(position);
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
			text1.setText(TextUtils.isEmpty(contact.contactName) ? contact.contactId : contact.contactName);
			text2.setText(contact.contactId);
			return convertView;
		}
	}
}

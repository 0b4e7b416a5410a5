/*
 * Shows a four-row menu of home devices for the IPC contact passed in the launching intent, and
 * opens the matching device screen when a row is tapped. onCreate reads the Contact, starts a
 * BleDevReqThread with its id and password, then builds the list in initWidget and wires clicks in
 * listen. The contact is held in a static field, so every instance shares it and other classes can
 * read it through getIPCInfo. Each screen opened from the list receives it under the same
 * "contact" key.
 */
package com.wf.activity;

import android.app.Activity;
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

import com.hc.sleepmgr.R;
import com.wf.data.Contact;
import com.wf.thread.BleDevReqThread;

import et.song.remotestar.ActivityMain;

public class ComfortLifeActivity extends Activity{
	
	private ImageView imgV_back;
    private Context _context;
    private static Contact _IPCContact; //客戶端綁定的IPC賬号信息
    private String _IPC_ID;
    private String _IPC_PWD;
    private ListView	listview_comfort;
    private Comfortadapter _comfortAdapter;
    private BleDevReqThread _bleBleDevReqThread = null;

	
	/**
	 * Array order fixes the row positions. Index 0 to 3 must match the cases in the item click
	 * switch, and getView compares each string verbatim, so a changed label must be changed in
	 * both places.
	 */
	private String[] _comfortStr = { "灯光","窗帘","遥控器","护理床" };

	public static Contact getIPCInfo(){
		return _IPCContact;
	}

	/**
	 * Replaces the shared contact, but onCreate overwrites it again each time the activity is
	 * created.
	 */
	public static void setIPCInfo(Contact contact){
		_IPCContact = contact;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfort);
		// The launching intent must carry a Serializable Contact under "contact", because the next
		// lines read its fields without a null check.
		_IPCContact=(Contact)getIntent().getSerializableExtra("contact");
        _IPC_ID=_IPCContact.contactId;
        _IPC_PWD=_IPCContact.contactPassword;
        _bleBleDevReqThread=new BleDevReqThread(_IPC_ID,_IPC_PWD);
        _bleBleDevReqThread.start();
		_context=this;
		// initWidget must run before listen, since listen attaches listeners to the views that
		// initWidget looks up.
		initWidget();	
		listen();
		
	}
	
	
   	public void initWidget(){
   		_comfortAdapter = new Comfortadapter();
   		imgV_back = (ImageView) findViewById(R.id.back_btn_comfort);
   		listview_comfort = (ListView)findViewById(R.id.listview_comfort);
		listview_comfort.setAdapter(_comfortAdapter);
  	}
   	
	public void listen() {
		imgV_back.setOnClickListener(clickListener);
		listview_comfort.setOnItemClickListener(comfortListLis);
    }
	
    private AdapterView.OnItemClickListener comfortListLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow _comfortStr order, so tapping index 2 (遥控器) opens ActivityMain, and
			// any other position does nothing.
			switch (position) {
			case 0:
				 Intent intelligent=new Intent();
				 intelligent.setClass(_context,IntelligentLightingActivity.class);
				 intelligent.putExtra("contact",_IPCContact);
				 _context.startActivity(intelligent);
				break;
			case 1:
				Intent curtain=new Intent();
				curtain.setClass(_context,CurtainActivity.class);
				 curtain.putExtra("contact",_IPCContact);
				 _context.startActivity(curtain);
				break;
			case 2:
				Intent irCtrl=new Intent();
				irCtrl.setClass(_context,ActivityMain.class);
				irCtrl.putExtra("contact",_IPCContact);
				_context.startActivity(irCtrl);
				break;
			case 3:
				Intent bed=new Intent();
				bed.setClass(_context,MedicalBedListActivity.class);
				bed.putExtra("contact",_IPCContact);
				_context.startActivity(bed);
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// Only the back image uses this listener, so this case closes the activity and returns
			// to the previous screen.
			case R.id.back_btn_comfort:
				finish();
				break;
			}
		}
		
	};
	class ViewHolder {
		ImageView im_item_comfort;
		TextView tv_bulb_item_comfort;
		TextView tv_open_item_comfort;
		ImageView im_open_item_comfort;
	}
	
	class Comfortadapter extends BaseAdapter{

		@Override
		public int getCount() {
			 return _comfortStr.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed row index rather than row data, so callers work from the position
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A recycled row reuses the ViewHolder stored as its tag when it was first inflated,
			// so findViewById runs only on inflation.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(ComfortLifeActivity.this).inflate(R.layout.comfort_life_item, null);
				holder = new ViewHolder();
				holder.im_item_comfort=(ImageView)view.findViewById(R.id.im_item_comfort);
				holder.tv_bulb_item_comfort=(TextView)view.findViewById(R.id.tv_bulb_item_comfort);
				holder.tv_open_item_comfort=(TextView)view.findViewById(R.id.tv_open_item_comfort);
				holder.im_open_item_comfort=(ImageView)view.findViewById(R.id.im_open_item_comfort);
				view.setTag(holder);
			}
			// The shown text comes from string resources, not from the array. A label that matches
			// no branch leaves a recycled row with its old icon and text.
			if (_comfortStr[position].equals("灯光")) {
				holder.im_item_comfort.setBackgroundResource(R.drawable.ic_dev_bulb);
				holder.tv_bulb_item_comfort.setText(R.string.lamp_light);
			}
			if (_comfortStr[position].equals("窗帘")) {
				holder.im_item_comfort.setBackgroundResource(R.drawable.ic_dev_curtain);
				holder.tv_bulb_item_comfort.setText(R.string.curtain);
			}
			if (_comfortStr[position].equals("遥控器")) {
				holder.im_item_comfort.setBackgroundResource(R.drawable.ic_dev_intelligent_remote_control);
				holder.tv_bulb_item_comfort.setText(R.string.telecontroller);
			}
			
			if (_comfortStr[position].equals("护理床")) {
				holder.im_item_comfort.setBackgroundResource(R.drawable.ic_dev_nursing_bed);
				holder.tv_bulb_item_comfort.setText(R.string.nursing_bed);
			}
			return view;
		}
		
	}

}

/*
 * Shows the set-top boxes and tablets fetched in the background, drops those whose ids came in the
 * intent, and lets the user pick which ones to push to. onCreate starts a device-list thread, and
 * its result comes back through EventBus as a DevListEvent on the main thread. That handler fills
 * _devList and posts RefreshAdapterEvent, which redraws the list through the inner adapter. In
 * "push_cp" mode, taps toggle ids in _selectedDevIdSet and the title-bar button posts the set. In
 * "push_camera" mode, a tap picks one id and opens a name dialog that posts the id together with
 * the name.
 */
package com.hc.activity.dm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.common.DeviceManager;
import com.hc.domain.Device;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.ReturnGatewayEvent;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AddedSTBSelectActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{

	/**
	 * Backs the adapter; it is cleared and refilled in place, so the adapter keeps reading the
	 * same list object.
	 */
	private ArrayList<Device.BaseDev> _devList = new ArrayList<Device.BaseDev>();
	/**
	 * Ids chosen by the user; the adapter reads it to disable the choose button of selected rows.
	 */
	private HashSet<String>_selectedDevIdSet = new HashSet<String>();

	private CustomDialog _pushSTBDialog; 				//dialog
	
	/**
	 * May be null when the intent lacks the extra; the filter in the DevListEvent handler checks
	 * for that.
	 */
	private ArrayList<String> _devIdList; 				//已推送的平板/机顶盒 id 列表
	
	/**
	 * Expected to be "push_cp" or "push_camera"; any other non-blank value gives a title bar
	 * without a push button, and item taps then do nothing.
	 */
	private String _pushType;
	private AddedSTBAdatpter _adapter; 					//已添加的设备列表适配器
	
	@FindView(R.id.lv_added_stb) private ListView lv_added_stb; 
	@FindView(R.id.refresh_layout) private PullRefreshLayout refresh_layout; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_added_stbselect);

		_devIdList = getIntent().getStringArrayListExtra("AlreadyPushSTBList");
		_pushType = getIntent().getStringExtra("push_to_player");

		//参数错误
		if(EcsStringUtils.isNullorWhiteSpace(_pushType)) {
			T.showShort(getApplicationContext(), R.string.err_params);
			finish();
		}else {
			initWidget();
			// The simple class name selects the STB device type; the answer arrives as
			// DevListEvent in onEventMainThread below.
			new DeviceManager.GetDevListThread(Device.STB.class.getSimpleName()).start();
		}
	}

	private void initWidget() {
		TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(AddedSTBSelectActivity.this, R.id.added_stb_title_bar);
		titleBuilderUtil.setLeftImageView(R.drawable.b_left)
			.setMidTitle(getResources().getString(R.string.choose_push_stb))
			.setLeftOnclickListener(AddedSTBSelectActivity.this); 
		//仅推送内容时显示右侧的推送按钮
		if (_pushType.equals("push_cp")) { 
			titleBuilderUtil.setRightText(getResources().getString(R.string.push))
				.setRightOnclickListener(AddedSTBSelectActivity.this);
		}

		_adapter = new AddedSTBAdatpter(AddedSTBSelectActivity.this);
		lv_added_stb.setAdapter(_adapter);
		lv_added_stb.setOnItemClickListener(this);
	
		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		//execute the onRefresh method after (int refreshDuration, int returnToTopDuration) ms
		refresh_layout.setDurations(1000, 0);
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only refetches when the inherited network state is not NET_NONE;
				// offline pulls just end.
				if (_netState != InternetHelper.NET_NONE) {
					new DeviceManager.GetDevListThread(Device.STB.class.getSimpleName()).start();
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left: //返回
				finish();
				break;
			case R.id.tv_right: //推送
				// The network is queried fresh here instead of reading the cached _netState.
				if (getNetState(getApplicationContext()) == InternetHelper.NET_NONE) { //无网络
					T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
					break;
				}
				if(_selectedDevIdSet.size() == 0){ //未选中任何设备
					T.showShort(getApplicationContext(), R.string.no_device_selected);
					break;
				}
				EventBus.getDefault().post(new ReturnGatewayEvent.ReturnSTBIdSetEvent(_selectedDevIdSet));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The cast assumes every entry is an STB, which holds because the list was fetched for
		// that type only.
		final Device.STB stb = (Device.STB)parent.getAdapter().getItem(position);
		final String playerId = stb.getDevId();
		
		if (_pushType.equals("push_cp")) {
			// Tapping toggles the id, so two taps on the same row leave it unselected again; the
			// refresh event redraws the rows to show the new state.
			if(_selectedDevIdSet.contains(playerId)){
				_selectedDevIdSet.remove(playerId);
			}else{
				_selectedDevIdSet.add(playerId);
			}
			EventBus.getDefault().post(new RefreshAdapterEvent());
		}
		else if (_pushType.equals("push_camera")) {
			// Clearing first keeps exactly one id in the set in camera mode.
			_selectedDevIdSet.clear();
			_selectedDevIdSet.add(playerId);
			addPushSTBName();
		}
	}

	//设置平板/顶盒名称
	private void addPushSTBName() {
		T.showShort(getApplicationContext(), R.string.modify_ipc_name);
		View _editDialogView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
		final EditText et_content = (EditText) _editDialogView.findViewById(R.id.et_content);
		((TextView) _editDialogView.findViewById(R.id.tv_content_name)).setText(R.string.name_edit);
		et_content.setHint(R.string.input_player_ipc_name);
		CustomDialog.Builder builder = new CustomDialog.Builder(AddedSTBSelectActivity.this).setTitle(getResources().getString(R.string.modify_ipc_name));
		// A new dialog is built on every tap and replaces the previous one held in _pushSTBDialog.
		_pushSTBDialog = builder.getDialog();
		_pushSTBDialog.setCancelable(true);
		_pushSTBDialog.addView(_editDialogView);
		_pushSTBDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cameraName = et_content.getText().toString();
				// The name must be non-blank and have no spaces, e.g. "LivingRoom" passes but
				// "Living Room" is rejected.
				if (!EcsStringUtils.isNullorWhiteSpace(cameraName) && !cameraName.contains(" ")) {
					if(_selectedDevIdSet.size() == 0){
						T.showShort(getApplicationContext(), R.string.no_device_selected);
					}
					else{
						EventBus.getDefault().post(new ReturnGatewayEvent.ReturnSTBIdSetEvent(_selectedDevIdSet, cameraName));
						_pushSTBDialog.dismiss();
						finish();
					}
				}else {
					T.showShort(getApplicationContext(), R.string.err_no_input);
				}
			}
		});
		_pushSTBDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_pushSTBDialog.dismiss();
			}
		});
		// Emptying the field on dismiss covers both Cancel and a back-key dismissal.
		_pushSTBDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				et_content.setText("");
			}
		});
		_pushSTBDialog.show();
	}
	
	/**
	 * Rebuilds _devList from the fetched list, minus already-pushed ids. For example, fetched ids
	 * A, B, C with _devIdList [B] leave A and C. The iterator's remove is used so deleting during
	 * the loop does not throw. A null list leaves _devList empty, and the refresh is still posted.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevListEvent event){
		ArrayList<Device.BaseDev> devList = event.getDevList();
		_devList.clear();
		if(devList != null){
			if(_devIdList != null && _devIdList.size()!= 0){ //过滤已推送的设备
				// Removes entries from the list carried by the event itself, not from a copy.
				for (Iterator<Device.BaseDev> it = devList.iterator(); it.hasNext();) {
					Device.BaseDev stb = it.next();
					if (_devIdList.contains(stb.getDevId())) {
						it.remove();
					}
				}
			}				
			_devList.addAll(devList);
		}

		EventBus.getDefault().post(new RefreshAdapterEvent());
	}
	
	//刷新已添加设备列表
	public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent) {
		_adapter.notifyDataSetChanged();
		
		if (getNetState(this) != InternetHelper.NET_NONE) {
			if (_devList == null || _devList.size() == 0) {
				T.showShort(getApplicationContext(), R.string.no_pushed_device);
				finish();
			}
		}
	}

	//已添加的平板/机顶盒列表适配器
	class AddedSTBAdatpter extends BaseAdapter {

		private Context _context;

		public AddedSTBAdatpter(Context _context) {
			super();
			this._context = _context;
		}
		@Override
		public int getCount() {
			return _devList.size();
		}
		@Override
		public Object getItem(int position) {
			return _devList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Positions double as ids because the devices have no numeric id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.added_stb_list_item, null);
				holder = new ViewHolder();
				holder.ll_added_stb_item = (LinearLayout) convertView.findViewById(R.id.ll_added_stb_item);
				holder.ll_dev_type = (LinearLayout) convertView.findViewById(R.id.ll_dev_type);
				holder.ll_dev_id = (LinearLayout) convertView.findViewById(R.id.ll_dev_id);
				holder.ll_choose = (LinearLayout) convertView.findViewById(R.id.ll_choose);
				holder.tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
				holder.tv_dev_type = (TextView) convertView.findViewById(R.id.tv_dev_type);
				holder.tv_dev_id = (TextView) convertView.findViewById(R.id.tv_dev_id);
				holder.btn_choose = (Button)convertView.findViewById(R.id.btn_choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device.BaseDev stb = (Device.BaseDev) _devList.get(position);
			final String playerId = stb.getDevId();
			
			holder.tv_dev_name.setText(stb.getName()); 
			holder.tv_dev_type.setText("平板/机顶盒");
			holder.tv_dev_id.setText(playerId);
			
			//设置时不选择设备
			if(_pushType.equals("push_cp")) {
				holder.btn_choose.setVisibility(View.VISIBLE);
			}
			else if(_pushType.equals("push_camera")){
				holder.btn_choose.setVisibility(View.GONE);
			}
			// Selected rows are marked by a disabled button, and every other row is re-enabled
			// because recycled views may carry an old state.
			if (_selectedDevIdSet.contains(playerId)) { //已选中
				holder.btn_choose.setEnabled(false);
			}else{
				holder.btn_choose.setEnabled(true);
			}			
			return convertView;
		}

	}

	/**
	 * Holds the child views of one list row so they are looked up only once per inflated view.
	 */
	class ViewHolder {
		LinearLayout ll_added_stb_item;
		LinearLayout ll_dev_type;
		LinearLayout ll_dev_id;
		LinearLayout ll_choose;
		TextView tv_dev_name;
		TextView tv_dev_type;
		TextView tv_dev_id;
		Button btn_choose;
	}

}

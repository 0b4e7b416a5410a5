/*
 * Lets the user open, close or pause the curtains attached to one camera gateway. A background
 * thread fetches that gateway's curtains, swaps them into the list on the main thread and posts a
 * RefreshAdapterEvent. That event refreshes the spinner, and binding the spinner's selected row
 * copies that curtain's id and its cloth and screen flags into fragment fields. The single-row
 * control list reads those fields. Each button press stores a state in shared preferences under a
 * key built from curtain id, part and callId, then sends a command through P2PHandler; the stored
 * state decides which buttons are enabled when the row is rebound.
 */
package com.wf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.activity.BaseFragment;
import com.hc.common.DeviceManager;
import com.hc.domain.Device;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.IPCCtrlCmdUtil;
import com.hc.util.InternetHelper;
import com.p2p.core.P2PHandler;
import com.wf.data.Contact;
import com.wf.data.SharedPreferencesManager;
import com.wf.entity.Equip;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Requires a Contact in its arguments under "contact"; its contactId and contactPassword address
 * and authorize every command sent from here.
 */
public class CurtainControlFrag extends BaseFragment {
	Contact _mConfortContact;
	@FindView(R.id.listview_curtain)
	private ListView listview_curtain;// 窗帘控制（窗帘，纱帘）
	@FindView(R.id.back_btn_curtain)
	private ImageView back_btn_curtain;// 返回键
	@FindView(R.id.iv_diagram_curtain)
	private ImageView iv_diagram_curtain;
	@FindView(R.id.ll_space)
	private LinearLayout ll_space;
	@FindView(R.id.layout_title)
	private RelativeLayout layout_title;
	@FindView(R.id.spinner)
	private Spinner spinner;
	// 发送指令的CallId
	String _callId;
	// 发送指令密码
	String _password;
	// 偏好存储管理器
	SharedPreferencesManager _manager;
	// 存储窗帘
	ArrayList<Equip> _curtainList = new ArrayList<Equip>();
	// 声明一个 Myadapter
	private Myadapter myadapter;
	// 声明上下文
	private Context _context;
	// 窗帘适配器
	private curtainAdapter _deviceAdapter;
	/**
	 * Read by both adapters; GetDevListThread replaces or clears it only on the main thread, so
	 * adapter reads never race with the fetch.
	 */
	private ArrayList<Device.Curtain> _deviceList = new ArrayList<Device.Curtain>();
	// spinner选项ViewHolder_curtain
	private ViewHolderCurtain holder_curtain;
	// 窗帘控制列表项的viewholder
	private ViewHolder holder;
	// 窗帘名称
	private String _curtainName;
	// 窗帘所处环境
	private String _curtainLocal;
	// 窗帘和纱帘
	private boolean _curtainCloth;
	private boolean _curtainScreen;
	/**
	 * Copied from the spinner's selected curtain; it is part of every preference key and every
	 * command, so it must be set before the control row is bound or clicked.
	 */
	private String _curtainId;
	/**
	 * Makes the first selection callback restore the saved position instead of overwriting it with
	 * the spinner's default selection.
	 */
	private boolean _isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取数据
		_mConfortContact = (Contact) getArguments().getSerializable("contact");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_curtain, container,
				false);
		// Runs before initWidget, which uses the annotated view fields straight away.
		initView(rootView);
		// Both adapters inflate with _context, and onResume checks the network with it, so it is
		// set before any of these can run.
		_context = getActivity();
		initWidget(rootView);
		listen();
		return rootView;
	}

	private void initWidget(View rootView) {
		// 隐藏无用控件
		ll_space.setVisibility(View.GONE);
		layout_title.setVisibility(View.GONE);
		iv_diagram_curtain.setVisibility(View.GONE);
		_callId = _mConfortContact.contactId;
		_password = _mConfortContact.contactPassword;
		_deviceAdapter = new curtainAdapter();
		// 获取偏好存储管理器实例
		_manager = SharedPreferencesManager.getInstance();
		listview_curtain.setEnabled(false);
		// The spinner starts with an empty list; it has no selection until a fetch fills
		// _deviceList and the refresh event notifies this adapter.
		spinner.setAdapter(_deviceAdapter);
		myadapter = new Myadapter();
		listview_curtain.setAdapter(myadapter);
	}

	// 检查网络并获取设备列表
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the fragment always refetches; with no network
		// only a toast is shown and the lists keep their old contents.
		if (InternetHelper.getNetState(_context) == InternetHelper.NET_NONE) {
			// 提示无网络
			T.showShort(_context.getApplicationContext(), R.string.no_net);
		} else {
			// 开启通信线程
			new GetDevListThread().start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 注册成为动作事件的订阅者
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 取消成为动作事件的订阅者
		EventBus.getDefault().unregister(this);
	}

	// 更新网络状态事件
	public void onEventMainThread(NetStateChangeEvent event) {
		// Only a change to a connected state triggers a fetch; losing the network changes nothing
		// here.
		if (InternetHelper.getNetState(_context) != InternetHelper.NET_NONE) {
			// 开启通信线程
			new GetDevListThread().start();
		}
	}

	private void listen() {
		back_btn_curtain.setOnClickListener(lis);
		spinner.setOnItemSelectedListener(iLis);
	}

	// 声明事件监听器（点击不做任何处理）
	private View.OnClickListener lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	// 选择的条目不一样刷新Listview
	private AdapterView.OnItemSelectedListener iLis = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			// On the first callback the saved position is restored; setSelection then fires a
			// second callback, which takes the else branch. Example: saved 2 → setSelection(2) →
			// callback with position 2 → 2 is stored again and the row refreshes. When the stored
			// value is -1, the default selection simply stays.
			if (_isFirst) {
				// 获取上一次存储的position
				int pos = _manager.getIntData(_context, "wfvisio",
						"curtain_status_position" + _callId);
				if (pos != -1) {
					spinner.setSelection(pos);
				}
				_isFirst = false;
			} else {
				// 更改控件状态
				_manager.putIntData(_context, "wfvisio",
						"curtain_status_position" + _callId, position);
				// Rebinds the control row so its buttons reflect the stored states of the newly
				// selected curtain.
				myadapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {

		}
	};

	/**
	 * Spinner adapter over _deviceList; besides building labels, binding the selected row is what
	 * feeds the fragment's current-curtain fields.
	 */
	class curtainAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return _deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
				// A recycled view carries its holder in its tag, set when it was first inflated
				// below.
				holder_curtain = (ViewHolderCurtain) view.getTag();
			} else {
				view = LayoutInflater.from(_context).inflate(
						R.layout.spinner_item_curtain, null);
				holder_curtain = new ViewHolderCurtain();
				holder_curtain.tv_curtain_spinner_item = (TextView) view
						.findViewById(R.id.tv_curtain_spinner_item);
				view.setTag(holder_curtain);
			}
			// Binding the selected row also overwrites the fragment-wide curtain fields. Myadapter
			// and the click handlers then use the values of the selected curtain; the dropdown and
			// width measuring bind the other rows too, and those leave the fields alone.
			Device.Curtain curtain = _deviceList.get(position);
			// The label is environment, then "  :  ", then name, e.g. environment "Bedroom" and
			// name "Left" give "Bedroom  :  Left".
			holder_curtain.tv_curtain_spinner_item.setText(curtain.getEnvironment() + "  "
					+ ":" + "  " + curtain.getName());
			if (position == spinner.getSelectedItemPosition()) {
				// The control row's count follows these flags, so its list is told when they change.
				boolean rowChanged = _curtainCloth != curtain.getCloth()
						|| _curtainScreen != curtain.getScreening();
				_curtainName = curtain.getName();
				_curtainLocal = curtain.getEnvironment();
				_curtainCloth = curtain.getCloth();
				_curtainScreen = curtain.getScreening();
				_curtainId = curtain.getDevId();
				if (rowChanged) {
					myadapter.notifyDataSetChanged();
				}
			}
			return view;
		}
	}

	class ViewHolderCurtain {
		TextView tv_curtain_spinner_item;
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// At most one control row. It has 1 item when the selected curtain has a cloth, a
			// screen or both, and 0 otherwise, which hides the controls entirely.
			return _curtainCloth || _curtainScreen ? 1 : 0;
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.curtain_litem, null);
				holder = new ViewHolder();
				// 窗帘的控件的初始化
				holder.ll_curtain_item0 = (LinearLayout) convertView
						.findViewById(R.id.ll_curtain_item0);
				holder.btn_close_curtain_item0 = (Button) convertView
						.findViewById(R.id.btn_close_curtain_item0);
				holder.btn_open_curtain_item0 = (Button) convertView
						.findViewById(R.id.btn_open_curtain_item0);
				holder.btn_pause_curtain_item0 = (Button) convertView
						.findViewById(R.id.btn_pause_curtain_item0);
				holder.tv_curtain_item0 = (TextView) convertView
						.findViewById(R.id.tv_curtain_item0);
				holder.tv_open_curtain_item0 = (TextView) convertView
						.findViewById(R.id.tv_open_curtain_item0);
				holder.tv_pause_curtain_item0 = (TextView) convertView
						.findViewById(R.id.tv_pause_curtain_item0);
				holder.tv_close_curtain_item0 = (TextView) convertView
						.findViewById(R.id.tv_close_curtain_item0);
				// 纱帘的控件的初始化
				holder.ll_curtain_item1 = (LinearLayout) convertView
						.findViewById(R.id.ll_curtain_item1);
				holder.btn_close_curtain_item1 = (Button) convertView
						.findViewById(R.id.btn_close_curtain_item1);
				holder.btn_open_curtain_item1 = (Button) convertView
						.findViewById(R.id.btn_open_curtain_item1);
				holder.btn_pause_curtain_item1 = (Button) convertView
						.findViewById(R.id.btn_pause_curtain_item1);
				holder.tv_curtain_item1 = (TextView) convertView
						.findViewById(R.id.tv_curtain_item1);
				holder.tv_open_curtain_item1 = (TextView) convertView
						.findViewById(R.id.tv_open_curtain_item1);
				holder.tv_pause_curtain_item1 = (TextView) convertView
						.findViewById(R.id.tv_pause_curtain_item1);
				holder.tv_close_curtain_item1 = (TextView) convertView
						.findViewById(R.id.tv_close_curtain_item1);
				convertView.setTag(holder);
			}
			// The case with neither part needs no branch: getCount is 0 then, so getView is not
			// called.
			if (_curtainCloth && !_curtainScreen) {
				holder.ll_curtain_item0.setVisibility(View.VISIBLE);
				holder.ll_curtain_item1.setVisibility(View.GONE);
			} else if (!_curtainCloth && _curtainScreen) {
				holder.ll_curtain_item0.setVisibility(View.GONE);
				holder.ll_curtain_item1.setVisibility(View.VISIBLE);
			} else if (_curtainCloth && _curtainScreen) {
				holder.ll_curtain_item0.setVisibility(View.VISIBLE);
				holder.ll_curtain_item1.setVisibility(View.VISIBLE);
			}
			// 窗帘关闭按钮的点击事件
			holder.btn_close_curtain_item0
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "0"
											+ _callId, 1);
							// Disables only the button for the action just taken, matching how
							// state 1 is restored further down.
							holder.btn_close_curtain_item0.setEnabled(false);
							holder.btn_open_curtain_item0.setEnabled(true);
							holder.btn_pause_curtain_item0.setEnabled(true);
							// 弹出消息
							Toast.makeText(_context, R.string.close_successfully,
									Toast.LENGTH_SHORT).show();
							// 动作：1 打开，2 关闭，3 暂停；目标：1 窗帘，2 纱帘
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil.M433CtrlCmd(
													"curtain",
													_curtainId,
													(byte) 2,
													(byte) 1));
							// Sends the framed command to the gateway identified by _callId with
							// the contact's password, passing the full buffer length.
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 窗帘打开按钮的点击事件
			holder.btn_open_curtain_item0
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "0"
											+ _callId, 3);
							holder.btn_close_curtain_item0.setEnabled(true);
							holder.btn_open_curtain_item0.setEnabled(false);
							holder.btn_pause_curtain_item0.setEnabled(true);
							// 弹出消息
							Toast.makeText(_context, R.string.open_successfully,
									Toast.LENGTH_SHORT).show();
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil.M433CtrlCmd(
													"curtain",
													_curtainId,
													(byte) 1,
													(byte) 1));
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 窗帘暂停/停止按钮的点击事件
			holder.btn_pause_curtain_item0
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "0"
											+ _callId, 2);
							holder.btn_close_curtain_item0.setEnabled(true);
							holder.btn_open_curtain_item0.setEnabled(true);
							holder.btn_pause_curtain_item0.setEnabled(false);
							// 弹出消息
							Toast.makeText(_context, R.string.pause_successfully,
									Toast.LENGTH_SHORT).show();
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil.M433CtrlCmd(
													"curtain",
													_curtainId,
													(byte) 3,
													(byte) 1));
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 纱帘关闭按钮的点击事件
			holder.btn_close_curtain_item1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "1"
											+ _callId, 1);
							holder.btn_close_curtain_item1.setEnabled(false);
							holder.btn_open_curtain_item1.setEnabled(true);
							holder.btn_pause_curtain_item1.setEnabled(true);
							// 弹出消息
							Toast.makeText(_context, R.string.close_successfully,
									Toast.LENGTH_SHORT).show();
							// Target byte 2 selects the screen instead of the cloth; the action
							// bytes match the cloth buttons.
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil
													.M433CtrlCmd(
															"curtain",
															_curtainId,
															(byte) 2,
															(byte) 2));
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 纱帘打开按钮的点击事件
			holder.btn_open_curtain_item1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "1"
											+ _callId, 3);
							holder.btn_close_curtain_item1.setEnabled(true);
							holder.btn_open_curtain_item1.setEnabled(false);
							holder.btn_pause_curtain_item1.setEnabled(true);
							// 弹出消息
							Toast.makeText(_context, R.string.open_successfully,
									Toast.LENGTH_SHORT).show();
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil.M433CtrlCmd(
													"curtain",
													_curtainId,
													(byte) 1,
													(byte) 2));
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 纱帘暂停/停止按钮的点击事件
			holder.btn_pause_curtain_item1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 存储控件状态
							_manager.putIntData(_context, "wfvisio",
									"curtain_status_" + _curtainId + "1"
											+ _callId, 2);
							holder.btn_close_curtain_item1.setEnabled(true);
							holder.btn_open_curtain_item1.setEnabled(true);
							holder.btn_pause_curtain_item1.setEnabled(false);
							// 弹出消息
							Toast.makeText(_context, R.string.pause_successfully,
									Toast.LENGTH_SHORT).show();
							byte[] cmdBuffer = IPCCtrlCmdUtil
									.unifiedDevCtrlCmd(
											"curtain",
											null,
											IPCCtrlCmdUtil.M433CtrlCmd(
													"curtain",
													_curtainId,
													(byte) 3,
													(byte) 2));
							P2PHandler.getInstance()
									.vSendDataToURAT(_callId, _password,
											cmdBuffer, cmdBuffer.length, false);
						}
					});
			// 获取控件状态
			int first_state = _manager.getIntData(_context, "wfvisio",
					"curtain_status_" + _curtainId + "0" + _callId);
			int sencond_state = _manager.getIntData(_context, "wfvisio",
					"curtain_status_" + _curtainId + "1" + _callId);
			// 初始化状态
			if (first_state == 1) {
				holder.btn_close_curtain_item0.setEnabled(false);
				holder.btn_open_curtain_item0.setEnabled(true);
				holder.btn_pause_curtain_item0.setEnabled(true);
			} else if (first_state == 3) {
				holder.btn_close_curtain_item0.setEnabled(true);
				holder.btn_open_curtain_item0.setEnabled(false);
				holder.btn_pause_curtain_item0.setEnabled(true);
			} else if (first_state == 2) {
				holder.btn_close_curtain_item0.setEnabled(true);
				holder.btn_open_curtain_item0.setEnabled(true);
				holder.btn_pause_curtain_item0.setEnabled(false);
			} else {
				holder.btn_close_curtain_item0.setEnabled(true);
				holder.btn_open_curtain_item0.setEnabled(true);
				holder.btn_pause_curtain_item0.setEnabled(true);
			}
			// Same mapping as for the cloth, applied to the screen's buttons.
			if (sencond_state == 1) {
				holder.btn_close_curtain_item1.setEnabled(false);
				holder.btn_open_curtain_item1.setEnabled(true);
				holder.btn_pause_curtain_item1.setEnabled(true);
			} else if (sencond_state == 3) {
				holder.btn_close_curtain_item1.setEnabled(true);
				holder.btn_open_curtain_item1.setEnabled(false);
				holder.btn_pause_curtain_item1.setEnabled(true);
			} else if (sencond_state == 2) {
				holder.btn_close_curtain_item1.setEnabled(true);
				holder.btn_open_curtain_item1.setEnabled(true);
				holder.btn_pause_curtain_item1.setEnabled(false);
			} else {
				holder.btn_close_curtain_item1.setEnabled(true);
				holder.btn_open_curtain_item1.setEnabled(true);
				holder.btn_pause_curtain_item1.setEnabled(true);
			}
			return convertView;
		}
	}

	/**
	 * Fetches the gateway's curtains off the main thread. The list is then changed on the main
	 * thread, and the UI is refreshed only through the RefreshAdapterEvent posted after it.
	 */
	class GetDevListThread extends Thread {
		@Override
		public void run() {
			// 获取网关下的设备列表
			final ArrayList<Device.Curtain> devList = DeviceManager
					.getGatewayAttachedDevListFromServer(Device.Curtain.class,
							_callId, Device.CameraGateway.class.getSimpleName(),
							Device.Curtain.class.getSimpleName());
			// The list the spinner reads changes on the main thread, where the event then refreshes
			// it.
			spinner.post(new Runnable() {
				@Override
				public void run() {
					if (devList != null) {
						// The fetched list replaces the field; on failure the existing list is
						// emptied in place, so the adapters see zero items.
						_deviceList = devList;
					} else {
						_deviceList.clear();
					}
					// 发布消息，刷新适配器
					EventBus.getDefault().post(new RefreshAdapterEvent());
				}
			});
		}
	}

	// 刷新适配器
	public void onEventMainThread(RefreshAdapterEvent event) {
		// An empty list disables the spinner and shows the no-equipment toast; a list with
		// curtains enables it again. The adapter is notified in both cases.
		if (_deviceList.size() == 0) {
			spinner.setEnabled(false);
			Toast.makeText(_context, R.string.no_equipment, Toast.LENGTH_SHORT)
					.show();
		} else {
			spinner.setEnabled(true);
		}
		// Notifying makes the spinner rebind its selected row, which refreshes the current-curtain
		// fields and, when the part flags change, the control row.
		_deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Views ending in 0 belong to the cloth section (target 1), and views ending in 1 to the
	 * screen section (target 2). This code keeps the text views but never changes them.
	 */
	class ViewHolder {
		TextView tv_curtain_item0;
		TextView tv_open_curtain_item0;
		TextView tv_pause_curtain_item0;
		TextView tv_close_curtain_item0;
		Button btn_close_curtain_item0;
		Button btn_open_curtain_item0;
		Button btn_pause_curtain_item0;
		LinearLayout ll_curtain_item0;
		TextView tv_curtain_item1;
		TextView tv_open_curtain_item1;
		TextView tv_pause_curtain_item1;
		TextView tv_close_curtain_item1;
		Button btn_close_curtain_item1;
		Button btn_open_curtain_item1;
		Button btn_pause_curtain_item1;
		LinearLayout ll_curtain_item1;
	}
}

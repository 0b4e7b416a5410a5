/*
 * Shows the curtains attached to a camera gateway and sends open, close and pause commands to
 * them. A background thread fetches the curtain list from the server and posts it on EventBus. A
 * main-thread handler copies that list into _deviceList and posts a refresh event, which updates
 * the spinner. Choosing a spinner entry copies that curtain's fields into the _curtain* fields and
 * redraws the single control row. Each button in that row saves a status in shared preferences and
 * sends a command through P2PHandler using _callId and _password; the stored spinner position and
 * statuses restore the screen on the next visit.
 */
package com.wf.activity;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.common.DeviceManager;
import com.hc.domain.Device;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.sleepmgr.R;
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
 * 窗帘控制界面
 */
public class CurtainActivity extends BaseActivity {

	/**
	 * _callId selects the gateway in the server query, addresses every P2P send and ends each
	 * preference key; _password accompanies each send.
	 */
	String _callId;
	String _password;
	Contact _mConfortContact;

	private Spinner spinner;
	private ListView listview_curtain;
	private ImageView back_btn_curtain;

	ArrayList<Equip> _curtainList = new ArrayList<Equip>();

	/**
	 * _deviceAdapter feeds the spinner from _deviceList; myadapter feeds the control list, which
	 * has at most one row.
	 */
	private curtainAdapter _deviceAdapter;

	SharedPreferencesManager _manager;

	private Myadapter myadapter;
	/**
	 * Shared across getView calls; the button handlers read this field when clicked, so they act
	 * on the holder of the row drawn last.
	 */
	private ViewHolder holder;
	private ViewHolderCurtain holder_curtain;

	/**
	 * These fields are set from the selected curtain whenever the spinner selection is reported.
	 * Myadapter and all six button handlers act on the selected curtain.
	 */
	private String _curtainName;
	private String _curtainLocal;
	private String _curtainId;

	/**
	 * Backing list for the spinner and its adapter; it is changed only in the main-thread list
	 * handler, so the adapters read it on the UI thread.
	 */
	private ArrayList<Device.Curtain> _deviceList = new ArrayList<Device.Curtain>();

	/**
	 * _curtainCloth shows sub-row 0 and _curtainScreen shows sub-row 1; with both false the
	 * control list is empty.
	 */
	private boolean _curtainCloth;
	private boolean _curtainScreen;
	/**
	 * True until the first spinner callback, which restores the saved position instead of saving
	 * one.
	 */
	private boolean _isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain);
		_mConfortContact = (Contact) getIntent().getSerializableExtra("contact");
		init();
		listen();
	}

	private void init() {
		// Needs the "contact" extra read in onCreate; without it this first field access throws a
		// NullPointerException.
		_callId = _mConfortContact.contactId;
		_password = _mConfortContact.contactPassword;
		_deviceAdapter = new curtainAdapter();
		_manager = SharedPreferencesManager.getInstance();

		spinner = (Spinner) findViewById(R.id.spinner);
		listview_curtain = (ListView) findViewById(R.id.listview_curtain);
		listview_curtain.setEnabled(false);
		back_btn_curtain = (ImageView) findViewById(R.id.back_btn_curtain);

		// The spinner starts with an empty list; entries appear after the first fetch posts a
		// refresh.
		spinner.setAdapter(_deviceAdapter);

		myadapter = new Myadapter();
		listview_curtain.setAdapter(myadapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fetch starts on every resume while a network is present; with none, only a toast is
		// shown and a later NetStateChangeEvent starts the fetch.
		if (getNetState(this) == InternetHelper.NET_NONE) {
			T.showShort(getApplicationContext(), R.string.no_net);
		} else {
			new GetDevListThread().start();
		}

	}

	/**
	 * Receives the result of GetDevListThread on the main thread; a null list means the server
	 * call failed, and the curtains already shown stay as they were.
	 */
	public void onEventMainThread(DeviceOptionsEvent.GatewayAttachedCurtainListEvent event) {
		ArrayList<Device.Curtain> curtainDevList = event.getCurtainDevList();
		if (curtainDevList != null) {
			// Clearing before copying replaces the list rather than appending duplicates on
			// repeated fetches.
			_deviceList.clear();
			for (Device.Curtain curtain : curtainDevList) {
				_deviceList.add(curtain);
			}
			// The spinner is updated in the RefreshAdapterEvent handler rather than here.
			EventBus.getDefault().post(new RefreshAdapterEvent());
		} else {
			T.showShort(getApplicationContext(), R.string.err_net);
		}
	}

	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		// Refetches when a net state change leaves some network available, so a resume without
		// network recovers without leaving the screen.
		if (getNetState(this) != InternetHelper.NET_NONE) {
			new GetDevListThread().start();
		}
	}

	/**
	 * Runs the blocking server query off the UI thread and hands the result, possibly null, back
	 * through EventBus; a new thread is started for each resume or network change.
	 */
	class GetDevListThread extends Thread {

		@Override
		public void run() {
			// Asks for Curtain devices attached to the gateway named by _callId, using the simple
			// class names of CameraGateway and Curtain as the type strings.
			ArrayList<Device.Curtain> deviceList = DeviceManager.getGatewayAttachedDevListFromServer(
					Device.Curtain.class, _callId, Device.CameraGateway.class.getSimpleName(), Device.Curtain.class
							.getSimpleName());
			EventBus.getDefault().post(new DeviceOptionsEvent.GatewayAttachedCurtainListEvent(deviceList));
		}

	}

	private void listen() {
		back_btn_curtain.setOnClickListener(lis);
		spinner.setOnItemSelectedListener(iLis);
	}

	@Override
	public int getActivityId() {
		return 66;
	}

	public void onEventMainThread(RefreshAdapterEvent refurbishAdapterEvent) {
		// An empty list disables the spinner, and a non-empty list enables it again.
		if (_deviceList.size() == 0) {
			spinner.setEnabled(false);
			Toast.makeText(CurtainActivity.this, R.string.no_equipment, Toast.LENGTH_SHORT).show();
		} else {
			spinner.setEnabled(true);
		}
		_deviceAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn_curtain:
				// Back only closes the screen; the status and position were already stored when
				// they were set.
				finish();
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener iLis = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position indexes _deviceList directly, since curtainAdapter shows that list in the
			// same order.
			Device.Curtain curtain = _deviceList.get(position);
			_curtainName = curtain.getName();
			_curtainLocal = curtain.getEnvironment();
			_curtainCloth = curtain.getCloth();
			_curtainScreen = curtain.getScreening();
			_curtainId = curtain.getDevId();
			if (_isFirst) {
				// On the first callback the spinner sits at position 0; the saved index for this
				// gateway is read back, e.g. a saved 2 with three curtains moves the spinner to
				// the third entry, whose own callback then stores 2 again.
				int lastPosition = _manager.getIntData(CurtainActivity.this, "wfvisio", "curtain_status_position"
						+ _callId);
				// -1 is treated as no saved position, and the size check keeps a stale index from
				// a longer list out; with 2 saved and only 2 curtains, the selection stays at 0.
				if (lastPosition != -1 && lastPosition < _deviceList.size()) {
					spinner.setSelection(lastPosition);
				}
				_isFirst = false;
				myadapter.notifyDataSetChanged();
			} else {
				// Saving only on later callbacks keeps the initial selection from replacing the
				// stored one. The control row is redrawn with the flags of the selected curtain.
				_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_position" + _callId, position);
				myadapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Spinner adapter: each entry of _deviceList is one row, and the item id is its position.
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
			View view = null;
			if (convertView != null) {
				view = convertView;
				// Reused rows carry their holder in the tag, so findViewById runs only once per
				// inflated row.
				holder_curtain = (ViewHolderCurtain) view.getTag();
			} else {
				view = LayoutInflater.from(CurtainActivity.this).inflate(R.layout.spinner_item_curtain, null);
				holder_curtain = new ViewHolderCurtain();
				holder_curtain.tv_curtain_spinner_item = (TextView) view.findViewById(R.id.tv_curtain_spinner_item);
				view.setTag(holder_curtain);
			}

			Device.Curtain curtain = _deviceList.get(position);
			// The label is the environment, then the name, e.g. "Bedroom  :  Left".
			holder_curtain.tv_curtain_spinner_item.setText(curtain.getEnvironment() + "  :  " + curtain.getName());
			return view;
		}

	}

	/**
	 * Control list adapter for the selected curtain; its single row holds two sub-layouts, item0
	 * and item1, each with close, open and pause buttons and its own saved status.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row when the curtain has either part and none otherwise, so the list is blank
			// until such a curtain is selected.
			if (_curtainCloth || _curtainScreen)
				return 1;
			else
				return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(CurtainActivity.this).inflate(R.layout.curtain_litem, null);
				holder = new ViewHolder();
				holder.ll_curtain_item0 = (LinearLayout) view.findViewById(R.id.ll_curtain_item0);
				holder.btn_close_curtain_item0 = (Button) view.findViewById(R.id.btn_close_curtain_item0);
				holder.btn_open_curtain_item0 = (Button) view.findViewById(R.id.btn_open_curtain_item0);
				holder.btn_pause_curtain_item0 = (Button) view.findViewById(R.id.btn_pause_curtain_item0);
				holder.tv_curtain_item0 = (TextView) view.findViewById(R.id.tv_curtain_item0);
				holder.tv_open_curtain_item0 = (TextView) view.findViewById(R.id.tv_open_curtain_item0);
				holder.tv_pause_curtain_item0 = (TextView) view.findViewById(R.id.tv_pause_curtain_item0);
				holder.tv_close_curtain_item0 = (TextView) view.findViewById(R.id.tv_close_curtain_item0);

				holder.ll_curtain_item1 = (LinearLayout) view.findViewById(R.id.ll_curtain_item1);
				holder.btn_close_curtain_item1 = (Button) view.findViewById(R.id.btn_close_curtain_item1);
				holder.btn_open_curtain_item1 = (Button) view.findViewById(R.id.btn_open_curtain_item1);
				holder.btn_pause_curtain_item1 = (Button) view.findViewById(R.id.btn_pause_curtain_item1);
				holder.tv_curtain_item1 = (TextView) view.findViewById(R.id.tv_curtain_item1);
				holder.tv_open_curtain_item1 = (TextView) view.findViewById(R.id.tv_open_curtain_item1);
				holder.tv_pause_curtain_item1 = (TextView) view.findViewById(R.id.tv_pause_curtain_item1);
				holder.tv_close_curtain_item1 = (TextView) view.findViewById(R.id.tv_close_curtain_item1);

				view.setTag(holder);
			}

			// getCount is 0 when both flags are false, so getView is not reached then and these
			// three cases cover every drawn row.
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

			// Listeners are set anew on every getView, and each reads _curtainId when clicked, so
			// a press targets the curtain selected at that moment.
			holder.btn_close_curtain_item0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status key is the prefix, the device id, the sub-row digit and _callId,
					// e.g. device 7 on contact 55 gives curtain_status_7055 for row 0; close
					// stores 1, pause 2 and open 3.
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "0"
							+ _callId, 1);
					// The pressed button is disabled and the other two enabled, the same states
					// the stored status restores when the row is redrawn.
					holder.btn_close_curtain_item0.setEnabled(false);
					holder.btn_open_curtain_item0.setEnabled(true);
					holder.btn_pause_curtain_item0.setEnabled(true);
					// The success toast is shown before the command is sent and does not wait for
					// any reply.
					Toast.makeText(CurtainActivity.this, R.string.close_successfully, Toast.LENGTH_SHORT).show();
					// Row 0 handlers pass 1 as the last byte; the third byte is 2 for close, 1 for
					// open and 3 for pause, and the wrapped result is sent with its full length.
					byte[] curtain_cmd_close_item0 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 2,
							(byte) 1);
					byte[] other_data_curtain_item0 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_close_item0);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item0,
							other_data_curtain_item0.length, false);
				}
			});
			holder.btn_open_curtain_item0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "0"
							+ _callId, 3);
					holder.btn_close_curtain_item0.setEnabled(true);
					holder.btn_open_curtain_item0.setEnabled(false);
					holder.btn_pause_curtain_item0.setEnabled(true);
					Toast.makeText(CurtainActivity.this, R.string.open_successfully, Toast.LENGTH_SHORT).show();
					byte[] curtain_cmd_open_item0 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 1,
							(byte) 1);
					byte[] other_data_curtain_item0 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_open_item0);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item0,
							other_data_curtain_item0.length, false);
				}
			});
			holder.btn_pause_curtain_item0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "0"
							+ _callId, 2);
					holder.btn_close_curtain_item0.setEnabled(true);
					holder.btn_open_curtain_item0.setEnabled(true);
					holder.btn_pause_curtain_item0.setEnabled(false);
					Toast.makeText(CurtainActivity.this, R.string.pause_successfully, Toast.LENGTH_SHORT).show();
					byte[] curtain_cmd_pause_item0 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 3,
							(byte) 1);
					byte[] other_data_curtain_item0 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_pause_item0);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item0,
							other_data_curtain_item0.length, false);
				}
			});

			// Row 1 buttons mirror row 0, with digit "1" in the key and 2 as the last command
			// byte.
			holder.btn_close_curtain_item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "1"
							+ _callId, 1);
					holder.btn_close_curtain_item1.setEnabled(false);
					holder.btn_open_curtain_item1.setEnabled(true);
					holder.btn_pause_curtain_item1.setEnabled(true);
					Toast.makeText(CurtainActivity.this, R.string.close_successfully, Toast.LENGTH_SHORT).show();
					byte[] curtain_cmd_close_item1 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 2,
							(byte) 2);
					byte[] other_data_curtain_item1 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_close_item1);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item1,
							other_data_curtain_item1.length, false);
				}
			});
			holder.btn_open_curtain_item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "1"
							+ _callId, 3);
					holder.btn_close_curtain_item1.setEnabled(true);
					holder.btn_open_curtain_item1.setEnabled(false);
					holder.btn_pause_curtain_item1.setEnabled(true);
					Toast.makeText(CurtainActivity.this, R.string.open_successfully, Toast.LENGTH_SHORT).show();
					byte[] curtain_cmd_open_item1 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 1,
							(byte) 2);
					byte[] other_data_curtain_item1 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_open_item1);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item1,
							other_data_curtain_item1.length, false);
				}
			});
			holder.btn_pause_curtain_item1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_manager.putIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId + "1"
							+ _callId, 2);
					holder.btn_close_curtain_item1.setEnabled(true);
					holder.btn_open_curtain_item1.setEnabled(true);
					holder.btn_pause_curtain_item1.setEnabled(false);
					Toast.makeText(CurtainActivity.this, R.string.pause_successfully, Toast.LENGTH_SHORT).show();
					byte[] curtain_cmd_pause_item1 = IPCCtrlCmdUtil.M433CtrlCmd("curtain", _curtainId, (byte) 3,
							(byte) 2);
					byte[] other_data_curtain_item1 = IPCCtrlCmdUtil.unifiedDevCtrlCmd("curtain", null,
							curtain_cmd_pause_item1);
					P2PHandler.getInstance().vSendDataToURAT(_callId, _password, other_data_curtain_item1,
							other_data_curtain_item1.length, false);
				}
			});
			// Restores the button states from the saved status of each sub-row, read for the
			// current _curtainId.
			int first_state = _manager.getIntData(CurtainActivity.this, "wfvisio", "curtain_status_" + _curtainId
					+ "0" + _callId);
			int sencond_state = _manager.getIntData(CurtainActivity.this, "wfvisio", "curtain_status_"
					+ _curtainId + "1" + _callId);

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
				// Any other value, including a status never saved, leaves all three buttons
				// enabled.
				holder.btn_close_curtain_item0.setEnabled(true);
				holder.btn_open_curtain_item0.setEnabled(true);
				holder.btn_pause_curtain_item0.setEnabled(true);
			}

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
			return view;
		}

	}

	/**
	 * Caches the views of both sub-rows of the control row so a reused row skips the lookups.
	 */
	class ViewHolder {
		LinearLayout ll_curtain_item0;
		Button btn_close_curtain_item0;
		Button btn_open_curtain_item0;
		Button btn_pause_curtain_item0;
		TextView tv_curtain_item0;
		TextView tv_open_curtain_item0;
		TextView tv_pause_curtain_item0;
		TextView tv_close_curtain_item0;

		LinearLayout ll_curtain_item1;
		Button btn_close_curtain_item1;
		Button btn_open_curtain_item1;
		Button btn_pause_curtain_item1;
		TextView tv_curtain_item1;
		TextView tv_open_curtain_item1;
		TextView tv_pause_curtain_item1;
		TextView tv_close_curtain_item1;
	}

	class ViewHolderCurtain {
		TextView tv_curtain_spinner_item;
	}
}

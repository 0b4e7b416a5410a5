package com.hc.activity.ri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.p2p.core.P2PHandler;

/**
 * The page of a running camera monitor, opened once the P2P call is ready. It shows which device
 * is monitored. When the device rejects the call or the screen goes off the call ends and the
 * screen closes; reject() ends the call from this side.
 */
public class MonitorFragment extends BaseFragment {

	@FindView(R.id.tv_monitor_id)
	TextView tv_monitor_id;

	private Context mContext;
	private boolean isRegFilter = false;
	private boolean isReject = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.views_monitor_fragment, container, false);
		initView(view);
		mContext = getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		String callId = bundle == null ? "" : bundle.getString(RemoteInteractActivity.CALL_ID, "");
		tv_monitor_id.setText(getString(R.string.views_monitoring, callId));
		regFilter();
		return view;
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yoosee.P2P_REJECT");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
		isRegFilter = true;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reject();
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	/**
	 * Ends the call; only the first call does anything.
	 */
	public void reject() {
		if (!isReject) {
			isReject = true;
			P2PHandler.getInstance().reject();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			mContext.unregisterReceiver(mReceiver);
			isRegFilter = false;
		}
	}
}

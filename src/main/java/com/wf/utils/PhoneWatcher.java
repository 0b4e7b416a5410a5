package com.wf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * 监听来电，来电响铃时通知监听者
 */
public class PhoneWatcher {

	private Context mContext;
	private OnCommingCallListener mOnCommingCallListener;
	private boolean isWatching = false;

	public PhoneWatcher(Context context) {
		mContext = context;
	}

	public void setOnCommingCallListener(OnCommingCallListener listener) {
		mOnCommingCallListener = listener;
	}

	public void startWatcher() {
		if (!isWatching) {
			IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			mContext.registerReceiver(mReceiver, filter);
			isWatching = true;
		}
	}

	public void stopWatcher() {
		if (isWatching) {
			mContext.unregisterReceiver(mReceiver);
			isWatching = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && mOnCommingCallListener != null) {
				mOnCommingCallListener.onCommingCall();
			}
		}
	};

	public interface OnCommingCallListener {
		void onCommingCall();
	}
}

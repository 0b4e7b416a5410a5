package com.wf;

import android.content.Intent;

import com.p2p.core.IP2P;
import com.wf.global.MyApp;

/**
 * 呼叫/监控过程的回调：记录 P2PConnect 的状态，并以广播通知界面
 * （com.yoosee.P2P_ACCEPT、com.yoosee.P2P_READY、com.yoosee.P2P_REJECT，后者带 "reason"）。
 */
public class P2PListener implements IP2P {

	public static final String P2P_ACCEPT = "com.yoosee.P2P_ACCEPT";
	public static final String P2P_READY = "com.yoosee.P2P_READY";
	public static final String P2P_REJECT = "com.yoosee.P2P_REJECT";

	@Override
	public void vCalling(boolean isOutCall, String callId, int type) {
		P2PConnect.setCurrent_state(P2PConnect.P2P_STATE_CALLING);
		P2PConnect.setCurrent_call_id(callId);
	}

	@Override
	public void vAccept() {
		sendBroadcast(new Intent(P2P_ACCEPT));
	}

	@Override
	public void vConnectReady() {
		P2PConnect.setCurrent_state(P2PConnect.P2P_STATE_READY);
		sendBroadcast(new Intent(P2P_READY));
	}

	@Override
	public void vReject(int reason) {
		P2PConnect.setCurrent_state(P2PConnect.P2P_STATE_NONE);
		Intent intent = new Intent(P2P_REJECT);
		intent.putExtra("reason", reason);
		sendBroadcast(intent);
	}

	private void sendBroadcast(Intent intent) {
		intent.setPackage(MyApp.app.getPackageName());
		MyApp.app.sendBroadcast(intent);
	}
}

package com.wf;

/**
 * 当前 P2P 呼叫的状态：current_state 0 空闲、1 呼叫中、2 通话中；current_call_id 为对方ID
 */
public class P2PConnect {

	public static final int P2P_STATE_NONE = 0;
	public static final int P2P_STATE_CALLING = 1;
	public static final int P2P_STATE_READY = 2;

	private static int current_state = P2P_STATE_NONE;
	private static String current_call_id = "";

	public static synchronized void setCurrent_state(int state) {
		current_state = state;
	}

	public static synchronized void setCurrent_call_id(String callId) {
		current_call_id = callId;
	}
}

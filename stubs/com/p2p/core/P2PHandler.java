/*
 * Stand-in for the Gwell camera P2P SDK's entry point (com.p2p.core.P2PHandler), which no public
 * registry serves. Only the calls the app makes. The cameras are devices on the Gwell network;
 * the stand-in plays them in process. A run says which cameras are online with the system
 * property
 *   p2p.devices   comma-separated "id:password" pairs
 * Answers reach the listeners given to p2pInit on the main thread, after the call has returned:
 *  - call: vCalling, then vAccept when the device is online and the password matches, else
 *    vReject(REJECT_PASSWORD_ERROR / REJECT_DEVICE_OFFLINE);
 *  - openAudioAndStartPlaying: vConnectReady on an accepted call;
 *  - reject: ends the current call with vReject(REJECT_HANGUP);
 *  - vSendDataToURAT: vRetSendDataToURAT with SEND_OK / SEND_DEVICE_OFFLINE /
 *    SEND_PASSWORD_ERROR; the bytes a device took are kept (getURATDataSentTo). What a device
 *    sends back from its UART is handed in by the run with deliverURATData.
 */
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class P2PHandler {

	public static final int REJECT_HANGUP = 0;
	public static final int REJECT_PASSWORD_ERROR = 1;
	public static final int REJECT_DEVICE_OFFLINE = 2;

	public static final int SEND_OK = 0;
	public static final int SEND_DEVICE_OFFLINE = 1;
	public static final int SEND_PASSWORD_ERROR = 2;

	private static final String TAG = "P2PStandIn";
	private static P2PHandler instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HashMap<String, List<byte[]>> uartSent = new HashMap<String, List<byte[]>>();
	private IP2P p2pListener;
	private ISetting settingListener;
	private String callId;
	private boolean callAccepted;

	private P2PHandler() {
	}

	public static synchronized P2PHandler getInstance() {
		if (instance == null) {
			instance = new P2PHandler();
		}
		return instance;
	}

	public synchronized void p2pInit(Context context, IP2P p2pListener, ISetting settingListener) {
		this.p2pListener = p2pListener;
		this.settingListener = settingListener;
	}

	/**
	 * Calls (or monitors, by type) the device callId from the account threeNumber.
	 */
	public synchronized void call(String threeNumber, String password, final boolean isOutCall, final int type,
			final String callId, String ipFlag, String pushMessage, int videoMode, String monitorId) {
		this.callId = callId;
		this.callAccepted = false;
		final int check = check(callId, password);
		Log.i(TAG, "call " + callId + " from " + threeNumber + ": " + check);
		final IP2P l = p2pListener;
		if (l == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				l.vCalling(isOutCall, callId, type);
				if (check == SEND_OK) {
					synchronized (P2PHandler.this) {
						callAccepted = callId.equals(P2PHandler.this.callId);
					}
					l.vAccept();
				} else {
					endCall();
					l.vReject(check == SEND_PASSWORD_ERROR ? REJECT_PASSWORD_ERROR : REJECT_DEVICE_OFFLINE);
				}
			}
		});
	}

	/** Takes an incoming call; the stand-in devices never call, so there is none to take. */
	public synchronized void accept() {
		Log.i(TAG, "accept: no incoming call");
	}

	/** Hangs up the current call. */
	public synchronized void reject() {
		if (callId == null) {
			return;
		}
		endCall();
		final IP2P l = p2pListener;
		if (l != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					l.vReject(REJECT_HANGUP);
				}
			});
		}
	}

	public synchronized void openAudioAndStartPlaying(int mode) {
		final IP2P l = p2pListener;
		if (l == null || !callAccepted) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				l.vConnectReady();
			}
		});
	}

	/**
	 * Sends len bytes of data to the UART of the device deviceId.
	 */
	public synchronized void vSendDataToURAT(final String deviceId, String password, byte[] data, int len, boolean isNeedAck) {
		final int result = check(deviceId, password);
		if (result == SEND_OK) {
			byte[] copy = new byte[Math.max(0, Math.min(len, data.length))];
			System.arraycopy(data, 0, copy, 0, copy.length);
			List<byte[]> list = uartSent.get(deviceId);
			if (list == null) {
				list = new ArrayList<byte[]>();
				uartSent.put(deviceId, list);
			}
			list.add(copy);
		}
		final ISetting l = settingListener;
		if (l != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					l.vRetSendDataToURAT(deviceId, result);
				}
			});
		}
	}

	// ---- driving the stand-in (a run or a test plays the devices) ----

	/** The device deviceId sends these bytes from its UART; they reach the setting listener. */
	public void deliverURATData(final String deviceId, byte[] data) {
		final byte[] copy = data.clone();
		final ISetting l;
		synchronized (this) {
			l = settingListener;
		}
		if (l != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					l.vRetURATData(deviceId, copy, copy.length);
				}
			});
		}
	}

	/** The byte blocks the device deviceId has taken through vSendDataToURAT, oldest first. */
	public synchronized List<byte[]> getURATDataSentTo(String deviceId) {
		List<byte[]> list = uartSent.get(deviceId);
		return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
	}

	// ---- private ----

	private synchronized void endCall() {
		callId = null;
		callAccepted = false;
	}

	/** SEND_OK when the device is online and the password matches. */
	private static int check(String deviceId, String password) {
		String devices = System.getProperty("p2p.devices", "");
		for (String pair : devices.split(",")) {
			int colon = pair.indexOf(':');
			String id = (colon < 0 ? pair : pair.substring(0, colon)).trim();
			if (id.length() > 0 && id.equals(deviceId)) {
				String pwd = colon < 0 ? "" : pair.substring(colon + 1).trim();
				return pwd.equals(password == null ? "" : password) ? SEND_OK : SEND_PASSWORD_ERROR;
			}
		}
		return SEND_DEVICE_OFFLINE;
	}
}

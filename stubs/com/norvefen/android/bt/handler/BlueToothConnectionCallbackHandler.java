/*
 * Stand-in for the Norvefen Bluetooth meter SDK's connection callbacks
 * (com.norvefen.android.bt.handler.BlueToothConnectionCallbackHandler). A Handler on the main
 * thread: the connection sends it messages, and handleMessage calls the matching callback, which
 * the app overrides.
 */
package com.norvefen.android.bt.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.wt.hl620.WTRecord;

public class BlueToothConnectionCallbackHandler extends Handler {

	public static final int MSG_CONNECTED = 1;
	public static final int MSG_CONNECTION_LOST = 2;
	public static final int MSG_USER_CHANGED = 3;
	public static final int MSG_REMOTE_PHYSICAL_STARTING = 4;
	public static final int MSG_HL620_DATA = 5;
	public static final int MSG_HL620_DATA_ERROR = 6;

	public BlueToothConnectionCallbackHandler() {
		super(Looper.getMainLooper());
	}

	/** msg.obj holds the callback's arguments as an Object[], the BTInfo first. */
	@Override
	public void handleMessage(Message msg) {
		Object[] args = (Object[]) msg.obj;
		BTInfo info = (BTInfo) args[0];
		switch (msg.what) {
		case MSG_CONNECTED:
			DeviceConnected(info);
			break;
		case MSG_CONNECTION_LOST:
			DeviceConnectionLost(info);
			break;
		case MSG_USER_CHANGED:
			DeviceUserChanged(info, (Integer) args[1]);
			break;
		case MSG_REMOTE_PHYSICAL_STARTING:
			DeviceRemotePhysicalStarting(info);
			break;
		case MSG_HL620_DATA:
			DeviceHL620Data(info, (WTRecord) args[1]);
			break;
		case MSG_HL620_DATA_ERROR:
			DeviceHL620DataError(info, (String) args[1]);
			break;
		default:
			break;
		}
	}

	public void DeviceConnected(BTInfo aBTInfo) {
	}

	public void DeviceConnectionLost(BTInfo aBTInfo) {
	}

	public void DeviceUserChanged(BTInfo aBTInfo, int iUser) {
	}

	/** The measurement was started with the meter's own button. */
	public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {
	}

	public void DeviceHL620Data(BTInfo aBTInfo, WTRecord aWTRecord) {
	}

	public void DeviceHL620DataError(BTInfo aBTInfo, String sErrorString) {
	}
}

/*
 * Stand-in for the Norvefen Bluetooth meter SDK's command callbacks
 * (com.norvefen.android.bt.handler.BlueToothCommandCallbackHandler). A Handler on the main
 * thread: the connection sends it one message per answer, and handleMessage calls the matching
 * callback, which the app overrides; messages of any other kind go to handleOtherMessage.
 */
package com.norvefen.android.bt.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;

public class BlueToothCommandCallbackHandler extends Handler {

	public static final int MSG_BATTERY_STATUS = 101;
	public static final int MSG_LATEST_RECORD_NO_DATA = 102;
	public static final int MSG_LATEST_RECORD_TIMEOUT = 103;
	public static final int MSG_RECORDS = 104;
	public static final int MSG_RECORDS_TIMEOUT = 105;
	public static final int MSG_USER_LATEST_RECORD = 106;
	public static final int MSG_REMOTE_STARTING_FAIL = 107;
	public static final int MSG_REMOTE_STARTING_FINAL_DATA = 108;
	public static final int MSG_REMOTE_STARTING_PHYSICAL_STOP = 109;
	public static final int MSG_TIMESTAMP_UPDATED = 110;
	public static final int MSG_TIMESTAMP_TIMEOUT = 111;
	public static final int MSG_DATA_FORMAT_EXCEPTION = 112;

	public BlueToothCommandCallbackHandler() {
		super(Looper.getMainLooper());
	}

	/** msg.obj holds the callback's arguments as an Object[]. */
	@Override
	public void handleMessage(Message msg) {
		Object[] args = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[0];
		switch (msg.what) {
		case MSG_BATTERY_STATUS:
			CommandGetBatteryStatus((Integer) args[0]);
			break;
		case MSG_LATEST_RECORD_NO_DATA:
			CommandGetDeviceLatestRecordNoData((BTInfo) args[0]);
			break;
		case MSG_LATEST_RECORD_TIMEOUT:
			CommandGetDeviceLatestRecordTimeout((BTInfo) args[0]);
			break;
		case MSG_RECORDS:
			CommandGetDeviceRecords((BTInfo) args[0], (BPHeader) args[1], (BPValues) args[2]);
			break;
		case MSG_RECORDS_TIMEOUT:
			CommandGetDeviceRecordsTimeout((BTInfo) args[0]);
			break;
		case MSG_USER_LATEST_RECORD:
			CommandGetDeviceUserLatestRecord((BTInfo) args[0], (BPHeader) args[1], (BPRecord) args[2]);
			break;
		case MSG_REMOTE_STARTING_FAIL:
			CommandRemoteStartingFail((BTInfo) args[0], (Integer) args[1]);
			break;
		case MSG_REMOTE_STARTING_FINAL_DATA:
			CommandRemoteStartingFinalData((BTInfo) args[0], (BPRecord) args[1]);
			break;
		case MSG_REMOTE_STARTING_PHYSICAL_STOP:
			CommandRemoteStartingPhysicalStop((BTInfo) args[0]);
			break;
		case MSG_TIMESTAMP_UPDATED:
			CommandUpdateDeviceTimestamp((BTInfo) args[0]);
			break;
		case MSG_TIMESTAMP_TIMEOUT:
			CommandUpdateDeviceTimestampTimeout((BTInfo) args[0]);
			break;
		case MSG_DATA_FORMAT_EXCEPTION:
			DataFormatException((String) args[0]);
			break;
		default:
			handleOtherMessage(msg);
			break;
		}
	}

	public void handleOtherMessage(Message message) {
	}

	/** 0: battery fine; anything else: low. */
	public void CommandGetBatteryStatus(int iStatus) {
	}

	public void CommandGetDeviceLatestRecordNoData(BTInfo aInfo) {
	}

	public void CommandGetDeviceLatestRecordTimeout(BTInfo aInfo) {
	}

	public void CommandGetDeviceRecords(BTInfo aBTInfo, BPHeader aBPHeader, BPValues aBPValues) {
	}

	public void CommandGetDeviceRecordsTimeout(BTInfo aBTInfo) {
	}

	public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BPHeader aBPHeader, BPRecord aBPRecord) {
	}

	public void CommandRemoteStartingFail(BTInfo aBTInfo, int iErrorCode) {
	}

	public void CommandRemoteStartingFinalData(BTInfo aBTInfo, BPRecord aBPRecord) {
	}

	/** The measurement was stopped with the meter's own button. */
	public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
	}

	public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
	}

	public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
	}

	/** The meter's bytes could not be read as a record. */
	public void DataFormatException(String sError) {
	}
}

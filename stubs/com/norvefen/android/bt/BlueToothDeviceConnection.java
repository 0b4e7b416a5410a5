/*
 * Stand-in for the Norvefen Bluetooth meter SDK's link to a meter
 * (com.norvefen.android.bt.BlueToothDeviceConnection). The meter is a device; the stand-in plays
 * one and answers each command through the command's handler with what a meter would send,
 * turned into readings by the app's own com.norvefen.tools parsers. A run describes the meter
 * with system properties:
 *   norvefen.connect         "fail": the meter cannot be reached (DeviceConnectionLost)
 *   norvefen.physicalStart   "true": right after connecting the user starts a measurement
 *                            with the meter's button (DeviceRemotePhysicalStarting)
 *   norvefen.battery         battery status the meter reports (0 = fine, default)
 *   norvefen.record.hex      hex of the meter's latest-record frame: bytes 8..23 the memory
 *                            header (see HeadDataParser), the record at bytes 33..40 (34..41 in a
 *                            42-byte frame), in BPRawDataParser.convertToDeviceLatestRecord's
 *                            layout. Without it the meter has no stored record.
 *   norvefen.record.file     a file holding that hex instead
 *   norvefen.remote.hex      hex of the frame a remote-started measurement ends with
 *                            (BPRawDataParser.convertToRemoteStartingFinalRecord's layout)
 *   norvefen.remote.fail     error code the measurement fails with instead
 *   norvefen.remote.stop     "true": the user stops the measurement on the meter
 *   norvefen.delay.ms        how long the meter takes to answer a command (default 200)
 * A remote-started measurement with none of the remote settings fails with code -1.
 */
package com.norvefen.android.bt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.command.BlueToothCommand;
import com.norvefen.android.bt.command.CommandDetectDevice;
import com.norvefen.android.bt.command.CommandGetDeviceUserLatestRecord;
import com.norvefen.android.bt.command.CommandUpdateDeviceTimestamp;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.android.bt.handler.BlueToothCommandCallbackHandler;
import com.norvefen.android.bt.handler.BlueToothConnectionCallbackHandler;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BlueToothDeviceConnection {

	private static final long CONNECT_DELAY_MS = 300;

	private final BTInfo info;
	private final Handler worker = new Handler(Looper.getMainLooper());
	private BlueToothConnectionCallbackHandler handler;
	private boolean forceSyncDeviceTime;
	private boolean connected;
	private BlueToothCommand currentCommand;
	private final ArrayList<BlueToothCommand> queue = new ArrayList<BlueToothCommand>();

	public BlueToothDeviceConnection(BTInfo info, Context context) {
		this.info = info;
	}

	public void setHandler(BlueToothConnectionCallbackHandler handler) {
		this.handler = handler;
	}

	/** Whether connecting also sets the meter's clock. */
	public void setForceSyncDeviceTime(boolean force) {
		this.forceSyncDeviceTime = force;
	}

	public void connect() {
		worker.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("fail".equals(System.getProperty("norvefen.connect"))) {
					connected = false;
					notifyConnection(BlueToothConnectionCallbackHandler.MSG_CONNECTION_LOST);
					return;
				}
				connected = true;
				notifyConnection(BlueToothConnectionCallbackHandler.MSG_CONNECTED);
				if ("true".equals(System.getProperty("norvefen.physicalStart"))) {
					notifyConnection(BlueToothConnectionCallbackHandler.MSG_REMOTE_PHYSICAL_STARTING);
				}
			}
		}, CONNECT_DELAY_MS);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Ends the link; no callback follows. */
	public void stop() {
		connected = false;
		worker.removeCallbacksAndMessages(null);
		queue.clear();
		currentCommand = null;
	}

	/** The command the meter is working on, or null. */
	public BlueToothCommand getCurrentBTCommands() {
		return currentCommand;
	}

	/** Commands are worked on one after the other. */
	public void sendBTCommand(BlueToothCommand command) {
		queue.add(command);
		if (currentCommand == null) {
			next();
		}
	}

	// ---- the meter ----

	private void next() {
		if (queue.isEmpty()) {
			currentCommand = null;
			return;
		}
		final BlueToothCommand command = queue.remove(0);
		currentCommand = command;
		long delay = Math.min(longProperty("norvefen.delay.ms", 200), command.getTimeout());
		worker.postDelayed(new Runnable() {
			@Override
			public void run() {
				answer(command);
				currentCommand = null;
				next();
			}
		}, delay);
	}

	private void answer(BlueToothCommand command) {
		BlueToothCommandCallbackHandler h = command.getCallBackHandler();
		if (h == null) {
			return;
		}
		if (command instanceof CommandDetectDevice) {
			if (connected) {
				send(h, BlueToothCommandCallbackHandler.MSG_BATTERY_STATUS, (int) longProperty("norvefen.battery", 0));
			}
		} else if (command instanceof CommandUpdateDeviceTimestamp) {
			send(h, connected ? BlueToothCommandCallbackHandler.MSG_TIMESTAMP_UPDATED
					: BlueToothCommandCallbackHandler.MSG_TIMESTAMP_TIMEOUT, info);
		} else if (command instanceof CommandGetDeviceUserLatestRecord) {
			answerLatestRecord(h);
		} else if (command instanceof CommandRemoteStarting) {
			answerRemoteStarting(h);
		}
	}

	private void answerLatestRecord(BlueToothCommandCallbackHandler h) {
		if (!connected) {
			send(h, BlueToothCommandCallbackHandler.MSG_LATEST_RECORD_TIMEOUT, info);
			return;
		}
		byte[] frame;
		try {
			frame = hexSetting("norvefen.record.hex", "norvefen.record.file");
		} catch (IOException e) {
			send(h, BlueToothCommandCallbackHandler.MSG_LATEST_RECORD_TIMEOUT, info);
			return;
		}
		if (frame == null) {
			send(h, BlueToothCommandCallbackHandler.MSG_LATEST_RECORD_NO_DATA, info);
			return;
		}
		try {
			if (frame.length < 24) {
				throw new DataFormatException("record frame is too short: " + frame.length + " bytes");
			}
			BPValues values = BPRawDataParser.getInstance().convertToDeviceLatestRecord(frame);
			BPHeader header = (BPHeader) HeadDataParser.getInstance().parseHeaderHexData(BPRawDataParser.subbytes(frame, 8, 24));
			if (values.getRecordList().isEmpty()) {
				send(h, BlueToothCommandCallbackHandler.MSG_LATEST_RECORD_NO_DATA, info);
			} else {
				BPRecord last = values.getRecordList().get(values.getRecordList().size() - 1);
				send(h, BlueToothCommandCallbackHandler.MSG_USER_LATEST_RECORD, info, header, last);
			}
		} catch (DataFormatException e) {
			send(h, BlueToothCommandCallbackHandler.MSG_DATA_FORMAT_EXCEPTION, e.getMessage());
		} catch (RuntimeException e) {
			send(h, BlueToothCommandCallbackHandler.MSG_DATA_FORMAT_EXCEPTION, String.valueOf(e.getMessage()));
		}
	}

	private void answerRemoteStarting(BlueToothCommandCallbackHandler h) {
		if (!connected) {
			send(h, BlueToothCommandCallbackHandler.MSG_REMOTE_STARTING_FAIL, info, -2);
			return;
		}
		if ("true".equals(System.getProperty("norvefen.remote.stop"))) {
			send(h, BlueToothCommandCallbackHandler.MSG_REMOTE_STARTING_PHYSICAL_STOP, info);
			return;
		}
		String failCode = System.getProperty("norvefen.remote.fail");
		if (failCode != null && failCode.length() > 0) {
			send(h, BlueToothCommandCallbackHandler.MSG_REMOTE_STARTING_FAIL, info, Integer.parseInt(failCode.trim()));
			return;
		}
		byte[] frame;
		try {
			frame = hexSetting("norvefen.remote.hex", null);
		} catch (IOException e) {
			frame = null;
		}
		if (frame == null) {
			send(h, BlueToothCommandCallbackHandler.MSG_REMOTE_STARTING_FAIL, info, -1);
			return;
		}
		try {
			if (frame.length < 10) {
				throw new DataFormatException("final frame is too short: " + frame.length + " bytes");
			}
			BPRecord record = BPRawDataParser.getInstance().convertToRemoteStartingFinalRecord(frame);
			send(h, BlueToothCommandCallbackHandler.MSG_REMOTE_STARTING_FINAL_DATA, info, record);
		} catch (DataFormatException e) {
			send(h, BlueToothCommandCallbackHandler.MSG_DATA_FORMAT_EXCEPTION, e.getMessage());
		}
	}

	private void notifyConnection(int what) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, new Object[] { info }));
		}
	}

	private static void send(Handler h, int what, Object... args) {
		h.sendMessage(Message.obtain(h, what, args));
	}

	private static long longProperty(String key, long def) {
		String v = System.getProperty(key);
		if (v == null || v.trim().length() == 0) {
			return def;
		}
		return Long.parseLong(v.trim());
	}

	/** The bytes of a hex setting (property, else the file a second property names), or null. */
	private static byte[] hexSetting(String hexKey, String fileKey) throws IOException {
		String hex = System.getProperty(hexKey);
		if ((hex == null || hex.trim().length() == 0) && fileKey != null) {
			String path = System.getProperty(fileKey);
			if (path != null && path.length() > 0) {
				hex = readText(new File(path));
			}
		}
		if (hex == null) {
			return null;
		}
		hex = hex.replaceAll("[^0-9A-Fa-f]", "");
		if (hex.length() == 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			StringBuilder sb = new StringBuilder();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				sb.append(new String(buf, 0, n, "US-ASCII"));
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}
}

/*
 * Stand-in for the TUTK IOTC peer-to-peer tunnel library (com.tutk.IOTC.IOTCAPIs), a native
 * library no public registry serves. Sessions are connected by the remote device's UID to an
 * in-process stand-in set-top box (StandInBox) instead of a device on the network. Every session
 * has numbered channels; what the app writes on a channel goes to the box at once, and what the
 * box answers waits in that channel's inbox until the app reads it.
 *
 * Settings a run gives as system properties:
 *   iotc.box.uids   comma-separated UIDs that answer; when not set every UID answers
 *   iotc.box.dir    the box's media folder (see StandInBox)
 */
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IOTCAPIs {

	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_NOT_INITIALIZED = -12;
	public static final int IOTC_ER_TIMEOUT = -13;
	public static final int IOTC_ER_INVALID_SID = -14;
	public static final int IOTC_ER_UNKNOWN_DEVICE = -15;
	public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	public static final int IOTC_ER_INVALID_ARG = -46;

	static final int MAX_CHANNELS = 32;

	private static final byte[] CLOSED = new byte[0];

	private static boolean initialized;
	private static final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();

	/** One connection to a box. */
	static class Session {
		final int sid;
		String uid;
		StandInBox box;
		volatile boolean closed;
		@SuppressWarnings("unchecked")
		final LinkedBlockingQueue<byte[]>[] inbox = new LinkedBlockingQueue[MAX_CHANNELS];

		Session(int sid) {
			this.sid = sid;
			for (int i = 0; i < MAX_CHANNELS; i++) {
				inbox[i] = new LinkedBlockingQueue<byte[]>();
			}
		}

		/** Called by the box: queues bytes for the app to read on a channel. */
		void deliver(int channel, byte[] data) {
			if (!closed && channel >= 0 && channel < MAX_CHANNELS) {
				inbox[channel].offer(data.clone());
			}
		}
	}

	// ---- library ----

	public static synchronized int IOTC_Initialize2(int udpPort) {
		initialized = true;
		return IOTC_ER_NoERROR;
	}

	public static synchronized int IOTC_DeInitialize() {
		for (Session s : sessions.values()) {
			close(s);
		}
		sessions.clear();
		initialized = false;
		return IOTC_ER_NoERROR;
	}

	// ---- sessions ----

	/** Reserves a session id for IOTC_Connect_ByUID_Parallel. */
	public static synchronized int IOTC_Get_SessionID() {
		if (!initialized) {
			return IOTC_ER_NOT_INITIALIZED;
		}
		int sid = 0;
		while (sessions.containsKey(sid)) {
			sid++;
		}
		sessions.put(sid, new Session(sid));
		return sid;
	}

	/** Connects a reserved session to the box with that UID; returns the session id or an error. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		Session s;
		synchronized (IOTCAPIs.class) {
			if (!initialized) {
				return IOTC_ER_NOT_INITIALIZED;
			}
			s = sessions.get(sid);
			if (s == null || s.closed || s.box != null) {
				return IOTC_ER_INVALID_SID;
			}
			if (uid == null || !answers(uid)) {
				sessions.remove(sid);
				return IOTC_ER_UNKNOWN_DEVICE;
			}
			s.uid = uid;
			s.box = new StandInBox(s);
		}
		return sid;
	}

	/** Reserves a session and connects it; returns the session id or an error. */
	public static int IOTC_Connect_ByUID(String uid) {
		int sid = IOTC_Get_SessionID();
		if (sid < 0) {
			return sid;
		}
		return IOTC_Connect_ByUID_Parallel(uid, sid);
	}

	public static synchronized void IOTC_Session_Close(int sid) {
		Session s = sessions.remove(sid);
		if (s != null) {
			close(s);
		}
	}

	// ---- data ----

	/**
	 * Sends len bytes of buf on a channel; the box has handled them when this returns.
	 * Returns len, or an error.
	 */
	public static int IOTC_Session_Write(int sid, byte[] buf, int len, int channel) {
		Session s = session(sid);
		if (s == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (buf == null || len < 0 || len > buf.length || channel < 0 || channel >= MAX_CHANNELS) {
			return IOTC_ER_INVALID_ARG;
		}
		byte[] data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
		s.box.receive(channel, data);
		return s.closed ? IOTC_ER_SESSION_CLOSE_BY_REMOTE : len;
	}

	/** As IOTC_Session_Write; the in-process link never loses data, so timeoutMs is not needed. */
	public static int IOTC_Session_Write_Reliable(int sid, byte[] buf, int len, int channel, int timeoutMs) {
		return IOTC_Session_Write(sid, buf, len, channel);
	}

	/**
	 * Waits up to timeoutMs for the next piece the box sent on the channel and copies it (up to
	 * maxLen bytes) into buf. Returns the number of bytes copied, IOTC_ER_TIMEOUT, or an error.
	 */
	public static int IOTC_Session_Read(int sid, byte[] buf, int maxLen, int timeoutMs, int channel) {
		Session s = session(sid);
		if (s == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (buf == null || channel < 0 || channel >= MAX_CHANNELS) {
			return IOTC_ER_INVALID_ARG;
		}
		byte[] data;
		try {
			data = s.inbox[channel].poll(Math.max(0, timeoutMs), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return IOTC_ER_TIMEOUT;
		}
		if (data == CLOSED || s.closed) {
			return IOTC_ER_INVALID_SID;
		}
		if (data == null) {
			return IOTC_ER_TIMEOUT;
		}
		int n = Math.min(data.length, Math.min(maxLen, buf.length));
		System.arraycopy(data, 0, buf, 0, n);
		return n;
	}

	// ---- private ----

	private static synchronized Session session(int sid) {
		Session s = sessions.get(sid);
		if (s == null || s.closed || s.box == null) {
			return null;
		}
		return s;
	}

	private static void close(Session s) {
		s.closed = true;
		for (LinkedBlockingQueue<byte[]> q : s.inbox) {
			q.clear();
			q.offer(CLOSED);
		}
	}

	private static boolean answers(String uid) {
		String uids = System.getProperty("iotc.box.uids");
		if (uids == null || uids.trim().length() == 0) {
			return true;
		}
		for (String u : uids.split(",")) {
			if (u.trim().equals(uid)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), the push service
 * SDK that no public registry serves. It keeps only the members the app calls, plus the action
 * and extra names its receiver reads. There is no push server: a run hands a push to the static
 * deliver* methods, and the stand-in broadcasts it to the app's own package the way the service
 * would, so com.hc.common.receiver.JPushReceiver receives it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String TAG = "JPushStandIn";
	private static final String PREFS = "jpush_standin";
	private static final String KEY_REG_ID = "registration_id";
	private static final String KEY_STOPPED = "stopped";

	private static boolean debugMode = false;
	private static int latestNotificationNumber = 5;
	private static int nextNotificationId = 1;
	/** Notifications delivered and not yet cleared, by id, oldest first. */
	private static final LinkedHashMap<Integer, Intent> notifications = new LinkedHashMap<Integer, Intent>();

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	/**
	 * Registers with the (stand-in) service. The first registration creates the registration id,
	 * stores it and broadcasts it with ACTION_REGISTRATION_ID.
	 */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_REG_ID, null) == null) {
			String regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString(KEY_REG_ID, regId).commit();
			log("registered, id " + regId);
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
			send(context, intent);
		}
	}

	/** The registration id, or "" before the first init. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** Keeps at most this many notifications; older ones are dropped first. */
	public static void setLatestNotificationNumber(Context context, int maxNum) {
		synchronized (notifications) {
			latestNotificationNumber = maxNum;
			trimNotifications();
		}
	}

	public static void clearAllNotifications(Context context) {
		synchronized (notifications) {
			notifications.clear();
		}
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		log("notification opened, msg id " + msgId);
	}

	// ---- driving the stand-in (a run or a test plays the push server) ----

	/**
	 * Delivers a custom message: broadcasts ACTION_MESSAGE_RECEIVED with EXTRA_TITLE,
	 * EXTRA_MESSAGE, EXTRA_EXTRA and EXTRA_MSG_ID. Returns false (nothing sent) while push is
	 * stopped or before init.
	 */
	public static boolean deliver(Context context, String title, String message, String extrasJson) {
		if (!canDeliver(context)) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		intent.putExtra(EXTRA_MSG_ID, newMsgId());
		send(context, intent);
		return true;
	}

	/**
	 * Delivers a notification: broadcasts ACTION_NOTIFICATION_RECEIVED and keeps it so that
	 * openNotification can open it. Returns its notification id, or -1 when push is stopped or
	 * not initialised.
	 */
	public static int deliverNotification(Context context, String title, String alert, String extrasJson) {
		if (!canDeliver(context)) {
			return -1;
		}
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		int id;
		synchronized (notifications) {
			id = nextNotificationId++;
			intent.putExtra(EXTRA_NOTIFICATION_ID, id);
			intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
			intent.putExtra(EXTRA_ALERT, alert);
			intent.putExtra(EXTRA_EXTRA, extrasJson);
			intent.putExtra(EXTRA_MSG_ID, newMsgId());
			notifications.put(id, intent);
			trimNotifications();
		}
		send(context, new Intent(intent));
		return id;
	}

	/**
	 * The user taps a kept notification: broadcasts ACTION_NOTIFICATION_OPENED with the same
	 * extras and removes it. Returns false when no such notification is kept.
	 */
	public static boolean openNotification(Context context, int notificationId) {
		Intent kept;
		synchronized (notifications) {
			kept = notifications.remove(notificationId);
		}
		if (kept == null) {
			return false;
		}
		Intent intent = new Intent(kept);
		intent.setAction(ACTION_NOTIFICATION_OPENED);
		send(context, intent);
		return true;
	}

	/** Number of notifications delivered and not yet cleared or opened. */
	public static int getNotificationCount() {
		synchronized (notifications) {
			return notifications.size();
		}
	}

	// ---- private ----

	private static boolean canDeliver(Context context) {
		if (isPushStopped(context) || getRegistrationID(context).length() == 0) {
			log("push dropped: service stopped or not initialised");
			return false;
		}
		return true;
	}

	private static void trimNotifications() {
		while (latestNotificationNumber > 0 && notifications.size() > latestNotificationNumber) {
			Integer oldest = notifications.keySet().iterator().next();
			notifications.remove(oldest);
		}
	}

	private static String newMsgId() {
		return String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 1000);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		} else {
			Log.i(TAG, msg);
		}
	}
}

/*
 * Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK) that no public registry serves.
 * There is no SMS gateway: getVerificationCode makes a random code of 4 to 6 digits, writes it
 * to android.util.Log (tag "SMSSDKStandIn") and keeps it per country code and phone number, where
 * a run or test reads it back with getLastCode() or getCode(country, phone). submitVerificationCode
 * accepts exactly that code. Every answer goes synchronously to the registered EventHandlers.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	/** status values carried in the error JSON */
	private static final int STATUS_NOT_INITIALISED = 400;
	private static final int STATUS_WRONG_CODE = 468;
	private static final int STATUS_INVALID_PHONE = 603;

	private static final String TAG = "SMSSDKStandIn";

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static String appKey;
	private static String lastCode;

	/** Countries the country page offers: id -> { name, dialling code }. */
	private static final HashMap<String, String[]> countries = new HashMap<String, String[]>();

	static {
		countries.put("42", new String[] { "中国", "86" });
	}

	public static synchronized void initSDK(Context context, String key, String secret, boolean readContact) {
		appKey = key;
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/**
	 * Sends a code to the phone, unless sendHandler answers true. Answers
	 * EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE (data Boolean.FALSE), or with RESULT_ERROR
	 * when the SDK is not initialised or the phone number is not all digits.
	 */
	public static void getVerificationCode(String country, String phone, OnSendMessageHandler sendHandler) {
		if (sendHandler != null && sendHandler.onSendMessage(country, phone)) {
			return;
		}
		if (appKey == null) {
			fail(EVENT_GET_VERIFICATION_CODE, STATUS_NOT_INITIALISED, "SMSSDK is not initialised");
			return;
		}
		if (phone == null || !phone.matches("[0-9]{5,20}")) {
			fail(EVENT_GET_VERIFICATION_CODE, STATUS_INVALID_PHONE, "invalid phone number");
			return;
		}
		int digits = 4 + random.nextInt(3);
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			code.append(random.nextInt(10));
		}
		synchronized (codes) {
			codes.put(key(country, phone), code.toString());
			lastCode = code.toString();
		}
		Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
		dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/**
	 * Checks a code against the one last sent to that phone. Answers
	 * EVENT_SUBMIT_VERIFICATION_CODE with RESULT_COMPLETE (data: a map with "country" and
	 * "phone") or RESULT_ERROR (status 468). The app itself leaves this check to its server; the
	 * method is here for runs that play the whole SMS exchange.
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(key(country, phone));
		}
		if (sent == null || !sent.equals(code)) {
			fail(EVENT_SUBMIT_VERIFICATION_CODE, STATUS_WRONG_CODE, "wrong verification code");
			return;
		}
		synchronized (codes) {
			codes.remove(key(country, phone));
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	/** { country name, dialling code } for a country id, or null. */
	public static String[] getCountry(String id) {
		String[] country = countries.get(id);
		return country == null ? null : country.clone();
	}

	// ---- for runs and tests ----

	/** The code most recently sent, or null. */
	public static String getLastCode() {
		synchronized (codes) {
			return lastCode;
		}
	}

	/** The code sent to that phone and not yet accepted, or null. */
	public static String getCode(String country, String phone) {
		synchronized (codes) {
			return codes.get(key(country, phone));
		}
	}

	// ---- private ----

	private static String key(String country, String phone) {
		return country + " " + phone;
	}

	private static void fail(int event, int status, String detail) {
		String json = "{\"status\":" + status + ",\"detail\":\"" + detail + "\"}";
		dispatch(event, RESULT_ERROR, new Throwable(json));
	}

	private static void dispatch(int event, int result, Object data) {
		ArrayList<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}
}

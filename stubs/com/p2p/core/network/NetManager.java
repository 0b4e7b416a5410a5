/*
 * Stand-in for the Gwell camera cloud SDK's account client (com.p2p.core.network.NetManager).
 * There is no camera cloud: accounts live in the stand-in's memory for the life of the process.
 * register adds an account (keyed by the e-mail, else country code + phone) and gives it a
 * numeric contact id; login checks the password. Both answer a JSONObject that
 * createLoginResult / createRegisterResult read:
 *   login:    error_code "0" (with contactId, rCode1, rCode2, sessionId, email, phone,
 *             countryCode), "2" unknown account, "3" wrong password, "4" missing name
 *   register: error_code "0" (with contactId), "7" account exists, "4" missing name or password,
 *             "10" the two passwords differ
 */
package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;

public class NetManager {

	private static NetManager instance;

	private static final HashMap<String, Account> accounts = new HashMap<String, Account>();
	private static int nextContactId = 1000001;
	private final SecureRandom random = new SecureRandom();

	private static class Account {
		String contactId;
		String password;
		String email;
		String countryCode;
		String phone;
	}

	private NetManager() {
	}

	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public JSONObject register(String version, String email, String countryCode, String phone, String password,
			String rePassword, String verifyCode, String ignoreSafeWarning) {
		String key = key(email, countryCode, phone);
		synchronized (accounts) {
			if (key == null || password == null || password.length() == 0) {
				return result("4");
			}
			if (!password.equals(rePassword)) {
				return result("10");
			}
			if (accounts.containsKey(key)) {
				return result("7");
			}
			Account a = new Account();
			a.contactId = String.valueOf(nextContactId++);
			a.password = password;
			a.email = email == null ? "" : email;
			a.countryCode = countryCode == null ? "" : countryCode;
			a.phone = phone == null ? "" : phone;
			accounts.put(key, a);
			JSONObject json = result("0");
			put(json, "contactId", a.contactId);
			return json;
		}
	}

	/** userName is the account's e-mail, or its country code and phone written together. */
	public JSONObject login(String userName, String password) {
		if (userName == null || userName.length() == 0) {
			return result("4");
		}
		Account a;
		synchronized (accounts) {
			a = accounts.get(userName);
		}
		if (a == null) {
			return result("2");
		}
		if (!a.password.equals(password)) {
			return result("3");
		}
		JSONObject json = result("0");
		put(json, "contactId", a.contactId);
		put(json, "rCode1", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
		put(json, "rCode2", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
		put(json, "sessionId", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
		put(json, "email", a.email);
		put(json, "phone", a.phone);
		put(json, "countryCode", a.countryCode);
		return json;
	}

	public static LoginResult createLoginResult(JSONObject json) {
		return new LoginResult(json == null ? new JSONObject() : json);
	}

	public static RegisterResult createRegisterResult(JSONObject json) {
		return new RegisterResult(json == null ? new JSONObject() : json);
	}

	private static String key(String email, String countryCode, String phone) {
		if (email != null && email.length() > 0) {
			return email;
		}
		if (phone != null && phone.length() > 0) {
			return (countryCode == null ? "" : countryCode) + phone;
		}
		return null;
	}

	private static JSONObject result(String errorCode) {
		JSONObject json = new JSONObject();
		put(json, "error_code", errorCode);
		return json;
	}

	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

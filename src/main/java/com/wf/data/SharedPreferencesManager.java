package com.wf.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，文件名由调用者给出（如 "wfvisio"）
 */
public class SharedPreferencesManager {

	private static SharedPreferencesManager manager = null;

	private SharedPreferencesManager() {
	}

	public static synchronized SharedPreferencesManager getInstance() {
		if (manager == null) {
			manager = new SharedPreferencesManager();
		}
		return manager;
	}

	private SharedPreferences getSP(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 未保存时返回 "" */
	public String getData(Context context, String fileName, String key) {
		return getSP(context, fileName).getString(key, "");
	}

	public void putData(Context context, String fileName, String key, String value) {
		getSP(context, fileName).edit().putString(key, value).apply();
	}

	/** 未保存时返回 -1 */
	public int getIntData(Context context, String fileName, String key) {
		return getSP(context, fileName).getInt(key, -1);
	}

	public void putIntData(Context context, String fileName, String key, int value) {
		getSP(context, fileName).edit().putInt(key, value).apply();
	}

	/** 未保存时返回 false */
	public boolean getBooleanDate(Context context, String fileName, String key) {
		return getSP(context, fileName).getBoolean(key, false);
	}

	public void putBooleanData(Context context, String fileName, String key, boolean value) {
		getSP(context, fileName).edit().putBoolean(key, value).apply();
	}
}

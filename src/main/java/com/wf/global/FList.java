package com.wf.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wf.data.Contact;

import java.util.ArrayList;

/**
 * 当前账号的摄像机（联系人）列表。new FList() 按 NpcCommon.mThreeNum 载入本地保存的列表，
 * 并成为 getInstance() 返回的实例。
 */
public class FList {

	private static final String SP_NAME = "wf_flist";

	private static FList manager = null;

	private ArrayList<Contact> list = new ArrayList<Contact>();
	private Gson gson = new Gson();

	public FList() {
		manager = this;
		String json = getSP().getString(getKey(), null);
		if (json != null) {
			ArrayList<Contact> saved = gson.fromJson(json, new TypeToken<ArrayList<Contact>>() {
			}.getType());
			if (saved != null) {
				list = saved;
			}
		}
	}

	public static synchronized FList getInstance() {
		if (manager == null) {
			new FList();
		}
		return manager;
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized Contact get(int position) {
		return list.get(position);
	}

	/**
	 * 添加摄像机；已有相同ID时替换
	 */
	public synchronized void insert(Contact contact) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contactId.equals(contact.contactId)) {
				list.set(i, contact);
				save();
				return;
			}
		}
		list.add(contact);
		save();
	}

	/**
	 * 按ID更新摄像机信息
	 */
	public synchronized void update(Contact contact) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contactId.equals(contact.contactId)) {
				list.set(i, contact);
				save();
				return;
			}
		}
	}

	private void save() {
		getSP().edit().putString(getKey(), gson.toJson(list)).apply();
	}

	private String getKey() {
		return "contacts" + NpcCommon.mThreeNum;
	}

	private SharedPreferences getSP() {
		return MyApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
}

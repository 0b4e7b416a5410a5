package com.wf.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.wf.entity.Account;

/**
 * 保存当前摄像机平台账号
 */
public class AccountPersist {

	private static final String SP_NAME = "wf_account";

	private static AccountPersist accountPersist = null;

	private AccountPersist() {
	}

	public static synchronized AccountPersist getInstance() {
		if (accountPersist == null) {
			accountPersist = new AccountPersist();
		}
		return accountPersist;
	}

	/**
	 * 未保存过账号时返回 null
	 */
	public Account getActiveAccountInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (!sp.contains("three_number")) {
			return null;
		}
		Account account = new Account();
		account.three_number = sp.getString("three_number", Account.NO_ACCOUNT);
		account.phone = sp.getString("phone", "");
		account.email = sp.getString("email", "");
		account.sessionId = sp.getString("sessionId", "");
		account.rCode1 = sp.getString("rCode1", "");
		account.rCode2 = sp.getString("rCode2", "");
		account.countryCode = sp.getString("countryCode", "");
		return account;
	}

	public void setActiveAccount(Context context, Account account) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.putString("three_number", account.three_number)
				.putString("phone", account.phone)
				.putString("email", account.email)
				.putString("sessionId", account.sessionId)
				.putString("rCode1", account.rCode1)
				.putString("rCode2", account.rCode2)
				.putString("countryCode", account.countryCode)
				.commit();
	}
}

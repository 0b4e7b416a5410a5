/*
 * Holds an app package's version details as six strings and builds one from a server JSON reply.
 * parse reads the fields from the reply's data object and passes them to the constructor in its
 * parameter order.
 */
package com.hc.domain;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfo {
	// 版本号
	private String versionCode;

	//版本名称
	private String versionName;
	
	//客户端包名
	private String apkPackage;

	//最低SDK版本
	private String minSdkVersion;
	
	private String apkName;
	
	private String uses_permission;

	public ApkInfo(String versionCode, String versionName, String apkPackage,
			String minSdkVersion ,String apkName, String uses_permission) {
		super();
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.apkPackage = apkPackage;
		this.minSdkVersion = minSdkVersion;
		this.apkName = apkName;
		this.uses_permission = uses_permission;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public String getMinSdkVersion() {
		return minSdkVersion;
	}

	public void setMinSdkVersion(String minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getUses_permission() {
		return uses_permission;
	}

	public void setUses_permission(String uses_permission) {
		this.uses_permission = uses_permission;
	}

	/**
	 * Returns null when the text is not valid JSON or has no data object. Missing fields become
	 * empty strings, because optString returns "" for an absent key. For example,
	 * {"data":{"versionCode":"12"}} yields versionCode "12" with every other field empty.
	 */
	public static ApkInfo parse(String jsonObject){
		JSONObject cmdObj = null;
		 
		try {
			// A parse failure is only logged; cmdObj stays null, and the check below turns that
			// into a null result.
			cmdObj = new JSONObject(jsonObject);
		} catch (JSONException e) {
			Log.i("test", "jsonErro<<<<<<<<");
		}
		if(cmdObj == null) return  null;
			JSONObject data = cmdObj.optJSONObject("data");
			if(data == null) return  null;
			String versionCode = data.optString("versionCode");
			String versionName = data.optString("versionName");
			String apkPackage = data.optString("apkPackage");
			String minSdkVersion = data.optString("minSdkVersion");
			String apkName = data.optString("apkName");
			String uses_permission = data.optString("uses_permission");
		
		return new ApkInfo(versionCode, versionName, apkPackage,
				minSdkVersion, apkName, uses_permission);
		
	}

}

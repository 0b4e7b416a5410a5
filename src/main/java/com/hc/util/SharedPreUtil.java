package com.hc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hc.domain.RemoteMediaPlayerDevice;
import com.hc.domain.User;
import com.wf.global.MyApp;

import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * SharedPreferences用来存储用户偏好配置的文件类
 */
public class SharedPreUtil {

	/**
	 * There is one shared instance. The device, user and user-name caches are static, so every
	 * instance sees the same values, including ones built with the public constructor.
	 */
	private static SharedPreUtil _instSelf = null;
	private SharedPreferences _sp = null;

	// The remote device
	private static RemoteMediaPlayerDevice _device;
	// Login user
	private static User _user = null;
	// User name
	private static String _userName = null;

	public static final String KEY_ALL_DEV_INFO = "all_dev_info";// Key value of all bound device information
	public static final String KEY_ALL_CP_DEV_INFO = "all_cp_dev_info";// Key values of all concerned device collections
	public static final String KEY_ALL_ATTACHED_CP_DEV_INFO = "all_attached_cp_dev_info";// Key values of devices notified by push in all concerned device collections
	public static final String KEY_SESSION_ID = "sessionId";// Key value for session id
	public static final String KEY_IS_LOGIN_SUCCEED = "is_login_succeed";// Whether the login was successful or not
	public static final String KEY_REMOTE_DEV = "KEY_REMOTE_DEV";// Key value of the current remote device
	public static final String KEY_USER_NAME = "KEY_NAME";// Login user object key value
	public static final String KEY_PHONE_NUMBER = "phone_number";// Login user phone number
	public static final String KEY_JPUSH_REGID = "regId";// JPush registration unique identifier id
	public static final String KEY_READ_MAIN_ACTIVITY_FLAG = "mainActivity";// Has the message already been read--homepage
	public static final String KEY_READ_SMB_HISTORY_DATA_CHART_FLAG = "smbHistoryDataChart";// Has the message been read or not--breath
	// Nickname
	public static final String NICK_NAME = "NickName";
	// User icon URL
	public static final String USER_ICON = "UserIcon";

	/**
	 * Set the user name
	 * @param userName
	 */
	public static void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * Get user names
	 * @return
	 */
	public static String getUserName() {
		return _userName;
	}

	/**
	 * Singleton
	 * @param ctx
	 * @return
	 */
	public static synchronized SharedPreUtil getInstance(Context ctx){
		// Only the first context is used. Later calls return the existing instance whatever
		// context they pass.
		if(_instSelf == null){
			_instSelf = new SharedPreUtil(ctx);
		}
		return _instSelf;
	}

	/**
	 * Public parameterized constructor
	 * @param ctx
	 */
	public SharedPreUtil(Context ctx) {
		//noinspection WrongConstant
		_sp = ctx.getSharedPreferences("SharedPreUtil", Context.MODE_APPEND);
	}

	/**
	 * Get the SharedPreferences object, loading it from the application if needed
	 * @return
	 */
	public SharedPreferences getSharedPref() {
		// Only this getter reloads a null _sp from MyApp.app; the other methods read _sp directly.
		if (null == _sp) {
			//noinspection WrongConstant
			_sp = MyApp.app.getSharedPreferences("SharedPreUtil", Context.MODE_APPEND);
		}
		return _sp;
	}

	/**
	 * Receive a confirmed remote playback device and save it
	 * @param remMePlrDev
	 */
	public synchronized void putRemoteMediaPlayer(RemoteMediaPlayerDevice remMePlrDev) {
		SharedPreferences.Editor editor = _sp.edit();
		String versionBase = "";
		try {
			// A null device or a serialization failure stores "", which getRemoteDev reads back as
			// no device.
			versionBase = SerializableUtil.obj2Str(remMePlrDev);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.putString(KEY_REMOTE_DEV, versionBase);
		editor.apply();
		_device = remMePlrDev;
	}

	/**
	 * Get the remote playback device
	 * @return
	 */
	public synchronized RemoteMediaPlayerDevice getRemoteDev() {
		// Device object is empty, re-read from SharedPre singleton
		if(_device == null) {
			String objectString = _sp.getString(KEY_REMOTE_DEV, "");
			if(objectString == null) {
				return null;
			}
			try {
				if (objectString.equals("")) {
					return null;
				}
				// This blank instance is what is returned when the stored string decodes to null or
				// fails to decode.
				_device = new RemoteMediaPlayerDevice();
				// A stored object of another type throws ClassCastException. It is caught below,
				// and the blank instance is kept.
				Object helper = SerializableUtil.str2Obj(objectString);
				if (helper != null) {
					_device = (RemoteMediaPlayerDevice) helper;
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return _device;
	}

	/**
	 * Save user object
	 * @param user
	 */
	public synchronized void putUser(User user) {
		SharedPreferences.Editor editor = _sp.edit();
		String versionBase = "";
		try {
			// Serialize the object and add it to the XML file.
			versionBase = SerializableUtil.obj2Str(user);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The user object is stored under "KEY_NAME", not under a user name.
		editor.putString(KEY_USER_NAME, versionBase);
		editor.apply();
		_user = user;
	}

	/**
	 * Get the user object
	 * @return
	 */
	public synchronized User getUser() {
		// User object is empty, reread from SharedPre
		if (_user == null) {
			// Return an empty string when not found
			String objectString = _sp.getString(KEY_USER_NAME, "");

			// Whitespace-only text counts as no stored user.
			if (EcsStringUtils.isNullorWhiteSpace(objectString)) {
				return null;
			}
			_user = new User();
			Object helper;
			try {
				// De-serialize the Base64 encoded string into the user object
				helper = SerializableUtil.str2Obj(objectString);
				if (helper != null) {
					_user = (User) helper;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return _user;
	}

	/**
	 * Delete the user object
	 */
	public synchronized void DeleteUser() {
		// This writes "" instead of removing the key. getUser treats the blank value as no user.
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(KEY_USER_NAME, "");
		editor.apply();
		_user = null;
	}
	
	public void putJpushId(String JPushId) {
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(KEY_JPUSH_REGID, JPushId);
		editor.apply();
	}
	
	public String getJpushId() {
		return _sp.getString(KEY_JPUSH_REGID, "");
	}
	
	public void putDevListJson(String allDevKey, String json) {
		// Gets the username of the user logging in
		if (_user != null) {
			SharedPreferences.Editor editor = _sp.edit();
			editor.putString(_user.getUserName() + allDevKey, json);
			editor.apply();
		}
	}

	public String getDevListJson(String allDevKey) {
		return _user == null ? "" : _sp.getString(_user.getUserName() + allDevKey, "");
	}

	public void putDevInfoListJson(String allCpDevKey, String json) {
		// Gets the username of the user logging in
		if (_user != null) {
			SharedPreferences.Editor editor = _sp.edit();
			editor.putString(_user.getUserName() + allCpDevKey, json);
			editor.apply();
		}
	}

	public String getDevInfoListJson(String allCpKey) {
		return _user == null ? "" : _sp.getString(_user.getUserName() + allCpKey, "");
	}

	public void putSessionId(String sessionId) {
		SharedPreferences.Editor editor = _sp.edit();

		// This uses the static name from setUserName, not _user. With no name set, Java
		// concatenation gives the key "sessionIdnull".
		editor.putString(KEY_SESSION_ID + getUserName(), sessionId);
		editor.apply();
	}
	
	public String getSessionId(){
		return _sp.getString(KEY_SESSION_ID + getUserName(), "");
	}

	public void putString(String key, String content) {
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(key, content);
		editor.apply();
	}
	
	public String getString(String key) {
		return _sp.getString(key, "");	
	}
	
	/**
	 * commit writes synchronously and returns only after the disk write. apply, used elsewhere,
	 * writes in the background.
	 */
	public void putBoolean(String key, boolean content) {
		SharedPreferences.Editor editor = _sp.edit();
		editor.putBoolean(key, content);
		editor.commit();
	}
	
	public boolean getBoolean(String key) {
		return _sp.getBoolean(key, false);	
	}

	/**
	 * This is a per-user key: "UserIcon" + "u1" gives "UserIconu1". Like the session id, it
	 * follows setUserName.
	 */
	public void putUserIcon(String url){
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(USER_ICON + getUserName(), url);
		editor.commit();
	}
	public String getUserIcon(){
		return _sp.getString(USER_ICON + getUserName(),"");
	}

	public void putNickName(String username){
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(NICK_NAME + getUserName(), username);
		editor.commit();
	}
	public String getNickName(){
		return _sp.getString(NICK_NAME + getUserName(),"");
	}

	/**
	 * Writing "" makes the getter return the same as for a value never set.
	 */
	public void deleteUserIcon(){
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(USER_ICON + getUserName(), "");
		editor.commit();
	}
	public void deleteNickName(){
		SharedPreferences.Editor editor = _sp.edit();
		editor.putString(NICK_NAME + getUserName(), "");
		editor.commit();
	}
	public void deleteSession(){
		SharedPreferences.Editor editor = _sp.edit();

		editor.putString(KEY_SESSION_ID + getUserName(), "");
		editor.apply();
	}
}

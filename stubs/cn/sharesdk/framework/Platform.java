/*
 * Stand-in for ShareSDK's platform class (cn.sharesdk.framework.Platform): one third-party
 * platform (QQ, Wechat, WechatMoments, SinaWeibo) that the app signs in with or shares to.
 *
 * There is no platform client on the device, so the sign-in answer comes from settings a run
 * gives as Java system properties, per platform NAME:
 *   sharesdk.<NAME>.userId    the platform's user id; without it the user "cancels"
 *   sharesdk.<NAME>.userName  the user's nick name (optional)
 *   sharesdk.<NAME>.userIcon  the user's icon URL (optional)
 *   sharesdk.<NAME>.error     when set, the call fails with this message (onError)
 * A share succeeds when sharesdk.<NAME>.error is not set. Answers reach the listener on the main
 * thread, after the call has returned, as the real client's would.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;

	private static final String TAG = "ShareSDKStandIn";

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: sign in through the web page instead of the platform's own app. */
	public void SSOSetting(boolean disabled) {
		this.ssoDisabled = disabled;
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	/** Signs in (when needed) and answers with the user's details (ACTION_USER_INFOR). */
	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		final String error = setting("error");
		Log.i(TAG, name + " share " + params);
		if (error != null) {
			answerError(ACTION_SHARE, error);
		} else {
			answerComplete(ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	private void signIn(final int action) {
		String error = setting("error");
		if (error != null) {
			answerError(action, error);
			return;
		}
		String userId = setting("userId");
		if (userId == null) {
			answerCancel(action);
			return;
		}
		String userName = setting("userName");
		String userIcon = setting("userIcon");
		db.putUser(userId, userName, userIcon);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("nickname", userName);
		res.put("icon", userIcon);
		answerComplete(action, res);
	}

	private String setting(String key) {
		String value = System.getProperty("sharesdk." + name + "." + key);
		return (value == null || value.length() == 0) ? null : value;
	}

	private void answerComplete(final int action, final HashMap<String, Object> res) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	private void answerCancel(final int action) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCancel(Platform.this, action);
				}
			}
		});
	}

	private void answerError(final int action, final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, action, new Throwable(message));
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * What to share: type, title, text, link.
	 */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String url;
		private String titleUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		@Override
		public String toString() {
			return "type=" + shareType + " title=" + title + " text=" + text + " url=" + url + " titleUrl=" + titleUrl;
		}
	}
}

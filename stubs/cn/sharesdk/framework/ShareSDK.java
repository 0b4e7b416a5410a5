/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), the sharing and
 * third-party sign-in SDK that no public registry serves. Only the calls the app makes: start,
 * stop and looking a platform up by its NAME. A platform object is kept per name, so the object
 * the app configures is the one it later uses again.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static Context appContext;

	public static synchronized void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized void stopSDK(Context context) {
		appContext = null;
	}

	/** The platform of that name (QQ.NAME, Wechat.NAME, ...), or null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform plat = platforms.get(name);
		if (plat == null) {
			if (QQ.NAME.equals(name)) {
				plat = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				plat = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				plat = new WechatMoments();
			} else if (SinaWeibo.NAME.equals(name)) {
				plat = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, plat);
		}
		return plat;
	}
}

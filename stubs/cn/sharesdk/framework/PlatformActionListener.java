/*
 * Stand-in for ShareSDK's platform callback (cn.sharesdk.framework.PlatformActionListener).
 * action is the Platform.ACTION_* code of the call being answered.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}

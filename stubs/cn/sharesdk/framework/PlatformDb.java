/*
 * Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
 * signed-in user's id, name and icon and the token lifetime. Kept in memory.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;
	private long expiresIn;
	private long expiresTime;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	/** Lifetime of the sign-in, in seconds, counted from now. */
	public void putExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
		this.expiresTime = System.currentTimeMillis() + expiresIn * 1000L;
	}

	boolean isValid() {
		return userId != null && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	void putUser(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	void clear() {
		userId = null;
		userName = null;
		userIcon = null;
		expiresIn = 0;
		expiresTime = 0;
	}
}

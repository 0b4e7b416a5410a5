/*
 * Stand-in for ShareSDK's customisation hook of its sign-in page
 * (cn.sharesdk.framework.authorize.AuthorizeAdapter). The stand-in shows no sign-in page, so the
 * hook only records what the subclass asks for.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	private boolean logoHidden;

	/** Called when the sign-in page is built; subclasses adjust it here. */
	public void onCreate() {
	}

	public void hideShareSDKLogo() {
		logoHidden = true;
	}
}

/*
 * Customizes ShareSDK's authorization page; after the base `onCreate` runs, the logo is hidden.
 */
package com.hc.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class OtherLoginAdapter extends AuthorizeAdapter {
  	@Override
  	public void onCreate() {
  		super.onCreate();
  		//隐藏ShareSDK的logo
  		hideShareSDKLogo();
      }
}

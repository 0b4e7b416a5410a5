package com.hc.common.gwell;

import android.content.Context;

import com.hc.util.EcsStringUtils;
import com.hc.util.SharedPreUtil;

public class GwellService {

	private static GwellService _gwellService = null;
	
	private Context _context = null;
	
	public synchronized static GwellService getGwellServiceInstance(Context context) {
		if (_gwellService == null) {
			_gwellService = new GwellService(context);
		}
		return _gwellService;
	}
	
	private GwellService(Context context) {
		_context = context;
	}
	
	/**
	 * 登录认证服务器
	 */
	public void gwellAuthenticate(String userName, String userPwd) {
		
		//封装邮箱名
		userName = userName + "@mail.example";
		
		String strAccountInfo = SharedPreUtil.getInstance(_context).getString(userName);
		if (EcsStringUtils.isNullorWhiteSpace(strAccountInfo)) {	//未注册过
			GwellAccountRegister.getRegisterInstance(_context).gwellAccountRegister(userName, userPwd);
		} else { //注册过
			String[] accountInfo = strAccountInfo.split("#", 2);
			if (userName.equals(accountInfo[0]) && userPwd.equals(accountInfo[1])) {	//账号密码一样时
				GwellAccountLogin.getLoginInstance(_context).gwellAccountLogin(userName, userPwd);
			} else {
				GwellAccountRegister.getRegisterInstance(_context).gwellAccountRegister(userName, userPwd);
			}
		}
	}
}

package com.hc.common.gwell;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.hc.event.GwellLoginSuccessEvent;
import com.p2p.core.P2PHandler;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.wf.P2PListener;
import com.wf.SettingListener;
import com.wf.entity.Account;
import com.wf.global.AccountPersist;
import com.wf.global.FList;
import com.wf.global.MyApp;
import com.wf.global.NpcCommon;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class GwellAccountLogin {

	private Context _context = null;
	private static GwellAccountLogin _Gwell_accountLogin = null;

	/**
	 * 单例设计模式
	 */
	public synchronized static GwellAccountLogin getLoginInstance(Context context) {
		if (_Gwell_accountLogin == null) {
			_Gwell_accountLogin = new GwellAccountLogin(context);
		} 
		return _Gwell_accountLogin;
	}

	private GwellAccountLogin(Context context) {
		this._context = context;
	}
	
	public void gwellAccountLogin(String userName, String userPwd) {
		GwellLoginTask loginUtils = new GwellLoginTask();
		loginUtils.execute(new String[] { userName, userPwd });
	}

	private class GwellLoginTask extends AsyncTask<String, Void, Object> {

		private String userName = null;
		private String userPwd = null;
		private boolean retry = false;

		@Override
		protected Object doInBackground(String... params) {
			userName = params[0];
			userPwd = params[1];
			return NetManager.getInstance(_context).login(userName, userPwd);
		}

		@Override
		protected void onPostExecute(Object result) {

			LoginResult res = NetManager.createLoginResult((JSONObject) result);

			switch (Integer.parseInt(res.error_code)) {

			case 0:
				String rc1 = String.valueOf(Long.parseLong(res.rCode1));
				String rc2 = String.valueOf(Long.parseLong(res.rCode2));

				Account myInfo = AccountPersist.getInstance()
						.getActiveAccountInfo(_context);
				if (myInfo == null) {
					myInfo = new Account();
				}
				myInfo.three_number = res.contactId;
				myInfo.phone = res.phone;
				myInfo.email = res.email;
				myInfo.sessionId = res.sessionId;
				myInfo.rCode1 = rc1;
				myInfo.rCode2 = rc2;
				myInfo.countryCode = res.countryCode;

				AccountPersist.getInstance().setActiveAccount(_context, myInfo);
				NpcCommon.mThreeNum = res.contactId;
				P2PHandler.getInstance().p2pInit(_context, new P2PListener(), new SettingListener());
				// 拉取好友列表
				new FList();
				connect();
				EventBus.getDefault().post(new GwellLoginSuccessEvent());
				break;
			case 2:
				GwellAccountRegister.getRegisterInstance(_context).gwellAccountRegister(userName, userPwd);
				break;
			case 998:
				if (!retry) {
					GwellLoginTask loginUtils = new GwellLoginTask();
					loginUtils.retry = true;
					loginUtils.execute(new String[] { userName, userPwd });
				}
				break;
			}
		}
	}

	private static void connect() {
		Intent mainService = new Intent();
		mainService.setAction("com.yoosee.service.MAINSERVICE");
		mainService.setPackage(MyApp.app.getPackageName());
		MyApp.app.startService(mainService);
	}

}

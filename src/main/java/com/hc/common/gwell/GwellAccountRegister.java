package com.hc.common.gwell;

import android.content.Context;
import android.os.AsyncTask;

import com.hc.util.SharedPreUtil;
import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;

import org.json.JSONObject;

public class GwellAccountRegister {

	private static GwellAccountRegister _Gwell_accountRegister = null;
	private static final int MAX_REGISTER_RETRIES = 3;
	private Context _context = null;

	public synchronized static GwellAccountRegister getRegisterInstance(Context context) {
		if (_Gwell_accountRegister == null) {
			_Gwell_accountRegister = new GwellAccountRegister(context);
		}
		return _Gwell_accountRegister;
	}
	private GwellAccountRegister(Context context) {
		_context = context;
	}
	
	public void gwellAccountRegister(String userName, String userPwd) {
		GwellRegisterTask task = new GwellRegisterTask();
		task.execute(new String[] { userName, userPwd });
	}

	private class GwellRegisterTask extends AsyncTask<String, Void, Object> {

		private String userName = null;
		private String userPwd = null;
		private int retryCount = 0;

		@Override
		protected Object doInBackground(String... params) {
			userName = params[0];
			userPwd = params[1];
			return NetManager.getInstance(_context).register("1", userName, "", "", userPwd, userPwd, "", "1");
		}

	
		@Override
		protected void onPostExecute(Object result) {
			RegisterResult rres = NetManager.createRegisterResult((JSONObject) result);
			switch (Integer.parseInt(rres.error_code)) {
			case 0:
				//保存好注册信息
				SharedPreUtil.getInstance(_context).putString(userName, userName+"#"+userPwd);
				GwellAccountLogin.getLoginInstance(_context).gwellAccountLogin(userName, userPwd);
				break;
			case 7:
				//保存好注册信息
				SharedPreUtil.getInstance(_context).putString(userName, userName+"#"+userPwd);
				GwellAccountLogin.getLoginInstance(_context).gwellAccountLogin(userName, userPwd);
				break;
			case 998:
				if (retryCount < MAX_REGISTER_RETRIES) {
					GwellRegisterTask registerTask = new GwellRegisterTask();
					registerTask.retryCount = retryCount + 1;
					registerTask.execute(new String[] { userName, userPwd });
				}
				break;
			}
		}
	}
	
}

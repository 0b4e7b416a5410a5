/*
 * Uploads the push registration id to the server on a background thread. When the server reports
 * failure, it starts a new thread two seconds later to try again.
 */
package com.hc.common;

import cn.jpush.android.api.JPushInterface;

import com.hc.activity.um.LoginActivity;
import com.hc.iaparam.BgsRetCode;
import com.hc.util.EcsStringUtils;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.wf.global.MyApp;

public class PutJPushRegIdThread extends Thread {
	
	@Override
	public void run() {
		super.run();
		try { 
			// Without a network connection the attempt ends here.
			boolean isNet = InternetHelper.getNetState(MyApp.app)	==InternetHelper.NET_NONE ? false : true;
			if (!isNet) return;
			
			
			// The id cached in preferences is used first. Only when it is blank is the id fetched
			// from JPush and cached, and a blank JPush id ends the attempt.
			String jpushRegId = SharedPreUtil.getInstance(MyApp.app).getJpushId();
			if (EcsStringUtils.isNullorWhiteSpace(jpushRegId)) {
				jpushRegId = JPushInterface.getRegistrationID(MyApp.app);
				if (EcsStringUtils.isNullorWhiteSpace(jpushRegId)) {
					return;
				}
				SharedPreUtil.getInstance(MyApp.app).putJpushId(jpushRegId);
			}
			
			String result = ECSService.putJpushRegId(LoginActivity.getSessionId(), jpushRegId);
			
			BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
			// Retries go on until the server no longer answers fail or returns the 0x8005 value.
			if (bgsRetCode != null && "fail".equals(bgsRetCode.getRetCode()) && !"0x8005".equals(bgsRetCode.getRetValue())) {
				sleep(2000);
				new PutJPushRegIdThread().start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.wf.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.p2p.core.P2PHandler;
import com.wf.P2PListener;
import com.wf.SettingListener;
import com.wf.entity.Account;

/**
 * 摄像机模块的后台服务（action com.yoosee.service.MAINSERVICE）：按当前账号初始化 P2P，
 * 使呼叫与设备数据的回调送到 P2PListener 和 SettingListener。
 */
public class MainService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (TextUtils.isEmpty(NpcCommon.mThreeNum)) {
			Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
			if (account != null && !Account.NO_ACCOUNT.equals(account.three_number)) {
				NpcCommon.mThreeNum = account.three_number;
			}
		}
		P2PHandler.getInstance().p2pInit(getApplicationContext(), new P2PListener(), new SettingListener());
		return START_NOT_STICKY;
	}
}

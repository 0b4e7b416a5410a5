package com.wf.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hc.sleepmgr.R;

/**
 * 自动添加摄像机第一步：提示把摄像机连到手机当前的 Wi-Fi，下一步进入输入摄像机ID和密码的界面。
 */
public class RadarAddFirstActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wf_radar_add_first);
		TextView hint = (TextView) findViewById(R.id.wf_radar_hint);
		hint.setText(getString(R.string.wf_radar_hint, getWifiName()));
		findViewById(R.id.wf_radar_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RadarAddFirstActivity.this, AddContactActivity.class);
				intent.putExtra("device_add_mode", "auto");
				intent.putExtra("user_enter_old_qks", getIntent().getBooleanExtra("user_enter_old_qks", false));
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public int getActivityId() {
		return 13;
	}

	/**
	 * 当前 Wi-Fi 名称，取不到时为空串
	 */
	private String getWifiName() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return "";
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		return info.getSSID().replace("\"", "");
	}
}

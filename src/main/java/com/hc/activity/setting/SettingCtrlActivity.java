/*
 * Hosts one settings screen chosen by the integer extra "setting_ctrl": 1 account, 2 firmware
 * upgrade, 3 alarm, 4 data sync, 5 help, each placed into fl_setting with a matching title. Only
 * the account screen creates an UploadHeadPortraitPresenter. When it exists, the activity forwards
 * activity results, saved and restored instance state, and its own destruction to it. The title
 * bar's left icon closes this screen and the right icon posts a FinishEvent asking for a return to
 * home.
 */
package com.hc.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hc.activity.BaseActivity;
import com.hc.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.hc.domain.UserDetail;
import com.hc.event.FinishEvent;
import com.hc.sleepmgr.R;
import com.hc.util.TitleBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * @Description: 设置项的Fragment容器
 * 
 */
public class SettingCtrlActivity extends BaseActivity implements Serializable {
	private FragmentManager _manager;
	/**
	 * Stays null unless the account screen was shown, so every lifecycle forward below checks it
	 * for null first.
	 */
	public UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;
	private TitleBuilderUtil _titleBuilderUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingctrl);

		Intent _intent = getIntent();
		_manager = getSupportFragmentManager();
		// 实例话TitleBuilderUtil标题工具栏
		_titleBuilderUtil = new TitleBuilderUtil(this);
		// The title helper must exist before the show methods run, since each calls setMidTitle on
		// it.
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left).setTitleColor(Color.BLACK).setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(clickListen).setRightImageView(R.drawable.img_home).setRightOnclickListener(clickListen);
		// A missing extra defaults to 0, and 0 or any value outside 1 to 5 matches no branch, so
		// the container stays empty and the mid title unset.
		int fragmentID = _intent.getIntExtra("setting_ctrl", 0);
		if (fragmentID == 1) {
			showAccountSetting();
		} else if (fragmentID == 2) {
			showUpgrateFirmware();
		} else if (fragmentID == 3) {
			showAlarmSetting();
		} else if (fragmentID == 4) {
			showSyncData();
		} else if (fragmentID == 5) {
			showHelpFrag();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_uploadHeadPortraitPresenter != null) {
			// 释放工作内存
			_uploadHeadPortraitPresenter.release();
		}
	}

	/**
	 * 点击监听器
	 */
	private View.OnClickListener clickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both title icons share this listener, so the view id picks the action and any other
			// id does nothing.
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.iv_right:
				// This activity is not finished here; returning home is left to whoever receives
				// the event on the default bus.
				EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
				break;
			}
		}
	};

	/**
	 * 显示账户设置Fragment
	 */
	private void showAccountSetting() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.setting_account));
		FragmentTransaction transaction = _manager.beginTransaction();
		AccountSettingFragment _accountSettingFragment = new AccountSettingFragment();
		// 将数据传递给下一层的Fragment
		Intent _intent = getIntent();
		// Read from this activity's intent and handed on unchanged; when absent, the fragment gets
		// no arguments at all.
		UserDetail userDetail = (UserDetail) _intent.getSerializableExtra("userDetail");
		// 实例化上传头像展现层
		_uploadHeadPortraitPresenter = new UploadHeadPortraitPresenter(this, _accountSettingFragment, _accountSettingFragment);
		// The fragment created above fills both the second and third presenter arguments, and
		// setArguments is only called before the fragment is committed below.
		if (userDetail != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("userDetail", userDetail);
			_accountSettingFragment.setArguments(bundle);
		}
		transaction.replace(R.id.fl_setting, _accountSettingFragment);
		// commitAllowingStateLoss does not throw if state was already saved, at the cost that this
		// replacement may not survive a restore; every show method commits this way.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so on a recreated account screen the
		// presenter already exists to read back its file.
		if (_uploadHeadPortraitPresenter != null && savedInstanceState != null) {
			_uploadHeadPortraitPresenter.getFile(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_uploadHeadPortraitPresenter != null && outState != null) {
			// Lets the presenter store its file in the bundle so getFile can recover it after
			// recreation.
			_uploadHeadPortraitPresenter.saveFile(outState);
		}
	}

	/**
	 * 固件升级Fragment
	 */
	private void showUpgrateFirmware() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.setting_firmware_upgrate));
		FragmentTransaction transaction = _manager.beginTransaction();
		UpgrateFirmwareFragment _upgrateFirmwareFragment = new UpgrateFirmwareFragment();
		transaction.replace(R.id.fl_setting, _upgrateFirmwareFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 报警设置Fragment
	 */
	private void showAlarmSetting() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.setting_alarm));
		FragmentTransaction transaction = _manager.beginTransaction();
		AlarmSettingFragment _alarmSettingFragment = new AlarmSettingFragment();
		transaction.replace(R.id.fl_setting, _alarmSettingFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 数据同步Fragment
	 */
	private void showSyncData() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.setting_sync_data));
		FragmentTransaction transaction = _manager.beginTransaction();
		SyncDataFragment _syncDataFragment = new SyncDataFragment();
		transaction.replace(R.id.fl_setting, _syncDataFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * help Fragment
	 */
	private void showHelpFrag() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.help));
		FragmentTransaction transaction = _manager.beginTransaction();
		AppHelpFragment _appHelpFragment = new AppHelpFragment();
		transaction.replace(R.id.fl_setting, _appHelpFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (_uploadHeadPortraitPresenter != null) {
			// Every result goes to the presenter unfiltered, leaving it to decide which request
			// codes it handles.
			_uploadHeadPortraitPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Registers a new account or resets a password for a user name passed in through the intent;
 * `_type` from `LoginActivity.getType()` picks the mode. Tapping OK validates the two password
 * fields and checks the network. It then shows a loading dialog while `RegisterThread` builds
 * encrypted credentials and calls `ECSService` off the UI thread. The raw result string goes out
 * as an EventBus event. Main-thread handlers close the dialog, parse the result as a `BgsRetCode`,
 * and either return to `LoginActivity` with the name and password or show a toast chosen by the
 * server's return value.
 */
package com.hc.activity.um;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.hc.activity.BaseActivity;
import com.hc.common.ECSService;
import com.hc.common.SysApplication;
import com.hc.event.FinishEvent;
import com.hc.event.RegisterEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.UserAuthInfo;
import com.hc.iaparam.UserRegistInfo;
import com.hc.sleepmgr.R;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomEdittext;
import com.hc.view.materialdesign.views.ButtonRectangle;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Intent extra key used both to read the incoming user name and to hand it back to
     * `LoginActivity`, together with `PASSWORD`.
     */
    public static String USER_NAME = "userName" ;
    public static String PASSWORD = "password" ;

	private String _userName;
	private String _passWord;
	private NormalDialog _registerLoadDialog;
	@FindView(R.id.et_register_pwd1)
	CustomEdittext et_register_pwd1;
    @FindView(R.id.et_register_pwd2)
	CustomEdittext et_register_pwd2;
	@FindView(R.id.btn_ok)
	ButtonRectangle btn_ok;

	/**
	 * 0 means registration and 1 means password reset. It is read once in `initWidget` and later
	 * picks the title, the worker method and the success toast.
	 */
	private int _type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// The user name comes only from this extra; if it is missing or blank, every OK tap stops
		// at the empty-input check.
		_userName = getIntent().getStringExtra(USER_NAME);
		initWidget();
		setListener();
	}

	private void initWidget() {
		_type = LoginActivity.getType();
		// Any value other than 0 shows the forgot-password title.
		String title = _type == 0 ? getResources().getString(R.string.title_regist_guide) : getResources().getString(R.string.title_forget_pawd);
		new TitleBuilderUtil(this)
				.setMidTitle(title)
				.setLeftImageView(R.drawable.ic_back)
				.setLeftOnclickListener(listen);
		_registerLoadDialog = new NormalDialog(this);
    }

	private void setListener() {
		btn_ok.setOnClickListener(listen);
		btn_ok.setOnTouchListener(touchListener);
	}

	/**
	 * Shrinks the OK button to 95% on press and restores it on release. Returning false leaves the
	 * event unconsumed, so the click listener still fires.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.btn_ok) {
						btn_ok.setScaleX(0.95f);
						btn_ok.setScaleY(0.95f);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.btn_ok) {
						btn_ok.setScaleX(1.0f);
						btn_ok.setScaleY(1.0f);
					}
					break;
			}
			return false;
		}
	};

	/**
	 * Shared by the OK button and the title bar's left back icon (`iv_left`).
	 */
	private View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:	//确定按钮
				String inputName = _userName;
                String inputPwd1 = et_register_pwd1.getText().toString();
                // Stored here so the success handlers can pass the entered password to
                // `LoginActivity`.
                _passWord = inputPwd1;
                String inputPwd2 = et_register_pwd2.getText().toString();
				if (EcsStringUtils.isNullorWhiteSpace(inputName) || EcsStringUtils.isNullorWhiteSpace(inputPwd1) || EcsStringUtils.isNullorWhiteSpace(inputPwd2)){
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_input));
					return;
				}

				// A mismatch is reported before the format is checked, so two different invalid
				// entries give the mismatch message.
				if(!inputPwd1.equals(inputPwd2)){
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_equals_pwd));
					return;
				} else if (!inputPwd1.matches("^[a-zA-Z0-9]{6,14}$")) {
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_pwd));
					return;
				} else {
					RegisterToServer();
				}
				break;
			case R.id.iv_left:
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private void RegisterToServer() {
		// The loading dialog is shown only when a network is available; with no network the user
		// just gets a toast.
		if (getNetState(this) != InternetHelper.NET_NONE) {
			new RegisterThread().start();
			_registerLoadDialog.showLoadingDialog2();
	    } else {
			T.showShort(getApplicationContext(), getResources().getString(R.string.conn_server_failed_please_check_net));
	    }
	}

	private void register() {
		try {
			String userName = "kshc" + _userName;
			String passWord = et_register_pwd2.getText().toString();
			// Each AES key comes from the `hashCode` of the name and password joined in a
			// different order, so both keys depend on both values.
			byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + passWord).hashCode());
			byte[] realkeyPassword = EcsEncryptor.encryptHashCode((passWord + userName).hashCode());
			String encryptedUsername = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
			String encryptedPassword = EcsEncryptor.aesEncrypt(passWord, realkeyPassword);
			String jpushRegId = SharedPreUtil.getInstance(this).getJpushId();
			// The MD5 of the prefixed name is sent alongside the two encrypted strings, with the
			// stored push id attached to the registration.
			String result = ECSService.register(new UserRegistInfo(
					EcsEncryptor.md5_16bytes(userName), encryptedUsername,
					encryptedPassword, "SleepManager", jpushRegId), null);
			// Posted from the worker thread; the `onEventMainThread` handler below receives it on
			// the UI thread.
			EventBus.getDefault().post(new RegisterEvent(result));
		} catch (Exception e1) {
			// On an exception nothing is posted, so neither result handler runs.
			e1.printStackTrace();
		}
	}

	private void modifyPwd() {
		try {
			String userName = "kshc" + _userName;
			String passWord = et_register_pwd2.getText().toString();
			byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + passWord).hashCode());
			byte[] realkeyPassword = EcsEncryptor.encryptHashCode((passWord + userName).hashCode());
			String encryptedUsername = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
			String encryptedPassword = EcsEncryptor.aesEncrypt(passWord, realkeyPassword);
			UserAuthInfo userAuthInfo = new UserAuthInfo();
			userAuthInfo.setEncryptedName(encryptedUsername);
			userAuthInfo.setEncryptedPasswd(encryptedPassword);
			userAuthInfo.setUserName(EcsEncryptor.md5_16bytes(userName));
			// Uses the same key derivation as `register` and sends the credentials through the SMS
			// password-update call.
			String action = ECSService.SMSUpdateUserPassword(userAuthInfo, null);
			// Posted as sticky and handled by the `MotifyPwdEvent` handler below.
			EventBus.getDefault().postSticky(new RegisterEvent.MotifyPwdEvent(action));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册和修改密码线程
	 */
	class RegisterThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Only types 0 and 1 start a request; any other value does nothing.
			if (_type == 1) {
				modifyPwd();
			} else if (_type == 0) {
				register();
			}
		}
	}

	/**
	 * Empty override, so this screen does nothing with `FinishEvent`s.
	 */
	@Override
	public void onEventMainThread(FinishEvent finisEvent) {
	}

	public void onEventMainThread( RegisterEvent registerEvent )
	{
		// Closes the loading dialog first so it is gone whatever the outcome.
		if(_registerLoadDialog.dialog != null && _registerLoadDialog.isShowing())
		{
			_registerLoadDialog.dismiss();
		}
		String result = registerEvent.getRegisterRes();
		BgsRetCode bgsRet = BgsRetCode.toBgsRetCode(result);
		// A result that can't be parsed into a return code gets the generic error toast.
		if(bgsRet == null)
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
		}
		else
		{
			String retCode = bgsRet.getRetCode();
			if("success".equals(retCode))
			{
				T.showShort(getApplicationContext(), _type == 0 ? getResources().getString(R.string.register_success) : getResources().getString(R.string.modify_success));
				Intent intent = new Intent( RegisterActivity.this, LoginActivity.class );
				intent.putExtra(USER_NAME, _userName);
                intent.putExtra(PASSWORD, _passWord);
				// `FINISH_ALL` is posted before the new `LoginActivity` starts, and this screen
				// then finishes itself.
				EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
				startActivity(intent);
				RegisterActivity.this.finish();
			}
			else
			{
				String retValue = bgsRet.getRetValue();
				// Return value "0x8001" shows the account-already-exists message; every other
				// failure gets the generic error toast.
				if("0x8001".equals(retValue))
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.register_account_existed));
				}
				else
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
				}
			}
		}
	}

	/**
	 * Handles the password-reset result with the same dialog, parse and success flow as
	 * registration, but shows no success toast.
	 */
	public void onEventMainThread(RegisterEvent.MotifyPwdEvent motifyPawEvent){
		if(_registerLoadDialog.dialog != null && _registerLoadDialog.isShowing()) {
			_registerLoadDialog.dismiss();
		}
		String result = motifyPawEvent.getAction();
		BgsRetCode bgsRet = BgsRetCode.toBgsRetCode(result);
		if (bgsRet == null) {
			T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
		} else {
			String retCode = bgsRet.getRetCode();
			String retValue = bgsRet.getRetValue();
			if (retCode.equals("success")) {
				Intent intent = new Intent( RegisterActivity.this, LoginActivity.class );
				intent.putExtra(USER_NAME, _userName);
				intent.putExtra(PASSWORD, _passWord);
				EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
				startActivity(intent);
				RegisterActivity.this.finish();
			} else {
				// "1" maps to account-not-found, "0x8003" to the generic error and "0x8011" to
				// modify-failed; any other failure value shows nothing.
				if ( retValue.equalsIgnoreCase("1") ) {
					T.showShort(getApplicationContext(), getResources().getString(R.string.account_no_exist));
				} else if (retValue.equalsIgnoreCase("0x8003")) {
					T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
				} else if (retValue.equalsIgnoreCase("0x8011")) {
					T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));
				}
			}
		}
	}
}

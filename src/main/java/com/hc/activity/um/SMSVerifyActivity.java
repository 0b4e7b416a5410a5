/*
 * Runs the phone-number verification screen for both new-account registration and password reset,
 * choosing between them by LoginActivity.getType() (0 registers, 1 resets). Tapping the send-code
 * label starts a CountdownTread, which asks the server whether the account exists, requests an SMS
 * code through SMSSDK and posts a CountdownEvent every second. Tapping next validates the input
 * and starts a RegisterThread, which calls register or modifyPwd off the main thread. Every result
 * comes back as an EventBus post and is handled by one of the onEventMainThread overloads on the
 * UI thread. The threads and handlers share _userName, _passWord, _type and currentCode.
 */
package com.hc.activity.um;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.hc.activity.BaseActivity;
import com.hc.common.ECSService;
import com.hc.event.CountdownEvent;
import com.hc.event.FinishEvent;
import com.hc.event.RegisterEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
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
import com.hc.view.MaterialCheckBox;
import com.hc.view.materialdesign.views.ButtonRectangle;
import com.mob.tools.FakeActivity;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSVerifyActivity extends BaseActivity implements View.OnClickListener
{

	public static final String SMSS_APP_KEY = "YOUR_SMSSDK_APP_KEY";
	public static final String SMSS_APP_SECRET = "YOUR_SMSSDK_APP_SECRET";
	/**
	 * Dialing code sent with every verification request until the user picks another country;
	 * currentCode starts from it.
	 */
	public static final String CONNTRY_CODE = "86";
	/**
	 * Country id handed to CountryPage so the list opens on it; replaced by the id the user
	 * selects.
	 */
	private static final String DEFAULT_COUNTRY_ID = "42";
	@FindView(R.id.et_register_username)
	private CustomEdittext et_register_username;
	@FindView(R.id.et_register_verif)
	private CustomEdittext et_register_verif;


	@FindView(R.id.tv_countdown)
	private TextView tv_countdown;
	@FindView(R.id.tv_hint)
	private TextView tv_hint;
	@FindView(R.id.et_register_pwd1)
	CustomEdittext et_register_pwd1;
	@FindView(R.id.tv_country)
	TextView tv_country;
	@FindView(R.id.tv_country_code)
	TextView tv_country_code;
	@FindView(R.id.btn_next)
	private ButtonRectangle btn_next;
	@FindView(R.id.tv_clause)
	private TextView tv_clause;

	@FindView(R.id.cb_clause)
	private MaterialCheckBox cb_clause;

	/**
	 * Snapshot of LoginActivity.getType() taken in init; RegisterThread modifies the password for
	 * 1, registers for 0 and does nothing for any other value.
	 */
	private int _type;
	/**
	 * Intent extra keys used to pass the verified credentials to LoginActivity after a successful
	 * reply.
	 */
	public static String USER_NAME = "userName";
	public static String PASSWORD = "password";
	/**
	 * Holds the phone number exactly as typed, captured only when send-code is tapped. register
	 * and modifyPwd read this field, so text edited afterwards is not what gets submitted.
	 */
	private String _userName;
	private NormalDialog _normalDialog;
	private String _passWord;
	private CountdownTread _countDownTread;
	private String currentId = DEFAULT_COUNTRY_ID;

	private String currentCode = CONNTRY_CODE;

	//获取验证码回调
	EventHandler _eventHandler = new EventHandler()
	{
		@Override
		public void afterEvent(int event, int result, Object data)
		{
			// SMSSDK calls afterEvent off the main thread; reposting it as
			// RegisterEvent.EventHandler moves the work to onEventMainThread, where the views can
			// be touched.
			EventBus.getDefault().post(new RegisterEvent.EventHandler(event, result, data));
		}
	};

	OnSendMessageHandler _onSendMessageHandler = new OnSendMessageHandler()
	{
		@Override
		public boolean onSendMessage(String country, String phone)
		{
			// SMSSDK consults this before sending, and it answers false for every country and
			// number.
			return false;
		}
	};

	/**
	 * Zone code to rule map, filled only by onCountryListGot; it stays null until that runs with
	 * at least one usable entry.
	 */
	private HashMap<String, String> countryRules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init() dereferences the @FindView fields
		// right after it, so they must be bound once super.onCreate returns.
		setContentView(R.layout.activity_smsverif_avtivity);
		super.onCreate(savedInstanceState);
		init();
		// The handler registered here is unregistered in onDestroy; both calls must use the same
		// _eventHandler instance.
		SMSSDK.initSDK(this, SMSS_APP_KEY, SMSS_APP_SECRET, true);
		SMSSDK.registerEventHandler(_eventHandler);
		//设置验证码
		tv_countdown.setOnClickListener(this);

		btn_next.setOnClickListener(this);
		tv_country.setOnClickListener(this);
	}

	private void init()
	{
		_type = LoginActivity.getType();

		String title;
		// Type 0 gets the registration title; every other type gets the forgot-password title.
		if (LoginActivity.getType() == 0)
		{
            title =getResources().getString( R.string.title_regist_guide);
		} else
		{
			title = getResources().getString(R.string.title_forget_pawd);
		}

		et_register_pwd1.setHint(LoginActivity.getType() == 0?getString(R.string.please_input_password):getString(R.string.please_input_new_password));
		new TitleBuilderUtil(this).setMidTitle(title).setLeftImageView(R.drawable.ic_back).setLeftOnclickListener(this);
        tv_clause.setMovementMethod(LinkMovementMethod.getInstance());
		setTvSpan();
        tv_countdown.setText(R.string.send_verification);
		tv_hint.setVisibility(View.INVISIBLE);
		// Next stays disabled until SMSSDK reports EVENT_GET_VERIFICATION_CODE complete, so a code
		// must be requested first.
		btn_next.setEnabled(false);
		_normalDialog = new NormalDialog(this);
		et_register_username.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Once a code has been requested, changing the field to a different 11-character
				// number interrupts the running countdown. The interrupt posts CountdownEvent(0),
				// which re-enables the send label. Edits that leave a shorter or identical number
				// keep the countdown going.
				if (!TextUtils.isEmpty(_userName) && editable.toString().length() == 11 && !editable.toString().equals(_userName))
				{
					if (_countDownTread != null && _countDownTread.isAlive())
					{
						_countDownTread.interrupt();
					}
				}
			}
		});
	}
/* 设置点击字体*/
	public void setTvSpan(){
        // The text is set and read back because the span is only applied when the TextView returns
        // a Spannable; otherwise the clause stays plain text with no link.
        tv_clause.setText(getResources().getString(R.string.readed_privacy_clause));
        CharSequence text = tv_clause.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Makes everything from index 7 to the end clickable; for a 15-character string,
            // characters 7 through 14 open the clause.
            style.setSpan(new TestSpanClick(), 7, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_clause.setText(style);
        }

    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_country:
				// 打开国家列表
				GetCountryCodeFakeActivity fakeActivity = new GetCountryCodeFakeActivity();
				CountryPage countryPage = new CountryPage();
				countryPage.setCountryId(currentId);
				// The chosen country arrives later in GetCountryCodeFakeActivity.onResult.
				countryPage.showForResult(getApplicationContext(), null, fakeActivity);
				break;
			case R.id.tv_countdown:

				//判断是否网络可用,是否注册过
				_userName = et_register_username.getText().toString().trim();
				// Checks run in order: network, empty or containing a space, then mobile-number
				// format; the first failure shows its toast and stops.
				if (this.getNetState(getApplicationContext()) == InternetHelper.NET_NONE)
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.net_broken_hint));
					return;
				}
				//如果用户名为空或者有空格
				if (EcsStringUtils.isNullorWhiteSpace(_userName) || _userName.contains(" "))
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_input));
					return;
				}
				boolean isMobileNum = EcsStringUtils.isMobileNO(_userName);
				if (!isMobileNum)
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.please_input_correct_phone_number));
					return;
				}
                // The label stays disabled until a CountdownEvent of 0 or an IsRegistEvent
                // re-enables it.
                _countDownTread = new CountdownTread(this, _userName);
                _countDownTread.start();
                tv_countdown.setEnabled(false);

				break;
			case R.id.btn_next:
				// Next checks the clause box, non-empty fields and the password pattern;
				// RegisterToServer then checks the network.
				if(!cb_clause.isChecked()){
					T.showShort(getApplicationContext(),getString(R.string.read_privacy_clause));
					return;
				}

				_passWord = et_register_pwd1.getText().toString();
				if (EcsStringUtils.isNullorWhiteSpace(_userName) || EcsStringUtils.isNullorWhiteSpace(_passWord))
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_input));
					return;
				}
				// Accepts 6 to 14 ASCII letters or digits only: "abc123" passes, "abc12" is too
				// short and "abc_123" fails on the underscore.
				boolean isMathed = _passWord.matches("^[a-zA-Z0-9]{6,14}$");
				if (!isMathed)
				{
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_pwd));
					return;
				}
				// The code is not checked locally; only the server's reply decides whether it is
				// right.
				String verifyCode = et_register_verif.getText().toString().trim();
				RegisterToServer(verifyCode);

				break;

			// The left image of the title bar shares this listener through TitleBuilderUtil.
			case R.id.iv_left:
				finish();
				break;
		}
	}

	private void RegisterToServer(String verifyCode)
	{
		if (this.getNetState(this) != InternetHelper.NET_NONE)
		{
			RegisterThread registerThread = new RegisterThread(this, verifyCode);
			registerThread.start();
			// The loading dialog is dismissed by whichever onEventMainThread handler receives the
			// reply.
			_normalDialog.showLoadingDialog2();
		} else
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.conn_server_failed_please_check_net));
		}

	}


	private void register(String verifyCode)
	{
		try
		{
			// The "kshc" prefix is applied to the stored name. Each AES key comes from
			// String.hashCode of the name and password joined in opposite orders, so both keys
			// change whenever either value changes.
			String userName = "kshc" + _userName;
			String passWord = _passWord;
			byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + passWord).hashCode());
			byte[] realkeyPassword = EcsEncryptor.encryptHashCode((passWord + userName).hashCode());
			//AES加密
			String encryptedUsername = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
			String encryptedPassword = EcsEncryptor.aesEncrypt(passWord, realkeyPassword);

			// 上报用户注册信息
			String jpushRegId = SharedPreUtil.getInstance(this).getJpushId();
			// The server identifier is the 16-byte MD5 of the prefixed name, sent with user type
			// "SleepManager" and the stored JPush id.
			UserRegistInfo userRegistInfo = new UserRegistInfo(EcsEncryptor.md5_16bytes(userName), encryptedUsername, encryptedPassword, "SleepManager", jpushRegId);
			String imei = "android";

			// Verification uses the bare phone number, without the prefix, plus the currently
			// selected dialing code.
			ECSParam.SmsVerify smsVerify = new ECSParam.SmsVerify(_userName,verifyCode,imei,currentCode);
			String action = ECSService.register(userRegistInfo,smsVerify);

			// Runs on RegisterThread and hands the raw server reply to
			// onEventMainThread(RegisterEvent). If anything above throws, the exception is only
			// printed and no event is posted.
			EventBus.getDefault().post(new RegisterEvent(action));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Derives the same name, password and keys as register, but sends them to the password-reset
	 * service.
	 */
	private void modifyPwd(String verifyCode)
	{
		try
		{
			String userName = "kshc" + _userName;
			String passWord = _passWord;
			byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + passWord).hashCode());
			byte[] realkeyPassword = EcsEncryptor.encryptHashCode((passWord + userName).hashCode());
			//AES加密
			String encryptedUsername = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
			String encryptedPassword = EcsEncryptor.aesEncrypt(passWord, realkeyPassword);
			//服务器重置密码
			UserAuthInfo userAuthInfo = new UserAuthInfo();
			userAuthInfo.setEncryptedName(encryptedUsername);
			userAuthInfo.setEncryptedPasswd(encryptedPassword);
			userAuthInfo.setUserName(EcsEncryptor.md5_16bytes(userName));
			userAuthInfo.setUserType("SleepManager");
			String action = ECSService.SMSUpdateUserPassword(userAuthInfo, new ECSParam.SmsVerify(_userName, verifyCode, "android",currentCode));
			// Posted sticky, unlike the registration reply.
			EventBus.getDefault().postSticky(new RegisterEvent.MotifyPwdEvent(action));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//注册后的事件处理
	public void onEventMainThread(RegisterEvent registerEvent)
	{
		if (_normalDialog.dialog != null && _normalDialog.isShowing())
		{
			_normalDialog.dismiss();
		}
		//获得注册结果
		String result = registerEvent.getRegisterRes();
		// A reply that cannot be parsed shows the generic error.
		BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);

		if (bgsRetCode == null)
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
			return;
		}
		String retCode = bgsRetCode.getRetCode();

		// A "fail" reply is mapped to a toast by retValue. A reply that is neither fail nor
		// success shows nothing.
		if ("fail".equals(retCode))
		{
			String retValue = bgsRetCode.getRetValue();
			if ("error_verify_code".equals(retValue))
			{
				T.showShort(getApplicationContext(), getResources().getString(R.string.verification_code_error));
			} else if ("invalid_verify_code".equals(retValue))
			{
				T.showShort(getApplicationContext(), getResources().getString(R.string.vfcode_error));
			} else if ("0x8001".equals(retValue))
			{
				T.showShort(getApplicationContext(), getResources().getString(R.string.register_account_existed));

			}
			else
			{
                T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
			}

		} else if ("success".equals(retCode))
		{
			// The toast depends on _type. FinishEvent FINISH_ALL is posted before LoginActivity
			// starts, so the login screen is created after the others are told to close.
			T.showShort(getApplicationContext(), _type == 0 ? getResources().getString(R.string.register_success) : getResources().getString(R.string.modify_success));
			//跳转到登陆界面
			Intent intent = new Intent(SMSVerifyActivity.this, LoginActivity.class);
			intent.putExtra(USER_NAME, _userName);
			intent.putExtra(PASSWORD, _passWord);
			//关闭之前的所有Activity
			EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));

			startActivity(intent);
			finish();

		}

	}

	//修改密码
	public void onEventMainThread(RegisterEvent.MotifyPwdEvent motifyPawEvent)
	{
		if (_normalDialog.dialog != null && _normalDialog.isShowing())
		{
			_normalDialog.dismiss();
		}
		//获得修改结果
		String result = motifyPawEvent.getAction();
		BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);

		if (bgsRetCode == null)
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
			return;
		}
		// Anything other than success falls through the retValue checks; 0x8011 and unlisted
		// values both end in modify_fail.
		String retCode = bgsRetCode.getRetCode();
		String retValue = bgsRetCode.getRetValue();
		//修改成功跳转登陆界面
		if (retCode.equals("success"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.modify_success));
			Intent intent = new Intent(SMSVerifyActivity.this, LoginActivity.class);
			intent.putExtra(USER_NAME, _userName);
			intent.putExtra(PASSWORD, _passWord);
			EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
			startActivity(intent);
			finish();
		} else if (retValue.equals("error_verify_code"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.verification_code_error));
		} else if (retValue.equals("invalid_verify_code"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.invalid_verification));
		} else if (retValue.equalsIgnoreCase("1"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_user_noexisted));
		} else if (retValue.equalsIgnoreCase("0x8003"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
		} else if (retValue.equalsIgnoreCase("0x8011"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));

		} else
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));
		}
	}

	//验证码倒数显示
	public void onEventMainThread(CountdownEvent countdownEvent)
	{
		// Positive seconds update the label. Zero, from normal expiry or an interrupt, hides the
		// hint and re-enables sending.
		int second = countdownEvent.getSecond();
		if (second > 0)
		{
			tv_countdown.setText( getResources().getString( R.string.count_down) + second + "s");
		} else
		{
			tv_hint.setVisibility(View.INVISIBLE);
			tv_countdown.setEnabled(true);
			tv_countdown.setText(getResources().getString(R.string.send_verification));
		}
	}

	/**
	 * 检查账号是否存在，然后获取验证码并倒计时60秒
	 */
	static class CountdownTread extends Thread
	{
		SMSVerifyActivity _smsVerifyActivity;
		String userName;
		String userNamePhone;

		/**
		 * userName carries the prefix for the server existence check; userNamePhone stays bare for
		 * the SMS request.
		 */
		public CountdownTread(SMSVerifyActivity smsVerifyActivity, String userNameOthers)
		{
			SoftReference<SMSVerifyActivity> verifyActivitySoftReference = new SoftReference<SMSVerifyActivity>(smsVerifyActivity);
			_smsVerifyActivity = verifyActivitySoftReference.get();
			userNamePhone = userNameOthers;
			userName = "kshc" + userNameOthers;

		}

		@Override
		public void run()
		{
			super.run();
			if (_smsVerifyActivity != null)
			{
				// Blocking network call, which is why it runs on this thread.
				String result = ECSService.isRegisted(EcsEncryptor.md5_16bytes(userName));

				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				// A reply that cannot be parsed skips the existence check and still sends the
				// code.
				if (bgsRetCode != null)
				{

					// The type is re-read from LoginActivity here rather than from _type.
					// Registration stops when the account exists (0x8001); reset stops on "1",
					// which the handler shows as account not existing. In both cases no SMS is
					// sent.
					if (LoginActivity.getType() == 0)
					{
						//注册的时候如果是用户已经存在返回
						if ("0x8001".equals(bgsRetCode.getRetValue()))
						{
							EventBus.getDefault().post(new RegisterEvent.IsRegistEvent("0x8001"));
							return;
						}
					} else
					{
						if ("1".equals(bgsRetCode.getRetValue()))
						{
							EventBus.getDefault().post(new RegisterEvent.IsRegistEvent("1"));
							return;
						}
					}
				}

				//调用SMS SDK
				SMSSDK.getVerificationCode(_smsVerifyActivity.currentCode, userNamePhone, _smsVerifyActivity._onSendMessageHandler);
				// Posts 60, 59 and so on down to 0: 61 events over about 60 seconds. The 0 is
				// posted before the break so the label resets.
				int second = 60;
				while (true)
				{
					try
					{
						EventBus.getDefault().post(new CountdownEvent(second));
						if (second == 0)
							break;
						Thread.sleep(1000);
						second--;

					} catch (InterruptedException e)
					{
						// An interrupt from onDestroy or the number watcher resets the label at
						// once instead of waiting.
						EventBus.getDefault().post(new CountdownEvent(0));
						return;
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the countdown thread so it no longer posts events after the screen is gone.
		if (_countDownTread != null && _countDownTread.isAlive())
		{
			//退出倒数
			_countDownTread.interrupt();
		}
		_eventHandler.onUnregister();
		//取消注册短信接口
		SMSSDK.unregisterEventHandler(_eventHandler);
	}

	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries)
	{
		// 解析国家列表
		for (HashMap<String, Object> country : countries)
		{
			// Entries missing a zone or a rule are skipped; a repeated zone overwrites the earlier
			// rule.
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule))
			{
				continue;
			}
			if (countryRules == null)
			{
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}

	}

	/**
	 * Receives CountryPage's result and writes the selection into the outer activity's currentId
	 * and currentCode.
	 */
	public class GetCountryCodeFakeActivity extends FakeActivity
	{
		@Override
		public void onResult(HashMap<String, Object> data)
		{
			if (data != null)
			{
				// Only results whose "page" value is 1 are used; the value is cast straight to
				// Integer.
				int page = (Integer) data.get("page");
				if (page == 1)
				{
					currentId = (String) data.get("id");
					String[] country = SMSSDK.getCountry(currentId);

					if (country != null)
					{
						// Index 1 is shown with a "+" as the dialing code and index 0 as the
						// country name; both are read from the array SMSSDK.getCountry returns.
						currentCode = country[1];
						tv_country_code.setText("+" + currentCode);
						tv_country.setText(country[0]);
					}
				}
			}
		}
	}


	public void onEventMainThread(RegisterEvent.EventHandler eventHandler)
	{
		final int event = eventHandler.getEvent();
		final int result = eventHandler.getResult();
		Object data = eventHandler.getData();
		if (_normalDialog.dialog != null && _normalDialog.isShowing())
		{
			_normalDialog.dismiss();
		}
		// On completion, a submitted code opens RegisterActivity, and a sent code enables next and
		// shows the hint.
		if (result == SMSSDK.RESULT_COMPLETE)
		{
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
			{
				Intent intent = new Intent(SMSVerifyActivity.this, RegisterActivity.class);
				intent.putExtra(RegisterActivity.USER_NAME, _userName);
				startActivity(intent);
				finish();
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
			{
				btn_next.setEnabled(true);
				tv_hint.setVisibility(View.VISIBLE);
			}
		} else
		{

			// On failure, data is cast to Throwable and its message is parsed as JSON. The
			// "status" value selects a string resource, so status 520 looks up
			// "smssdk_error_detail_520". If parsing fails or the lookup yields 0, the fallback
			// resource is shown instead.
			int status = 0;
			Throwable throwable = (Throwable) data;

			try
			{
				JSONObject object = new JSONObject(throwable.getMessage());
				int idx = object.getInt("status"); // 错误代码
				status = com.mob.tools.utils.R.getStringRes(getApplicationContext(), "smssdk_error_detail_" + idx);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (status > 0)
			{
				T.showShort(getApplicationContext(), status);
			} else if (status == 0)
			{
				status = com.mob.tools.utils.R.getStringRes(getApplicationContext(), "smssdk_virificaition_code_wrong");
				T.showShort(getApplicationContext(), status);

			}

		}
	}

	public void onEventMainThread(RegisterEvent.IsRegistEvent isRegistEvent)
	{
		//返回1代表没有注册过
		if (isRegistEvent.getResult().equals("1"))
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.account_no_exist));
		} else
		{
			T.showShort(getApplicationContext(), getResources().getString(R.string.register_account_existed));
		}

		tv_countdown.setEnabled(true);

	}

	/**
	 * Runs the registration or reset request off the main thread, dispatching on the activity's
	 * _type.
	 */
	static class RegisterThread extends Thread
	{
		SMSVerifyActivity _smsVerifyActivity;
		private String verifyCode;

		RegisterThread(SMSVerifyActivity smsVerifyActivity, String verifyCode)
		{
			SoftReference<SMSVerifyActivity> verifyActivitySoftReference = new SoftReference<SMSVerifyActivity>(smsVerifyActivity);
			_smsVerifyActivity = verifyActivitySoftReference.get();
			this.verifyCode = verifyCode;
		}

		@Override
		public void run()
		{
			super.run();
			if (_smsVerifyActivity != null)
			{
				if (_smsVerifyActivity._type == 1)
				{
					//修改密码网络请求
					_smsVerifyActivity.modifyPwd(verifyCode);
				} else if (_smsVerifyActivity._type == 0)
				{
					_smsVerifyActivity.register(verifyCode);
				}
			}
		}
	}


    /**
     * Span applied to the clause text; a tap shows a toast and opens ContractActivity.
     */
    class  TestSpanClick extends ClickableSpan
    {

        @Override
        public void onClick(View widget)
        {

            T.showShort(getApplicationContext(), getResources().getString(R.string.privacy_clause));
            Intent intent = new Intent(SMSVerifyActivity.this,ContractActivity.class);
            startActivity(intent);

        }
    }


}

/*
 * Runs the launch screen: it asks for permissions, checks with the server whether this platform
 * and app version are supported, may show a guide or ad image, and then opens either the login or
 * the main screen. Control moves through EventBus posts. The background threads post events, and
 * the onEventMainThread handlers update the UI on the main thread and post follow-up events. With
 * no network, the support check posts the target screen directly. Otherwise a StartAppEvent starts
 * CountdownTread, which checks the stored user and session and posts the final GuideActivityEvent.
 * Both nested threads read the static _context, so onCreate must have run before either thread
 * starts.
 */
package com.hc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.User;
import com.hc.event.CountdownEvent;
import com.hc.event.FinishEvent;
import com.hc.event.SendADUrlListEvent;
import com.hc.event.StartActivityEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.PermissionUtils;
import com.hc.util.SharedPreUtil;
import com.hc.util.UpdataApk;
import com.hc.util.VersionCode;
import com.hc.view.ADSlideShowView;
import com.hc.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @category 启动引导界面
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Application context set in onCreate, kept static so the static nested thread classes can
	 * reach SharedPreUtil and the network helpers without holding the activity.
	 */
	private static Context _context;
	/* 倒计时 */
	private CountdownTread _countdownTread;
	/**
	 * Created on first use by upgrateAPP and reused on later calls.
	 */
	private UpdataApk _updateApk;

	@FindView(R.id.iv_guide)
	ImageView iv_guide;
	@FindView(R.id.rv_default_guide)
	RelativeLayout rv_default_guide;
	@FindView(R.id.slideshow_vp)
	ADSlideShowView slideshow_vp;
	@FindView(R.id.tv_second)
	TextView tv_second;
	
	/**
	 * Image options built around the local guide drawable, used for both the guide image and the
	 * ad image.
	 */
	private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.guide);
	private ArrayList<String> _ADUrlList = new ArrayList<>();
	/**
	 * Lets the ad image be loaded only on the first tap, so later taps do nothing.
	 */
	private boolean _isFirstClick = true;
	/**
	 * Read from the launching intent and passed on only when the target screen is MainActivity.
	 */
	private boolean _needJumpToPushMsgAct = false;

	/**
	 * Only CODE_MULTI_PERMISSION moves the launch flow forward; the other codes just show a toast.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			
			switch (requestCode) {
			case 1:
				T.showShort(GuideActivity.this.getApplicationContext(), "Result Permission Grant CODE_GET_ACCOUNTS");
				break;
			case 2:
				T.showShort(GuideActivity.this.getApplicationContext(), "Result Permission Grant CODE_CAMERA");
				break;
			case 7:
				T.showShort(GuideActivity.this.getApplicationContext(),
						"Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
				break;
			case 8:
				T.showShort(GuideActivity.this.getApplicationContext(),
						"Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
				break;
			case PermissionUtils.CODE_MULTI_PERMISSION:
				// 所有权限处理完成后再检查API是否支持
				IsSupportAPIThread _isSupportAPIThread = new IsSupportAPIThread();
				_isSupportAPIThread.start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// 取得相应的值
		_context = getApplicationContext();
		_needJumpToPushMsgAct = getIntent().getBooleanExtra("jump_to_pushmsg_act", false);

		// 执行其它操作
		rv_default_guide.setVisibility(View.VISIBLE);
		tv_second.setText(AppUtils.getVersion(getApplicationContext(), true));
		PermissionUtils.checkPermissions(this, mPermissionGrant);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		// Hands the system result back to PermissionUtils so that mPermissionGrant is called with
		// the matching request code.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	/**
	 * 这个是在主线程中调用的，所以千万不能做耗时的操作，不能写while循环
	 * 
	 * @param guideActivityEvent
	 */
	public void onEventMainThread(CountdownEvent.GuideActivityEvent guideActivityEvent) {
		int second = guideActivityEvent.getSecond();
		// Every GuideActivityEvent posted in this class carries 0, so each one leads straight to
		// navigation.
		if (second == 0) {
			Intent intent = new Intent(this, guideActivityEvent.gettClass());
			// Matches by simple class name, so the push-message flag is added only when the target
			// is MainActivity.
			if(MainActivity.class.getSimpleName().equals(guideActivityEvent.gettClass().getSimpleName()))
				intent.putExtra("jump_to_pushmsg_act", _needJumpToPushMsgAct);
			startActivity(intent);
			overridePendingTransition(R.anim.login_sign_in_traslation, R.anim.guide_sign_out_traslation);
			// Finishing removes the launch screen from the back stack, so Back does not return to
			// it.
			finish();
			
		}
	}

	public void onEventMainThread(SendADUrlListEvent event) {

		ArrayList<String> urlList = event.getUrlList();
		_ADUrlList.clear();
		if (urlList == null || urlList.size() == 0) {
			rv_default_guide.setVisibility(View.VISIBLE);
		} else {
			for (String url : urlList) {
				_ADUrlList.add(url);
			}
			rv_default_guide.setVisibility(View.GONE);
			// Clears the event's own list after copying it into _ADUrlList, so the event object no
			// longer holds the URLs.
			urlList.clear();
		}
	}

	public void onEventMainThread(SendADUrlListEvent.SendADUrlEvent event) {

		final ECSParam.ADUrlInfo adUrlInfo = event.getAdUrlInfo();
		rv_default_guide.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(adUrlInfo.getGuideUrl(), iv_guide, _displayOptions);
		// The tap-to-show-ad listener is attached only when an ad URL is present; otherwise
		// tapping the guide image does nothing.
		if (!EcsStringUtils.isNullorWhiteSpace(adUrlInfo.getAdUrl())) {
			iv_guide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (_isFirstClick) {
						ImageLoader.getInstance().displayImage(adUrlInfo.getAdUrl(), iv_guide, _displayOptions);
						_isFirstClick = false;
					}
				}
			});
		}
		
		// The countdown is started after the image load begins, so the image stays on screen for
		// roughly the one-second wait in postEvent.
		EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
	}

	public void onEventMainThread(SendADUrlListEvent.UnSupportAPIEvent event) {

		String retValue = event.getRetValue();
		// A null or blank value, for example after a failed request, falls back to the normal
		// start path.
		if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
			EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
		} else {
			// No case in this switch posts StartAppEvent, so for any non-blank value the countdown
			// does not start and the screen stays until the user acts.
			switch (retValue) {
			case "unsupoort_plat_ver":
				T.showShort(getApplicationContext(), R.string.err_phone);
				break;
			case "unsupoort_app_ver":
				showUpdateDialog(this);
				break;
			case "unsupoort_plat":
				break;
			case "unsupoort_app":
				break;
			case "bad param":

				break;
			default:
				break;
			}
		}
	}

	public void onEventMainThread(StartActivityEvent.StartAppEvent event) {
		
		// Each StartAppEvent starts a new thread and replaces this reference, so
		// startActivity(Class) can interrupt only the most recently started one.
		_countdownTread = new CountdownTread();
		_countdownTread.start();
	}

	/**
	 * 显示提示升级对话框
	 * @param context
	 */
	private void showUpdateDialog(final Context context) {

		final CustomDialog.Builder builder = new CustomDialog.Builder(context);
		final CustomDialog customDialog = builder.getDialog();
		customDialog.setTitle(getResources().getString(R.string.update_prompt));
		customDialog.setMessage(getResources().getString(R.string.low_app));
		// Not cancelable, so the user has to pick update or cancel.
		customDialog.setCancelable(false);
		customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				customDialog.dismiss();
				// The stored user is removed before the download starts, so the next launch goes
				// to login.
				SharedPreUtil.getInstance(context).DeleteUser();
				upgrateAPP();
			}
		});
		customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				customDialog.dismiss();
				// Canceling the required update closes the app through FINISH_ALL rather than
				// continuing the launch.
				EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
			}
		});
		customDialog.show();
	}

	/**
	 * 下载升级包
	 */
	private void upgrateAPP() {

		if (_updateApk == null) {
			_updateApk = new UpdataApk(this);
		}
		_updateApk.downloadApk(false);
	}

	/**
	 * 停止倒计时线程并跳转到指定界面
	 */
	@Override
	public void startActivity(Class<?> baseActivity) {

		// 线程不为空，并且是活动的
		if (_countdownTread != null && _countdownTread.isAlive()) {
			// The interrupt wakes the one-second sleep in postEvent, which then returns without
			// posting, so the countdown cannot start a second screen.
			_countdownTread.interrupt();
		}
		Intent intent = new Intent(this, baseActivity);
		startActivity(intent);
		overridePendingTransition(R.anim.login_sign_in_traslation, R.anim.guide_sign_out_traslation);
		finish();
	}

	/**
	 * 判断API是否支持的线程
	 */
	public static class IsSupportAPIThread extends Thread {

		@Override
		public void run() {

			super.run();
			try {
				int netState = InternetHelper.getNetState(_context);
				// With no network, the server and session checks are skipped, and the target is
				// chosen from the cached user and session id alone.
				if (netState == InternetHelper.NET_NONE) {
					User user = SharedPreUtil.getInstance(_context).getUser();
					
					if (user == null) {
						// Any exception in this block is printed, and the countdown is started
						// as on a failed request.
						EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
					} else if (!TextUtils.isEmpty(user.getUserName()) 
							&& !user.getUserType().equals("SleepManagerExperience")) {
						SharedPreUtil.setUserName(user.getUserName());
						String sessionId = SharedPreUtil.getInstance(_context).getSessionId();
						// An empty cached session id means the user has no usable login, so the
						// user goes to login even when a user name is stored.
						if(TextUtils.isEmpty(sessionId)){
							EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
						}else{
							LoginActivity.setSessionId(sessionId);
							EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, MainActivity.class));
						}
					}else {
						// 如果是体验用户或用户名为空，
						EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
					}
				} else {
					BgsRetCode bgsRetCode = isSupportAPI();
					// 如果为null，表示请求或解析出错
					if (bgsRetCode == null) {
						EventBus.getDefault().post(new SendADUrlListEvent.UnSupportAPIEvent());
					} else {
						String retValue = bgsRetCode.getRetValue();
						// On success the return value is parsed as JSON ad info, and a missing
						// guide URL skips the image step.
						if (bgsRetCode.getRetCode().equals("success")) {
							ECSParam.ADUrlInfo adUrlInfo = ObjPools.getGson()
									.fromJson(retValue, ECSParam.ADUrlInfo.class);
							if (adUrlInfo == null || EcsStringUtils.isNullorWhiteSpace(adUrlInfo.getGuideUrl())) {
								EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
							} else {
								EventBus.getDefault().post(new SendADUrlListEvent.SendADUrlEvent(adUrlInfo));
							}
						} else {
							// Any other return code passes its value to the UnSupportAPIEvent
							// handler, which chooses between a toast and the update dialog.
							EventBus.getDefault().post(new SendADUrlListEvent.UnSupportAPIEvent(retValue));
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Any exception in the check still posts StartAppEvent, so the launch goes on to
				// the countdown.
				EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
			}

		}

		/**
		 * @return BgsRetCode
		 * @description: 检查平台和版本是否支持，如果返回值是null，是请求或解析异常
		 */
		public BgsRetCode isSupportAPI() {

			BgsRetCode bgsRetCode = null;
			try {
				ECSParam.ApiSupportCheck apiSupportCheck = new ECSParam.ApiSupportCheck();
				apiSupportCheck.setPlatform("android");
				// The platform version is sent as the numeric SDK level, for example "23", and the
				// client version as the app's version name.
				apiSupportCheck.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
				apiSupportCheck.setClientType("sleepmgr");
				apiSupportCheck.setClientVer(VersionCode.getVerName(_context.getApplicationContext()));

				String result = ECSService.isSupportCheckAPI(apiSupportCheck);
				bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) {
					bgsRetCode = null;
				}
			} catch (Exception e) {

				e.printStackTrace();
				bgsRetCode = null;
			}
			return bgsRetCode;
		}

	}

	/**
	 * 倒计时 线程类
	 */
	public static class CountdownTread extends Thread {

		@Override
		public void run() {

			super.run();

			User user = SharedPreUtil.getInstance(_context).getUser();
			if (user == null || TextUtils.isEmpty(user.getUserName())) {
				// No stored user or an empty user name always leads to login.
				postEvent(LoginActivity.class);
				return;
			}
			SharedPreUtil.setUserName(user.getUserName());
			String userName = user.getUserType();
			if ("SleepManagerExperience".equals(userName)) {
				postEvent(LoginActivity.class);
			} else {
				String sessionId = SharedPreUtil.getInstance(_context).getSessionId();
				// A network call made on this background thread; the session id is also handed to
				// LoginActivity before the reply is read.
				String sessionExpired = ECSService.sessionIsExpired(sessionId);
				LoginActivity.setSessionId(sessionId);
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(sessionExpired);

				if (bgsRetCode == null) {
					// If the reply cannot be converted, the user is still sent to the main screen.
					postEvent(MainActivity.class);
					return;
				}
				// Only the exact pair of code "success" and value "0x0021" leads to the main
				// screen; any other reply leads to login.
				if ("success".equals(bgsRetCode.getRetCode())
						&& "0x0021".equals(bgsRetCode.getRetValue())) 
					postEvent(MainActivity.class);
				else 
					postEvent(LoginActivity.class);
			}

		}

		/**
		 * 等待一秒后发送一个倒计时事件给主线程
		 * 
		 * @param classObject
		 */
		public void postEvent(Class<?> classObject) {

			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Returning on interrupt means no navigation event is posted, which is what
					// startActivity(Class) relies on when it interrupts this thread.
					return;
				}

			EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0,classObject));
		}

	}

}

/*
 * Base activity for the app's screens. On creation it records the network state and screen size in
 * static fields, gets the shared tunnel client, and registers itself with EventBus as a sticky
 * subscriber. FindView binds the annotated fields right after each setContentView, and the
 * no-network hint is refreshed on each resume. EventBus main-thread callbacks handle finish
 * requests, network changes, sign-in elsewhere, session expiry and failed remote sessions. A
 * network change starts a background session check, which posts its result back as further events,
 * and onDestroy undoes the registration.
 */
package com.hc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.event.FinishEvent;
import com.hc.event.LoginEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SSOEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.DialogUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.NetBrokenHintUtils;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

/**
 * 基类Activity 获取屏幕宽高，网络状态等
 */
public class BaseActivity extends FragmentActivity {

    //基本服务类
    private ClientTunnelService _clientService = null;

    /**
     * Static, so every instance shares one pair of values, holding whatever the most recently
     * created activity measured in getScreen.
     */
    public static int _screenW, _screenH;
    /**
     * Shared network state, rewritten in each onCreate and on each NetStateChangeEvent; code
     * compares it with InternetHelper.NET_NONE to detect that the device is offline.
     */
    public static int _netState;//当前网络状态

    /**
     * Created lazily on the first initNetHint call and reused after that.
     */
    private NetBrokenHintUtils _netBrokenHintUtils;//网络状态显示提示信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取当前网络状态
        _netState = getNetState(getApplicationContext());
        _clientService = ClientTunnelService.getClientInst(getApplicationContext());
        getScreen();//获取屏幕宽高
        // Sticky registration delivers the latest sticky events of the handled types right away,
        // so an SSOEvent posted before this activity existed still shows its dialog.
        registerSticky();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fields are bound only after the layout is attached, so FindView can find their views;
        // any binding failure is rethrown unchecked with the load_view_error text and stops the
        // activity at once.
        try {
            FindView.ActivityProcessor.process(this);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        try {
            FindView.ActivityProcessor.process(this);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so the hint matches the current network each time the
        // activity comes back to the foreground.
        initNetHint();
    }

    /**
     * 初始化显示网络状态信息
     */
    public void initNetHint() {
        if (_netBrokenHintUtils == null) {
            _netBrokenHintUtils = new NetBrokenHintUtils(this);
        }
        // Queries the network directly instead of reading the static _netState, so the hint is
        // right even if no change event was received.
        if (getNetState(BaseActivity.this) == InternetHelper.NET_NONE) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    /**
     * 以粘性事件方式注册EventBus
     */
    public void registerSticky() {
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * 获取屏幕宽，高
     */
    private void getScreen() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        _screenW = outMetrics.widthPixels;
        _screenH = outMetrics.heightPixels;
    }

    /**
     * 获取当前网络状态
     *
     * @param context
     */
    public int getNetState(Context context) {
        return InternetHelper.getNetState(context);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, and before super.onDestroy, so no further events reach
        // this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private Intent _intent;

    protected void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    protected void startActivity(Class<?> clazz, Bundle bdl) {
        // One Intent is created lazily and shared by the startActivity overloads; setClass points
        // it at the requested class on every call.
        if (_intent == null) {
            _intent = new Intent(this, clazz);
        }
        _intent.setClass(this, clazz);
        // Extras are added only when a bundle is given.
        if (bdl != null)
            _intent.putExtras(bdl);
        startActivity(_intent);
    }

    /**
     * The same shared Intent is launched for a result; the result comes back to onActivityResult
     * with requestCode.
     */
    protected void startActivity(Class<?> clazz, int requestCode) {
        if (_intent == null) {
            _intent = new Intent(this, clazz);
        }
        _intent.setClass(this, clazz);
        startActivityForResult(_intent, requestCode);
    }

    /**
     * EventBus回调 finish 当前Activity
     *
     * @param finisEvent
     */
    public void onEventMainThread(FinishEvent finisEvent) {
        // Every live activity that registered through this class receives a posted FinishEvent, so
        // one post closes all of them.
        finish();
    }

    /**
     * 网络状态改变
     *
     * @param netStateChangeEvent
     */
    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        // Refreshes the shared state and the hint; only when some network is available does it
        // start TestSession to check the stored session off the main thread.
        _netState = getNetState(BaseActivity.this);
        initNetHint();
        if (_netState != InternetHelper.NET_NONE) {
            (new TestSession()).start();
        }
    }

    /**
     * 账号被其他地方登录
     *
     * @param sSOEvent
     */
    public void onEventMainThread(SSOEvent sSOEvent) {
        DialogUtils.dialog(this, getResources().getString(R.string.err_other_login));
        // The sticky event is removed after the dialog is shown, so activities that register later
        // do not show it again.
        EventBus.getDefault().removeStickyEvent(sSOEvent);
    }

    /**
     * session 过期
     *
     * @param sEvent
     */
    public void onEventMainThread(LoginEvent.SessionExpiredEvent sEvent) {
        DialogUtils.dialog(this, getResources().getString(R.string.overdue));
    }

    /**
     * App中断远程连接
     *
     * @param sessionConnectFailEvent
     */
    public void onEventMainThread(SessionConnectFailEvent sessionConnectFailEvent) {
        (new DisCounnectTutkThread()).start();
        // stopConnRemote runs on its own thread, and the main thread only shows the toast.
        T.showShort(getApplicationContext(), getResources().getString(R.string.remote_connection_interrupt_please_reconnect));
    }

    /**
     * 停止连接远程设备
     */
    class DisCounnectTutkThread extends Thread {
        /**
         * Inner class so it can reach this activity's _clientService; it does nothing when no
         * client was obtained.
         */
        @Override
        public void run() {
            super.run();
            if (_clientService != null) {
                _clientService.stopConnRemote();
            }
        }
    }


    /**
     * Background check of the stored session id. With an empty id nothing is posted. A reply whose
     * code is success and whose value equals the fixed code tested below posts SearchDevDataEvent
     * and LoginSuccessByNetEvent. Any other parsed reply posts SessionExpiredEvent, which
     * onEventMainThread shows as a dialog, and a reply that cannot be parsed posts nothing.
     */
    static class TestSession extends Thread {
        @Override
        public void run() {
            super.run();
            String sessionId = LoginActivity.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                String result = ECSService.sessionIsExpired(sessionId);
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                if (bgsRetCode != null) {
                    if ("success".equals(bgsRetCode.getRetCode()) && "0x0021".equals(bgsRetCode.getRetValue())) {
                        EventBus.getDefault().post(new SearchDevDataEvent());
                        EventBus.getDefault().post(new LoginEvent.LoginSuccessByNetEvent());
                    } else {
                        EventBus.getDefault().post(new LoginEvent.SessionExpiredEvent());
                    }
                }
            }
        }

    }
}

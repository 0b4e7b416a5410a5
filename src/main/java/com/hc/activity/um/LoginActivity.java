/*
 * Runs the login screen: login with a typed account, a trial login tied to the device, and login
 * through QQ, WeChat or Weibo via ShareSDK, all passed along through EventBus. A click posts an
 * AsyncLoginEvent. onEventAsync then builds a User off the main thread, registers it when needed,
 * encrypts it and calls the server through ECSService, and posts the server's reply as a
 * LoginEvent. onEventMainThread parses that reply, shows a message and, on success, stores the
 * session and user and opens MainActivity. The _user field carries the current user between these
 * steps, and static getters expose the session id and the verify type.
 */
package com.hc.activity.um;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hc.activity.BaseActivity;
import com.hc.activity.MainActivity;
import com.hc.common.ECSService;
import com.hc.domain.User;
import com.hc.event.FinishEvent;
import com.hc.event.LoginEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SSOEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.UserAuthInfo;
import com.hc.iaparam.UserRegistInfo;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.SharedPreUtil;
import com.hc.view.CustomEdittext;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements OnClickListener {

    /**
     * Codes carried by AsyncLoginEvent; onEventAsync picks its login path by comparing against
     * these four values.
     */
    public static final int QKS_USER_LOGIN_EVENT = 10;
    public static final int EXPERI_USER_LOGIN_EVENT = 11;
    public static final int OUTER_USER_LOGIN_EVENT = 12;
    public static final int AUTH_AGAIN_EVENT = 13;

    /**
     * Middle part of the trial account's user name, placed between the "kshc" prefix and the
     * hashed device id.
     */
    private static final String EXPERI_USER_NAME = "test";

    /**
     * Fake return values posted as the retValue of a "fail" reply, so that onEventMainThread's
     * switch can tell platform errors and cancels apart from server codes.
     */
    private final static String MSG_AUTH_ERROR = "otherAuth_error";
    private final static String MSG_AUTH_CANCEL = "otherAuth_cancle";

    /**
     * Values stored in _type before SMSVerifyActivity is opened, so getType reports whether that
     * screen serves registration or a password change.
     */
    public final static int REGISTER_VERIFY = 0;
    public final static int MODIFY_PWD_VERIFY = 1;

    /**
     * Static cache of the session id; getSessionId refills it from preferences when it is blank,
     * and a successful login overwrites it.
     */
    private static String _session_id;
    private static int _type;
    private SharedPreUtil _sp;
    private NormalDialog _loginLoadDialog;
    /**
     * Current login user, shared by the ShareSDK callback, the async handler and the main-thread
     * handler; onEventMainThread reads its type and name, so it must be set before a LoginEvent is
     * posted.
     */
    private User _user;
    /**
     * Application context kept in a static field so the async and network-check code can use it
     * without holding this activity.
     */
    private static Context _context;

    @FindView(R.id.et_log_reg_username)
    private CustomEdittext et_log_reg_username;
    @FindView(R.id.et_log_reg_pwd)
    private CustomEdittext et_log_reg_pwd;
    @FindView(R.id.btn_log_reg_login)
    Button btn_login;
    @FindView(R.id.tv_log_reg_register)
    private TextView tv_register;
    @FindView(R.id.tv_forget_paw)
    private TextView tv_forget_paw;
    @FindView(R.id.btn_imm_exp)
    private Button btn_imm_exp;
    @FindView(R.id.btn_qq)
    private Button btn_qq;
    @FindView(R.id.btn_wechat)
    private Button btn_wechat;
    @FindView(R.id.btn_SinaWeibo)
    private Button btn_SinaWeibo;

    /**
     * Press feedback: shrinks the login button or register text to 95% on press and restores it on
     * release; btn_imm_exp also gets this listener but matches no branch, so it never scales.
     */
    private OnTouchListener lis = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_log_reg_login) {
                        btn_login.setScaleX(0.95f);
                        btn_login.setScaleY(0.95f);
                    } else if (v.getId() == R.id.tv_log_reg_register) {
                        tv_register.setScaleX(0.95f);
                        tv_register.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btn_log_reg_login) {
                        btn_login.setScaleX(1);
                        btn_login.setScaleY(1);
                    } else if (v.getId() == R.id.tv_log_reg_register) {
                        tv_register.setScaleX(1);
                        tv_register.setScaleY(1);
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the normal click still reaches
            // onClick.
            return false;
        }
    };

    // ShareSDK回调监听接口
    PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            System.out.println("onError............");
            // Only action 8 is reported; errors for any other action are just printed.
            if (action == 8) {
                BgsRetCode retCode = new BgsRetCode();
                retCode.setRet("fail", MSG_AUTH_ERROR);
                EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(retCode)));
            }
            t.printStackTrace();
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            System.out.println(action + " 8");
            if (action == 8) {
                PlatformDb platDB = plat.getDb();
                _user = new User();
                _user.setPassWd(platDB.getUserId());
                _user.setUserName("kshc" + platDB.getUserId());
                _user.setUserType("kshc" + plat.getName());
                // Reads _sp, which is set in initWidget; this callback only fires after a button
                // click, by which time onCreate has run.
                _user.setJpushRegId(_sp.getJpushId());
                SharedPreUtil.setUserName(_user.getUserName());
                SharedPreUtil.getInstance(getApplicationContext()).putNickName(platDB.getUserName());
                SharedPreUtil.getInstance(getApplicationContext()).putUserIcon(platDB.getUserIcon());
                // The register-and-login work runs in onEventAsync with OUTER_USER_LOGIN_EVENT,
                // which passes the _user built here to qucikLogin.
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(OUTER_USER_LOGIN_EVENT));
            }
        }

        @Override
        public void onCancel(Platform arg0, int action) {
            System.out.println("onCancel..............");
            if (action == 8) {
                BgsRetCode retCode = new BgsRetCode();
                retCode.setRet("fail", MSG_AUTH_CANCEL);
                EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(retCode)));
            }
        }
    };

    public static int getType() {
        return _type;
    }

    /**
     * Returns the cached id; if it is null or whitespace, reloads it from SharedPreUtil through
     * the application instance, so it works even when no LoginActivity exists.
     */
    public static String getSessionId() {
        if (EcsStringUtils.isNullorWhiteSpace(_session_id)) {
            _session_id = SharedPreUtil.getInstance(MyApp.app).getSessionId();
        }
        return _session_id;
    }

    public static void setSessionId(String session_id) {
        _session_id = session_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; the FindView-annotated widgets are first used
        // in initWidget and setListener, which run afterward.
        setContentView(R.layout.login_activity);
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this); // 初始化ShareSDK
        _context = getApplicationContext();
        // JPush setup runs on its own thread with the application context, so the network check
        // and init do not block onCreate.
        JPushInitThread _jPushInitThread = new JPushInitThread(getApplicationContext());
        _jPushInitThread.start();
        initWidget();
    }

    /**
     * 初始化渲染组件
     */
    public void initWidget() {
        _loginLoadDialog = new NormalDialog(this);
        _sp = SharedPreUtil.getInstance(_context);
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Fills the fields from RegisterActivity's extras on every start; when the extras are
        // absent, getStringExtra returns null and the fields are set to null text.
        if (null != intent) {
            String userName = intent.getStringExtra(RegisterActivity.USER_NAME);
            String password = intent.getStringExtra(RegisterActivity.PASSWORD);
            et_log_reg_username.setText(userName);
            et_log_reg_pwd.setText(password);
        }

    }

    private void setListener() {
        btn_login.setOnTouchListener(lis);
        tv_register.setOnTouchListener(lis);
        btn_imm_exp.setOnTouchListener(lis);

        btn_imm_exp.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_paw.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_wechat.setOnClickListener(this);
        btn_SinaWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button, including register and forgot-password, is blocked while InternetHelper
        // reports no network.
        if (InternetHelper.getNetState(_context) == InternetHelper.NET_NONE) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_log_reg_login:
                String username = et_log_reg_username.getText().toString().trim();
                String password = et_log_reg_pwd.getText().toString().trim();
                // Both fields are checked after trimming; onEventAsync reads the fields again, so
                // the server sees the trimmed text.
                if (EcsStringUtils.isNullorWhiteSpace(username) || EcsStringUtils.isNullorWhiteSpace(password)) {
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_input_uname_hint));
                    return;
                }
                // The network login runs in onEventAsync; the loading dialog stays up until
                // onEventMainThread dismisses it when the reply arrives.
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(QKS_USER_LOGIN_EVENT));
                _loginLoadDialog.showLoadingDialog2();
                break;
            case R.id.tv_forget_paw:
                Intent forgetIntent = new Intent(this, SMSVerifyActivity.class);
                // _type is static so SMSVerifyActivity's side can read it through getType; it must
                // be set before startActivity.
                _type = MODIFY_PWD_VERIFY;
                startActivity(forgetIntent);
                break;
            case R.id.tv_log_reg_register:
                Intent intent = new Intent(this, SMSVerifyActivity.class);
                _type = REGISTER_VERIFY;
                startActivity(intent);
                break;
            case R.id.btn_imm_exp:
                _loginLoadDialog.showLoadingDialog2();
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(EXPERI_USER_LOGIN_EVENT));
                break;
            case R.id.btn_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                outerPlatformAuthorize(qq);
                qq.getDb().putExpiresIn(86400);
                T.showShort(getApplicationContext(), getResources().getString(R.string.login_type_qq));
                _loginLoadDialog.showLoadingDialog2();
                break;
            case R.id.btn_wechat:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                outerPlatformAuthorize(wechat);
                wechat.getDb().putExpiresIn(86400);
                T.showShort(getApplicationContext(), getResources().getString(R.string.login_type_wechat));
                break;
            case R.id.btn_SinaWeibo:
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                outerPlatformAuthorize(sina);
                sina.getDb().putExpiresIn(86400);
                T.showShort(getApplicationContext(), getResources().getString(R.string.login_type_weibo));
                _loginLoadDialog.showLoadingDialog2();
                break;
        }
    }

    /**
     * 通过第三方平台登陆
     * @param plat 第三方平台
     */
    public void outerPlatformAuthorize(Platform plat) {
        String userId = plat.getDb().getUserId();
        // A still-valid authorization with a user id is removed first, so each click asks the user
        // to authorize again.
        if (plat.isAuthValid() && userId != null) {
            plat.removeAccount(true);
        }
        // 设置权限验证后的回调监听
        plat.setPlatformActionListener(platformActionListener);
        plat.SSOSetting(false);
        // Requests the user's own profile; the result comes back through platformActionListener,
        // whose onComplete starts the server login.
        plat.showUser(null);
    }

    /**
     * 登陆
     * @param user 用户
     */
    public void Login(User user) {
        // Encrypts only when either encrypted field is blank, so a User that already holds both
        // keeps them unchanged.
        if (EcsStringUtils.isNullorWhiteSpace(user.getEncryptedName())
                || EcsStringUtils.isNullorWhiteSpace(user.getEncryptedPasswd()))
            encryptUser(user);
        authenticate(user);
    }

    /**
     * 加密用户信息
     * @param user 用户
     */
    public void encryptUser(User user) {
        String userName = user.getUserName();
        String password = user.getPassWd();

        // Each AES key comes from a hash of the name and password joined in opposite orders, so
        // name and password are encrypted with different keys and both depend on both values.
        byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + password).hashCode());
        byte[] realkeyPassword = EcsEncryptor.encryptHashCode((password + userName).hashCode());
        try {
            userName = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
            password = EcsEncryptor.aesEncrypt(password, realkeyPassword);
            user.setEncryptedPasswd(password);
            user.setEncryptedName(userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆验证
     * @param user 用户
     */
    public void authenticate(User user) {
        // The token is cached in preferences under "token" plus the device id; the server is asked
        // only when that entry is empty.
        String token = SharedPreUtil.getInstance(this).getString("token" + AppUtils.getUniqueID());
        if (TextUtils.isEmpty(token)) {
            String result = ECSService.getToken(AppUtils.getUniqueID());
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            // If the token reply cannot be parsed, nothing is cached and the user keeps whatever
            // token it already had.
            if (bgsRetCode != null) {
                user.setToken(bgsRetCode.getRetValue());
                SharedPreUtil.getInstance(this).putString("token" + AppUtils.getUniqueID(), bgsRetCode.getRetValue());
            }
        } else {
            user.setToken(token);
        }

        // Saved before the server call because onEventMainThread later reads _user's type and name
        // to finish the login.
        _user = user;
        UserAuthInfo.LoginInfo userLoginInfo = new UserAuthInfo.LoginInfo();
        userLoginInfo.setEncryptedName(user.getEncryptedName());
        userLoginInfo.setJpushRegId(user.getJpushRegId());
        // The server receives an MD5 of the plain user name, not the name itself, together with
        // the encrypted name and password.
        userLoginInfo.setUserName(EcsEncryptor.md5_16bytes(user.getUserName()));
        userLoginInfo.setUserType(user.getUserType());
        userLoginInfo.setToken(user.getToken());
        userLoginInfo.setEncryptedPasswd(user.getEncryptedPasswd());
        userLoginInfo.setEncryptorClearUserName(EcsEncryptor.ecrypClearUserName(user.getUserName()));
        String recode = ECSService.loginWOJpushRegId(userLoginInfo);
        // The raw server reply is posted as is; parsing and all user feedback happen in
        // onEventMainThread.
        EventBus.getDefault().post(new LoginEvent(recode));
    }

    /**
     * 快速登陆
     * @param user 用户
     */
    public void qucikLogin(User user) {
        // Login runs only when quickRegister returns true; on a false result quickRegister has
        // already posted an error LoginEvent where the reply was unparseable or had an unaccepted
        // code.
        if (quickRegister(user)) {
            Login(user);
        }
    }

    /**
     * 快速注册
     * @param user 用户
     * @return 注册成功或用户已存在时为true
     */
    public boolean quickRegister(User user) {
        boolean stateValue = false;
        // Encrypts here, so the later Login call finds both encrypted fields filled and skips
        // encrypting again, unless encryption failed.
        encryptUser(user);
        String ret = ECSService.register(
            new UserRegistInfo(
                EcsEncryptor.md5_16bytes(user.getUserName()),
                user.getEncryptedName(),
                user.getEncryptedPasswd(),
                user.getUserType(),
                user.getJpushRegId()),
            null);
        BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(ret);
        if (bgsRetCode == null) {
            BgsRetCode retCode = new BgsRetCode();
            // An unparseable reply is turned into retValue "3", which onEventMainThread's switch
            // does not list, so the user sees the generic erro_hint message.
            retCode.setRet("fail", "3");
            EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(retCode)));
            stateValue = false;
        } else {
            String retCode = bgsRetCode.getRetCode();
            if ("success".equals(retCode)) {
                stateValue = true;
            } else {
                String retValus = bgsRetCode.getRetValue();
                // Apart from "success", only a retValue of "0x8001" lets the login go on; any
                // other value is posted as the failure reply.
                stateValue = "0x8001".equals(retValus);
                if (!stateValue) {
                    EventBus.getDefault().post(new LoginEvent(ret));
                }
            }
        }
        return stateValue;
    }

    /**
     * Runs on an EventBus background thread, which is why the network calls in Login and
     * qucikLogin can be made directly here.
     */
    public void onEventAsync(LoginEvent.AsyncLoginEvent asyncLoginEvent) {
        if (asyncLoginEvent.getActionEvent() == QKS_USER_LOGIN_EVENT) {
            User user = new User();
            // Typed accounts get the "kshc" prefix and type "SleepManager"; onEventMainThread uses
            // that type to set the nickname.
            user.setUserName("kshc" + et_log_reg_username.getText().toString().trim());
            user.setPassWd(et_log_reg_pwd.getText().toString().trim());
            user.setJpushRegId(_sp.getJpushId());
            user.setUserType("SleepManager");
            Login(user);
        } else if (asyncLoginEvent.getActionEvent() == EXPERI_USER_LOGIN_EVENT) {
            // The trial account is derived from the device id: for a hashed id H, the name is
            // "kshctest" + H and the password is H, so the same device always maps to the same
            // trial account.
            String uniqueId = AppUtils.getUniqueID();
            uniqueId = EcsEncryptor.md5_16bytes(uniqueId);
            User experiUser = new User();
            experiUser.setUserName("kshc" + EXPERI_USER_NAME + uniqueId);
            experiUser.setPassWd(uniqueId);
            experiUser.setJpushRegId(_sp.getJpushId());
            experiUser.setUserType("SleepManagerExperience");
            qucikLogin(experiUser);
        } else if (asyncLoginEvent.getActionEvent() == OUTER_USER_LOGIN_EVENT) {
            qucikLogin(_user);
        } else if (asyncLoginEvent.getActionEvent() == AUTH_AGAIN_EVENT) {
            // Logs in again with the User saved at the last success, whose token and password were
            // blanked before saving; authenticate fills the token again from preferences or the
            // server.
            authenticate(_sp.getUser());
        }
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        // Dismisses the loading dialog first, so it closes whether the reply is a success, a
        // failure or unparseable.
        if (_loginLoadDialog.dialog != null && _loginLoadDialog.isShowing()) {
            _loginLoadDialog.dismiss();
        }
        String result = loginEvent.getEventAct();
        BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
        if (bgsRetCode == null) {
            Toast.makeText(this, getResources().getString(R.string.erro_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String retCode = bgsRetCode.getRetCode();
        String retValus = bgsRetCode.getRetValue();
        // Fail codes 1, 2, 5, 6, 500, 503, 404 and 504 and the two platform auth values each map
        // to a message; anything else, such as "3", shows erro_hint.
        if ("fail".equals(retCode)) {
            switch (retValus) {
                case "1":
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_user_noexisted));
                    break;
                case "2":
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_pwd_erro));
                    break;
                case "5":
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_auth_unkown));
                    break;
                case "6":
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_expired_hint));
                    break;
                case "500":
                    T.showShort(getApplicationContext(), getString(R.string.server_erro));
                    break;
                case "503":
                    T.showShort(getApplicationContext(), getString(R.string.server_erro));
                    break;
                case "404":
                    T.showShort(getApplicationContext(), getString(R.string.version_old));
                    break;
                case "504":
                    T.showShort(getApplicationContext(), getString(R.string.request_time_out));
                    break;
                case MSG_AUTH_CANCEL:
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_auth_cancel));
                    break;
                case MSG_AUTH_ERROR:
                    T.showShort(getApplicationContext(), getResources().getString(R.string.login_hint_auth_error));
                    break;
                default:
                    T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
                    break;
            }
        } else {
            // A success with an empty value ends the handler without a message or navigation, and
            // the dialog is already gone.
            if (EcsStringUtils.isNullorWhiteSpace(retValus)) {
                return;
            }
            SharedPreUtil.getInstance(getApplicationContext()).putString("phone_number",
                et_log_reg_username.getText().toString());
            T.showShort(getApplicationContext(), getResources().getString(R.string.login_success));
            // A success value is split on "#": the first part is the session id, and for trial
            // users a third part gives the time left.
            String[] strArr = retValus.split("#");
            String session = strArr[0];
            if ("SleepManagerExperience".equals(_user.getUserType())) {
                if (strArr.length > 2) {
                    String t = strArr[2];
                    // Whole days are rounded down and then one is added: "172800000" gives 2 + 1 =
                    // 3, and "0" gives 1.
                    long leaveTime = Long.parseLong(t);
                    long leaveDay = leaveTime / 86400000;
                    leaveDay = leaveDay + 1;
                    T.showShort(getApplicationContext(),
                        getResources().getString(R.string.login_leave_time_part_one) + leaveDay
                            + getResources().getString(R.string.login_leave_time_part_two));
                }
            }
            try {
                SharedPreUtil.setUserName(_user.getUserName());
                SharedPreUtil.getInstance(getApplicationContext()).putSessionId(session);
                // Also stores the user name under the session id itself as the key, so the name
                // can be looked up from a session.
                SharedPreUtil.getInstance(getApplicationContext()).putString(session, _user.getUserName());
            } catch (Exception e) {
                // If storing fails, the login stops here without opening MainActivity.
                return;
            }
            // 初始化昵称
            if ("SleepManager".equals(_user.getUserType())) {
                String nickName = "SleepManager"
                    + "_" + et_log_reg_username.getText().toString().trim();
                SharedPreUtil.getInstance(getApplicationContext()).putNickName(nickName);
            }

            // Updates the static cache directly, so getSessionId returns the new session without
            // reading preferences.
            _session_id = session;
            // Token and password are blanked before the User is saved to preferences; the
            // encrypted fields are kept for a later AUTH_AGAIN_EVENT login.
            _user.setToken("");
            _user.setPassWd("");
            SharedPreUtil.getInstance(_context).putUser(_user);
            startActivity(MainActivity.class);
        }
    }

    /**
     * 启动新的Activity
     * @param cls 目标Activity
     */
    @Override
    protected void startActivity(Class<?> cls) {
        // Always opens MainActivity, whatever class is passed in, and finishes this screen so back
        // does not return to login.
        User user = _user;
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        // substring(0, 5) needs a name of at least five characters; names built on this screen
        // start with the four-character "kshc" prefix plus at least one more character.
        bundle.putString("account_name", user.getUserName().substring(0, 5));
        bundle.putString("account_pwd", "b6d4c1c5fc4d".substring(0, 5));
        intent.putExtra("account", bundle);
        intent.putExtra("UserId", user.getToken());
        startActivity(intent);
        finish();
    }

    // 回收资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
    }

    /**
     * 初始化jpush的线程
     */
    static class JPushInitThread extends Thread {
        /**
         * Static nested class, so the thread holds only the given context and not the activity.
         */
        Context context;

        public JPushInitThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            // Without a network, JPush is not initialised on this start.
            if (InternetHelper.getNetState(context) == InternetHelper.NET_NONE) {
                return;
            }
            JPushInterface.setDebugMode(false);
            JPushInterface.init(context);
            // Keeps at most five of the latest notifications in the status bar.
            JPushInterface.setLatestNotificationNumber(context, 5);
        }

    }

    @Override
    public void onEventMainThread(SSOEvent sSOEvent) {
        // Removes the sticky SSOEvent once delivered, so it is not sent again to later
        // subscribers.
        EventBus.getDefault().removeStickyEvent(sSOEvent);
    }

    @Override
    public void onEventMainThread(NetStateChangeEvent netBrokenEvent) {

    }

    @Override
    public void onEventMainThread(FinishEvent finisEvent) {

    }

}

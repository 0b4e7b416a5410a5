/*
 * Lets the user change one account field (nickname, phone number or password), chosen by an intent
 * extra that defaults to password. onCreate reads the mode and a serialized UserDetail, and
 * initWidget shows only the matching input panel. The complete button checks the network, then a
 * per-mode method validates the input, shows a loading dialog and calls updateUserDetail. That
 * method sends the request on an IO thread and handles the result on the main thread. The password
 * values are left in instance fields by modifyAccountPWD and read later by the background step.
 */
package com.hc.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.domain.User;
import com.hc.domain.UserDetail;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.UserAuthInfo;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.DialogUtils;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyAccountActivity extends BaseActivity {

    /**
     * Mode codes matched against the "account_modify_type" extra; _modifyType stays 0 until
     * onCreate reads it.
     */
    private static final int MODIFY_ACCOUNT_NAME = 1;
    private static final int MODIFY_ACCOUNT_PHONE = 2;
    private static final int MODIFY_ACCOUNT_PWD = 3;
    private int _modifyType = 0;

    @FindView(R.id.ll_modify_name)
    private LinearLayout ll_modify_name;

    @FindView(R.id.ll_modify_phone)
    private LinearLayout ll_modify_phone;

    @FindView(R.id.ll_modify_pwd)
    private LinearLayout ll_modify_pwd;

    @FindView(R.id.edit_setting_account_name)
    private EditText edit_setting_account_name;

    @FindView(R.id.edit_setting_phone)
    private EditText edit_setting_phone;

    @FindView(R.id.edit_setting_oldPWD)
    private EditText edit_setting_oldPWD;

    @FindView(R.id.edit_setting_newPWD_first)
    private EditText edit_setting_newPWD_first;

    @FindView(R.id.edit_setting_newPWD_secord)
    private EditText edit_setting_newPWD_secord;

    @FindView(R.id.btn_setting_account_complete)
    private Button btn_setting_account_complete;

    /**
     * Loading dialog created in initWidget, shown before each request and dismissed in both the
     * result and the error callback.
     */
    private NormalDialog _dialog;

    private CompositeSubscription _compositeSubscription;

    /**
     * Holds the trimmed plain old password after modifyAccountPWD, then the encrypted form once
     * updatePwd runs on the background thread.
     */
    private String _oldPwd;
    private String _newPWDFirst;
    private String _newPWDSecord;

    /**
     * Taken from the intent; the nickname and phone paths call setters on it directly, so those
     * modes need the "userdetail" extra present.
     */
    private UserDetail _userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_modify_password);

        // With no extra the screen opens in password mode.
        _modifyType = getIntent().getIntExtra("account_modify_type", MODIFY_ACCOUNT_PWD);
        _userDetail = (UserDetail) getIntent().getSerializableExtra("userdetail");

        // Must exist before any click, because updateUserDetail adds every request to it.
        _compositeSubscription = new CompositeSubscription();

        initWidget();
        clickListen();
        touchListen();
    }

    private void initWidget() {

        TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this);
        titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_account))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(backClickListener);

        _dialog = new NormalDialog(this);

        // There is no default branch, so a type outside 1 to 3 leaves all three panels at their
        // layout visibility.
        switch (_modifyType) {
            case MODIFY_ACCOUNT_NAME:
                ll_modify_name.setVisibility(View.VISIBLE);
                ll_modify_phone.setVisibility(View.GONE);
                ll_modify_pwd.setVisibility(View.GONE);
                break;

            case MODIFY_ACCOUNT_PHONE:
                ll_modify_name.setVisibility(View.GONE);
                ll_modify_phone.setVisibility(View.VISIBLE);
                ll_modify_pwd.setVisibility(View.GONE);
                break;

            case MODIFY_ACCOUNT_PWD:
                ll_modify_name.setVisibility(View.GONE);
                ll_modify_phone.setVisibility(View.GONE);
                ll_modify_pwd.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs the update for the current mode: map does the network call off the main thread and
     * returns a parsed BgsRetCode, and the subscriber turns it into UI feedback. Callers show
     * _dialog first and, for password mode, fill the three password fields beforehand.
     */
    public void updateUserDetail() {
        Subscription subscription = Observable.just(_modifyType)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, BgsRetCode>() {
                    @Override
                    public BgsRetCode call(Integer type) {
                        // Stays null for an unknown type, and the subscriber treats null as a
                        // failure.
                        BgsRetCode bgsRetCode = null;
                        switch (type) {
                            case MODIFY_ACCOUNT_NAME:
                            case MODIFY_ACCOUNT_PHONE:
                                String result = ECSService.updateUserDetail(_userDetail, LoginActivity.getSessionId());
                                bgsRetCode = BgsRetCode.toBgsRetCode(result);
                                // The local database copy is saved only after the server reports
                                // "success"; a DbException is printed and does not change the
                                // returned result.
                                if (bgsRetCode != null && "success".equals(bgsRetCode.getRetCode())) {
                                    try {
                                        DBManagerUtil.getDBInstance().saveOrUpdate(_userDetail);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case MODIFY_ACCOUNT_PWD:
                                // Reads the fields set by modifyAccountPWD, so that method must
                                // run before this one.
                                String s = updatePwd(_oldPwd, _newPWDFirst);
                                bgsRetCode = BgsRetCode.toBgsRetCode(s);
                                break;
                        }
                        return bgsRetCode;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BgsRetCode>() {
                    @Override
                    public void call(BgsRetCode bgsRetCode) {
                        if (_dialog.dialog != null && _dialog.isShowing()) {
                            _dialog.dismiss();
                        }
                        // Password mode requires a retCode of exactly "success". It then clears
                        // the stored user and shows the relogin dialog. A retValue of "0x8012"
                        // selects the wrong-original-password message, and anything else counts as
                        // a failure.
                        if (_modifyType == MODIFY_ACCOUNT_PWD) {
                            if (bgsRetCode != null && "success".equals(bgsRetCode.getRetCode())) {
                                SharedPreUtil.getInstance(ModifyAccountActivity.this).DeleteUser();
                                T.showShort(getApplicationContext(), getResources().getString(R.string.modify_success));
                                DialogUtils.dialog(ModifyAccountActivity.this, getResources().getString(R.string.err_relogin));
                            } else if (bgsRetCode != null && "0x8012".equals(bgsRetCode.getRetValue())) {
                                T.showShort(getApplicationContext(), getResources().getString(R.string.err_orgi_password));
                            } else {
                                T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));
                            }
                        } else {
                            // The name and phone modes are looser: only null or a retCode of
                            // "fail" counts as failure. Any other code, unknown ones included,
                            // shows success and closes the screen.
                            if (bgsRetCode == null || "fail".equals(bgsRetCode.getRetCode())) {
                                T.showShort(getApplicationContext(), R.string.modify_fail);
                            } else {
                                T.showShort(getApplicationContext(), R.string.modify_success);
                                finish();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (_dialog.dialog != null && _dialog.isShowing()) {
                            _dialog.dismiss();
                        }
                        T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));
                    }
                });
        // Kept so onStop can cancel the request when the activity finishes.
        _compositeSubscription.add(subscription);
    }

    private void clickListen() {
        btn_setting_account_complete.setOnClickListener(clickListener);
    }

    private void touchListen() {
        btn_setting_account_complete.setOnTouchListener(touchListener);
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title's left image closes the screen; other ids are ignored.
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked before any validation, so offline users get the network error
            // even when the input is empty.
            if (InternetHelper.getNetState(getApplicationContext()) != InternetHelper.NET_NONE) {
                switch (_modifyType) {
                    case MODIFY_ACCOUNT_NAME:
                        modifyAccountNickname();
                        break;

                    case MODIFY_ACCOUNT_PHONE:
                        modifyAccountPhoneNum();
                        break;

                    case MODIFY_ACCOUNT_PWD:
                        modifyAccountPWD();
                        break;
                }
            } else {
                T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action(v, 0.95f);
                    break;
                case MotionEvent.ACTION_UP:
                    action(v, 1.0f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the scale effect.
            return false;
        }
    };

    // 修改用户昵称
    private void modifyAccountNickname() {
        String _accountName = edit_setting_account_name.getText().toString().trim();
        if (TextUtils.isEmpty(_accountName)) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_input_null));
        } else {
            _dialog.showLoadingDialog2();
            // The new name is written into the shared _userDetail before the request, so after a
            // failure the in-memory object still holds it.
            _userDetail.setNickName(_accountName);
            updateUserDetail();
        }
    }

    // 修改用户号码
    private void modifyAccountPhoneNum() {
        String _accountPhoneNum = edit_setting_phone.getText().toString().trim();
        if (TextUtils.isEmpty(_accountPhoneNum)) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_input_null));
        } else if (_accountPhoneNum.length() != 11) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_phone_number));
        } else if (!EcsStringUtils.isMobileNO(_accountPhoneNum)) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_phone_number));
        } else {
            _dialog.showLoadingDialog2();
            _userDetail.setPhoneNum(_accountPhoneNum);
            updateUserDetail();
        }
    }

    // 修改用户密码
    private void modifyAccountPWD() {
        _oldPwd = edit_setting_oldPWD.getText().toString().trim();
        _newPWDFirst = edit_setting_newPWD_first.getText().toString().trim();
        _newPWDSecord = edit_setting_newPWD_secord.getText().toString().trim();
        // Checks run in order: any field empty, then the two new entries differing, then the new
        // length outside 6 to 20 characters after trimming, so "abc12" (5) is rejected.
        if (TextUtils.isEmpty(_oldPwd) || TextUtils.isEmpty(_newPWDFirst) || TextUtils.isEmpty(_newPWDSecord)) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_input_null));
        } else if (!_newPWDFirst.equals(_newPWDSecord)) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_equals_pwd));
        } else if (_newPWDFirst.length() < 6 || _newPWDFirst.length() > 20) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.err_pwd));
        } else {
            _dialog.showLoadingDialog2();
            // No UserDetail field changes here; the background step reads the password fields
            // directly.
            updateUserDetail();
        }
    }

    /**
     * Builds the old credentials from the encrypted old password plus the stored user's encrypted
     * name, and the new credentials from createEncryptionUser. It then sends both with the current
     * session id.
     */
    private String updatePwd(String oldPWD, String newPWDFirst) {
        _oldPwd = getEncryptionPwd(oldPWD);
        User user = SharedPreUtil.getInstance(this).getUser();
        UserAuthInfo userAuthInfo = new UserAuthInfo();
        userAuthInfo.setEncryptedPasswd(_oldPwd);
        userAuthInfo.setEncryptedName(user.getEncryptedName());
        // May be null if encryption failed, and it is passed on unchanged.
        UserAuthInfo newUserAuthInfo = createEncryptionUser(newPWDFirst);
        return ECSService.updateUserPassword(userAuthInfo, newUserAuthInfo, LoginActivity.getSessionId());
    }


    /**
     * 控件缩放
     */

    private void action(View v, float scale) {
        // Scales only when the touched view is the complete button.
        switch (v.getId()) {
            case R.id.btn_setting_account_complete:
                btn_setting_account_complete.setScaleX(scale);
                btn_setting_account_complete.setScaleY(scale);
                break;
        }
    }

    /**
     * 加密用户输入旧密码
     */
    public String getEncryptionPwd(String pwd) {
        User user = SharedPreUtil.getInstance(this).getUser();
        String userName = user.getUserName();
        // The AES key comes from String.hashCode of the password followed by the user name; for
        // pwd "abc" and user "u" it hashes "abcu".
        byte[] realkeyPassword = EcsEncryptor.encryptHashCode((pwd + userName).hashCode());
        String encryptedPwd = null;
        try {
            // An encryption exception is swallowed, and the method then returns null.
            encryptedPwd = EcsEncryptor.aesEncrypt(pwd, realkeyPassword);
        } catch (Exception e) {
        }
        return encryptedPwd;
    }

    /**
     * 返回一个UserAuthInfo对象，包含encryptedName和encryptedPasswd，需要判空
     * 此处需要加密传入的新密码
     */
    public UserAuthInfo createEncryptionUser(String pwd) {
        User user = SharedPreUtil.getInstance(this).getUser();
        String userName = user.getUserName();
        UserAuthInfo userAuthInfo = new UserAuthInfo();
        // The two keys use opposite concatenation orders, "user+pwd" for the name and "pwd+user"
        // for the password, so the encrypted name also depends on the new password.
        byte[] realkeyUsername = EcsEncryptor.encryptHashCode((userName + pwd).hashCode());
        byte[] realkeyPassword = EcsEncryptor.encryptHashCode((pwd + userName).hashCode());
        try {
            String encryptedUsername = EcsEncryptor.aesEncrypt(userName, realkeyUsername);
            String encryptedPassword = EcsEncryptor.aesEncrypt(pwd, realkeyPassword);
            userAuthInfo.setEncryptedPasswd(encryptedPassword);
            userAuthInfo.setEncryptedName(encryptedUsername);
        } catch (Exception e) {
            // A failure in either encryption discards the whole object rather than returning a
            // half-filled one.
            userAuthInfo = null;
        }
        return userAuthInfo;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Subscriptions are cleared only when the activity is finishing, so a request keeps
        // running while the screen is merely in the background.
        if (isFinishing()) {
            _compositeSubscription.clear();
        }
    }
}

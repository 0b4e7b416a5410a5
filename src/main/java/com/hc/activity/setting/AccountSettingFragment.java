/*
 * Shows and edits the signed-in user's account. On every resume it loads the user's UserDetail row
 * from the local database on an io thread, fills name, phone, type and portrait on the main
 * thread, and keeps the row in _userInfo. Tapping the portrait opens a popup that hands gallery or
 * camera to the upload presenter, which calls back handlerComplete with a processed file. That
 * file is uploaded, and on success the new portrait URL goes into memory, shared preferences, the
 * database and an EventBus event. The name, phone and password rows open ModifyAccountActivity,
 * and logout clears local session data while a background thread logs out from the server.
 */
package com.hc.activity.setting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.internal.$Gson$Preconditions;
import com.hc.activity.BaseActivity;
import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.UploadHeadPortrait.UploadHeadPortraitContract;
import com.hc.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.hc.domain.User;
import com.hc.domain.UserDetail;
import com.hc.event.FinishEvent;
import com.hc.event.UserinfoEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.OkHttpClientManager;
import com.hc.util.SharedPreUtil;
import com.hc.view.CircleImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.entity.Account;
import com.wf.global.AccountPersist;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountSettingFragment extends BaseFragment implements UploadHeadPortraitPresenter.FileHandlerCallback
    , UploadHeadPortraitContract.UploadHeadPortraitView {
    public static final String QR_PREFIX = "syncUser";
    /**
     * Sent as the "account_modify_type" extra to ModifyAccountActivity: 1 for name, 2 for phone, 3
     * for password.
     */
    private static final int MODIFY_ACCOUNT_NAME = 1;
    private static final int MODIFY_ACCOUNT_PHONE = 2;
    private static final int MODIFY_ACCOUNT_PWD = 3;
    /**
     * The last row shown by updateUserDetail. It stays null until a non-experience row has loaded,
     * so showAccountModify can send a null "userdetail" extra and the upload path skips the memory
     * and database updates.
     */
    private UserDetail _userInfo = null;

    @FindView(R.id.rl_setting_account_portrait)
    private RelativeLayout rl_setting_account_portrait;
    @FindView(R.id.ll_account_name)
    private LinearLayout ll_account_name;
    @FindView(R.id.ll_account_phone)
    private LinearLayout ll_account_phone;
    @FindView(R.id.ll_account_pwd)
    private LinearLayout ll_account_pwd;
    @FindView(R.id.btn_quit_account)
    private Button btn_quit_account;
    @FindView(R.id.ci_user_icon)
    CircleImage ci_user_icon;
    @FindView(R.id.tv_account_name)
    private TextView tv_account_name;
    @FindView(R.id.tv_account_phone_number)
    private TextView tv_account_phone_number;
    @FindView(R.id.tv_account_type)
    private TextView tv_account_type;
    @FindView(R.id.ll_account_type)
    private LinearLayout ll_account_type;
    /**
     * A new popup is built on every showObtainImgTypePop call. The popup-item cases in
     * clickListener only run after one has been built and shown.
     */
    private PopupWindow _obtainImgTypePopupWindow;
    /**
     * Created in onCreateView and cleared in onPause. clear() unsubscribes everything added so far
     * but keeps the composite usable for the subscriptions added on the next resume.
     */
    CompositeSubscription _compositeSubscription;

    View _view;
    UploadHeadPortraitContract.UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;
    /**
     * Loading dialog shown for the length of a portrait upload and dismissed in either upload
     * callback.
     */
    NormalDialog _normalDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.setting_account_fragment, container, false);
        initView(_view);
        _normalDialog = new NormalDialog(getContext());
        _compositeSubscription = new CompositeSubscription();
        return _view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so edits made in ModifyAccountActivity appear when the user
        // comes back.
        updateUserDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _compositeSubscription.clear();
    }

    private void clickEvent() {
        rl_setting_account_portrait.setOnClickListener(clickListener);
        ll_account_name.setOnClickListener(clickListener);
        ll_account_phone.setOnClickListener(clickListener);
        ll_account_pwd.setOnClickListener(clickListener);
        btn_quit_account.setOnClickListener(clickListener);
        ci_user_icon.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the fragment's rows and the three popup items, whose ids
            // are only attached in showObtainImgTypePop.
            switch (v.getId()) {
                case R.id.tv_pic:
                    // 打开相册
                    _uploadHeadPortraitPresenter.openGallery();
                    obtainImgTypePopupWindowDissMiss();
                    break;
                case R.id.tv_camera:
                    // 打开相机
                    _uploadHeadPortraitPresenter.openCamera();
                    obtainImgTypePopupWindowDissMiss();
                    break;
                case R.id.tv_cancel:
                    // 取消图片上传
                    _obtainImgTypePopupWindow.dismiss();
                    obtainImgTypePopupWindowDissMiss();
                    break;
                case R.id.rl_setting_account_portrait:
                    showObtainImgTypePop();
                    break;
                case R.id.ci_user_icon:
                    showObtainImgTypePop();
                    break;
                case R.id.ll_account_name:
                    showAccountModify(MODIFY_ACCOUNT_NAME);
                    break;
                case R.id.ll_account_phone:
                    showAccountModify(MODIFY_ACCOUNT_PHONE);
                    break;
                case R.id.ll_account_pwd:
                    // Password change is offered only for userType "SleepManager". A missing
                    // stored user or a blank type shows set_fail, and any other type shows
                    // err_update_pwd.
                    User user = SharedPreUtil.getInstance(getActivity()).getUser();
                    if (user == null) {
                        T.showShort(getActivity().getApplicationContext(),
                            getResources().getString(R.string.set_fail));
                        break;
                    }
                    String userType = user.getUserType();
                    if (EcsStringUtils.isNullorWhiteSpace(userType)) {
                        T.showShort(getActivity().getApplicationContext(),
                            getResources().getString(R.string.set_fail));
                        break;
                    }
                    if ("SleepManager".equals(userType)) {
                        showAccountModify(MODIFY_ACCOUNT_PWD);
                    } else {
                        T.showShort(getActivity().getApplicationContext(),
                            getResources().getString(R.string.err_update_pwd));
                    }
                    break;
                // 退出账号
                case R.id.btn_quit_account:
                    // logOut returns as soon as its thread starts, so the server logout runs
                    // alongside the local clearing in jumpToLogin.
                    logOut();
                    jumpToLogin();
                    break;
                default:
                    break;
            }
        }
    };

    public void obtainImgTypePopupWindowDissMiss() {
        // Dismisses only a popup that is still showing, so it can follow the direct dismiss in the
        // tv_cancel case.
        if (_obtainImgTypePopupWindow.isShowing()) {
            _obtainImgTypePopupWindow.dismiss();
        }
    }

    private void logOut() {
        LogOutThread logOutThread = new LogOutThread();
        logOutThread.start();
    }

    /**
     * 图片处理失败
     */
    @Override
    public void handlerFail() {
        T.showShort(getContext().getApplicationContext(),
            getActivity().getString(R.string.obtan_img_fail));
    }

    /**
     * 图片处理后
     */
    @Override
    public void handlerComplete(final File file) {

        // Uses the network state cached in BaseActivity. With no network it shows a toast and
        // returns before the loading dialog is shown.
        if (BaseActivity._netState == InternetHelper.NET_NONE) {
            T.showShort(getContext().getApplicationContext(),
                getActivity().getString(R.string.net_err_upload_fail));
            return;
        }

        _normalDialog.showLoadingDialog2();
        // Observable.just only moves the upload call onto an io thread. There is no observeOn, so
        // the upload callbacks are not moved to the main thread by this chain.
        Subscription subscription = Observable.just(file)
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<File>() {
                @Override
                public void call(File file) {

                    ECSService.uploadUserPortrait(LoginActivity.getSessionId(), file,
                        new OkHttpClientManager.UploadFileCallBack() {
                            @Override
                            public void onProgress(long total, long current) {
                                Log.e("Progress", "total:" + total + "::::::current:" + current);
                            }

                            @Override
                            public void onSuccess(String result) {
                                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                                if (bgsRetCode == null) {
                                    T.showShort(getActivity().getApplicationContext(),
                                        getActivity().getString(R.string.upload_fail));
                                } else {
                                    String retCode = bgsRetCode.getRetCode();
                                    // Any retCode other than "fail", including null, is treated as
                                    // success here.
                                    if ("fail".equals(retCode)) {
                                        T.showShort(getActivity().getApplicationContext(),
                                            getActivity().getString(R.string.upload_fail));
                                    } else {
                                        T.showShort(getActivity().getApplicationContext(),
                                            getActivity().getString(R.string.upload_succ));
                                        // 成功后，update 数据库和sharedPref
                                        String value = bgsRetCode.getRetValue();

                                        // retValue is parsed as UserDetail JSON, and only its head
                                        // portrait is used from it.
                                        UserDetail userDetail = (UserDetail) JacksonUtil.json2Obj(value, UserDetail.class);
                                        // 更新内存
                                        if (_userInfo != null) {
                                            _userInfo.setHeadPortrait(userDetail.getHeadPortrait());
                                        }
                                        // 更新sharedPref
                                        SharedPreUtil.getInstance(getActivity().getApplicationContext())
                                            .putUserIcon(userDetail.getHeadPortrait());
                                        // 通知头像已更新
                                        EventBus.getDefault()
                                            .post(new UserinfoEvent.UserIconEvent(userDetail.getHeadPortrait()));
                                        // 更新数据库
                                        try {
                                            if (_userInfo != null) {
                                                // Saves the in-memory row, which already holds the
                                                // new portrait. Nothing is written when no row has
                                                // been loaded.
                                                DBManagerUtil.getDBInstance().saveOrUpdate(_userInfo);
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        // 更新UI
                                        ImageLoader.getInstance().displayImage(userDetail.getHeadPortrait(),
                                            ci_user_icon);
                                    }
                                }
                                // The processed image file is removed after any onSuccess
                                // response, whether the server accepted it or not.
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (_normalDialog != null && _normalDialog.isShowing()) {
                                    _normalDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (_normalDialog != null && _normalDialog.isShowing()) {
                                    _normalDialog.dismiss();
                                }
                                T.showShort(getContext().getApplicationContext(),
                                    getActivity().getString(R.string.upload_fail));

                            }
                        });
                }
            });
        // Added so that onPause can unsubscribe it.
        _compositeSubscription.add(subscription);
    }

    /**
     * 取消
     */
    @Override
    public void cancel() {
        T.showShort(getContext().getApplicationContext(),
            getActivity().getString(R.string.cancel));
    }

    @Override
    public void setPresenter(UploadHeadPortraitContract.UploadHeadPortraitPresenter uploadHeadPortraitPresenter) {
        // Stores the presenter after rejecting null. Gson's checkNotNull throws
        // NullPointerException for a null argument.
        _uploadHeadPortraitPresenter =
            $Gson$Preconditions.checkNotNull(uploadHeadPortraitPresenter);
    }

    /**
     * 跳转到登录
     */
    private void jumpToLogin() {
        // 清除保存的用户信息
        SharedPreUtil.getInstance(getActivity()).putString("phone_number", "");
        // These calls clear the stored phone, user, session, icon and nickname. The active account
        // is then replaced with a blank Account before the login screen opens.
        SharedPreUtil.getInstance(getActivity()).DeleteUser();
        SharedPreUtil.getInstance(getActivity()).deleteSession();
        SharedPreUtil.getInstance(getActivity()).deleteUserIcon();
        SharedPreUtil.getInstance(getActivity()).deleteNickName();
        AccountPersist.getInstance().setActiveAccount(getActivity(), new Account());
        Intent _intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(_intent);
        //通知所有页面finish
        EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));

        // LoginActivity is started before the host activity finishes, so the task is not left
        // without an activity.
        getActivity().finish();
    }

    /**
     * 显示账户修改页面
     */
    private void showAccountModify(int modifyType) {
        Intent intent = new Intent(getActivity(), ModifyAccountActivity.class);
        intent.putExtra("account_modify_type", modifyType);
        // May be null when no row has loaded yet, for example for an experience account.
        intent.putExtra("userdetail", _userInfo);
        startActivity(intent);
    }

    /**
     * 显示不同方式获取照片的弹窗
     */
    public void showObtainImgTypePop() {
        // Inflated without a parent on every call, because each call builds a new PopupWindow.
        View typeView = LayoutInflater.from(getActivity())
            .inflate(R.layout.pop_obtain_img_type, null, false);
        _obtainImgTypePopupWindow =
            new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_pic = (TextView) typeView.findViewById(R.id.tv_pic);
        TextView tv_camera = (TextView) typeView.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) typeView.findViewById(R.id.tv_cancel);

        tv_pic.setOnClickListener(clickListener);
        tv_camera.setOnClickListener(clickListener);
        tv_cancel.setOnClickListener(clickListener);

        _obtainImgTypePopupWindow.setContentView(typeView);
        // Dims the window to 0.6 alpha while the popup is up. The dismiss listener below puts it
        // back to 1.0 however the popup closes.
        AppUtils.changeAlpha(getActivity(), 0.6f);
        _obtainImgTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度
                AppUtils.changeAlpha(getActivity(), 1.0f);
            }
        });
        // A transparent background together with focusable lets a touch outside the popup or the
        // back key dismiss it, which also triggers the alpha restore.
        _obtainImgTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        _obtainImgTypePopupWindow.setFocusable(true);
        // 设置popWindow的显示和消失动画
        _obtainImgTypePopupWindow.setAnimationStyle(R.style.take_photo_anim);
        // Anchored to the fragment's root view and placed at the bottom of the window.
        _obtainImgTypePopupWindow.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
    }

    public void updateUserDetail() {
        // The uid is read from preferences under the key that SharedPreUtil.getUserName() returns,
        // then used to look up the row.
        String uid = SharedPreUtil.getInstance(getContext()).getString(SharedPreUtil.getUserName());

        Subscription subscription = Observable.just(uid)
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, UserDetail>() {
                @Override
                public UserDetail call(String s) {
                    UserDetail userDetail = null;
                    try {
                        // Takes the first row whose uid matches. A DbException is logged and null
                        // is emitted, which the subscriber ignores.
                        userDetail = DBManagerUtil.getDBInstance().selector(UserDetail.class)
                            .where("uid", "=", s)
                            .findFirst();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return userDetail;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<UserDetail>() {
                @Override
                public void call(UserDetail userDetail) {
                    // 更新UI
                    if (userDetail != null) {
                        // 是否是体验账户
                        if (userDetail.getUserType().equals("SleepManagerExperience")) {
                            tv_account_name.setText("SleepManager");
                            tv_account_phone_number.setText("SleepManager");
                            tv_account_type.setText("SleepManager");
                        } else {
                            // 获取昵称
                            String name;
                            // An empty nickname in the row falls back to the nickname saved in
                            // preferences.
                            if (!TextUtils.isEmpty(userDetail.getNickName())) {
                                name = userDetail.getNickName();
                            } else {
                                name = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getNickName();
                            }
                            // 获取头像
                            String iconUrl;
                            // The row's portrait is used when it is non-empty, or always for type
                            // "SleepManager" even if empty. For example, any other type with an
                            // empty portrait shows the icon URL saved in preferences.
                            if (!TextUtils.isEmpty(userDetail.getHeadPortrait()) ||
                                userDetail.getUserType().equals("SleepManager")) {
                                iconUrl = userDetail.getHeadPortrait();
                            } else {
                                iconUrl = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getUserIcon();
                            }
                            // The image is reloaded only on the first load or when the row's
                            // portrait differs from the one already shown, so a plain resume does
                            // not redraw it.
                            if (_userInfo == null ||
                                !TextUtils.equals(userDetail.getHeadPortrait(), _userInfo.getHeadPortrait())) {
                                ImageLoader.getInstance().displayImage(iconUrl, ci_user_icon,
                                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
                            }
                            // 获取手机
                            String phone = SharedPreUtil.getInstance(getActivity()).getString("phone_number");
                            // The row's phone is shown unless it equals "12345678901". In that
                            // case the saved "phone_number" preference is shown if non-empty,
                            // otherwise the row's value is shown anyway.
                            if (!userDetail.getPhoneNum().equals("12345678901")) {
                                tv_account_phone_number.setText(userDetail.getPhoneNum());
                            } else {
                                if (!TextUtils.isEmpty(phone)) {
                                    tv_account_phone_number.setText(phone);
                                } else {
                                    tv_account_phone_number.setText(userDetail.getPhoneNum());
                                }
                            }

                            tv_account_name.setText(name);
                            tv_account_type.setText(userDetail.getUserType());
                            // Remembered so that later resumes can skip an unchanged portrait and
                            // so that the upload and modify paths have a row to use.
                            _userInfo = userDetail;
                        }
                    }
                }
            });
        _compositeSubscription.add(subscription);
    }

    /**
     * Static, so it holds no fragment reference and reaches the application context through
     * MyApp.app.
     */
    static class LogOutThread extends Thread {
        @Override
        public void run() {
            super.run();
            //从服务器退出登录
            if (InternetHelper.getNetState(MyApp.app) != InternetHelper.NET_NONE) {
                ECSService.userLogOut(LoginActivity.getSessionId(),
                    SharedPreUtil.getInstance(MyApp.app).getJpushId());
            }
            if (!JPushInterface.isPushStopped(MyApp.app)) {
                JPushInterface.stopPush(MyApp.app);
            }
        }
    }
}

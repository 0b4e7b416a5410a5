package com.hc.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.hc.activity.cpm.MainActHealthDataFrag;
import com.hc.activity.dm.AllAddedQksDevActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.MainViewPagerAdapter;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.common.PutJPushRegIdThread;
import com.hc.common.ShareDialog;
import com.hc.common.gwell.GwellService;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.domain.ConcernPerson;
import com.hc.domain.JpushMsgNumber;
import com.hc.domain.User;
import com.hc.event.CpOptionsEvent;
import com.hc.event.DevDataEvent;
import com.hc.event.FinishEvent;
import com.hc.event.JPushEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.DrawableUtils;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.InternetHelper;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.util.UpdataApk;
import com.hc.view.CustomDialog;
import com.hc.view.DraggableFlagView;
import com.hc.view.IndicatorView;
import com.hc.view.materialdesign.utils.Utils;
import com.wf.entity.Account;
import com.wf.global.AccountPersist;
import com.wf.global.MyApp;
import com.wf.global.NpcCommon;
import com.wf.utils.T;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements DraggableFlagView.OnDraggableFlagViewListener {
    public static final String CONCERN_PERSON = "concernPerson";
    public static final int HEAL_NUMBER = 1;
    public static final int FAMILY_NUMBER = 0;
    public static final int AGAIN_CONNECT_FAMILY = 3;
    private static final int NET_BROKEN = 1;
    public MainHandler _handler;
    @FindView(R.id.id_indicator)
    private IndicatorView _indicatorView;
    @FindView(R.id.btn_main_careperson)
    private Button btn_main_careperson;
    @FindView(R.id.btn_msessage_center)
    private Button btn_msessage_center;
    @FindView(R.id.btn_main_telenursing)
    private Button btn_telenursing;
    @FindView(R.id.vp_main)
    private ViewPager vp_main;
    @FindView(R.id.tv_indicator)
    private TextView tv_indicator;
    @FindView(R.id.dfv_all_msg)
    private DraggableFlagView dfv_all_msg;
    @FindView(R.id.dfv_alarm_msg)
    private DraggableFlagView dfv_alarm_msg;
    @FindView(R.id.ll_recover)
    private LinearLayout ll_recover;
    @FindView(R.id.iv_msg)
    private ImageView iv_msg;
    private PopupWindow _pWindow;
    private View popupView;
    private MainViewPagerAdapter _mainViewPagerAdapter;
    private int _curPostion;

    private ShareDialog _shareDialog;
    private List<MainActHealthDataFrag> _fragmentList;
    private List<ConcernPerson> _concernPersonList = new ArrayList<>();
    private TitleBuilderUtil _titleBuilderUtil;
    private Context _context;
    private Intent _intentChangeActivity;
    private UpdataApk _updateApk;
    private JpushMsgNumber _jpushMsgNumber;
    private ClientTunnelService _clientTunnelService;
    private String _uid;
    private boolean _needGetCpFromServer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareSDK.initSDK(this);

        User user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
        GwellService.getGwellServiceInstance(MyApp.app).gwellAuthenticate(user.getUserName(), user.getUserName());
        // Stored so shareQQ can later read the user name through SharedPreUtil.getUserName.
        SharedPreUtil.setUserName(user.getUserName());

        setContentView(R.layout.main);
        _context = getApplicationContext();
        boolean _needJumpToPushMsgAct = getIntent().getBooleanExtra("jump_to_pushmsg_act", false);
        _handler = new MainHandler(this);
        // This uid is stamped on every saved concern person and used as the filter when reading
        // them back.
        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
        // Reset on each creation, so a new MainActivity fetches the concern person list from the
        // server once.
        _needGetCpFromServer = true;

        _clientTunnelService = ClientTunnelService.getClientInst(_context);
        new InitTutkLib().start();

        initWidget();
        initFragmentList();

        // Posted after initFragmentList, because the list handlers clear and fill _fragmentList.
        EventBus.getDefault().post(new SearchDevDataEvent());
        new PutJPushRegIdThread().start();
        new JPushInitThread(this).start();

        if (_needJumpToPushMsgAct) {
            startActivity(PushMsgActivity.class);
        }

        // The mask is shown only on the first visit; afterwards the "mainActivity" flag is stored.
        showMask();
        upgrateAPP();
    }

    private void upgrateAPP() {
        if (_updateApk == null) {
            _updateApk = new UpdataApk(this);
        }
        _updateApk.downloadApk(true);
    }

    public void showMask() {
        boolean readFlag = SharedPreUtil.getInstance(getApplicationContext()).getBoolean("mainActivity");
        if (!readFlag) {
            AppUtils.showMask(MainActivity.this, R.drawable.main_mask);
            SharedPreUtil.getInstance(this).putBoolean("mainActivity", true);
        }
    }

    /**
     * The title bar badge is always reset to 0. A count of 0 hides a badge. The all-message badge
     * only toggles visibility, while the alarm badge also shows its count.
     */
    public void setMsgCount(int allMsgCount, int alarmMsgCount) {
        if (_titleBuilderUtil != null) {
            _titleBuilderUtil.setDraggableFlagViewCount(0);
        }

        if (allMsgCount == 0) {
            dfv_all_msg.setVisibility(View.GONE);
        } else {
            dfv_all_msg.setVisibility(View.VISIBLE);
        }
        if (alarmMsgCount == 0) {
            dfv_alarm_msg.setVisibility(View.GONE);
        } else {
            dfv_alarm_msg.setVisibility(View.VISIBLE);
            dfv_alarm_msg.setMainMsgCount(alarmMsgCount);
        }
    }

    public void initWidget() {
        _jpushMsgNumber = JpushMsgNumber.getJpushMsgNumber();
        dfv_all_msg.setBubbleEnable(false);
        dfv_alarm_msg.setBubbleEnable(false);

        ll_recover.setVisibility(View.GONE);

        _titleBuilderUtil = new TitleBuilderUtil(this, R.id.main_bar);
        _titleBuilderUtil.setLeftImageView(R.drawable.ic_setting_select)
                         .setMidTitle(getResources().getString(R.string.main_view))
                         .setRightImageView(R.drawable.main_more_selector)
                         .setTitleColor(0xFF000000)
                         .setTitleRes(R.color.actionbar_res_color)
                         .setLeftOnclickListener(onClickListener)
                         .setRightOnclickListener(onClickListener);
        _titleBuilderUtil.getDraggableFlagView().setBubbleEnable(false);
        _titleBuilderUtil.getDraggableFlagView().setOnClickListener(onClickListener);

        setMsgCount(0, 0);

        int px = Utils.dpToPx(60, getResources());
        // setCompoundDrawables uses each drawable's bounds as set, so every icon gets explicit 60
        // dp square bounds. Without them the icons would not show.
        StateListDrawable drawable1 = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_telenursing,
                R.drawable.ic_main_telenursing_pressed);
        drawable1.setBounds(0, 0, px, px);
        btn_telenursing.setCompoundDrawables(null, drawable1, null, null);

        // The same image is used for both states, so the message center button has no pressed
        // look.
        StateListDrawable drawable2 = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_message_center,
                R.drawable.ic_main_message_center);
        drawable2.setBounds(0, 0, px, px);

        StateListDrawable drawable3 = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_careperson,
                R.drawable.ic_main_careperson_pressed);
        drawable3.setBounds(0, 0, px, px);

        btn_main_careperson.setCompoundDrawables(null, drawable3, null, null);
        btn_msessage_center.setCompoundDrawables(null, drawable2, null, null);
        btn_main_careperson.setOnClickListener(onClickListener);
        btn_telenursing.setOnClickListener(onClickListener);
        btn_msessage_center.setOnClickListener(onClickListener);
        findViewById(R.id.btn_main_family).setOnClickListener(onClickListener);
        iv_msg.setOnClickListener(onClickListener);
        dfv_alarm_msg.setOnClickListener(onClickListener);
    }

    public void initFragmentList() {
        _fragmentList = new ArrayList<>();
        // Keeps up to 3 pages on each side of the current one alive.
        vp_main.setOffscreenPageLimit(3);
    }

    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            _intentChangeActivity = new Intent(MainActivity.this, NavigationActivity.class);
            switch (view.getId()) {
            case R.id.iv_left:
                startActivity(SettingActivity.class);
                break;
            case R.id.iv_right:
                if (!isPopWinShowing()) { // 弹出窗没有显示
                    showAddDevicePop(view);
                }
                break;
            case R.id.dfv_main:
            case R.id.iv_msg:
            case R.id.dfv_alarm_msg:
                Intent intent = new Intent(MainActivity.this, PushMsgActivity.class);
                intent.putExtra("is_view_alarm_msg", true);
                startActivity(intent);

                // Opening alarm messages clears only the center count; the alarm count is kept.
                _jpushMsgNumber.setCenterMsgCount(0);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(10);

                setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
                break;
            case R.id.btn_main_telenursing:
                // A _netState of 0 means no network, so the telenursing screen is not opened.
                if (BaseActivity._netState == InternetHelper.NET_NONE) {
                    T.showShort(getApplicationContext(), R.string.net_error);
                } else {
                    if (verifyLogin()) {
                        Intent i = new Intent(MainActivity.this, com.wf.activity.MainActivity.class);
                        // Passes on the "account" bundle this activity was started with.
                        i.putExtra("account", getIntent().getBundleExtra("account"));
                        i.putExtra("user_enter_old_qks", true); // user enter from old qks
                        startActivity(i);
                    } else {
                        T.showShort(getApplicationContext(), R.string.gwell_no_prepare);
                    }
                }

                break;
            case R.id.btn_main_careperson:
                _intentChangeActivity.putExtra("location", HEAL_NUMBER);
                startActivity(_intentChangeActivity);
                break;
            case R.id.btn_main_family:
                _intentChangeActivity.putExtra("location", FAMILY_NUMBER);
                startActivity(_intentChangeActivity);
                break;
            case R.id.btn_msessage_center:
                Intent intentMsessageCenter = new Intent(MainActivity.this, PushMsgActivity.class);
                intentMsessageCenter.putExtra("is_view_alarm_msg", false);
                startActivity(intentMsessageCenter);

                // Opening the message center clears both counts.
                _jpushMsgNumber.setCenterMsgCount(0);
                _jpushMsgNumber.setAlarmMsgCount(0);
                setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
                break;
            default:
                break;
            }
        }

    };
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            _curPostion = position;
            // Uses the same 10-page threshold as the DevDataEvent handler. position is 0-based, so
            // the fifth of 12 pages shows "5/12".
            if (_fragmentList.size() > 10) {
                tv_indicator.setText((position + 1) + "/" + _fragmentList.size());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Matches the click path: dragging the badge away clears the center count and cancels the same
     * notification id.
     */
    @Override
    public void onFlagDismiss(DraggableFlagView view) {
        _jpushMsgNumber.setCenterMsgCount(0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(10);
    }

    /**
     * check login
     *
     * @return true mean login already.
     */
    private boolean verifyLogin() {
        // Returns true only for an active account whose three_number differs from "0517401". As a
        // side effect, it publishes that number to NpcCommon.mThreeNum before returning.
        boolean ret = false;
        Account actInfo = AccountPersist.getInstance().getActiveAccountInfo(getApplicationContext());
        if (actInfo != null && !actInfo.three_number.equals("0517401")) {
            NpcCommon.mThreeNum = actInfo.three_number;
            ret = true;
        }

        return ret;
    }

    @SuppressWarnings("deprecation")
    private void showAddDevicePop(View view) {

        if (!isPopWinShowing()) {
            // The popup view is inflated once and reused. Its click listeners are reassigned on
            // every show.
            if (_pWindow == null) {
                popupView = LayoutInflater.from(this).inflate(R.layout.add_devices_pop, null);
                _pWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            _pWindow.setFocusable(true);
            // A background drawable is what lets a focusable PopupWindow close on an outside touch
            // or Back.
            _pWindow.setBackgroundDrawable(new BitmapDrawable());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            alphaAnimation.setDuration(200);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            popupView.setAnimation(animationSet);

            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The content view has not been laid out before its first show, so it is measured
            // unconstrained here; otherwise getMeasuredWidth would be 0.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            _pWindow.getContentView().measure(w, h);
            int width = _pWindow.getContentView().getMeasuredWidth();
            // Lines up the popup's right edge with the anchor's right edge. For example, a 200 px
            // popup under a 48 px anchor gives x_off = -152.
            int x_off = -width + view.getWidth();
            int y_off = view.getPaddingBottom();
            // ll_recover is visible only while the popup is open; the dismiss listener hides it
            // again.
            ll_recover.setVisibility(View.VISIBLE);
            _pWindow.showAsDropDown(view, x_off, y_off);
            _pWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    ll_recover.setVisibility(View.GONE);
                }
            });
            LinearLayout ll_scanner_add = (LinearLayout) popupView.findViewById(R.id.ll_scanner_add);
            LinearLayout layout_share = (LinearLayout) popupView.findViewById(R.id.layout_share);
            LinearLayout ll_added_dev = (LinearLayout) popupView.findViewById(R.id.ll_added_dev);
            LinearLayout ll_msg_center = (LinearLayout) popupView.findViewById(R.id.ll_msg_center);
            LinearLayout ll_manual_add = (LinearLayout) popupView.findViewById(R.id.ll_manual_add);
            DraggableFlagView dfv_pop_msg = (DraggableFlagView) popupView.findViewById(R.id.dfv_pop_msg);

            dfv_pop_msg.setBubbleEnable(false);
            if (_jpushMsgNumber.getCenterMsgCount() > 0) {
                dfv_pop_msg.setVisibility(View.VISIBLE);
            } else {
                dfv_pop_msg.setVisibility(View.GONE);
            }

            ll_added_dev.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    _pWindow.dismiss();
                    startActivity(AllAddedQksDevActivity.class);
                }
            });

            ll_msg_center.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ll_scanner_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    _pWindow.dismiss();
                    // 展示二维码扫描界面
                    Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                    intent.putExtra("function_type", 1);
                    startActivity(intent);
                }
            });

            ll_manual_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(DeviceManagerActivity.class);
                    _pWindow.dismiss();
                }
            });
            layout_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    _pWindow.dismiss();

                    // share view
                    _shareDialog = new ShareDialog(MainActivity.this);
                    _shareDialog.setCancelButtonOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            _shareDialog.dismiss();
                        }
                    });
                    _shareDialog.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            // Dialog items are maps whose "ItemText" entry holds the label.
                            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(index);
                            String shareType = (String) map.get("ItemText");
                            Toast.makeText(MainActivity.this, shareType, Toast.LENGTH_SHORT).show();

                            int shareMethod = -1;
                            // The share target is chosen by the item's visible text, so these
                            // strings must match the dialog's labels exactly. Any other text
                            // leaves shareMethod at -1, and nothing is shared beyond the toast.
                            switch (shareType) {
                            case "朋友圈":
                                shareMethod = 0;
                                break;
                            case "微信好友":
                                shareMethod = 1;
                                break;
                            case "新浪微博":
                                shareMethod = 2;
                                break;
                            case "QQ":
                                shareMethod = 3;
                                break;
                            default:

                                break;
                            }

                            switch (shareMethod) {
                            case 0:
                                shareMoments();
                                break;
                            case 1:
                                shareFriends();
                                break;
                            case 2:
                                shareSina();
                                break;
                            case 3:
                                shareQQ();
                                break;
                            default:

                                break;
                            }
                        }
                    });

                }
            });
        }
    }

    private boolean isPopWinShowing() {
        if (null != _pWindow && _pWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    private void shareMoments() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("分享");
        sp.setText("这是亲可视APP");
        sp.setUrl("http://www.sharesite.example");

        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.share(sp);
    }

    private void shareFriends() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.share(sp);
    }

    private void shareQQ() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setTitle("分享");
        sp.setText("这是我的健康数据");

        // The stored user name is run through md5_16bytes twice before it goes into the link as
        // the userName parameter.
        String categaryId = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes(SharedPreUtil.getUserName()));
        // Element 0 of the pair is the start time that goes into the link.
        long[] todayStartAndEndMis = AppUtils.obtainSmbDataSearchTime();
        long startTime = todayStartAndEndMis[0];
        // _curPostion is the selected page index. Pages are built from _concernPersonList in
        // order, so the same index picks the matching person.
        if (_curPostion >= _concernPersonList.size()) {
            return;
        }
        String curCpId = _concernPersonList.get(_curPostion).getCid();

        String shareUrl = "http://203.0.113.10:8080/ECSServer/healthShare/heathData.jsp?userName=" + categaryId
                + "&cpId=" + curCpId + "&time=" + startTime;
        sp.setTitleUrl(shareUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);
    }

    private void shareSina() {
        Platform.ShareParams sp = new Platform.ShareParams();

        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.share(sp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetUnreadMsgCountTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tunnel library is shut down only when the activity is finishing, not on every pause.
        // This is done on a worker thread.
        if (this.isFinishing()) {
            new UnInitTutkThread().start();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the session id, so later server calls that use LoginActivity.getSessionId get
        // null.
        LoginActivity.setSessionId(null);
        ShareSDK.stopSDK(this);
        Intent service = new Intent();
        service.setAction("com.yoosee.service.MAINSERVICE");
        // An explicit package is set because service intents matched only by action are rejected
        // on newer Android versions.
        service.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().stopService(service);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog instead of leaving. Confirming posts FINISH_ALL so other
        // listening screens close too, then finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final CustomDialog isExit = new CustomDialog.Builder(this).getDialog();
            isExit.setTitle(getResources().getString(R.string.system_message));
            isExit.setMessage(getResources().getString(R.string.sure_to_exit));
            isExit.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
                    MainActivity.this.finish();
                    isExit.dismiss();
                }
            });
            isExit.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {

                @Override
                public void onClick(View view) {
                    isExit.dismiss();
                }
            });
            isExit.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
            isExit.show();
        }
        return false;
    }

    @Override
    public void onEventMainThread(FinishEvent finishEvent) {
        if (FinishEvent.FINISH_ALL == finishEvent.getFinishType()) {
            finish();
        } else if (FinishEvent.FINISH_GO_BACK_HOME == finishEvent.getFinishType()) {
        }
    }

    /**
     * Runs on an EventBus background thread, so the network call and database writes stay off the
     * main thread. With no network, or once the server list has loaded, the local table is read
     * instead. Every failed server path posts the event without a list.
     */
    public void onEventAsync(SearchDevDataEvent searhDevDataEvent) {
        if (getNetState(getApplicationContext()) != InternetHelper.NET_NONE && _needGetCpFromServer) {
            // 通过sessionId取关注人列表
            String jsonResult = ECSService.getConcernPerson(LoginActivity.getSessionId());
            BgsRetCode commonRet = BgsRetCode.toBgsRetCode(jsonResult);
            if (commonRet == null) {
                EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent());
            } else {
                String retCode = commonRet.getRetCode();
                String retValue = commonRet.getRetValue();
                if ("fail".equals(retCode)) {
                    EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent());
                } else if ("success".equals(retCode)) {
                    if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
                        EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent());
                    } else {
                        try {
                            ArrayList<ConcernPerson> cpList = ObjPools.getGson().fromJson(retValue,
                                    new TypeToken<ArrayList<ConcernPerson>>() {}.getType());

                            // The stored table is dropped and rewritten, so persons removed on the
                            // server don't linger in the local copy. Each row is stamped with _uid
                            // so GetLocalCpTask's "uid" filter finds it later.
                            DBManagerUtil.getDBInstance().dropTable(ConcernPerson.class);
                            for (ConcernPerson cp : cpList) {
                                cp.setUid(_uid);
                                DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                            }

                            // Sorted with the same comparator as GetLocalCpTask, so pages come out
                            // in the same order whether the list came from the server or the
                            // database.
                            Collections.sort(cpList, CpManager.getConcernPersonComparable());
                            EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent(cpList));
                            // Only a fully parsed and saved server list clears this flag. From
                            // then on, each SearchDevDataEvent reads the local table instead of
                            // calling the server again.
                            _needGetCpFromServer = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent());
                        }
                    }
                } else {
                    EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent());
                }
            }
        } else {
            new GetLocalCpTask().execute(_uid);
        }
    }

    public void onEventMainThread(CpOptionsEvent.MainActCpListEvent event) {
        ArrayList<ConcernPerson> cpList = event.getCpList();
        if (cpList == null) {
            T.showShort(getApplicationContext(), R.string.err_net);
        } else {
            _concernPersonList.clear();
            for (ConcernPerson cp : cpList) {
                _concernPersonList.add(cp);
            }
            int size = _concernPersonList.size();
            _fragmentList.clear();

            for (int i = 0; i < size; i++) {
                MainActHealthDataFrag mainActHealthDataFrag = new MainActHealthDataFrag();
                Bundle bundle = new Bundle();
                bundle.putParcelable(CONCERN_PERSON, _concernPersonList.get(i));
                mainActHealthDataFrag.setArguments(bundle);
                _fragmentList.add(mainActHealthDataFrag);
            }

            // The pager is refreshed through DevDataEvent action 1, handled on the main thread.
            EventBus.getDefault().post(new DevDataEvent(1));
            // The event's list is cleared here, which is why its entries are copied into
            // _concernPersonList first. Clearing the event list does not touch the copy the pages
            // and the share code read.
            cpList.clear();
        }
    }

    public void onEventMainThread(DevDataEvent devDataEvent) {
        switch (devDataEvent.getAction()) {
        case 1:
            // The adapter is created once. Later lists replace its fragment list and notify it,
            // rather than setting a new adapter.
            if (_mainViewPagerAdapter == null) {
                _mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), _fragmentList);
                vp_main.setAdapter(_mainViewPagerAdapter);
            } else {
                _mainViewPagerAdapter.setFragmentList(_fragmentList);
                _mainViewPagerAdapter.notifyDataSetChanged();
            }
            vp_main.addOnPageChangeListener(onPageChangeListener);
            // With more than 10 persons, a "current/total" text replaces the dot indicator. For
            // example, 12 persons start at "1/12".
            if (_fragmentList.size() > 10) {
                tv_indicator.setText("1/" + _fragmentList.size());
                _indicatorView.setVisibility(View.INVISIBLE);
                tv_indicator.setVisibility(View.VISIBLE);
            } else {
                _indicatorView.setViewPager(vp_main);
                _indicatorView.setVisibility(View.VISIBLE);
                tv_indicator.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onEventMainThread(NetStateChangeEvent netBrokenEvent) {
        super.onEventMainThread(netBrokenEvent);
        // The push registration id is sent again whenever the network comes back.
        if (_netState != InternetHelper.NET_NONE) {
            new PutJPushRegIdThread().start();
        }
    }

    public void onEventMainThread(JPushEvent.MainSmbJpushMsgEvent mainSmbJpushMsgEvent) {
        if (_jpushMsgNumber != null) {
            new GetUnreadMsgCountTask().execute();
        }
    }

    /**
     * "alarm_msg" clears only the alarm count. Any other type, including null, clears both counts.
     */
    public void onEventMainThread(JPushEvent.ClearMainSmbJpushMsgEvent event) {
        if (_jpushMsgNumber != null) {
            String clearMsgType = event.getClearMsgType();
            if ("alarm_msg".equals(clearMsgType)) {
                _jpushMsgNumber.setAlarmMsgCount(0);
            } else {
                _jpushMsgNumber.setAlarmMsgCount(0);
                _jpushMsgNumber.setCenterMsgCount(0);
            }
            setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
        }
    }

    /**
     * Initialises the tunnel library off the main thread at startup.
     */
    class InitTutkLib extends Thread {
        @Override
        public void run() {
            super.run();
            _clientTunnelService.initTUTK();
        }
    }

    class UnInitTutkThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (_clientTunnelService != null) {
                _clientTunnelService.stopConnRemote();
                _clientTunnelService.unInitTUTK();
            }
        }
    }

    /**
     * initalize JPush Service's thread.
     */
    static class JPushInitThread extends Thread {
        private WeakReference<MainActivity> weakReference;
        private MainActivity _mainActivity;

        public JPushInitThread(MainActivity mainActivity) {
            weakReference = new WeakReference<MainActivity>(mainActivity);
            _mainActivity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            try {
                if (_mainActivity != null) {
                    if (InternetHelper.getNetState(MyApp.app) == InternetHelper.NET_NONE) {
                        Message msg = Message.obtain();
                        msg.what = NET_BROKEN;
                        _mainActivity._handler.sendMessage(msg);
                    } else {
                        // Push may have been stopped earlier, so it is resumed before init.
                        if (JPushInterface.isPushStopped(MyApp.app)) {
                            JPushInterface.resumePush(MyApp.app);
                        }
                        JPushInterface.setDebugMode(false); // set false when it release
                        JPushInterface.init(MyApp.app);
                        // Keeps at most 5 of the latest push notifications in the status bar.
                        JPushInterface.setLatestNotificationNumber(MyApp.app, 5);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("HandlerLeak")
    static class MainHandler extends Handler {
        WeakReference<MainActivity> weakReference;
        MainActivity mainActivity;

        public MainHandler(MainActivity mainActivity) {
            super();
            weakReference = new WeakReference<MainActivity>(mainActivity);
            this.mainActivity = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NET_BROKEN:
                T.showShort(mainActivity, R.string.net_broken_please_check_and_try_again);
                break;
            case 34:
                T.showShort(mainActivity, "IOTC Test connection success！");
                mainActivity._intentChangeActivity = new Intent(mainActivity, NavigationActivity.class);
                mainActivity._intentChangeActivity.putExtra("location", AGAIN_CONNECT_FAMILY);
                mainActivity.startActivity(mainActivity._intentChangeActivity);
                break;
            case 102:
                T.showShort(mainActivity, "IOTC Test connection fail！");
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reloads unread counts on every resume and on each new push event. A null result, from a
     * "fail" code or an unparsable value, leaves the current counts and badges unchanged.
     */
    class GetUnreadMsgCountTask extends AsyncTask<Void, Void, ECSParam.UnreadJPushMsgCount> {

        @Override
        protected void onPostExecute(ECSParam.UnreadJPushMsgCount result) {
            if (result != null && _jpushMsgNumber != null) {
                _jpushMsgNumber.setAlarmMsgCount(result.getAlarmMsgCount());
                _jpushMsgNumber.setCenterMsgCount(result.getUnreadMsgCount());
                setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
            }
        }

        @Override
        protected ECSParam.UnreadJPushMsgCount doInBackground(Void... params) {
            // get user unread jpush message count.
            String getUnreadJPushMsgRet = ECSService.getUnreadJPushMsgCount(LoginActivity.getSessionId());
            BgsRetCode unreadCountRet = BgsRetCode.toBgsRetCode(getUnreadJPushMsgRet);
            ECSParam.UnreadJPushMsgCount retValueObj = null;

            // Any code other than "fail" is treated as carrying a count payload.
            if (unreadCountRet != null && !"fail".equals(unreadCountRet.getRetCode())) {
                String retValue = unreadCountRet.getRetValue();
                retValueObj = GsonUtil.json2Obj(retValue, ECSParam.UnreadJPushMsgCount.class);
            }

            return retValueObj;
        }

    }

    /**
     * Loads the stored concern persons for one uid. It never returns null: a null query result or
     * an exception both fall back to ObjPools._emptyArrList. So this path yields zero pages, never
     * the network error toast that a null list triggers.
     */
    class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<ConcernPerson>> {

        @Override
        protected ArrayList<ConcernPerson> doInBackground(String... params) {
            ArrayList<ConcernPerson> cpList = null;
            try {
                cpList = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                                                                 .where("uid", "=", params[0]).findAll();
                if (cpList == null) {
                    cpList = ObjPools._emptyArrList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cpList = ObjPools._emptyArrList;
            }

            return cpList;
        }

        @Override
        protected void onPostExecute(ArrayList<ConcernPerson> cpList) {
            // The list is never null here, because doInBackground substitutes an empty list.
            Collections.sort(cpList, CpManager.getConcernPersonComparable());
            EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent(cpList));
        }

    }
}

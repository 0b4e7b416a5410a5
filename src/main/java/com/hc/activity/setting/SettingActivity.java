/*
 * Shows the settings screen: an account header filled from a cached or fetched UserDetail, a fixed
 * nine-entry menu, and account data sync by QR code. Menu taps are routed by list position, so the
 * order in setDateSource and the cases in recyclerViewClickEvent must match. A sync starts when a
 * scanned string contains QR_PREFIX and the user confirms the dialog. A background thread then
 * calls the sync service and posts a SyncEvent, which onEventMainThread(SyncEvent) turns into a
 * toast. The header reloads in onResume and on network changes through one RxJava chain, whose
 * subscription onPause drops.
 */
package com.hc.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.activity.BaseActivity;
import com.hc.activity.OtherScannerResultActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.activity.SlideMenuSettingActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.ActivitySettingAdapter;
import com.hc.adapter.BaseRecyclerAdapter;
import com.hc.common.ECSService;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.domain.User;
import com.hc.domain.UserDetail;
import com.hc.event.FinishEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SyncEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsEncryptor;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.QRUtils;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.util.UpdataApk;
import com.hc.view.CircleImage;
import com.hc.view.CustomDialog;
import com.hc.view.DividerGridItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingActivity extends BaseActivity {
    @FindView(R.id.main_setting)
    private RecyclerView settingRecyclerView;//RecyclerView展示数据

    /**
     * Menu label string ids, read in parallel with _itemIconList by index. Both are filled only by
     * setDateSource, so the two lists must keep the same length and order.
     */
    private ArrayList<Integer> _itemNameList;
    private ArrayList<Integer> _itemIconList;
    /**
     * Reused by every jump method and overwritten on each navigation, so it only holds the most
     * recent Intent built.
     */
    private Intent _intent;
    /**
     * Application context set in initWidget, used for the toasts in the sync result handler.
     */
    private Context _context;

    @FindView(R.id.cirImgv_head_portrait)
    CircleImage cirImgv_head_portrait;

    @FindView(R.id.tv_account_name)
    private TextView tv_account_name;

    @FindView(R.id.tv_account_phone)
    private TextView tv_account_phone;

    @FindView(R.id.ll_recover)
    private LinearLayout ll_recover;

    @FindView(R.id.rl_setting_account)
    private RelativeLayout rl_setting_account;

    /**
     * Holds the sync confirmation dialog built by showDialog. The btn_ok and btn_cancel branches
     * of clickListener dismiss it, so they assume showDialog ran first.
     */
    private CustomDialog _customDialog;
    View _view;

    //同步数据常量
    public static final String QR_PREFIX = "syncUser";
    /**
     * The scanner's result code that onActivityResult accepts, together with request code 1 from
     * jumpToSyncData.
     */
    public static final int SYNC_RESULT_CODE = 1;
    /**
     * Both option labels are read from MyApp.app once, when the class is initialized. The
     * application object must exist by then, and the labels keep the text resolved at that moment.
     */
    private static final String OPT_SHOW_MY_QR = MyApp.app.getString(R.string.my_qr_code);
    private static final String OPT_SCAN_OTHER_QR = MyApp.app.getString(R.string.scanner_sync);
    /**
     * The selector dialog lists these labels in this order. sync_ops_item_listener maps the tapped
     * position back through this array, then picks an action by comparing the label text.
     */
    private static final String[] SYNC_DATA_OPTIONS = new String[]{
            OPT_SCAN_OTHER_QR, OPT_SHOW_MY_QR,
    };

    /**
     * Used for both the loading dialog shown during a sync and the about dialog from menu position
     * 7.
     */
    private NormalDialog _normalDialog;
    /**
     * The latest scanned text, from the launching intent's "result" extra or from
     * onActivityResult. Read by btn_ok to extract the user name to sync.
     */
    private String _scannerResult;

    private UpdataApk _updateApk;

    private DbManager _dbManager = null;
    /**
     * Created in onCreate and cleared in onPause. clear() unsubscribes the pending header load but
     * leaves the container usable, so onResume can add a new one.
     */
    private CompositeSubscription _compositeSubscription;
    /**
     * Static so the static UnInitTUTUThread can reach it without holding the activity. It is
     * assigned in onCreate.
     */
    private static ClientTunnelService _clientTunnelService;

    /**
     * Last result of updateUserDetail, assigned after changeView runs. It stays null until a load
     * succeeds and returns to null whenever a load yields null. jumpToAccount refuses to open the
     * account screen while it is null.
     */
    private UserDetail _userDetail = null;

    //同步数据弹框
    private NormalDialog _syncDataDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in _view and passed to setContentView. initWidget relies on
        // the @FindView fields, which point into this layout.
        _view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView(_view);

        // Must run before the exit flow can use UnInitTUTUThread, which skips teardown when this
        // static is still null.
        _clientTunnelService = ClientTunnelService.getClientInst(getApplicationContext());
        _dbManager = DBManagerUtil.getDBInstance();
        initWidget();
        _compositeSubscription = new CompositeSubscription();
        // Another screen can launch this activity with a scan result already in the extras. In
        // that case the sync confirmation appears at once, without going through the menu.
        Bundle data = getIntent().getExtras();
        if (null != data) {
            _scannerResult = data.getString("result");
            if (!TextUtils.isEmpty(_scannerResult)) {
                showDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Prevents a header load that finishes after the pause from calling changeView. onResume
        // starts a fresh one.
        _compositeSubscription.clear();
    }

    /**
     * Both buttons route to the shared clickListener by view id. The positive button is handled as
     * R.id.btn_ok and the negative as R.id.btn_cancel.
     */
    public void showDialog() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(SettingActivity.this)
                .setTitle(getResources().getString(R.string.prompt_info))
                .setMessage(getResources().getString(R.string.sync_account))
                .setPositiveButton(getResources().getString(R.string.OK), clickListener)
                .setNegativeButton(getResources().getString(R.string.sync_data_cancel), clickListener);
        _customDialog = dialog.getDialog();
        _customDialog.show();
    }


    /**
     * setDateSource must fill the two lists before the adapter is created from them below.
     */
    private void initWidget() {
        _itemNameList = new ArrayList<>();
        _itemIconList = new ArrayList<>();
        setDateSource();
        _context = getApplicationContext();
        _normalDialog = new NormalDialog(SettingActivity.this);
        _syncDataDialog = new NormalDialog(SettingActivity.this);
        // The option list is attached once here. The item listener is attached each time the menu
        // entry is tapped.
        _syncDataDialog.setListData(SYNC_DATA_OPTIONS);
        TitleBuilderUtil builder = new TitleBuilderUtil(SettingActivity.this);
        builder.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.set))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);

        // This overlay stays hidden except while the QR popup from showQRPop is open.
        ll_recover.setVisibility(View.GONE);

        //RecyclerView展示数据
        //设置管理者  设置准备工作
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        //设置布局管理器
        settingRecyclerView.setLayoutManager(layoutManager);
        settingRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        ActivitySettingAdapter _activitySettingAdapter = new ActivitySettingAdapter(this, _itemNameList, _itemIconList);
        //设置Adapter
        settingRecyclerView.setAdapter(_activitySettingAdapter);
        //设置点击事件
        _activitySettingAdapter.setOnItemClickLitener(itemClickLitener);

        rl_setting_account.setOnClickListener(clickListener);
    }


    /**
     * One listener serves the account row, the title-bar back button and both buttons of the sync
     * confirmation dialog, all told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_setting_account:
                    jumpToAccount();
                    break;
                // Confirmed sync. The loading dialog opens before the thread starts, and the
                // SyncEvent handler closes it whether the sync worked or not.
                case R.id.btn_ok:
                    // Takes the text after the first "$": "syncUser$abc" gives index 8 and user
                    // name "abc". With no "$", indexOf returns -1 and the whole string is used.
                    int index = _scannerResult.indexOf("$");
                    String userName = _scannerResult.substring(index + 1);
                    _normalDialog.showLoadingDialog2();
                    new SyncUserDateThread(userName).start();
                    _customDialog.dismiss();
                    break;
                case R.id.btn_cancel:
                    _customDialog.dismiss();
                    break;
                case R.id.iv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private BaseRecyclerAdapter.RecyclerViewOnItemClickLitener itemClickLitener = new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {

        @Override
        public void onItemClick(View view, int position) {
            recyclerViewClickEvent(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };


    /**
     * RecyclerView Item每个Item监听事件
     *
     * @param position
     */
    private void recyclerViewClickEvent(int position) {
        // Positions follow the insertion order in setDateSource, from 0 for equipment to 8 for
        // quit. Adding or moving an entry there needs the same change here.
        switch (position) {
            case 0:
                jumpToDevice();
                break;
            case 1:
                jumpToAlarm();
                break;
            case 2:
                upgrateAPP();
                break;
            case 3:
                jumpToMessage();
                break;
            case 4:
                // The item listener is reset before each show, and showing the dialog only offers
                // the choices. The chosen action runs in sync_ops_item_listener.
                _syncDataDialog.setOnItemClickListener(sync_ops_item_listener);
                _syncDataDialog.showSelectorDialog();
                break;
            case 5:
                jumpToHelp();
                break;
            case 6:
                jumpToFeedback();
                break;
            case 7:
                _normalDialog.showAboutDialog();
                break;
            case 8:
                QuitAPP();
                break;
            default:
                break;

        }
    }

    /**
     * Shows the signed-in user's sync QR code as a full-screen popup anchored under the account
     * row. A tap on the image closes it.
     */
    public void showQRPop() {
        final ImageView imageView = new ImageView(this);
        final PopupWindow popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        User user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
        String userName = user.getUserName();
        WeakReference<Bitmap> weak = null;
        try {
            // The encoded text is QR_PREFIX, "$", then EcsEncryptor.md5_16bytes of the user name,
            // with 300 passed as the size argument. onActivityResult and btn_ok parse exactly this
            // shape. If encoding throws or the weak reference is already cleared, the popup opens
            // with an empty image.
            weak = new WeakReference(QRUtils.encodeToQR(QR_PREFIX + "$" + EcsEncryptor.md5_16bytes(userName), 300));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (weak != null) {
            Bitmap bitmap = weak.get();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(imageView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        // The overlay is shown just before the popup and hidden again by the dismiss listener, so
        // it tracks the popup's visibility.
        ll_recover.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(rl_setting_account, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ll_recover.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 跳转账号
     */
    private void jumpToAccount() {
        // The account screen receives the UserDetail loaded by updateUserDetail. Until a load has
        // succeeded, a "wait a moment" toast is shown instead.
        if (_userDetail != null) {
            _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
            _intent.putExtra("setting_ctrl", 1);
            _intent.putExtra("userDetail", _userDetail);
            startActivity(_intent);
        } else {
            T.showShort(getApplicationContext(), getResources().getString(R.string.wait_moment));
            return;
        }

    }

    /**
     * 设备
     */
    private void jumpToDevice() {
        _intent = new Intent(getApplicationContext(), SettingDeviceActivity.class);
        startActivity(_intent);
    }

    /**
     * 下载
     */
    private void jumpToDownLoad() {
        _intent = new Intent(getApplicationContext(), SlideMenuSettingActivity.class);
        startActivity(_intent);
    }

    /**
     * 设置闹钟
     */
    private void jumpToAlarm() {
        // SettingCtrlActivity is shared by the account, alarm and help entries, which differ only
        // in the setting_ctrl extra: 1, 3 and 5 in this class.
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 3);
        startActivity(_intent);

    }

    /**
     * 软件升级
     */
    private void upgrateAPP() {
        // A single UpdataApk is created lazily and reused for later upgrade taps.
        if (null == _updateApk) {
            _updateApk = new UpdataApk(this);
        }
        _updateApk.downloadApk(false);        //软件升级
    }

    /**
     * 消息
     */
    private void jumpToMessage() {
        _intent = new Intent(getApplicationContext(), PushMsgActivity.class);

        startActivity(_intent);
    }

    /**
     * 同步数据
     */
    private void jumpToSyncData() {
        // 跳转到二维码扫描界面
        _intent = new Intent(getApplicationContext(), CaptureActivity.class);
        _intent.putExtra("function_type", 3);
        // Request code 1 is the value onActivityResult checks, so the two must change together.
        startActivityForResult(_intent, 1);
    }

    /**
     * 帮助
     */
    private void jumpToHelp() {
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 5);
        startActivity(_intent);

    }

    /**
     * 意见反馈
     */
    private void jumpToFeedback() {
        _intent = new Intent(getApplicationContext(), FeedBackActivity.class);
        startActivity(_intent);
    }


    /**
     * 退出APP
     */
    private void QuitAPP() {
        // Tunnel teardown starts on a background thread only once the exit is confirmed, so
        // choosing Cancel leaves it running.
        showExitDialog();
    }

    public void showExitDialog() {
        // Builds a separate confirmation dialog each time. It does not touch _customDialog, so an
        // open sync dialog is not affected.
        final CustomDialog isExit = new CustomDialog.Builder(this).getDialog();
        isExit.setTitle(getResources().getString(R.string.system_message));
        isExit.setMessage(getResources().getString(R.string.sure_to_exit));
        isExit.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Teardown starts before finish() and runs on its own thread through the static
                // tunnel field, so it does not depend on this activity staying alive. The
                // FINISH_ALL event asks the other open screens to close.
                new UnInitTUTUThread().start();
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
                finish();
                isExit.dismiss();
            }
        });
        isExit.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isExit.dismiss();
            }
        });
        isExit.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
        isExit.show();
    }


    /**
     * RecyclerView所需内容
     */
    private void setDateSource() {
        // Entry order sets each item's position in recyclerViewClickEvent. Each add here needs a
        // matching add in the icon list below at the same index.
        _itemNameList.add(R.string.equipment);
        _itemNameList.add(R.string.setting_alarm);
        _itemNameList.add(R.string.setting_software_upgrate);
        _itemNameList.add(R.string.setting_message);
        _itemNameList.add(R.string.setting_sync_data);//同步数据
        _itemNameList.add(R.string.setting_help);
        _itemNameList.add(R.string.setting_feedback);
        _itemNameList.add(R.string.setting_aboutus);
        _itemNameList.add(R.string.setting_quit);

        _itemIconList.add(R.drawable.setting_device_manager);
        _itemIconList.add(R.drawable.setting_alarm);
        _itemIconList.add(R.drawable.setting_softwire_upgrade);
        _itemIconList.add(R.drawable.setting_message);
        _itemIconList.add(R.drawable.setting_data_sync);//同步数据
        _itemIconList.add(R.drawable.icon_help);
        _itemIconList.add(R.drawable.icon_feedback);
        _itemIconList.add(R.drawable.setting_about);
        _itemIconList.add(R.drawable.setting_quit_app);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan started by jumpToSyncData is handled: request code 1 with SYNC_RESULT_CODE
        // as the result. Other results are ignored.
        if (resultCode == SYNC_RESULT_CODE && requestCode == 1) {
            Bundle bundle = data.getExtras();
            _scannerResult = bundle.getString("result");
            // The check is for QR_PREFIX anywhere in the text, not only at the start. A non-sync
            // scan forwards the same result Intent, extras included, to
            // OtherScannerResultActivity.
            if (!_scannerResult.contains(SettingActivity.QR_PREFIX)) {
                data.setClass(SettingActivity.this, OtherScannerResultActivity.class);
                startActivity(data);
            } else {
                showDialog();
            }
        }
    }

    /**
     * Static, so it holds only the user name and no reference to the activity. Its outcome reaches
     * the screen only through the SyncEvent posted on EventBus.
     */
    static class SyncUserDateThread extends Thread {
        String _userName;

        public SyncUserDateThread(String userName) {
            this._userName = userName;
        }

        @Override
        public void run() {

            try {
                // Runs off the main thread. If it throws, a SyncEvent with no result is posted so
                // the loading dialog from btn_ok closes and the failure is shown.
                String result = ECSService.syncUserData(LoginActivity.getSessionId(), _userName);
                EventBus.getDefault().post(new SyncEvent(result));
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new SyncEvent(null));
            }
        }
    }

    /**
     * Called on the main thread for each SyncEvent. It closes the loading dialog first if one is
     * showing, so every outcome below ends the wait.
     */
    public void onEventMainThread(SyncEvent syncEvent) {
        if (_normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
        String result = syncEvent.getResult();   //  获取同步结果
        if (TextUtils.isEmpty(result)) { //如果没有获取到结果
            T.show(_context, _context.getString(R.string.sync_fail), Toast.LENGTH_SHORT);
            return;
        }
        try {
            // Outcomes: "success" shows sync_succ. "fail" with value "1" shows account_no_exist,
            // and with "2" shows password_error. An unparsable result, any other code or any other
            // value shows sync_fail.
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            if (null == bgsRetCode) {
                T.show(_context, _context.getString(R.string.sync_fail), Toast.LENGTH_SHORT);
            } else {
                if ("success".equals(bgsRetCode.getRetCode())) {
                    T.show(_context, _context.getString(R.string.sync_succ), Toast.LENGTH_SHORT);
                } else if ("fail".equals(bgsRetCode.getRetCode())) {
                    String value = bgsRetCode.getRetValue();
                    if ("1".equals(value)) {
                        T.show(_context, getResources().getString(R.string.account_no_exist), Toast.LENGTH_SHORT);
                    } else if ("2".equals(value)) {
                        T.show(_context, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT);
                    } else {
                        T.show(_context, _context.getString(R.string.sync_fail), Toast.LENGTH_SHORT);
                    }
                } else {
                    T.show(_context, _context.getString(R.string.sync_fail), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the base-class handler so a network change reloads the header. A header that
     * showed net_error after an offline load can fill in once the connection returns.
     */
    @Override
    public void onEventMainThread(NetStateChangeEvent netStateEvent) {
        updateUserDetail();

    }


    public void updateUserDetail() {
        // Observable.just reads the session id at once on the calling thread. Only the map step
        // below runs on the io scheduler.
        Subscription subscription = Observable.just(LoginActivity.getSessionId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, UserDetail>() {
                    @Override
                    public UserDetail call(String s) {
                        UserDetail userDetail = null;
                        // The user id is cached in preferences under the user name key. It is
                        // written below after a successful fetch, so later loads hit the local
                        // database first.
                        String uid = SharedPreUtil.getInstance(getApplicationContext()).getString(SharedPreUtil.getUserName());
                        try {
                            userDetail = _dbManager.selector(UserDetail.class)
                                    .where("uid", "=", uid)
                                    .findFirst();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Only a database miss goes to the network. When there is no network, or
                        // the response cannot be parsed, the result is null and changeView shows
                        // net_error.
                        if (userDetail == null) {
                            if (InternetHelper.getNetState(getApplicationContext()) == InternetHelper.NET_NONE) {
                                return null;
                            }
                            String userDetailStr = ECSService.getUserDetail(s);
                            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(userDetailStr);
                            if (bgsRetCode == null) {
                                return null;
                            }
                            userDetail = JacksonUtil.json2Obj(bgsRetCode.getRetValue(), UserDetail.class);
                            if (userDetail != null) {
                                try {
                                    _dbManager.saveOrUpdate(userDetail);
                                    // The database row and the name-to-uid mapping are saved
                                    // together, so the next uid lookup finds this row. If the save
                                    // throws, the fetched detail is still returned for display.
                                    SharedPreUtil.getInstance(getApplicationContext()).putString(SharedPreUtil.getUserName(), userDetail.getUid());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        return userDetail;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDetail>() {
                    // changeView runs before _userDetail is replaced, so it can compare the new
                    // head portrait with the previous one and skip reloading an unchanged image.
                    @Override
                    public void call(UserDetail userDetail) {
                        changeView(userDetail);
                        _userDetail = userDetail;
                    }
                });
        _compositeSubscription.add(subscription);
    }

    /**
     * A null detail puts net_error in both text fields. For the experience user type, only the
     * name changes, and the phone and image are left as they were.
     */
    public void changeView(UserDetail userDetail) {
        if (userDetail == null) {
            tv_account_name.setText(R.string.net_error);
            tv_account_phone.setText(R.string.net_error);
        } else if ("SleepManagerExperience".equals(userDetail.getUserType())) {
            tv_account_name.setText("SleepManager");
        } else {
            // An empty nick name from the detail falls back to the nick name stored in
            // preferences.
            String nickName = "";
            if (TextUtils.isEmpty(userDetail.getNickName())) {
                nickName = SharedPreUtil.getInstance(getApplicationContext()).getNickName();
            } else {
                nickName = userDetail.getNickName();
            }

            // The detail's portrait is used when it is non-empty or the user type is
            // "SleepManager", even if empty. Otherwise the icon stored in preferences is used.
            String headPortrait = "";
            if (!TextUtils.isEmpty(userDetail.getHeadPortrait()) || userDetail.getUserType().equals("SleepManager")) {
                headPortrait = userDetail.getHeadPortrait();
            } else {
                headPortrait = SharedPreUtil.getInstance(getApplicationContext()).getUserIcon();
            }
            // The image is loaded on the first display, or when the portrait string differs from
            // the one previously held in _userDetail.
            if (_userDetail == null || !TextUtils.equals(userDetail.getHeadPortrait(), _userDetail.getHeadPortrait())) {
                DisplayImageOptions userIconDisOptions = ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon);
                ImageLoader.getInstance().displayImage(headPortrait, cirImgv_head_portrait, userIconDisOptions);
            }
            tv_account_name.setText(nickName);
            String phoneNum = SharedPreUtil.getInstance(getApplicationContext()).getString("phone_number");
            // A phone number other than this literal is shown as is. When it equals the literal,
            // the "phone_number" preference is shown if set, and otherwise the literal itself.
            if (!userDetail.getPhoneNum().equals("12345678901")) {
                tv_account_phone.setText(userDetail.getPhoneNum());
            } else {
                if (!TextUtils.isEmpty(phoneNum)) {
                    tv_account_phone.setText(phoneNum);
                } else {
                    tv_account_phone.setText(userDetail.getPhoneNum());
                }
            }
        }
    }

    /**
     * Maps the tapped position to its label in SYNC_DATA_OPTIONS and acts on the label text.
     * Showing the QR popup and opening the scanner each dismiss the selector after starting.
     */
    private AdapterView.OnItemClickListener sync_ops_item_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentDlg, View viewDlg, int positionDlg,
                                long idDlg) {
            String opt = SYNC_DATA_OPTIONS[positionDlg];
            if (OPT_SHOW_MY_QR.equals(opt)) {
                showQRPop();
                _syncDataDialog.dismiss();
            } else if (OPT_SCAN_OTHER_QR.equals(opt)) {
                jumpToSyncData();
                _syncDataDialog.dismiss();
            }
        }
    };

    /**
     * Static, so it keeps no reference to the finishing activity. It reads the tunnel only through
     * the static field and does nothing if onCreate never set it.
     */
    static class UnInitTUTUThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (_clientTunnelService != null) {
                _clientTunnelService.stopConnRemote();
                _clientTunnelService.unInitTUTK();
            }
        }
    }
}

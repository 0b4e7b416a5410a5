/*
 * Shows the health-data screen for one concern person passed in the intent extra "cp", and routes
 * taps on that person's devices to device-specific detail activities. onCreate runs a fixed
 * sequence: parse the person's device JSON into the static _devInfoList, pick out device ids by
 * type, set up the title bar and avatar, map device types to layouts, wire listeners, then show
 * MainCpHealthDataFrag through replaceFragment. Item clicks post CpOptionsEvent or
 * EnvironmentDetectingEvent objects to EventBus, and the onEventMainThread handlers here start the
 * matching activity. A background thread and an AsyncTask post server-failure events or fill in
 * missing age and gender from the local database. The static mattress id and device list are
 * exposed to other classes through static getters.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.dm.PushSTBActivity;
import com.hc.activity.sleep.SleepReportActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.ConcernPersonHealthDataAdapter;
import com.hc.common.CpManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.Device;
import com.hc.domain.HealthData;
import com.hc.event.AttachDeviceEvent;
import com.hc.event.CpOptionsEvent;
import com.hc.event.DevDataEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.EnvironmentDetectingEvent;
import com.hc.event.FinishEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CircleImage;
import com.hc.view.EmbeddedListView;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.ex.DbException;

/**亲友健康数据页
 *
 */
public class ConcernPersonHealthDataActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Avatar image; initWidget fills it first, and GetLocalCpTask redraws it after loading age and
     * gender from the database.
     */
    @FindView(R.id.icon_cp)
    private CircleImage icon_cp;
    /**
     * Shows the concern person's name; a click opens EditCarePersonActivity with the same person.
     */
    @FindView(R.id.tv_cp_relationship)
    private TextView tv_cp_relationship;
    /**
     * Shrinks slightly while pressed (see the listen touch listener); a click opens
     * PushSTBActivity with the person's id.
     */
    @FindView(R.id.btn_push_health_data)
    private Button btn_push_health_data;
    @FindView(R.id.cp_data_refresh_layout)
    private PullRefreshLayout cp_data_refresh_layout;
    /**
     * Id of the fragment currently shown, -1 until the first replaceFragment call; back,
     * dispatchKeyEvent and replaceFragment all compare it with FRAG_MAIN_CP_HEALTH_DATA.
     */
    public int current_frag = -1;
    private Gson _gson = ObjPools.getGson();
    /**
     * Searched by getOneTypeDevData; while it is empty, every lookup returns null.
     */
    private ArrayList<HealthData.DisplayHealthData> _healthDataList = new ArrayList<HealthData.DisplayHealthData>();
    /**
     * When non-null, the EnvironmentDetectingEvent handler reads its first three entries as
     * temperature, humidity and pm; when null, an IAQT tap shows err_aqi instead.
     */
    private ArrayList<ECSParam.DevLatestData> _pmValueList;
    /**
     * Static so getMattressId can return it without an instance; onCreate clears it, and getDevId
     * sets it. A newer instance of this activity overwrites the value left by an older one.
     */
    private static String _mattressId;
    private String _hamnatodynamometerId;
    private String _bleScaleId;
    private ConcernPerson _cp;
    private String _cpId;
    /**
     * Devices attached to the person, parsed from the JSON in ConcernPerson.getDevId(); null when
     * parsing throws, which getDevId and getRealTimeCardio treat as no devices.
     */
    private static ArrayList<DevIdTypeMap> _devInfoList;
    /**
     * Keys are device class simple names, plus the literal "SmartBracelet"; values are the section
     * layouts bound from the layout file.
     */
    private HashMap<String, LinearLayout> _linearLayoutMap = new HashMap<String, LinearLayout>();
    /**
     * Static nested thread, so it holds no reference to the activity; it reports failure only by
     * posting ConnectToServerFailedEvent.
     */
    static class GetDevMacFromServerThread extends Thread {
        private String devId;
        public GetDevMacFromServerThread(String devId) {
            this.devId = devId;
        }
        @Override
        public void run() {
            // This Thread was built without a Runnable, so super.run() has nothing to run.
            super.run();
            String respBody;
            ECSParam.GetDev getCpAttachedOneDev = new ECSParam.GetDev();
            // The session id is read when the thread runs, not when it is created.
            getCpAttachedOneDev.setSessionId(LoginActivity.getSessionId());
            getCpAttachedOneDev.setDevId(devId);
            // The network request runs on this background thread, never on the UI thread.
            respBody = ECSService.getManufactDev(getCpAttachedOneDev);
            try {
                // A response that cannot be turned into a BgsRetCode yields null and counts as a
                // connection failure.
                BgsRetCode jsonCode = BgsRetCode.toBgsRetCode(respBody);
                if (jsonCode == null) {
                    EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                } else {
                    String retCode = jsonCode.getRetCode();
                    // Only the exact code "fail" posts a failure; "success" and any other code
                    // post nothing.
                    if ("fail".equals(retCode)) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                    } else if ("success".equals(retCode)) {
                    }
                }
            } catch (Exception e) {
                // A parse or runtime error is also reported as a server failure, which dismisses a
                // showing loading dialog.
                e.printStackTrace();
                EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
            }
        }
    }
    /**
     * May return null when no activity has parsed a device list or the last parse failed.
     */
    public static ArrayList<DevIdTypeMap> getDevInfoList() {
        return _devInfoList;
    }
    public static String getMattressId() {
        return _mattressId;
    }
    /**
     * Must run after the layout fields are bound; otherwise the map stores null layouts.
     */
    private void initLinearLayoutMap() {
        _linearLayoutMap.put(Device.Hamnatodynamometer.class.getSimpleName(), ll_hamnatodynamometer);
        _linearLayoutMap.put(Device.BloodGlucoseMeter.class.getSimpleName(), ll_blood_glucose_meter);
        _linearLayoutMap.put(Device.Oximeter.class.getSimpleName(), ll_oximeter);
        _linearLayoutMap.put(Device.IAQT.class.getSimpleName(), ll_environment_detecting_instrument);
        _linearLayoutMap.put(Device.Mattress.class.getSimpleName(), ll_mattress);
        _linearLayoutMap.put("SmartBracelet", ll_smart_bracelet);
        _linearLayoutMap.put(Device.NursingBed.class.getSimpleName(), ll_nursing_bed);
        _linearLayoutMap.put(Device.BLEScale.class.getSimpleName(), ll_ble_scale);
    }
    /**
     * Returns null for a device type that has no section in the map.
     */
    private LinearLayout getLinearLayoutFromMap(String devType) {
        return _linearLayoutMap.get(devType);
    }
    /**
     * The only fragment type newFragInstance can build; FRAG_CARDIO_CHART only affects which
     * animation replaceFragment chooses.
     */
    public static final int FRAG_MAIN_CP_HEALTH_DATA = 0;   //亲友信息主页
    public static final int HIST_CARDIO_DATA = 0x01;
    public static final int CURR_CARDIO_DATA = 0x02;
    public static final int NO_CARDIO_DATA = 0x03;
    public static final int FRAG_CARDIO_CHART = 0x04;
    public static final int CONNECT_TIMEOUT = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.care_person_health_data_activity);

        // The activity needs the person to work; without the extra it finishes before any widget
        // setup.
        _cp = getIntent().getParcelableExtra("cp");
        if (_cp == null) {
            finish();
            return;
        }
        _cpId = _cp.getCid();
        // Age 0 together with gender 0 is read as missing data. The lookup is asynchronous, so
        // initWidget first draws the avatar from the zero values and GetLocalCpTask redraws it
        // later.
        if (_cp.getAge() == 0 && _cp.getGender() == 0) {    //年龄和性别缺失时从本地数据库读取
            new GetLocalCpTask().execute(_cpId);
        }
        // Clears the id a previous instance may have left in the static field, so a person without
        // a mattress never inherits one.
        _mattressId = null;
        try {
            // The TypeToken keeps the generic element type for Gson. For example,
            // [{"devType":"Mattress","devId":"m1"}] yields one DevIdTypeMap that getDevId matches
            // against Device.Mattress.class.getSimpleName().
            _devInfoList = _gson.fromJson(_cp.getDevId(),
                    new TypeToken<ArrayList<DevIdTypeMap>>() {
                    }.getType());
        } catch (Exception e) {
            // Any parse error leaves the list null rather than half filled.
            e.printStackTrace();
            _devInfoList = null;
        }
        // getDevId needs the parsed list; initLinearLayoutMap and listen need bound views;
        // replaceFragment comes last so the fragment receives the fully loaded person.
        getDevId();
        initWidget();
        initDefaultDataList();
        initAdapter();
        initLinearLayoutMap();
        showView();
        listen();
        event();
        // The first call passes because current_frag is -1, not 0, and the call is forced; cFrag
        // is then null, so the main fragment is added.
        replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, false, true);
    }
    private void initDefaultDataList() {
    }
    private void initAdapter() {
    }
    private void showView() {
    }
    private void event() {
    }
    private void notifyDataSetChanged() {
    }
    /**
     * Inner rather than static because it writes back into _cp and icon_cp; params[0] is the
     * person's cid.
     */
    class GetLocalCpTask extends AsyncTask<String, Void, ConcernPerson> {
        @Override
        protected ConcernPerson doInBackground(String... params) {
            ConcernPerson localCp;
            try {
                // The user id is stored in shared preferences under the session id as key.
                String uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
                // Selects the first person row matching both uid and cid; findFirst returns null
                // when none matches.
                localCp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                        .where("uid", "=", uid)
                        .and("cid", "=", params[0])
                        .findFirst();
            } catch (DbException e) {
                // A database error behaves like a missing row: onPostExecute then changes nothing.
                e.printStackTrace();
                localCp = null;
            }
            return localCp;
        }
        @Override
        protected void onPostExecute(ConcernPerson localCp) {
            if (localCp != null) {
                _cp.setAge(localCp.getAge());
                _cp.setGender(localCp.getGender());
                // A head-portrait URL always takes priority; the age and gender icon is used only
                // without one, which is why the loaded values matter.
                if (!TextUtils.isEmpty(_cp.getHeadPortrait())) {
                    ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(),
                            icon_cp,
                            ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
                } else {
                    icon_cp.setImageResource(CpManager.getCpAgeIcon(_cp.getAge(), _cp.getGender()));
                }
            }
        }
    }
    private TitleBuilderUtil _titleBuilderUtil;
    @FindView(R.id.ll_hamnatodynamometer)
    private LinearLayout ll_hamnatodynamometer;
    @FindView(R.id.ll_blood_glucose_meter)
    private LinearLayout ll_blood_glucose_meter;
    @FindView(R.id.ll_oximeter)
    private LinearLayout ll_oximeter;
    @FindView(R.id.ll_environment_detecting_instrument)
    private LinearLayout ll_environment_detecting_instrument;
    @FindView(R.id.ll_mattress)
    private LinearLayout ll_mattress;
    @FindView(R.id.ll_smart_bracelet)
    private LinearLayout ll_smart_bracelet;
    @FindView(R.id.ll_nursing_bed)
    private LinearLayout ll_nursing_bed;
    @FindView(R.id.ll_ble_scale)
    private LinearLayout ll_ble_scale;
    @FindView(R.id.lv_hamnatodynamometer_data)
    private EmbeddedListView lv_hamnatodynamometer_data;
    @FindView(R.id.lv_blood_glucose_meter_data)
    private EmbeddedListView lv_blood_glucose_meter_data;
    @FindView(R.id.lv_oximeter_data)
    private EmbeddedListView lv_oximeter_data;
    @FindView(R.id.lv_environment_detecting_instrument_data)
    private EmbeddedListView lv_environment_detecting_instrument_data;
    @FindView(R.id.lv_mattress_data)
    private EmbeddedListView lv_mattress_data;
    @FindView(R.id.lv_smart_bracelet_data)
    private EmbeddedListView lv_smart_bracelet_data;
    @FindView(R.id.lv_nursing_bed_data)
    private EmbeddedListView lv_nursing_bed_data;
    @FindView(R.id.lv_ble_scale_data)
    private EmbeddedListView lv_ble_scale_data;
    @FindView(R.id.tv_hamnatodynamometer_is_attached)
    private TextView tv_hamnatodynamometer_is_attached;
    @FindView(R.id.tv_blood_glucose_meter_is_attached)
    private TextView tv_blood_glucose_meter_is_attached;
    @FindView(R.id.tv_oximeter_is_attached)
    private TextView tv_oximeter_is_attached;
    @FindView(R.id.tv_iaqt_is_attached)
    private TextView tv_iaqt_is_attached;
    @FindView(R.id.tv_mattress_is_attached)
    private TextView tv_mattress_is_attached;
    @FindView(R.id.tv_smart_bracelet_is_attached)
    private TextView tv_smart_bracelet_is_attached;
    @FindView(R.id.tv_nursing_bed_is_attached)
    private TextView tv_nursing_bed_is_attached;
    @FindView(R.id.tv_ble_scale_is_attached)
    private TextView tv_ble_scale_is_attached;
    private MainCpHealthDataFrag mainCpHealthDataFrag;
    private NormalDialog _normalDialog;
    private void initWidget() {
        // This activity listens to both title images; onClick handles their clicks through the
        // iv_left and iv_right cases.
        _titleBuilderUtil = new TitleBuilderUtil(this);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.cp_health_data))
                .setRightImageView(R.drawable.img_home)
                .setRightOnclickListener(this)
                .setLeftOnclickListener(this);
        if (!TextUtils.isEmpty(_cp.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(),
                    icon_cp,
                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            icon_cp.setImageResource(CpManager.getCpAgeIcon(_cp.getAge(), _cp.getGender()));
        }
        tv_cp_relationship.setText(_cp.getConcernPersonName());
        // Shared by getRealTimeCardio, which shows the loading dialog, and the
        // ConnectToServerFailedEvent handler, which dismisses it.
        _normalDialog = new NormalDialog(this);
    }
    /**
     * Walks every attached device; when two entries share a type, the later id wins. Each mattress
     * entry also starts its own GetDevMacFromServerThread. IAQT entries are matched but store
     * nothing.
     */
    private void getDevId() {
        if (_devInfoList == null) return;
        for (DevIdTypeMap devInfo : _devInfoList) {
            if (devInfo.devType.equals(Device.Mattress.class.getSimpleName())) {
                _mattressId = devInfo.devId;
                new GetDevMacFromServerThread(_mattressId).start();
            } else if (devInfo.devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
                _hamnatodynamometerId = devInfo.devId;
            } else if (devInfo.devType.equals(Device.IAQT.class.getSimpleName())) {
            } else if (devInfo.devType.equals(Device.BLEScale.class.getSimpleName())) {
                _bleScaleId = devInfo.devId;
            }
        }
    }
    /**
     * Scales the push button to 95% on press and back to 100% on release. Returning false leaves
     * the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener listen = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_push_health_data.setScaleX(0.95f);
                    btn_push_health_data.setScaleY(0.95f);
                    break;
                case MotionEvent.ACTION_UP:
                    btn_push_health_data.setScaleX(1.0f);
                    btn_push_health_data.setScaleY(1.0f);
                    break;
            }
            return false;
        }
    };
    /**
     * Only these three views get listeners here; the title images get theirs in initWidget.
     */
    private void listen() {
        btn_push_health_data.setOnTouchListener(listen);
        btn_push_health_data.setOnClickListener(this);
        tv_cp_relationship.setOnClickListener(this);
        icon_cp.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cp_relationship:
                Intent editIntent = new Intent(this, EditCarePersonActivity.class);
                editIntent.putExtra("cp", _cp);
                startActivity(editIntent);
                break;
            case R.id.btn_push_health_data:
                Intent intent = new Intent(this, PushSTBActivity.class);
                intent.putExtra("cpId", _cpId);
                startActivity(intent);
                break;
            case R.id.iv_left:
                back();
                break;
            case R.id.iv_right:
                // Posts FINISH_GO_BACK_HOME instead of finishing directly; going home is left to
                // the subscribers of FinishEvent.
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                break;
        }
    }
    public void getRealTimeCardio() {
        // Requires at least one parsed device; the loading dialog then stays up until a
        // ConnectToServerFailedEvent dismisses it.
        if (_devInfoList != null && _devInfoList.size() != 0) {
            T.showShort(getApplicationContext(), R.string.sleep_data);
            _normalDialog.showLoadingDialog2();
        } else {
            T.showShort(getApplicationContext(), R.string.no_device);
        }
    }
    /**
     * While true, NoDevAttchedEvent produces no message; onPause sets it back to true.
     */
    private boolean _isFirstLoadData = true;
    @Override
    protected void onPause() {
        Log.e(getClass().getSimpleName(), getClass().getSimpleName() + "...onPause.....");
        super.onPause();
        _isFirstLoadData = true;
    }
    /**
     * On any fragment other than main, it restores the title as name plus cp_health_data and
     * returns to the main fragment. On main, it closes the activity.
     */
    public void back() {
        if (current_frag != FRAG_MAIN_CP_HEALTH_DATA) {
            _titleBuilderUtil.setMidTitle(_cp.getConcernPersonName() + getResources().getString(R.string.cp_health_data));
            replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, true);
        } else {
            finish();
        }
    }

    // =====================================fragment 切换====================================================
    // 强制切换或当前不在主页时允许切换
    public boolean isReplace(boolean isEnforce) {
        // With isEnforce false, switching is allowed only while the main fragment is not shown.
        return isEnforce || current_frag != FRAG_MAIN_CP_HEALTH_DATA;
    }

    /**
     * 切换Fragment
     *
     * @param type       传入的要切换的frag
     * @param isAnim     是否需要动画
     * @param isEnforced 是否要强制刷新同一个frag
     */
    public void replaceFragment(int type, boolean isAnim, boolean isEnforced) {
        // Requesting the fragment already shown always returns here, even when forced; for
        // example, type 0 while current_frag is 0 does nothing.
        if (type == current_frag || !isReplace(isEnforced)) {
            return;
        }

        // newFragInstance only builds the main fragment, so cFrag is null while current_frag is -1
        // or any other type.
        Fragment cFrag = newFragInstance(current_frag);// 获取当前的frag
        Fragment frag = newFragInstance(type);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (isAnim) {
                // Fade is the default; the switch below overrides it with slides for two cases:
                // chart to main slides left, and main or nothing to chart slides right.
                transaction.setCustomAnimations(android.R.anim.fade_in,	android.R.anim.fade_out);
                switch (type) {
                    case FRAG_MAIN_CP_HEALTH_DATA:
                        if (current_frag == FRAG_CARDIO_CHART) {
                            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                        break;
                    case FRAG_CARDIO_CHART:
                        if (current_frag == FRAG_MAIN_CP_HEALTH_DATA || current_frag == -1) {
                            transaction.setCustomAnimations(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The first show adds the fragment. Later switches hide the current one and either add
            // the target or show it if already added. When both are the same instance, the
            // transaction stays empty.
            if (cFrag == null) {
                transaction.add(R.id.fragContainer, frag);
            } else if (cFrag != frag) {
                if (!frag.isAdded()) {
                    transaction.hide(cFrag).add(R.id.fragContainer, frag);
                } else {
                    transaction.hide(cFrag).show(frag);
                }
            }
            // Updated before the commit, so a commit exception still leaves current_frag pointing
            // at the new type.
            current_frag = type;
            // commitAllowingStateLoss does not throw after the state has been saved;
            // executePendingTransactions applies the change now instead of on a later loop pass.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("my", "replaceFrag error--main");
        }

    }

    /**
     * Creates MainCpHealthDataFrag once and caches it; its arguments carry the person only at
     * creation, so later changes to _cp are not re-sent. Any other type returns null.
     */
    public Fragment newFragInstance(int type) {
        Fragment frag = null;
        Bundle args = new Bundle();
        switch (type) {
            case FRAG_MAIN_CP_HEALTH_DATA:
                if (mainCpHealthDataFrag == null) {
                    mainCpHealthDataFrag = new MainCpHealthDataFrag();
                    args.putParcelable("cp", _cp);
                    mainCpHealthDataFrag.setArguments(args);
                }
                frag = mainCpHealthDataFrag;

                break;
        }
        return frag;
    }

    public void onEventMainThread(CpOptionsEvent.CpHealthDataEvent event) {
        String target = event.getTarget();
        boolean isEnforce = event.getIsEnforce();
        // Only a target equal to MainCpHealthDataFrag's simple name switches fragments; the event
        // decides whether the switch is forced.
        if (target.equals(MainCpHealthDataFrag.class.getSimpleName())) {
            replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, isEnforce);
        }
    }

    /**
     * Posted by onItemClick for position 1 of the mattress list. The mattress id comes from
     * getDevId and stays null when no mattress is attached.
     */
    public void onEventMainThread(CpOptionsEvent.CpMattressDataEvent event) {
        HealthData.DisplayHealthData displayHealthData = event.getDisplayHealthData();
        Intent intent = new Intent(this, SleepReportActivity.class);
        intent.putExtra("device_id", _mattressId);
        intent.putExtra("cp_health_data", displayHealthData);
        intent.putExtra("cpName", _cp.getConcernPersonName());
        startActivity(intent);
    }

    /**
     * Passes the id found by getDevId, the matching health data (null when none is stored) and the
     * whole person.
     */
    public void onEventMainThread(CpOptionsEvent.CpHamnatodynamometerDataEvent event) {
        HealthData.DisplayHealthData displayHealthData = event.getDisplayHealthData();
        Intent intent = new Intent(this, CurrentHamnatodynamometerDataActivity.class);
        intent.putExtra("hamnatodynamometer_id", _hamnatodynamometerId);
        intent.putExtra("cp_health_data", displayHealthData);
        intent.putExtra("cp", _cp);
        startActivity(intent);
    }

    public void onEventMainThread(CpOptionsEvent.CpBloodGlucoseMeterDataEvent event) {
        Intent intent = new Intent(this, CurrentBloodGlucoseMeterDataActivity.class);
        startActivity(intent);
    }
    /**
     * isNearBleData selects between the two scale activities; both receive the same three extras.
     */
    public void onEventMainThread(CpOptionsEvent.CpBLEScaleDataEvent event) {
        HealthData.DisplayHealthData displayHealthData = event.getDisplayHealthData();
        if (displayHealthData.isNearBleData) {
            Intent intent = new Intent(this, CurrentNearScaleDataActivity.class);
            intent.putExtra("ble_scale_id", _bleScaleId);
            intent.putExtra("cp_health_data", displayHealthData);
            intent.putExtra("cp", _cp);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CurrentBLEScaleDataActivity.class);
            intent.putExtra("ble_scale_id", _bleScaleId);
            intent.putExtra("cp_health_data", displayHealthData);
            intent.putExtra("cp", _cp);
            startActivity(intent);
        }
    }

    /**
     * Assumes the list holds at least three entries, in the order temperature, humidity, pm;
     * onItemClick builds it from _pmValueList.
     */
    public void onEventMainThread(EnvironmentDetectingEvent environmentDetectingEvent) {
        Intent intent = new Intent(this, AirQualityActivity.class);
        intent.putExtra("temperature", environmentDetectingEvent.get_ediDataList().get(0).getValue());
        intent.putExtra("humidity", environmentDetectingEvent.get_ediDataList().get(1).getValue());
        intent.putExtra("pm", environmentDetectingEvent.get_ediDataList().get(2).getValue());
        startActivity(intent);
    }
    public void onEventMainThread(DeviceOptionsEvent.ConnectToServerFailedEvent event) {
        // Acts only while the loading dialog is showing; a failure with no dialog open is ignored
        // silently.
        if (_normalDialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
            T.showShort(getApplicationContext(), R.string.server_busy);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down while a non-main fragment is shown is consumed (true) and returns to the
        // main fragment; every other key event goes through normal dispatch.
        boolean flat = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (current_frag != FRAG_MAIN_CP_HEALTH_DATA) {
                _titleBuilderUtil.setMidTitle(_cp.getConcernPersonName() + getResources().getString(R.string.cp_health_data));
                replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, true);
            } else {
                flat = super.dispatchKeyEvent(event);
            }
        } else {
            flat = super.dispatchKeyEvent(event);
        }
        return flat;
    }
    public void onEventMainThread(DevDataEvent.EmptyDataEvent event) {
        // Compares the activity hash code carried in the event with its own, so only events tagged
        // for this instance show err_data.
        if (event.getActHashCode() == hashCode()) {
            T.showShort(getApplicationContext(), R.string.err_data);
        }
    }
    public void onEventMainThread(AttachDeviceEvent.NoDevAttchedEvent event) {
        // Suppressed while _isFirstLoadData is true, which onPause resets.
        if (!_isFirstLoadData) {
            T.showShort(getApplicationContext(), R.string.no_bound_device);
        }
    }
    public void onEventMainThread(RefreshAdapterEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first entry whose device type equals devType, or null when
     * the list is empty or has no match.
     */
    private HealthData.DisplayHealthData getOneTypeDevData(String devType) {
        if(_healthDataList == null || _healthDataList.size() == 0) return null;
        for (HealthData.DisplayHealthData healthData : _healthDataList) {
            String _devType = healthData.getDevType();
            if(_devType.equals(devType))    return healthData;
        }
        return null;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device type comes from the adapter, so every row of one list maps to the same
        // device; position only matters for the mattress.
        ConcernPersonHealthDataAdapter adapter = (ConcernPersonHealthDataAdapter) parent.getAdapter();
        String devType = adapter.getDevType();
        HealthData.DisplayHealthData displayHealthData = getOneTypeDevData(devType);
        if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
            EventBus.getDefault().post(new CpOptionsEvent.CpHamnatodynamometerDataEvent(displayHealthData));
        } else if (devType.equals(Device.BloodGlucoseMeter.class.getSimpleName())) {
            EventBus.getDefault().post(new CpOptionsEvent.CpBloodGlucoseMeterDataEvent());
        } else if (devType.equals(Device.Oximeter.class.getSimpleName())) {
        } else if (devType.equals(Device.IAQT.class.getSimpleName())) {
            if (_pmValueList != null) {
                EnvironmentDetectingEvent environmentDetectingEvent = new EnvironmentDetectingEvent();
                environmentDetectingEvent.set_ediDataList(_pmValueList);
                EventBus.getDefault().post(environmentDetectingEvent);
            } else {
                T.showShort(getApplicationContext(), R.string.err_aqi);
            }
        } else if (devType.equals(Device.Mattress.class.getSimpleName())) {
            // Only row 1 of the mattress list opens the sleep report; row 0 and any other row do
            // nothing.
            switch (position) {
                case 0:
                    break;
                case 1:
                    EventBus.getDefault().post(new CpOptionsEvent.CpMattressDataEvent(displayHealthData));
                    break;
            }
        } else if (devType.equals("SmartBracelet")) {
        } else if (devType.equals(Device.NursingBed.class.getSimpleName())) {
        } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
            // The posted events are handled by this activity's onEventMainThread methods above,
            // which start the detail activities.
            EventBus.getDefault().post(new CpOptionsEvent.CpBLEScaleDataEvent(displayHealthData));
        }
    }
}

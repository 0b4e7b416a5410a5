/*
 * Shows live readings for the mattress device named by the "device_id" argument, hosting a
 * CardioChartFragment for the heart and breath curve and a SmbRealTimeStateFragment that polls the
 * latest per-minute record, whose JSON convert turns into the heart and breath texts. When the
 * network is up and the id is non-empty, initRealTimeWidget looks up the device MAC in the
 * background; a null MAC marks the device offline, otherwise the chart is initialized with it and
 * obtain_cardio toggles the chart's requests. Network change events resume or stop polling and
 * enable or disable the button. Chart callbacks count successes and errors so requests can stop on
 * their own.
 */
package com.hc.activity.sleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService2;
import com.hc.common.ObjPools;
import com.hc.config.SysConfig;
import com.hc.domain.ManufactDevMap;
import com.hc.domain.Quectel;
import com.hc.event.NetStateChangeEvent;
import com.hc.iaparam.RetTemplate;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;
import com.yf.smblib.commom.cardio.RequestCallBack;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.fragment.CardioChartFragment;
import com.yf.smblib.fragment.SmbRealTimeStateFragment;
import com.yf.smblib.listener.SmbRealTimeStateRequestListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SmbRealTimeDataFragment extends BaseFragment implements View.OnClickListener, RequestCallBack, SmbRealTimeStateRequestListener {
    private long _lastTime;
    private ArrayList<Integer> _dataList;
    @FindView(R.id.tv_smb_bind_cp)
    TextView tv_smb_bind_cp;
    @FindView(R.id.tv_smb_id)
    TextView tv_smb_id;
    @FindView(R.id.progress_datausage_normal)
    ProgressBar progress_datausage_normal;
    @FindView(R.id.progress_datausage_count)
    ProgressBar progress_datausage_count;
    @FindView(R.id.tv_datausage_normal)
    TextView tv_datausage_normal;
    @FindView(R.id.tv_used_datausage_count)
    TextView tv_used_datausage_count;
    @FindView(R.id.tv_heartRate)
    TextView tv_heartRate;
    @FindView(R.id.tv_breathRate)
    TextView tv_breathRate;
    @FindView(R.id.obtain_cardio)
    Button obtain_cardio;
    @FindView(R.id.ll_datausage)
    LinearLayout ll_datausage;
    /**
     * Called without a null check in deviceOffLine and convert, so setDevStateChangeListener has
     * to run before a MAC lookup or a poll result arrives.
     */
    private SleepReportActivity.DevStateChangeListener _devStateChangeListener;
    private CompositeSubscription compositeSubscription;
    private String _cpName;
    /**
     * Static, so every instance of this fragment shares the id last read in initAll; isGPRS and
     * isInit read it.
     */
    private static String _mattressId;
    CardioChartFragment _cardioChartFragment;
    private boolean _canRequestData = false;
    /**
     * Stays null until a MAC lookup returns a value; isInit treats a non-null value as the sign
     * that the real-time view is set up.
     */
    private byte[] macAddr;
    private SmbRealTimeStateFragment _smbRealTimeStateFragment;
    private Context _applicationContext;
    private NormalDialog _normalDialog;
    private static final String OFFLINE = "device_offline";
    /**
     * Successful chart responses since the last stop; success compares it with 10.
     */
    private int requestCount;
    /**
     * Consecutive noData or timeOut callbacks since the last success; requestError reads it.
     */
    private int requestErrCount;
    public static final int CURR_CARDIO_DATA = 2;
    public static final int NO_CARDIO_DATA = 3;
    public static final int CONNECT_TIMEOUT = 4;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.activity_smb_real_time_data, container, false);
        initView(_view);
        // Registration is paired with the unregister in onDestroyView; network changes arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        initAll();
        return _view;
    }

    /**
     * Requires arguments holding "device_id" and "cpName", since getArguments() is dereferenced
     * directly.
     */
    public void initAll() {
        _applicationContext = MyApp.app;
        _mattressId = getArguments().getString("device_id");
        _cpName = getArguments().getString("cpName");
        compositeSubscription = new CompositeSubscription();
        _normalDialog = new NormalDialog(getContext());
        _dataList = new ArrayList<>();
        _lastTime = System.currentTimeMillis() - 60 * 1000;
        // Obtain a FragmentTransaction.
        _cardioChartFragment = CardioChartFragment.newInstance(-1);
        // Routes noData, timeOut, stopRequest and success from the chart back to this fragment.
        _cardioChartFragment.setRequestCallBack(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fm_real_time_cradio, _cardioChartFragment);
        // commitAllowingStateLoss does not throw if the host state is already saved, at the cost
        // that the add may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Only with a network and a device id is the live view built; otherwise the button stays
        // disabled until onEventMainThread sees the network return.
        if (InternetHelper.NET_NONE != InternetHelper.getNetState(getContext()) && !TextUtils.isEmpty(_mattressId)) {
            initRealTimeWidget();
            // Ids starting "A0" or "A1" hide the data-usage panel; "A1" ids are also the ones
            // isGPRS reports true for. Any other prefix leaves the panel visible.
            if (_mattressId.startsWith("A0")) {
                ll_datausage.setVisibility(View.INVISIBLE);
                _canRequestData = true;
            } else if (_mattressId.startsWith("A1")) {
                ll_datausage.setVisibility(View.INVISIBLE);
                _canRequestData = false;
            }
        } else
        {
            // An empty id means no device is bound, and the listener hears of it only if already
            // set.
            if (TextUtils.isEmpty(_mattressId) && null != _devStateChangeListener) {
                _devStateChangeListener.devUnBind();
            }
            obtainEnable(false);
        }
    }

    /**
     * 初始化实时状态界面
     */
    public void initRealTimeWidget() {
        // Enables the button, starts the MAC lookup off the main thread, and attaches the polling
        // state fragment once.
        obtainEnable(true);
        // The task calls getMac off the main thread and stores the result in macAddr in
        // onPostExecute.
        new InitCardioChartTask().execute(_mattressId);
        // Guards against adding a second state fragment when onEventMainThread calls
        // initRealTimeWidget again after a reconnect.
        if (null == _smbRealTimeStateFragment)
            initSmbStateFragment(getChildFragmentManager());
        obtain_cardio.setOnClickListener(this);
        tv_smb_bind_cp.setText(" " + _cpName);
        tv_smb_id.setText(_mattressId);
    }

    /**
     * 更新实时体征
     */
    public void initSmbStateFragment(FragmentManager fragmentManager) {
        _smbRealTimeStateFragment = SmbRealTimeStateFragment.newInstance();
        FragmentTransaction fragmentTransaction2 = fragmentManager
                .beginTransaction();
        _smbRealTimeStateFragment
                .setFunc1(new Func1<Long, String>() {
                    @Override
                    public String call(Long aLong) {
                        return ECSService2.getLatestSmbPerMinuteRecord(
                                LoginActivity.getSessionId(), _mattressId);
                    }
                }, _mattressId);
        fragmentTransaction2.add(R.id.fm_smb_state, _smbRealTimeStateFragment);
        fragmentTransaction2.commitAllowingStateLoss();
        // The listener is attached before startRequest so it is in place when requests begin.
        _smbRealTimeStateFragment.setSmbRealTimeStateRequestListener(this);
        _smbRealTimeStateFragment.startRequest();
    }

    /**
     * 设置流量信息
     */
    @SuppressLint("SetTextI18n")
    private void analysisQuectel(Quectel.DatausageInfoResponse unifiedTrafficResponse) {
        // A positive result code reports the server's message, zero fills the bars, and a negative
        // code reports a generic error. Example: 512000 total and 358400 used give 500 MB and 350
        // MB; the 70% line is 350, so 350 is not below it and the warn drawable is used.
        if (null != unifiedTrafficResponse && null != unifiedTrafficResponse.getUnifiedTrafficResponse()) {
            int retCode = unifiedTrafficResponse.getResultCode();
            if (retCode > 0) {
                T.showShort(getActivity(), unifiedTrafficResponse.getErrorMessage());
            } else if (retCode == 0) {
                int resourcesCount = unifiedTrafficResponse.getResourcesCount() / 1024;//总流量
                int monthLimit = (int) (resourcesCount * .7);//70%警戒线
                progress_datausage_normal.setMax(resourcesCount);
                progress_datausage_normal.setProgress(resourcesCount);
                progress_datausage_count.setMax(resourcesCount);
                tv_datausage_normal.setText(resourcesCount + "MB");
                int usedresCount = unifiedTrafficResponse.getUsedresCount() / 1024;//已用流量
                tv_used_datausage_count.setText(usedresCount + "MB");
                if (usedresCount < monthLimit) {
                    _canRequestData = true;
                    progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_info));
                } else if (usedresCount <= resourcesCount) {
                    progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_warn));
                } else {
                    // Clamped only for the bar so its progress never exceeds its max; the text
                    // above already shows the real usage, e.g. 600 MB on a 500 MB bar.
                    usedresCount = resourcesCount;
                    tv_used_datausage_count.setTextColor(Color.parseColor("#fb7778"));
                    progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_warn));
                }
                progress_datausage_count.setProgress(usedresCount);
            } else {
                T.showShort(getActivity(), getResources().getString(R.string.err_obtain_data));
            }
        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        // The button toggles the chart: while it is requesting, a click stops it and restores the
        // label; otherwise it shows the loading dialog, which success, noData or timeOut later
        // dismisses.
        switch (v.getId()) {
            case R.id.obtain_cardio:  // 获取心率呼吸
                if (_cardioChartFragment.isRequest()) {
                    obtain_cardio.setText(getString(R.string.obtain_cardio));
                    _cardioChartFragment.stopRequest();
                } else {
                    _normalDialog.showLoadingDialog2();
                    obtain_cardio.setText(getString(R.string.stop));
                    _cardioChartFragment.startRequest();
                }
                break;
            default:
                break;
        }
    }

    public void setDevStateChangeListener(SleepReportActivity.DevStateChangeListener devStateChangeListener) {
        _devStateChangeListener = devStateChangeListener;
    }

    /**
     * Acts only once more than three consecutive errors have been counted, i.e. on the fourth, and
     * only while the chart is requesting; the counter then restarts.
     */
    public void requestError(){
        if(requestErrCount>3 && _cardioChartFragment.isRequest()){
            _cardioChartFragment.stopRequest();
            obtain_cardio.setText(getString(R.string.obtain_cardio));
            requestErrCount = 0;
        }
    }

    /**
     * not curr data callback
     */
    @Override
    public void noData() {
        // Counted even when detached, but the message, the error check and the dialog dismissal
        // need an attached activity.
        requestErrCount++;
        if (null!=getActivity()) {
            T.showShort(getActivity().getApplicationContext(),getString(R.string.in_request));
            requestError();
            dialogDismiss();
        }
    }

    /**
     * time out callBack
     */
    @Override
    public void timeOut() {
        requestErrCount++;
        if (null!=getActivity()) {
            T.showShort(getActivity().getApplicationContext(),getString(R.string.time_out));
            requestError();
            dialogDismiss();
        }
    }

    /**
     * stop request callBack
     */
    @Override
    public void stopRequest() {
        // Resetting the success count here means the tenth-success limit in success counts from
        // each fresh start.
        requestCount = 0;
        obtain_cardio.setText(getString(R.string.obtain_cardio));
    }

    /**
     * request data success
     */
    @Override
    public void success(List<Integer> cardioList, int num) {
        // One success clears the error streak. On "A1" ids the chart stops after exactly the tenth
        // success, e.g. successes 1 to 9 keep it running and the tenth stops it.
        requestErrCount = 0;
        requestCount++;
        dialogDismiss();
        if (requestCount == 10 && isGPRS()) {//gprs request cardio,auto stop
            _cardioChartFragment.stopRequest();
        }
    }

    /**
     * 如果dialog不为空且有显示，则取消
     */
    public void dialogDismiss() {
        // The dialog field is checked before isShowing because NormalDialog may not have built it
        // yet.
        if (null != _normalDialog.dialog && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
    }

    /**
     * 初始化动态曲线
     */
    public void initCardioChart(final String devId) {
        // Same lookup as InitCardioChartTask but with RxJava: getMac runs on the io scheduler and
        // the result is handled on the main thread. The subscription joins compositeSubscription
        // so onDestroy cancels a pending lookup. An empty id does nothing.
        if (!TextUtils.isEmpty(devId)) {
            final Subscription subscription = Observable.just(devId).subscribeOn(Schedulers.io())
                    .map(new Func1<String, byte[]>() {
                        @Override
                        public byte[] call(String s) {
                            return getMac(s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            macAddr = bytes;
                            if (null == macAddr)//检测设备是否离线
                                deviceOffLine();
                            else {
                                _cardioChartFragment.init(macAddr, SysConfig.CONNECT_SERVER_PRIMARY_IP, SysConfig.CARDIO_SERVER_PORT);
                            }
                        }
                    });
            // Runs right after subscribing, before the lookup result arrives.
            obtainEnable(true);
            compositeSubscription.add(subscription);
        }
    }

    /**
     * Notifies the listener, then disables the button with the same look as obtainEnable(false).
     */
    public void deviceOffLine() {
        _devStateChangeListener.devOffLine();
        obtain_cardio.setEnabled(false);
        obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_press);
    }

    /**
     * Blocking network call, so it must run off the main thread, as both callers do. It returns
     * null when the reply does not parse, its code is not "success", or the map, its MAC or its
     * type is null; any exception is printed and also yields null.
     */
    public byte[] getMac(String devId) {
        byte[] macAddr = null;
        Gson gson = ObjPools.getGson();
        String session = LoginActivity.getSessionId();
        String json = ECSService2.getManufactDev(session, devId);
        try {
            RetTemplate<ManufactDevMap> re = gson.fromJson(json, new
                    TypeToken<RetTemplate<ManufactDevMap>>() {
                    }.getType());
            if (null != re) {
                String retCode = re.getRetCode();
                if ("success".equals(retCode)) {
                    ManufactDevMap map = (ManufactDevMap) re
                            .getRetValue();
                    if (null != map && null != map.getMacAddr() && null != map.getType()) {
                        macAddr = map.getMacAddr();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    /**
     * true enables the button with the normal background; false disables it with the pressed one.
     */
    public void obtainEnable(boolean b) {
        if (b) {
            obtain_cardio.setEnabled(true);
            obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_normal);
        } else {
            obtain_cardio.setEnabled(false);
            obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_press);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes any MAC lookup still in flight so it cannot touch the views after
        // destruction.
        compositeSubscription.clear();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away so no network event reaches views that no longer
        // exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        // With a network, a fragment not yet set up builds the live view; one already set up
        // re-enables the button and resumes polling. Without a network, only a set-up fragment
        // stops polling and disables the button.
        if (InternetHelper.NET_NONE != InternetHelper.getNetState(_applicationContext)) {//有网
            if (!isInit()) {
                if (!TextUtils.isEmpty(_mattressId))
                    initRealTimeWidget();
            } else {
                obtainEnable(true);
                if (null != _smbRealTimeStateFragment) {
                    _smbRealTimeStateFragment.startRequest();
                }
            }
        } else {//无网络
            if (isInit()) {
                if (null != _smbRealTimeStateFragment) {
                    _smbRealTimeStateFragment.stopRequest();
                }
                obtainEnable(false);
            }
        }
    }

    /**
     * 检测是否初始化真实体征
     */
    public boolean isInit() {
        // True once a MAC is known, and also when there is no device id.
        return null != macAddr || TextUtils.isEmpty(_mattressId);
    }

    public boolean isGPRS() {
        // Assumes an id of at least two characters; a shorter one makes charAt throw
        // StringIndexOutOfBoundsException.
        return _mattressId.charAt(0) == 'A' && _mattressId.charAt(1) == '1';
    }

    @Override
    public SMBPerMinuteRecord convert(String s) {
        SMBPerMinuteRecord record = null;
        if (TextUtils.isEmpty(s)) {
            obtainEnable(false);
        } else {
            RetTemplate template = null;
            try {
                template = JacksonUtil.getObjMapperInst().readValue(s, new
                        TypeReference<RetTemplate>() {
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != template) {
                if (template.getRetCode().equals("fail")) {
                    deviceOffLine();
                } else {
                    RetTemplate<SMBPerMinuteRecord> recordRetTemplate = null;
                    try {
                        recordRetTemplate = JacksonUtil.getObjMapperInst().readValue(s, new
                                TypeReference<RetTemplate<SMBPerMinuteRecord>>() {
                                });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != recordRetTemplate && null != recordRetTemplate.getRetValue()) {
                        record = (SMBPerMinuteRecord) recordRetTemplate.getRetValue();
                        _devStateChangeListener.devOnline();
                        tv_heartRate.setText(String.valueOf(_applicationContext.getString(R.string.heartRateText) +
                                record.getHeartRateCount()));
                        tv_breathRate.setText(String.valueOf(_applicationContext.getString(R.string.breathRateText) +
                                record.getBreathRateCount()));
                        if (null != macAddr) {
                            obtainEnable(true);
                        }
                    }
                }
            }
        }
        return record;
    }

    /**
     * Fetches the device's data usage in the background and parses it with
     * RetTemplate.jacksonToRetTemplate. A null result or "fail" reports a generic error; "success"
     * with a non-blank value is parsed with Gson and passed to analysisQuectel; any other code is
     * ignored.
     */
    class DateusageTestTask extends AsyncTask<Void, Void, RetTemplate> {

        @Override
        protected RetTemplate doInBackground(Void... params) {

            String sessionId = LoginActivity.getSessionId();
            String json = ECSService2.getDeviceDatausage(sessionId, _mattressId,
                    "fc.member.datausage.query");
            return RetTemplate.jacksonToRetTemplate(json);
        }

        @Override
        protected void onPostExecute(RetTemplate result) {
            if (null == result) {
                T.showShort(getActivity(), getResources().getString(R.string.err_obtain_data));
            } else {
                String retCode = result.getRetCode();
                String retValue = result.getRetValue().toString();
                if ("fail".equals(retCode)) {
                    T.showShort(getActivity(), getResources().getString(R.string.err_obtain_data));
                } else if ("success".equals(retCode)) {
                    if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
                        T.showShort(getActivity(), getResources().getString(R.string.err_obtain_data));
                    } else {
                        Quectel.DatausageInfoResponse unifiedTrafficResponse = ObjPools.getGson().fromJson(retValue, new
                                TypeToken<Quectel.DatausageInfoResponse>() {
                                }.getType());
                        analysisQuectel(unifiedTrafficResponse);
                    }
                }
            }
        }
    }

    /**
     * params[0] is the device id; the looked-up MAC reaches onPostExecute on the main thread,
     * where a null value marks the device offline.
     */
    private class InitCardioChartTask extends AsyncTask<String, Void, byte[]> {
        @Override
        protected byte[] doInBackground(String... params) {
            String mac = params[0];
            return getMac(mac);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            macAddr = bytes;
            if (null == macAddr)//检测设备是否离线
                deviceOffLine();
            else {
                _cardioChartFragment.init(macAddr, SysConfig.CONNECT_SERVER_PRIMARY_IP, SysConfig.CARDIO_SERVER_PORT);
            }
        }
    }
}

/*
 * Shows the latest readings of one concern person's devices as five cards (Hamnatodynamometer,
 * IAQT, Mattress, NursingBed, BLEScale), each a list backed by a ConcernPersonHealthDataAdapter.
 * On first creation it fills each card with placeholder rows, orders the cards so bound device
 * types come first, labels each card bound or unbound, then starts a background fetch of the
 * latest device data and, if a mattress id exists, an AsyncTask for the mattress connection
 * status. Results come back as EventBus events, delivered only between onStart and onStop: a
 * DevDataListEvent tagged with this fragment's hashCode fills _dataList, which triggers a
 * RefreshAdapterEvent, and parseData then decodes each entry's JSON into rows for its card. Item
 * clicks post a device-specific event carrying that card's stored data.
 */
package com.hc.activity.cpm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.ConcernPersonHealthDataAdapter;
import com.hc.common.DeviceManager;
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
import com.hc.event.RefreshAdapterEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DateUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.view.EmbeddedListView;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class MainCpHealthDataFrag extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Person whose data is shown, read from the "cp" argument in onCreateView; its cid selects
     * whose latest device data is fetched.
     */
    private ConcernPerson _cp;
    /*********
     * SimpleDataFormat
     **********/
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Card containers; initLinearLayoutMap keys them by device class simple name so sortLayout and
     * adjustLayout can reorder them by type.
     */
    @FindView(R.id.ll_mattress)
    private LinearLayout ll_mattress;
    @FindView(R.id.ll_hamnatodynamometer)
    private LinearLayout ll_hamnatodynamometer;
    @FindView(R.id.ll_environment_detecting_instrument)
    private LinearLayout ll_environment_detecting_instrument;
    @FindView(R.id.ll_nursing_bed)
    private LinearLayout ll_nursing_bed;
    @FindView(R.id.ll_ble_scale)
    private LinearLayout ll_ble_scale;

    /*****
     * IsAttachedTv
     *********/
    @FindView(R.id.tv_nursing_bed_is_attached)
    private TextView tv_nursing_bed_is_attached;
    @FindView(R.id.tv_mattress_is_attached)
    private TextView tv_mattress_is_attached;
    @FindView(R.id.tv_iaqt_is_attached)
    private TextView tv_iaqt_is_attached;
    @FindView(R.id.tv_hamnatodynamometer_is_attached)
    private TextView tv_hamnatodynamometer_is_attached;
    @FindView(R.id.tv_ble_scale_is_attached)
    private TextView tv_ble_scale_is_attached;
    /****
     * ListView
     ****/
    @FindView(R.id.lv_ble_scale_data)
    private EmbeddedListView lv_ble_scale_data;
    @FindView(R.id.lv_hamnatodynamometer_data)
    private EmbeddedListView lv_hamnatodynamometer_data;
    @FindView(R.id.lv_mattress_data)
    private EmbeddedListView lv_mattress_data;
    @FindView(R.id.lv_environment_detecting_instrument_data)
    private EmbeddedListView lv_environment_detecting_instrument_data;
    @FindView(R.id.lv_nursing_bed_data)
    private EmbeddedListView lv_nursing_bed_data;
    /**
     * Pull-to-refresh container; its refresh callback repeats the data and mattress-status
     * requests made on first creation.
     */
    @FindView(R.id.cp_data_refresh_layout)
    private PullRefreshLayout cp_data_refresh_layout;

    // 设备类型集合
    private ArrayList<String> _typeList = new ArrayList<String>();

    /**
     * Entries from the last DevDataListEvent for this fragment, at most one looked up per device
     * type; parseData renders them and onItemClick picks one by type.
     */
    private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<HealthData.DisplayHealthData>();

    /**
     * Shared Gson used by parseData to turn each entry's JSON value into a row list.
     */
    private Gson _gson = com.hc.common.ObjPools.getGson();

    /**
     * Placeholder rows per card, built once in initDefaultDataList and shown again whenever a
     * device has no data or _dataList is empty.
     */
    private ArrayList<ECSParam.DevLatestData> _hnmDataList = new ArrayList<ECSParam.DevLatestData>();

    private ArrayList<ECSParam.DevLatestData> _ediDataList = new ArrayList<ECSParam.DevLatestData>();

    /**
     * Last non-null IAQT row list; stays null until IAQT data arrives, and onItemClick shows an
     * error toast while it is null.
     */
    private ArrayList<ECSParam.DevLatestData> _pmValueList;

    private ArrayList<ECSParam.DevLatestData> _mattressDataList = new ArrayList<ECSParam.DevLatestData>();

    private ArrayList<ECSParam.DevLatestData> _nursingDataList = new ArrayList<ECSParam.DevLatestData>();

    private ArrayList<ECSParam.DevLatestData> _BLEScaleDataList = new ArrayList<ECSParam.DevLatestData>();

    /**
     * Adapters are created once in initWidget and later only get new row lists, so the same
     * instances are notified in notifyDataSetChanged.
     */
    private ConcernPersonHealthDataAdapter _hamnatodynamometerAdapter;

    private ConcernPersonHealthDataAdapter _environmentDetectingInstrumentAdapter;

    private ConcernPersonHealthDataAdapter _mattressAdapter;

    private ConcernPersonHealthDataAdapter _nursingBedAdapter;

    private ConcernPersonHealthDataAdapter _BLEScaleAdapter;

    /**
     * True until the first onCreateView finishes and again after every onPause; while true,
     * showView may mark the mattress bound and NoDevAttchedEvent toasts are suppressed.
     */
    private boolean _isFirstLoadData = true;

    /**
     * Keyed by device class simple name; sortLayout keeps only these keys, so every type passed to
     * adjustLayout has a layout here.
     */
    private HashMap<String, LinearLayout> _linearLayoutMap = new HashMap<String, LinearLayout>();

    /**
     * Card types with no bound device, rebuilt on each sortLayout call and appended after the
     * bound types.
     */
    private ArrayList<String> _unBindTypeList = new ArrayList<>();

    /**
     * Must run before sortLayout, which filters types by this map's keys, and before adjustLayout,
     * which looks up layouts here.
     */
    private void initLinearLayoutMap() {
        _linearLayoutMap.put(Device.Hamnatodynamometer.class.getSimpleName(), ll_hamnatodynamometer);
        _linearLayoutMap.put(Device.IAQT.class.getSimpleName(), ll_environment_detecting_instrument);
        _linearLayoutMap.put(Device.Mattress.class.getSimpleName(), ll_mattress);
        _linearLayoutMap.put(Device.NursingBed.class.getSimpleName(), ll_nursing_bed);
        _linearLayoutMap.put(Device.BLEScale.class.getSimpleName(), ll_ble_scale);
    }

    /**
     * Returns null for a type that has no card.
     */
    private LinearLayout getLinearLayoutFromMap(String key) {
        return _linearLayoutMap.get(key);
    }

    /**
     * Nothing extra is set up here; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the screen only when there is no saved state; the order matters because adapters wrap
     * the default lists built just before, and card ordering needs the layout map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_cp_health_data_frag, container, false);
        // Throws if the fragment was created without arguments, since getArguments() would be
        // null.
        _cp = getArguments().getParcelable("cp");
        if (savedInstanceState == null) {
            // Steps below run in a fixed order: default rows, layout map, adapters, card order,
            // status labels, listeners.
            initView(view);
            initDefaultDataList();
            initLinearLayoutMap();
            initWidget();
            sortLayout();
            showView();
            event();

            // (如果已经绑定设备) 获取设备最新数据
            new DeviceManager.GetDevLatestDataThread(this.hashCode(), _cp.getCid()).start();
            // (如果有智能床垫) 获取智能床垫连接状态
            if (!EcsStringUtils.isNullorWhiteSpace(ConcernPersonHealthDataActivity.getMattressId())) {
                // Status result updates only the mattress label, in
                // GetMattressConnStatusTask.onPostExecute.
                GetMattressConnStatusTask getMattressConnStatusTask = new GetMattressConnStatusTask();
                getMattressConnStatusTask.execute(ConcernPersonHealthDataActivity.getMattressId());
            }
            // Cleared after showView so this first pass may label the mattress bound, while later
            // passes leave the label to the connection-status task.
            _isFirstLoadData = false;
        }
        return view;
    }

    /**
     * Appends rather than replaces, so each call adds another set of placeholder rows; it is
     * called once, on first creation.
     */
    private void initDefaultDataList() {
        // 血压仪默认的数据
        _hnmDataList.add(new ECSParam.DevLatestData(getResources().getString(R.string.systolic_pressure), "- -", "- -"));
        // Blood pressure placeholders: systolic, diastolic and pulse, with "- -" in both value
        // fields.
        _hnmDataList.add(new ECSParam.DevLatestData(getResources().getString(R.string.diastolic_pressure), "- -", "- -"));
        _hnmDataList.add(new ECSParam.DevLatestData(getResources().getString(R.string.pulse), "- -", "- -"));
        // 环境监测仪默认的数据
        _ediDataList.add(new ECSParam.DevLatestData(getString(R.string.temperature), "- -", ""));
        _ediDataList.add(new ECSParam.DevLatestData(getString(R.string.humidity), "- -", ""));
        _ediDataList.add(new ECSParam.DevLatestData(getString(R.string.pm), "- -", ""));
        // 智能床垫默认数据
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.sleep_quality), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.sleep_duration), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.deep_sleep_time), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.light_sleep_time), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.off_bed_times), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.turn_over_count), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.body_move_count), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.maximum_heart_rate), "", "- -"));
        _mattressDataList.add(new ECSParam.DevLatestData(getString(R.string.minimum_heart_rate), "", "- -"));
        // 护理床默认数据
        _nursingDataList.add(new ECSParam.DevLatestData(getString(R.string.stats), "", "- -"));
        // 蓝牙体重秤默认数据
        _BLEScaleDataList.add(new ECSParam.DevLatestData(getString(R.string.weight_ble), "- -", "- -"));
        // Scale has two placeholder rows: weight and scale power.
        _BLEScaleDataList.add(new ECSParam.DevLatestData(getString(R.string.power_of_scale), "", "- -"));
    }

    /**
     * Creates each adapter on the first call; on later calls, reached from parseData when there is
     * no data, it puts each card back on its placeholder list.
     */
    private void initWidget() {
        if (_hamnatodynamometerAdapter == null) {
            _hamnatodynamometerAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _hnmDataList, Device.Hamnatodynamometer.class.getSimpleName());
        } else {
            // Strips any average-pressure row so the blood pressure card never shows it, even on
            // the placeholder list.
            removeAvgPressure(_hnmDataList);
            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
        }
        // Adapters are attached again on every call, which also makes the list views redraw from
        // the reset rows.
        lv_hamnatodynamometer_data.setAdapter(_hamnatodynamometerAdapter);
        if (_environmentDetectingInstrumentAdapter == null) {
            _environmentDetectingInstrumentAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _ediDataList, Device.IAQT.class.getSimpleName());
        } else {
            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
        }
        lv_environment_detecting_instrument_data.setAdapter(_environmentDetectingInstrumentAdapter);
        if (_mattressAdapter == null) {
            _mattressAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _mattressDataList, Device.Mattress.class.getSimpleName());
        } else {
            _mattressAdapter.setDataList(_mattressDataList);
        }
        lv_mattress_data.setAdapter(_mattressAdapter);
        if (_nursingBedAdapter == null) {
            _nursingBedAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _nursingDataList, Device.NursingBed.class.getSimpleName());
        } else {
            _nursingBedAdapter.setDataList(_nursingDataList);
        }
        lv_nursing_bed_data.setAdapter(_nursingBedAdapter);
        if (_BLEScaleAdapter == null) {
            _BLEScaleAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _BLEScaleDataList, Device.BLEScale.class.getSimpleName());
        } else {
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        }
        lv_ble_scale_data.setAdapter(_BLEScaleAdapter);
    }

    // 移除平均压
    private void removeAvgPressure(ArrayList<ECSParam.DevLatestData> list) {
        // Uses the iterator's remove so rows can be dropped while looping; removing through the
        // list inside a for-each loop would throw ConcurrentModificationException.
        Iterator<ECSParam.DevLatestData> iterator = list.iterator();
        while (iterator.hasNext()) {
            ECSParam.DevLatestData devLatestData = iterator.next();
            // Matches rows by funcId against the localized average-pressure label, so funcId must
            // be non-null; e.g. [systolic, diastolic, average, pulse] becomes [systolic,
            // diastolic, pulse].
            if (devLatestData.funcId.equals(getResources().getString(R.string.average_pressure))) {
                iterator.remove();
            }
        }
    }

    /**
     * Computes the top-to-bottom card order: bound types in device-list order with Mattress moved
     * first, then unbound types in a fixed order with Mattress moved first among them. Example:
     * bound types [IAQT, CameraGateway, Mattress] give [Mattress, IAQT, Hamnatodynamometer,
     * NursingBed, BLEScale].
     */
    private void sortLayout() {
        // Device list belongs to the host activity; null is treated as no bound devices, so all
        // five cards end up unbound.
        ArrayList<DevIdTypeMap> _devInfoList = ConcernPersonHealthDataActivity.getDevInfoList();
        _unBindTypeList.clear();
        _typeList.clear();
        if (_devInfoList != null) {
            for (DevIdTypeMap devIdTypeMap : _devInfoList) {
                String type = devIdTypeMap.getDevType();
                _typeList.add(type);
            }
        }
        // 移除[视频监控]、[语音对讲]
        _typeList.remove(Device.CameraGateway.class.getSimpleName());
        // List.remove drops only the first matching entry.
        _typeList.remove(Device.VoiceGateway.class.getSimpleName());
        // Keeps only types that have a card, so gateway and other types without a card never reach
        // adjustLayout.
        _typeList.retainAll(_linearLayoutMap.keySet());

        // 如果有智能床，放在第一位
        if (_typeList.remove(Device.Mattress.class.getSimpleName())) {
            // remove returns true only when Mattress was present, so it is re-inserted at index 0
            // only if it is bound.
            _typeList.add(0, Device.Mattress.class.getSimpleName());
        }
        // Checks each of the five card types in a fixed order; any type not bound is queued, so
        // every card appears in the final order.
        if (!_typeList.contains(Device.Hamnatodynamometer.class.getSimpleName())) {
            _unBindTypeList.add(Device.Hamnatodynamometer.class.getSimpleName());
        }
        if (!_typeList.contains(Device.IAQT.class.getSimpleName())) {
            _unBindTypeList.add(Device.IAQT.class.getSimpleName());
        }
        if (!_typeList.contains(Device.Mattress.class.getSimpleName())) {
            _unBindTypeList.add(Device.Mattress.class.getSimpleName());
        }
        if (!_typeList.contains(Device.NursingBed.class.getSimpleName())) {
            _unBindTypeList.add(Device.NursingBed.class.getSimpleName());
        }
        if (!_typeList.contains(Device.BLEScale.class.getSimpleName())) {
            _unBindTypeList.add(Device.BLEScale.class.getSimpleName());
        }
        // Among unbound cards the mattress also goes first.
        if (_unBindTypeList.remove(Device.Mattress.class.getSimpleName())) {
            _unBindTypeList.add(0, Device.Mattress.class.getSimpleName());
        }
        // Unbound cards follow all bound ones.
        for (int i = 0; i < _unBindTypeList.size(); i++) {
            _typeList.add(_unBindTypeList.get(i));
        }
        adjustLayout(_typeList);
    }

    /**
     * Sets each card's status label from the host activity's device list; the local _typeList
     * hides the field of the same name and is discarded at the end.
     */
    private void showView() {
        ArrayList<DevIdTypeMap> _devInfoList = ConcernPersonHealthDataActivity.getDevInfoList();
        // Fresh list, so sortLayout's order held in the field is left untouched.
        ArrayList<String> _typeList = new ArrayList<String>();
        if (_devInfoList != null) {
            for (DevIdTypeMap devIdTypeMap : _devInfoList) {
                String type = devIdTypeMap.getDevType();
                _typeList.add(type);
            }
        }
        // 血压仪
        if (getResources().getString(R.string.near).equals(tv_hamnatodynamometer_is_attached.getText().toString())) {

        } else {
            // Only reached when the label does not read near; a near label set in parseData is
            // kept until newer data replaces it.
            if (_typeList.contains(Device.Hamnatodynamometer.class.getSimpleName())) {
                tv_hamnatodynamometer_is_attached.setText(R.string.bound);
                tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            } else {
                // Unbound label stretches to the full height; the near layout in parseData shrinks
                // it to wrap content instead.
                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv_hamnatodynamometer_is_attached.setText(R.string.unbound);
                tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
            }
        }
        // 空气检测仪
        if (_typeList.contains(Device.IAQT.class.getSimpleName())) {
            tv_iaqt_is_attached.setText(R.string.bound);
            tv_iaqt_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        } else {
            tv_iaqt_is_attached.setText(R.string.unbound);
            tv_iaqt_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
        }
        // 智能床垫
        if (_typeList.contains(Device.Mattress.class.getSimpleName())) {
            // 仅在首次加载时显示为已绑定
            if (_isFirstLoadData) {
                // Inside _isFirstLoadData only, so a later pass does not overwrite the online,
                // offline or unknown-device text set by GetMattressConnStatusTask.
                tv_mattress_is_attached.setText(R.string.bound);
                tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            }
        } else {
            tv_mattress_is_attached.setText(R.string.unbound);
            tv_mattress_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
        }

        // 护理床
        if (_typeList.contains(Device.NursingBed.class.getSimpleName())) {
            tv_nursing_bed_is_attached.setText(R.string.bound);
            tv_nursing_bed_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        } else {
            tv_nursing_bed_is_attached.setText(R.string.unbound);
            tv_nursing_bed_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
        }
        // 蓝牙体重秤
        if (getResources().getString(R.string.near).equals(tv_ble_scale_is_attached.getText().toString())) {

        } else {
            // Same near rule as the blood pressure card: the near label is left as set in
            // parseData.
            if (_typeList.contains(Device.BLEScale.class.getSimpleName())) {
                tv_ble_scale_is_attached.setText(R.string.bound);
                tv_ble_scale_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            } else {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv_ble_scale_is_attached.setText(R.string.unbound);
                tv_ble_scale_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
            }
        }
        _typeList.clear();
    }

    /**
     * Stacks the cards: walking from the last type back to index 1, each card gets new params
     * placing it below the card before it in typeList. The card at index 0 keeps its existing
     * params. E.g. [Mattress, IAQT, ...] puts IAQT's layout below the mattress layout's id.
     */
    private void adjustLayout(ArrayList<String> typeList) {
        // Params are fresh each pass, so rules from earlier orderings are dropped rather than
        // added to.
        for (int i = typeList.size() - 1; i >= 0; i--) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Index 0 has no predecessor, so the loop stops before calling get(i - 1) with -1.
            if (i == 0) {
                break;
            }
            // Relies on each card layout having an id and on every type having a map entry; a type
            // without one would throw a NullPointerException here.
            lp.addRule(RelativeLayout.BELOW, (getLinearLayoutFromMap(typeList.get(i - 1))).getId());
            getLinearLayoutFromMap(typeList.get(i)).setLayoutParams(lp);
        }
    }

    // 设置显示是否绑定设备
    private void setIsAttachedTvLayoutParams(View v, int width, int height) {
        // Changes the view's existing LayoutParams in place and sets them back so the new size is
        // applied; the view must already have LayoutParams.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /**
     * Wires item clicks on the card lists to onItemClick and pull-to-refresh to a repeat of the
     * first-load requests.
     */
    private void event() {
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_environment_detecting_instrument_data.setOnItemClickListener(this);
        lv_mattress_data.setOnItemClickListener(this);
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_ble_scale_data.setOnItemClickListener(this);
        cp_data_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same request as on first creation, tagged with this fragment's hashCode so the
                // reply events can be matched.
                new DeviceManager.GetDevLatestDataThread(MainCpHealthDataFrag.this.hashCode(),
                        _cp.getCid()).start();
                // Connection status is asked for only when the host activity holds a non-blank
                // mattress id.
                if (!EcsStringUtils.isNullorWhiteSpace(ConcernPersonHealthDataActivity.getMattressId())) {
                    GetMattressConnStatusTask getMattressConnStatusTask = new GetMattressConnStatusTask();
                    getMattressConnStatusTask.execute(ConcernPersonHealthDataActivity.getMattressId());
                }
            }

            // Nothing runs when the refresh completes.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Nothing handles plain clicks here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Nothing is reloaded on resume; new data comes from pull-to-refresh or incoming events.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

        // Once paused, the flag stays true unless onCreateView runs a first-time setup again, so
        // later showView passes mark the mattress bound and NoDevAttchedEvent toasts are not
        // shown.
        _isFirstLoadData = true;
    }

    /**
     * Routes a row click to an EventBus event for that card's device type, carrying the stored
     * entry for the type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every card list uses ConcernPersonHealthDataAdapter, so the cast holds for these lists.
        ConcernPersonHealthDataAdapter adapter = (ConcernPersonHealthDataAdapter) parent.getAdapter();
        String devType = adapter.getDevType();
        // May be null when no entry for this type has arrived yet; the posted events then carry
        // null.
        HealthData.DisplayHealthData data = getOneTypeDevData(devType);
        if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
            EventBus.getDefault().post(new CpOptionsEvent.CpHamnatodynamometerDataEvent(data));
        } else if (devType.equals(Device.BloodGlucoseMeter.class.getSimpleName())) {
            EventBus.getDefault().post(new CpOptionsEvent.CpBloodGlucoseMeterDataEvent());
        } else if (devType.equals(Device.Oximeter.class.getSimpleName())) {

        } else if (devType.equals(Device.IAQT.class.getSimpleName())) {
            // Sends the last real IAQT rows; before any IAQT data arrives a toast is shown
            // instead.
            if (_pmValueList != null) {
                EnvironmentDetectingEvent environmentDetectingEvent = new EnvironmentDetectingEvent();
                environmentDetectingEvent.set_ediDataList(_pmValueList);
                EventBus.getDefault().post(environmentDetectingEvent);
            } else {
                T.showShort(getActivity().getApplicationContext(), R.string.err_aqi);
            }
        } else if (devType.equals(Device.Mattress.class.getSimpleName())) {
            // Mattress and scale clicks forward that type's stored entry, like the blood pressure
            // case.
            EventBus.getDefault().post(new CpOptionsEvent.CpMattressDataEvent(data));
        } else if (devType.equals("SmartBracelet")) {

        } else if (devType.equals(Device.NursingBed.class.getSimpleName())) {

        } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
            EventBus.getDefault().post(new CpOptionsEvent.CpBLEScaleDataEvent(data));
        }
    }

    /**
     * Returns the first entry in _dataList whose devType equals type, or null when the list is
     * empty or has no match; each entry's devType must be non-null.
     */
    private HealthData.DisplayHealthData getOneTypeDevData(String type) {
        if (_dataList == null || _dataList.size() == 0) {
            return null;
        } else {
            for (HealthData.DisplayHealthData data : _dataList) {
                String devType = data.getDevType();
                if (devType.equals(type)) {
                    return data;
                }
            }
            return null;
        }
    }

    /**
     * Re-renders every card from _dataList, then tells all five adapters to redraw; the adapters
     * must already exist from initWidget.
     */
    private void notifyDataSetChanged() {
        // Must come first because it swaps the row lists the adapters redraw from.
        parseData();
        _hamnatodynamometerAdapter.notifyDataSetChanged();
        _environmentDetectingInstrumentAdapter.notifyDataSetChanged();
        _mattressAdapter.notifyDataSetChanged();
        _nursingBedAdapter.notifyDataSetChanged();
        _BLEScaleAdapter.notifyDataSetChanged();
    }

    /**
     * Turns each stored entry into rows for its card and refreshes the status labels; with no
     * entries every card falls back to its placeholders.
     */
    private void parseData() {
        // Empty result: adapters go back to placeholder lists and labels are recomputed from the
        // device list alone.
        if (_dataList == null || _dataList.size() == 0) {
            initWidget();
            showView();
        } else {
            // One try covers the whole loop: malformed JSON in one entry stops the loop there, so
            // later entries are skipped and showView is not called for that pass.
            try {
                for (HealthData.DisplayHealthData data : _dataList) {
                    String devType = data.getDevType();
                    String devDataValue = data.getValue();
                    boolean isNearBleData = data.getIsNearBleData();
                    // Each entry's value is a JSON array of rows; Gson returns null for a null or
                    // empty value, and the type branches then show placeholders.
                    ArrayList<ECSParam.DevLatestData> dataList = _gson.fromJson(devDataValue, new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
                    }.getType());
                    // Types other than the five cards are parsed but otherwise ignored.
                    if (Device.Hamnatodynamometer.class.getSimpleName().equals(devType)) {
                        // No parsed rows: placeholders, still without an average-pressure row.
                        if (dataList == null) {
                            removeAvgPressure(_hnmDataList);
                            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
                        } else {
                            removeAvgPressure(dataList);
                            _hamnatodynamometerAdapter.setDataList(dataList);
                            // Near data shrinks the label to its content and gives it a background
                            // shape; otherwise it is restored to full height with no background
                            // and reads bound.
                            if (isNearBleData) {
                                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                tv_hamnatodynamometer_is_attached.setText(R.string.near);
                                tv_hamnatodynamometer_is_attached.setBackgroundResource(R.drawable.bg_shape_is_near_ble_data);
                            } else {
                                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                tv_hamnatodynamometer_is_attached.setText(R.string.bound);
                                tv_hamnatodynamometer_is_attached.setBackgroundResource(0);
                            }
                            tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                        }
                    } else if (Device.IAQT.class.getSimpleName().equals(devType)) {
                        // IAQT placeholders are shown without clearing _pmValueList, so a click
                        // still sends the last real rows.
                        if (dataList == null) {
                            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
                        } else {
                            // Kept for onItemClick.
                            _pmValueList = dataList;
                            _environmentDetectingInstrumentAdapter.setDataList(dataList);
                        }
                    } else if (Device.BLEScale.class.getSimpleName().equals(devType)) {
                        handleBleScaleData(dataList, isNearBleData);
                    } else if (Device.Mattress.class.getSimpleName().equals(devType)) {
                        handleMattressData(dataList);
                    } else if (Device.NursingBed.class.getSimpleName().equals(devType)) {
                        // NursingBed rows are shown as parsed, with no status-label change.
                        if (dataList == null) {
                            _nursingBedAdapter.setDataList(_nursingDataList);
                        } else {
                            _nursingBedAdapter.setDataList(dataList);
                        }
                    }
                }
                // Refreshes labels after all entries, while the near labels set above are kept by
                // the checks in showView.
                showView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows parsed scale rows, or placeholders when null, and when rows exist sets the status
     * label to near or bound, both in green.
     */
    private void handleBleScaleData(ArrayList<ECSParam.DevLatestData> dataList, boolean isNearBleData) {
        if (dataList == null) {
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        } else {
            _BLEScaleAdapter.setDataList(dataList);
            // Near data gets a wrap-content label with a background shape; other data gets a
            // full-height bound label with the background cleared.
            if (isNearBleData) {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv_ble_scale_is_attached.setText(R.string.near);
                tv_ble_scale_is_attached.setBackgroundResource(R.drawable.bg_shape_is_near_ble_data);
            } else {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv_ble_scale_is_attached.setText(R.string.bound);
                tv_ble_scale_is_attached.setBackgroundResource(0);
            }
            tv_ble_scale_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        }
    }

    /**
     * Shows the mattress rows, rebuilding them into the nine placeholder rows from a sleep report
     * when the rows carry one; without a report the rows are shown as received.
     */
    private void handleMattressData(ArrayList<ECSParam.DevLatestData> dataList) {
        if (dataList == null) {
            _mattressAdapter.setDataList(_mattressDataList);
        } else {
            // 最后一项的评估字段为睡眠简报的JSON
            if (dataList.size() > 4) {
                // Rows are only checked for a report when there are more than four of them; the
                // last row's evaluation text is read as the report JSON.
                int lastPos = dataList.size() - 1;
                ECSParam.DevLatestData devLatestData = dataList.get(lastPos);
                String evaluation = devLatestData.getEvaluation();
                // When the text is not a valid report and the call yields null, the original rows
                // are kept unchanged.
                ECSParam.SleepBriefReport report = GsonUtil.json2Obj(evaluation, ECSParam.SleepBriefReport.class);
                if (report != null) {
                    // The list came from Gson in parseData and is not shared, so it is emptied and
                    // refilled in place in the same order as the placeholders.
                    dataList.clear();
                    // 睡眠质量
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.sleep_quality), "", smbEvaluationConvert(report.getEvalution())));
                    // 睡眠时长
                    long sleepDuration = report.getDeepSleepTime() + report.getLightSleepTime();
                    // Total sleep is deep plus light, e.g. 7200 + 10800 = 18000 passed to
                    // smbSleepTimeConvert; a sum of 0 or less shows "- -".
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.sleep_duration), "", smbSleepTimeConvert(sleepDuration)));
                    // 深睡时长
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.deep_sleep_time), "", smbSleepTimeConvert(report.getDeepSleepTime())));
                    // 浅睡时长
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.light_sleep_time), "", smbSleepTimeConvert(report.getLightSleepTime())));
                    // 离床次数
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.off_bed_times), "", smbFrequencyDataConvert(report.getOffBedFrequency())));
                    // 翻身次数
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.turn_over_count), "", smbFrequencyDataConvert(report.getTurnOverFrequency())));
                    // 体动次数
                    int bodyMoveFrequency = report.getBodyMoveFrequency() + report.getTurnOverFrequency();
                    // Body moves shown include turn-overs, e.g. 5 moves + 12 turn-overs shows 17.
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.body_move_count), "", smbFrequencyDataConvert(bodyMoveFrequency)));
                    // 最大心率
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.maximum_heart_rate), "", smbFrequencyDataConvert(report.getMaxHeartRate())));
                    // 最小心率
                    dataList.add(new ECSParam.DevLatestData(getString(R.string.minimum_heart_rate), "", smbFrequencyDataConvert(report.getMinHeartRate())));
                }
            }
            // Whatever the branch, the adapter gets this list object, rebuilt or not.
            _mattressAdapter.setDataList(dataList);
        }
    }

    // ----------------------------------------智能床垫 Start-----------------------------------------------------
    public String smbEvaluationConvert(String evaluation) {
        // Maps the four grade strings the server sends to localized labels; null or any other text
        // gives "- -".
        String evaluate = "- -";
        if ("优".equals(evaluation)) {
            evaluate = getString(R.string.smb_evaluation_excellent);
            return evaluate;
        } else if ("良好".equals(evaluation)) {
            evaluate = getString(R.string.good);
            return evaluate;
        } else if ("一般".equals(evaluation)) {
            evaluate = getString(R.string.average);
            return evaluate;
        } else if ("差".equals(evaluation)) {
            evaluate = getString(R.string.bad);
            return evaluate;
        } else {
            // Unknown grades fall back to the same placeholder as the start value.
            return "- -";
        }
    }


    /**
     * Turns counts and heart rates into display text; 0 becomes "- -", so a true zero is shown as
     * missing, and other values, negative ones included, print as numbers, e.g. 17 gives "17".
     */
    private String smbFrequencyDataConvert(int value) {
        if (value == 0) {
            return "- -";
        }
        return String.valueOf(value);
    }

    /**
     * Formats a millisecond timestamp as 24-hour HH:mm; 0 gives "- -".
     */
    private String smbDateConvert(long value) {
        if (value == 0) {
            return "- -";
        }
        // The long is boxed and DateFormat.format treats a Number as milliseconds since the epoch.
        return _dateFormat.format(value);
    }

    /**
     * Non-positive durations show "- -"; others are formatted by DateUtils.obtainTimeString.
     */
    private String smbSleepTimeConvert(long time) {
        if (time <= 0) {
            return "- -";
        }
        return DateUtils.obtainTimeString(time);
    }

    // ----------------------------------------智能床垫 End-----------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Events reach the onEventMainThread handlers only while the fragment is started, and
        // EventBus runs those handlers on the main thread.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart; events posted while stopped are not received here.
        EventBus.getDefault().unregister(this);
    }

    // 连接服务器失败
    public void onEventMainThread(DeviceOptionsEvent.ConnectToServerFailedEvent event) {
        // Not filtered by hashCode, so a connection failure from any sender shows this toast.
        T.showShort(getActivity().getApplicationContext(), R.string.conn_server_failed_please_check_net);
    }

    // 获取设备数据失败
    public void onEventMainThread(DevDataEvent.EmptyDataEvent event) {
        // Only the failure from this fragment's own fetch, tagged with hashCode(), shows the
        // toast.
        if (event.getActHashCode() == this.hashCode()) {
            T.showShort(getActivity().getApplicationContext(), R.string.err_data);
        }

    }

    // 该用户暂未绑定设备
    public void onEventMainThread(AttachDeviceEvent.NoDevAttchedEvent event) {
        // Silent during first load so a person with no devices does not get a toast while the
        // screen is first built.
        if (!_isFirstLoadData) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_bound_device);
        }
    }

    /**
     * Stores the fetched entries for this fragment and triggers a redraw.
     */
    public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
        // Replies to other fragments' fetches are ignored.
        if (event.getHashCode() == this.hashCode()) {
            ArrayList<HealthData.DisplayHealthData> dataList = event.getDataList();
            // Entries are copied into the fragment's own list, and then the event's list is
            // emptied, so other subscribers to the same event see it empty.
            _dataList.clear();
            if (dataList != null) {
                for (HealthData.DisplayHealthData data : dataList) {
                    _dataList.add(data);
                }
                // A null list leaves _dataList empty, which makes parseData show placeholders.
                dataList.clear();
            }
            // 刷新列表数据
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
    }

    /**
     * Has no hashCode filter, so any RefreshAdapterEvent redraws this fragment from its current
     * _dataList.
     */
    public void onEventMainThread(RefreshAdapterEvent event) {
        notifyDataSetChanged();
    }

    /**
     * 获取智能床垫连接状态
     */
    class GetMattressConnStatusTask extends AsyncTask<String, Void, String> {

        /**
         * Queries the mattress connection status for the id in params[0]; it returns
         * "unknown_device" for a fail reply carrying that value, the reply value for a success
         * with non-empty value, and null for every other reply or on an exception.
         */
        @Override
        protected String doInBackground(String... params) {
            // Stays null unless one of the accepted replies below is seen.
            String mDevStatus = null;
            try {
                // Runs on a worker thread; the session id comes from LoginActivity.
                String jsonStr = ECSService.getSmbDevConnectStatus(LoginActivity.getSessionId(), params[0]);
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(jsonStr);
                if (bgsRetCode != null) {
                    // A fail reply with any value other than unknown_device leaves the result
                    // null.
                    if ("fail".equals(bgsRetCode.getRetCode())) {
                        String retValue = bgsRetCode.getRetValue();
                        if ("unknown_device".equals(retValue)) { // 设备无法识别
                            mDevStatus = bgsRetCode.getRetValue();
                        }
                    } else if ("success".equals(bgsRetCode.getRetCode())) {
                        // A success reply with an empty value also gives null.
                        if (!TextUtils.isEmpty(bgsRetCode.getRetValue())) {
                            mDevStatus = bgsRetCode.getRetValue();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null makes onPostExecute leave the label unchanged.
            return mDevStatus;
        }

        /**
         * Sets the mattress label text from the status; values other than "unknown_device", "0"
         * and "1" are ignored.
         */
        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread; a null or blank result keeps the label as showView set it.
            if (!EcsStringUtils.isNullorWhiteSpace(s)) {
                // Text is always set, while colors are set only when isAdded(), because
                // getResources() needs the fragment attached.
                if ("unknown_device".equals(s)) {
                    tv_mattress_is_attached.setText(R.string.unknown_device);
                    if (isAdded()) {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                    }

                } else if ("0".equals(s)) {
                    // "0" marks the mattress offline, in gray.
                    tv_mattress_is_attached.setText(R.string.offline_state);
                    if (isAdded()) {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(com.yf.smblib.R.color.gray_hint_qinkeshi));
                    }

                } else if ("1".equals(s)) {
                    // "1" marks it online, in green.
                    tv_mattress_is_attached.setText(R.string.online_state);
                    if (isAdded()) {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    }
                }
            }
        }
    }
}

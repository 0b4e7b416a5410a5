/*
 * Shows one cared-for person's latest device readings: a header with portrait and name, a sleep
 * summary ring with bed and wake times, and one embedded list per device type. onCreateView fills
 * placeholder rows, binds an adapter to each list, shows only the sections whose device types
 * appear in the person's device JSON, and wires the click and refresh listeners. onResume and
 * pull-to-refresh start a GetDevLatestDataThread tagged with this fragment's hashCode. The reply
 * comes back as a DevDataListEvent, is copied into _dataList, and a RefreshAdapterEvent then runs
 * parseData, which gives each adapter its parsed rows or the placeholders and fills the sleep
 * views from mattress data. Event delivery only happens between onStart and onStop, while the
 * fragment is registered with EventBus.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseFragment;
import com.hc.activity.sleep.SleepReportActivity;
import com.hc.adapter.ConcernPersonHealthDataAdapter;
import com.hc.common.CpManager;
import com.hc.common.DeviceManager.GetDevLatestDataThread;
import com.hc.common.ObjPools;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.Device;
import com.hc.domain.HealthData.DisplayHealthData;
import com.hc.event.AttachDeviceEvent.NoDevAttchedEvent;
import com.hc.event.DevDataEvent.DevDataListEvent;
import com.hc.event.DevDataEvent.EmptyDataEvent;
import com.hc.event.DeviceOptionsEvent.ConnectToServerFailedEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.iaparam.ECSParam.DevLatestData;
import com.hc.iaparam.ECSParam.SleepBriefReport;
import com.hc.sleepmgr.R;
import com.hc.util.DateUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.JacksonUtil;
import com.hc.view.CircleImage;
import com.hc.view.EmbeddedListView;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.hc.view.PullRefreshLayout.PullRefreshLayout.OnRefreshListener;
import com.hc.view.RoundProgressBar;
import com.hc.view.SleepView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class MainActHealthDataFrag extends BaseFragment implements OnClickListener, OnItemClickListener {

    @FindView(R.id.iv_cp)
    private CircleImage iv_cp;

    @FindView(R.id.tv_cp_name)
    private TextView tv_cp_name;

    @FindView(R.id.cp_data_refresh_layout)
    private PullRefreshLayout cp_data_refresh_layout;

    @FindView(R.id.bar1)
    private RoundProgressBar bar1;

    @FindView(R.id.sleep_view)
    private SleepView sleep_view;

    @FindView(R.id.tv_time_to_get_up)
    private TextView tv_time_to_get_up;

    @FindView(R.id.tv_time_to_sleep)
    private TextView tv_time_to_sleep;

    @FindView(R.id.ll_hamnatodynamometer)
    private LinearLayout ll_hamnatodynamometer;

    @FindView(R.id.ll_blood_glucose_meter)
    private LinearLayout ll_blood_glucose_meter;

    @FindView(R.id.ll_oximeter)
    private LinearLayout ll_oximeter;

    @FindView(R.id.ll_environment_detecting_instrument)
    private LinearLayout ll_environment_detecting_instrument;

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

    @FindView(R.id.lv_smart_bracelet_data)
    private EmbeddedListView lv_smart_bracelet_data;

    @FindView(R.id.lv_nursing_bed_data)
    private EmbeddedListView lv_nursing_bed_data;

    @FindView(R.id.lv_ble_scale_data)
    private EmbeddedListView lv_ble_scale_data;

    private ConcernPersonHealthDataAdapter _hamnatodynamometerAdapter;

    private ConcernPersonHealthDataAdapter _bloodGlucoseMeterAdapter;

    private ConcernPersonHealthDataAdapter _oximeterAdapter;

    private ConcernPersonHealthDataAdapter _environmentDetectingInstrumentAdapter;

    private ConcernPersonHealthDataAdapter _smartBraceletAdapter;

    private ConcernPersonHealthDataAdapter _nursingBedAdapter;

    private ConcernPersonHealthDataAdapter _BLEScaleAdapter;

    /**
     * Device type names from the latest showView parse. Each section is shown or hidden by whether
     * its type name is in this list.
     */
    private ArrayList<String> _typeList = new ArrayList<>();

    /**
     * Parsed from the person's device JSON. If parsing throws, the previous value is kept.
     */
    private ArrayList<DevIdTypeMap> _devInfoList;

    private Gson _gson = ObjPools.getGson();

    /**
     * These seven lists hold the placeholder rows built by initDefaultDataList. They are handed to
     * the adapters at start and again whenever a device's reading parses to null.
     */
    private ArrayList<DevLatestData> _hnmDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _bloodDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _oxiDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _ediDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _smartDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _nursingDataList = new ArrayList<>();

    private ArrayList<DevLatestData> _BLEScaleDataList = new ArrayList<>();

    private ConcernPerson _concernPerson;

    /**
     * The three ids below are set in showView from the device map and passed to detail screens.
     * Each stays null if no device of that type is bound; with duplicates, the last entry wins.
     */
    private String _hamnatodynamometerId;

    private String _mattressId;

    private String _bleScaleId;

    /**
     * The latest readings, one DisplayHealthData per device type. The DevDataListEvent handler
     * clears and refills it, and getOneTypeDevData and parseData read it.
     */
    private ArrayList<DisplayHealthData> _dataList = new ArrayList<>();

    private String _cpName;

    /**
     * The last parsed IAQT rows. onItemClick reads positions 0, 1 and 2 as temperature, humidity
     * and PM, the same order as the IAQT placeholder rows. It stays null until an IAQT reading
     * parses, and keeps its old value if later data has no IAQT entry.
     */
    private ArrayList<DevLatestData> _pmValueList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_act_health_data_frag, container, false);
        // Needs the fragment to be created with an arguments bundle. initWidget and showView then
        // read _concernPerson without a null check, so the parcel must be present.
        _concernPerson = getArguments().getParcelable("concernPerson");
        if (_concernPerson != null) {
            _cpName = _concernPerson.getConcernPersonName();
        }
        // The order matters. Views are bound first, placeholders must exist before initWidget
        // gives them to the adapters, and showView and event use the bound views.
        initView(view);
        initDefaultDataList();
        initWidget();
        showView();
        event();
        return view;
    }

    /**
     * Clearing first keeps rows from doubling when onCreateView runs again on the same fragment
     * instance and the fields are reused. The resulting row counts are 3 pressure, 1 glucose, 1
     * oxygen, 3 environment, 3 bracelet, 1 bed and 2 scale.
     */
    private void initDefaultDataList() {
        _hnmDataList.clear();
        _bloodDataList.clear();
        _oxiDataList.clear();
        _ediDataList.clear();
        _smartDataList.clear();
        _nursingDataList.clear();
        _BLEScaleDataList.clear();

        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.systolic_pressure), "——", "——"));
        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.diastolic_pressure), "——", "——"));
        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.pulse), "——", "——"));
        _bloodDataList.add(new DevLatestData(getResources().getString(R.string.blood_sugar), "——", "——"));

        _oxiDataList.add(new DevLatestData(getResources().getString(R.string.oxygen), "——", "——"));

        _ediDataList.add(new DevLatestData(getResources().getString(R.string.temperature), "——", "——"));
        _ediDataList.add(new DevLatestData(getResources().getString(R.string.humidity), "——", ""));
        _ediDataList.add(new DevLatestData(getResources().getString(R.string.pm), "——", ""));

        _smartDataList.add(new DevLatestData(getResources().getString(R.string.step), "——", "——"));
        _smartDataList.add(new DevLatestData(getResources().getString(R.string.calorie), "——", "——"));
        _smartDataList.add(new DevLatestData(getResources().getString(R.string.position), "", "——"));

        _nursingDataList.add(new DevLatestData(getResources().getString(R.string.stats), "", "——"));

        _BLEScaleDataList.add(new DevLatestData(getResources().getString(R.string.weight_ble), "——", "——"));
        _BLEScaleDataList.add(new DevLatestData(getResources().getString(R.string.power_of_scale), "", "——"));
    }

    /**
     * Also called from parseData when no data arrived, so an empty result resets the header, ring
     * and lists to placeholders. Adapters are built once per fragment instance; on later calls,
     * the existing adapter gets the placeholder list back through setDataList.
     */
    private void initWidget() {
        if (!TextUtils.isEmpty(_concernPerson.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_concernPerson.getHeadPortrait(), iv_cp, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            iv_cp.setImageResource(CpManager.getCpAgeIcon(_concernPerson.getAge(), _concernPerson.getGender()));
        }
        tv_cp_name.setText(_concernPerson.getConcernPersonName());
        // Zero progress and dashed sleep times are the "no sleep data" state until a mattress
        // report fills them in.
        bar1.setCurrentValues(0);
        sleep_view.setDeepSleepTime("- - : - -");
        sleep_view.setLightSleepTime("- - : - -");

        if (_hamnatodynamometerAdapter == null) {
            _hamnatodynamometerAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _hnmDataList, Device.Hamnatodynamometer.class.getSimpleName());
        } else {
            // When the adapter is reused, rows labelled as average pressure are removed before the
            // list is rebound.
            removeAvgPressure(_hnmDataList);
            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
        }
        lv_hamnatodynamometer_data.setAdapter(_hamnatodynamometerAdapter);

        if (_bloodGlucoseMeterAdapter == null) {
            _bloodGlucoseMeterAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _bloodDataList, Device.BloodGlucoseMeter.class.getSimpleName());
        } else {
            _bloodGlucoseMeterAdapter.setDataList(_bloodDataList);
        }
        lv_blood_glucose_meter_data.setAdapter(_bloodGlucoseMeterAdapter);

        if (_oximeterAdapter == null) {
            _oximeterAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _oxiDataList, Device.Oximeter.class.getSimpleName());
        } else {
            _oximeterAdapter.setDataList(_oxiDataList);
        }
        lv_oximeter_data.setAdapter(_oximeterAdapter);

        if (_environmentDetectingInstrumentAdapter == null) {
            _environmentDetectingInstrumentAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _ediDataList, Device.IAQT.class.getSimpleName());
        } else {
            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
        }
        lv_environment_detecting_instrument_data.setAdapter(_environmentDetectingInstrumentAdapter);

        if (_smartBraceletAdapter == null) {
            // The bracelet type is a literal string rather than a Device class name. showView,
            // onItemClick and parseData compare against the same literal.
            _smartBraceletAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _smartDataList, "SmartBracelet");
        } else {
            _smartBraceletAdapter.setDataList(_smartDataList);
        }
        lv_smart_bracelet_data.setAdapter(_smartBraceletAdapter);

        if (_nursingBedAdapter == null) {
            _nursingBedAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _nursingDataList, Device.NursingBed.class.getSimpleName());
        } else {
            _nursingBedAdapter.setDataList(_nursingDataList);
        }
        lv_nursing_bed_data.setAdapter(_nursingBedAdapter);

        if (_BLEScaleAdapter == null) {
            _BLEScaleAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _BLEScaleDataList, Device.BLEScale.class.getSimpleName());
        } else {
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        }
        lv_ble_scale_data.setAdapter(_BLEScaleAdapter);
    }

    /**
     * Removes rows in place through the iterator, so the list can change during the walk without a
     * ConcurrentModificationException. It changes the caller's list, and parseData passes freshly
     * parsed lists in here too. A row matches when its funcId equals the localized
     * average-pressure label.
     */
    private void removeAvgPressure(ArrayList<DevLatestData> dataList) {
        Iterator<DevLatestData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            DevLatestData devData = iterator.next();
            if (devData.funcId.equals(getResources().getString(R.string.average_pressure))) {
                iterator.remove();
            }
        }
    }

    /**
     * If the JSON fails to parse or yields null, section visibility is left as it was. For
     * example, a list with one Hamnatodynamometer entry and one BLEScale entry makes only those
     * two sections VISIBLE and sets the other five to GONE. A Mattress entry only records
     * _mattressId; no section is toggled for it here.
     */
    private void showView() {
        String devInfo = _concernPerson.getDevId();
        try {
            _devInfoList = _gson.fromJson(devInfo, new TypeToken<ArrayList<DevIdTypeMap>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        _typeList.clear();
        if (_devInfoList != null) {
            for (DevIdTypeMap devIdTypeMap : _devInfoList) {
                String devType = devIdTypeMap.getDevType();
                if (devType.equals(Device.Mattress.class.getSimpleName())) {
                    _mattressId = devIdTypeMap.devId;
                } else if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
                    _hamnatodynamometerId = devIdTypeMap.devId;
                } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
                    _bleScaleId = devIdTypeMap.devId;
                }
                _typeList.add(devType);
            }


            if (_typeList.contains(Device.Hamnatodynamometer.class.getSimpleName())) {
                ll_hamnatodynamometer.setVisibility(View.VISIBLE);
            } else {
                ll_hamnatodynamometer.setVisibility(View.GONE);
            }
            if (_typeList.contains(Device.BloodGlucoseMeter.class.getSimpleName())) {
                ll_blood_glucose_meter.setVisibility(View.VISIBLE);
            } else {
                ll_blood_glucose_meter.setVisibility(View.GONE);
            }
            if (_typeList.contains(Device.Oximeter.class.getSimpleName())) {
                ll_oximeter.setVisibility(View.VISIBLE);
            } else {
                ll_oximeter.setVisibility(View.GONE);
            }
            if (_typeList.contains(Device.IAQT.class.getSimpleName())) {
                ll_environment_detecting_instrument.setVisibility(View.VISIBLE);
            } else {
                ll_environment_detecting_instrument.setVisibility(View.GONE);
            }
            if (_typeList.contains("SmartBracelet")) {
                ll_smart_bracelet.setVisibility(View.VISIBLE);
            } else {
                ll_smart_bracelet.setVisibility(View.GONE);
            }
            if (_typeList.contains(Device.NursingBed.class.getSimpleName())) {
                ll_nursing_bed.setVisibility(View.VISIBLE);
            } else {
                ll_nursing_bed.setVisibility(View.GONE);
            }
            if (_typeList.contains(Device.BLEScale.class.getSimpleName())) {
                ll_ble_scale.setVisibility(View.VISIBLE);
            } else {
                ll_ble_scale.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Item clicks on the device lists go to onItemClick, which dispatches on the clicked adapter's
     * device type.
     */
    private void event() {
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_blood_glucose_meter_data.setOnItemClickListener(this);
        lv_oximeter_data.setOnItemClickListener(this);
        lv_environment_detecting_instrument_data.setOnItemClickListener(this);
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_smart_bracelet_data.setOnItemClickListener(this);
        lv_ble_scale_data.setOnItemClickListener(this);
        cp_data_refresh_layout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The thread gets this fragment's hashCode. The event handlers below act only on
                // result events carrying the same value, so other instances ignore this reply.
                new GetDevLatestDataThread(MainActHealthDataFrag.this.hashCode(), _concernPerson.getCid()).start();
            }

            @Override
            public void onComplete() {
            }
        });
        bar1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the sleep report for the bound mattress. _mattressId is null when the
                // person has no mattress entry.
                Intent intent = new Intent(getActivity(), SleepReportActivity.class);
                Bundle bundle = new Bundle();
                // 传递护理对象name
                intent.putExtra("cpName", _concernPerson.getConcernPersonName());
                bundle.putString("device_id", _mattressId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        iv_cp.setOnClickListener(this);
        tv_cp_name.setOnClickListener(this);
    }

    /**
     * Receives clicks from the portrait and the name, which both open the edit screen for the
     * current person.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), EditCarePersonActivity.class);
        intent.putExtra("cp", _concernPerson);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh readings on every resume. This comes after onStart, so the subscriber is
        // already registered when results are posted.
        new GetDevLatestDataThread(hashCode(), _concernPerson.getCid()).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every list here uses a ConcernPersonHealthDataAdapter, so the cast holds. Its device
        // type picks the branch, and the same type finds the matching reading.
        ConcernPersonHealthDataAdapter adapter = (ConcernPersonHealthDataAdapter) parent.getAdapter();
        String devType = adapter.getDevType();
        DisplayHealthData displayHealthData = getOneTypeDevData(devType);
        if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
            Intent intent = new Intent(getActivity(), CurrentHamnatodynamometerDataActivity.class);
            intent.putExtra("hamnatodynamometer_id", _hamnatodynamometerId);
            intent.putExtra("cp_health_data", displayHealthData);
            intent.putExtra("cp", _concernPerson);
            startActivity(intent);
        } else if (devType.equals(Device.BloodGlucoseMeter.class.getSimpleName()) || devType.equals(Device.Oximeter.class.getSimpleName())) {
            // no detail page for this device type
        } else if (devType.equals(Device.IAQT.class.getSimpleName())) {
            // _pmValueList is set only when IAQT data parsed to a non-null list. Until then, a
            // toast replaces the air-quality screen.
            if (_pmValueList != null) {
                Intent intent = new Intent(getActivity(), AirQualityActivity.class);
                intent.putExtra("temperature", _pmValueList.get(0).getValue());
                intent.putExtra("humidity", _pmValueList.get(1).getValue());
                intent.putExtra("pm", _pmValueList.get(2).getValue());
                startActivity(intent);
            } else {
                T.showShort(getActivity().getApplicationContext(), R.string.err_aqi);
            }
        } else if (devType.equals(Device.Mattress.class.getSimpleName())) {
            Intent intent = new Intent(getActivity(), SleepReportActivity.class);
            intent.putExtra("device_id", _mattressId);
            intent.putExtra("cpName", _cpName);
            startActivity(intent);
        } else if (devType.equals("SmartBracelet")) {
            // no detail page for this device type
        } else if (devType.equals(Device.NursingBed.class.getSimpleName())) {
            // no detail page for this device type
        } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
            // A reading flagged isNearBleData opens the near-scale screen. Otherwise, including
            // when no scale reading exists and displayHealthData is null, the standard scale
            // screen opens.
            if (displayHealthData != null && displayHealthData.isNearBleData) {
                Intent intent = new Intent(getActivity(), CurrentNearScaleDataActivity.class);
                intent.putExtra("ble_scale_id", _bleScaleId);
                intent.putExtra("cp_health_data", displayHealthData);
                intent.putExtra("cp", _concernPerson);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), CurrentBLEScaleDataActivity.class);
                intent.putExtra("ble_scale_id", _bleScaleId);
                intent.putExtra("cp_health_data", displayHealthData);
                intent.putExtra("cp", _concernPerson);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the first entry whose device type equals type, or null when _dataList is empty or
     * has no such entry.
     */
    private DisplayHealthData getOneTypeDevData(String type) {
        if (_dataList == null || _dataList.size() == 0) {
            return null;
        }
        for (DisplayHealthData displayHealthData : _dataList) {
            String devType = displayHealthData.getDevType();
            if (devType.equals(type)) {
                return displayHealthData;
            }
        }
        return null;
    }

    /**
     * parseData swaps the adapter lists first, then each adapter is notified. All seven adapters
     * must already exist, which initWidget ensures.
     */
    private void notifyDataSetChanged() {
        parseData();
        _hamnatodynamometerAdapter.notifyDataSetChanged();
        _bloodGlucoseMeterAdapter.notifyDataSetChanged();
        _oximeterAdapter.notifyDataSetChanged();
        _environmentDetectingInstrumentAdapter.notifyDataSetChanged();
        _smartBraceletAdapter.notifyDataSetChanged();
        _nursingBedAdapter.notifyDataSetChanged();
        _BLEScaleAdapter.notifyDataSetChanged();
    }

    /**
     * Each entry's value is JSON for a list of rows, and a null parse falls back to that type's
     * placeholder list. The try covers the whole loop. An exception in one entry, such as a failed
     * sleep report, skips the remaining entries and the closing showView.
     */
    private void parseData() {
        try {
            if (_dataList == null || _dataList.size() == 0) {
                initWidget();
            } else {
                for (DisplayHealthData displayHealthData : _dataList) {
                    String devType = displayHealthData.getDevType();
                    String devDataValue = displayHealthData.getValue();
                    ArrayList<DevLatestData> dataList = _gson.fromJson(devDataValue, new TypeToken<ArrayList<DevLatestData>>() {
                    }.getType());
                    if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
                        if (dataList == null) {
                            removeAvgPressure(_hnmDataList);
                            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
                        } else {
                            removeAvgPressure(dataList);
                            _hamnatodynamometerAdapter.setDataList(dataList);
                        }
                    } else if (devType.equals(Device.IAQT.class.getSimpleName())) {
                        if (dataList == null) {
                            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
                        } else {
                            // Stored so onItemClick can pass temperature, humidity and PM to the
                            // air-quality screen.
                            _pmValueList = dataList;
                            _environmentDetectingInstrumentAdapter.setDataList(dataList);
                        }
                    } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
                        if (dataList == null) {
                            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
                        } else {
                            _BLEScaleAdapter.setDataList(dataList);
                        }
                    } else if (devType.equals(Device.BloodGlucoseMeter.class.getSimpleName())) {
                        _bloodGlucoseMeterAdapter.setDataList(dataList == null ? _bloodDataList : dataList);
                    } else if (devType.equals(Device.Oximeter.class.getSimpleName())) {
                        _oximeterAdapter.setDataList(dataList == null ? _oxiDataList : dataList);
                    } else if (devType.equals("SmartBracelet")) {
                        _smartBraceletAdapter.setDataList(dataList == null ? _smartDataList : dataList);
                    } else if (devType.equals(Device.NursingBed.class.getSimpleName())) {
                        _nursingBedAdapter.setDataList(dataList == null ? _nursingDataList : dataList);
                    } else if (devType.equals(Device.Mattress.class.getSimpleName())) {
                        // Only a non-empty mattress list updates the sleep views. Otherwise they
                        // keep their previous values.
                        if (dataList != null && !dataList.isEmpty()) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            //1.处理底部睡眠统计报告
                            String sleepReport = dataList.get(dataList.size() - 1).getEvaluation();
                            SleepBriefReport sleepBriefReport = (SleepBriefReport) JacksonUtil.json2Obj(sleepReport,
                                    SleepBriefReport.class);

                            long deepSleepTime = sleepBriefReport.getDeepSleepTime();
                            long lightSleepTime = sleepBriefReport.getLightSleepTime();
                            // This gives the deep-sleep share as a whole percent, truncated. For
                            // example, deep 120 and light 360 give 12000 / 480 = 25. If both are
                            // 0, the float division gives NaN, and the int cast turns it into 0.
                            int currentValus = (int) ((float) (deepSleepTime * 100) / (deepSleepTime + lightSleepTime));
                            bar1.setCurrentValues(currentValus);

                            bar1.setTitle(DateUtils.obtainTimeString(deepSleepTime + lightSleepTime));
                            sleep_view.setLightSleepTime(DateUtils.obtainTimeString(lightSleepTime));
                            sleep_view.setDeepSleepTime(DateUtils.obtainTimeString(deepSleepTime));
                            // A bed time of 0 means none is recorded. Otherwise the long is
                            // formatted as epoch milliseconds, shown as HH:mm in the default time
                            // zone.
                            if (sleepBriefReport.getBedTime() != 0) {
                                tv_time_to_sleep.setText(simpleDateFormat.format(sleepBriefReport.getBedTime()));
                            } else {
                                tv_time_to_sleep.setText("--");
                            }
                            if (!EcsStringUtils.isNullorWhiteSpace(sleepBriefReport.getLastState())) {
                                // Matches the state strings exactly as spelled. Any other
                                // non-blank state leaves the wake-up text unchanged.
                                switch (sleepBriefReport.getLastState()) {
                                    case "stillSleep":
                                        tv_time_to_get_up.setText(getString(R.string.state_sleeping));
                                        break;
                                    case "weakUp":
                                        if (sleepBriefReport.getWakeUpTime() != 0) {
                                            tv_time_to_get_up.setText(simpleDateFormat.format(sleepBriefReport.getWakeUpTime()));
                                        } else {
                                            tv_time_to_get_up.setText("--");
                                        }
                                        break;
                                    case "offLine":
                                        // When the device is offline, the text is the time of its
                                        // last event followed by the offline label.
                                        tv_time_to_get_up.setText(simpleDateFormat.format(sleepBriefReport.getLastEventOccTime()) +
                                                getString(R.string.state_dev_off_line));
                                        break;
                                }
                            } else {
                                tv_time_to_get_up.setText("--");
                            }
                        }
                    }
                }
            }
            // Runs again after every parse, so sections follow the current person's device list,
            // for example after update() replaced it.
            showView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only swaps the person. The header stays as drawn; the next refresh thread uses the new cid,
     * and the next parseData pass reapplies showView with the new device JSON.
     */
    public void update(ConcernPerson cp) {
        _concernPerson = cp;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Events posted while the fragment is stopped do not
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Not filtered by hashCode, so every registered instance shows this toast.
     */
    public void onEventMainThread(ConnectToServerFailedEvent event) {
        T.showShort(getActivity().getApplicationContext(), R.string.conn_server_failed_please_check_net);
    }

    public void onEventMainThread(EmptyDataEvent event) {
        // Only the instance whose hashCode started the request reacts.
        if (event.getActHashCode() == hashCode()) {
            T.showShort(getActivity().getApplicationContext(), R.string.err_data);
        }
    }

    public void onEventMainThread(NoDevAttchedEvent event) {
        if (event.getActHashCode() == hashCode()) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_bound_device);
        }
    }

    /**
     * Copies the rows into the fragment's own list and then empties the event's list. The refresh
     * is posted as an event rather than called here, and its handler has no hashCode filter.
     */
    public void onEventMainThread(DevDataListEvent event) {
        if (event.getHashCode() == hashCode()) {
            ArrayList<DisplayHealthData> dataList = event.getDataList();
            _dataList.clear();
            if (dataList != null) {
                for (DisplayHealthData displayHealthData : dataList) {
                    _dataList.add(displayHealthData);
                }
                dataList.clear();
            }
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
    }

    /**
     * Any RefreshAdapterEvent makes each registered instance re-parse its own _dataList and notify
     * its adapters.
     */
    public void onEventMainThread(RefreshAdapterEvent event) {
        notifyDataSetChanged();
    }
}

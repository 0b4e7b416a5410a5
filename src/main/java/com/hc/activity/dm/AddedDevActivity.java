/*
 * Lists the devices of one type, named by the "device_type" extra, in a RecyclerView, and lets the
 * user rename, delete, attach or detach concern persons, move a device to another gateway, open
 * alarm settings, or start Bluetooth configuration. With no network the list is read from shared
 * preferences; otherwise a GetDevListThread is started, and the DevListEvent handler copies the
 * server list into the shared _devList. Replies, refresh requests and Bluetooth results reach the
 * onEventMainThread handlers, which update _devList or local storage and post RefreshAdapterEvent
 * to redraw. The edit button stores the row index in _optPos, which the option handlers, the
 * gateway reply and the Bluetooth result all read. A newer edit click therefore retargets any
 * operation that has not finished.
 */
package com.hc.activity.dm;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.bluetooth.SetBTdevInfoActivity;
import com.hc.activity.setting.MattressAlarmSettingActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.BaseRecyclerAdapter;
import com.hc.adapter.BaseRecyclerAdapter.RecyclerViewOnItemClickLitener;
import com.hc.adapter.DeattachCpAdapter;
import com.hc.common.DeviceManager;
import com.hc.common.DeviceManager.BindDevToGatewayThread;
import com.hc.common.DeviceManager.GetDevListThread;
import com.hc.common.DeviceManager.GetGatewayBindDevThread;
import com.hc.common.DeviceManager.UpdateCpDeviceAttachStateThread;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.common.bluetooth.BleWrapper;
import com.hc.common.bluetooth.BleWrapperUiCallbacks;
import com.hc.domain.ConcernPerson;
import com.hc.domain.DevIdTypeMap;
import com.hc.domain.Device;
import com.hc.domain.Device.BLEScale;
import com.hc.domain.Device.BaseDev;
import com.hc.domain.Device.BloodGlucoseMeter;
import com.hc.domain.Device.CameraGateway;
import com.hc.domain.Device.Curtain;
import com.hc.domain.Device.Hamnatodynamometer;
import com.hc.domain.Device.IAQT;
import com.hc.domain.Device.Light;
import com.hc.domain.Device.Mattress;
import com.hc.domain.Device.NursingBed;
import com.hc.domain.Device.Oximeter;
import com.hc.domain.Device.STB;
import com.hc.domain.DeviceInfo;
import com.hc.domain.IPCDevBind;
import com.hc.event.BlueParamsEvent;
import com.hc.event.BluetoothConfigEvent;
import com.hc.event.CpOptionsEvent;
import com.hc.event.DeleteOnlyOneDevEvent;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.FinishEvent;
import com.hc.event.IpcBindDevEvent;
import com.hc.event.LoginEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.OperDevEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.ReturnGatewayEvent;
import com.hc.event.SearchDevDataEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.iaparam.ECSParam.UserDevOper;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.DBManagerUtil;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.SharedPreUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.CustomDialog.Builder;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.data.Contact;
import com.wf.global.FList;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import static com.hc.common.DeviceManager.updateDevAtServer;
import static com.hc.util.ByteUtils.bytes2Len12Mac;
import static com.hc.util.ByteUtils.bytes2Mac;
import static com.hc.util.GsonUtil.json2List;

/**
 * The activity handles the title-bar clicks itself. Its public onEventMainThread methods follow
 * the greenrobot EventBus convention: each one runs on the main thread for events of its parameter
 * type.
 */
public class AddedDevActivity extends BaseActivity implements OnClickListener {

    /**
     * Set to this in onCreate just before initWidget. initWidget passes it to the NormalDialog for
     * attach_dialog, and the dialogs and adapters use it later, so it must be assigned first.
     */
    private Context _context;
    /**
     * Simple class name of a Device inner class, such as "Mattress" or "Light". It is compared
     * with X.class.getSimpleName() throughout to pick the options, the visible rows, the delete
     * parameters and the gateway-selection mode.
     */
    private String _devType;
    /**
     * These labels are read once, when the activity object is constructed. ops_item_listener
     * identifies the tapped option by comparing its text with these strings, so every option must
     * keep a distinct label.
     */
    private String OPT_MODIFY_DEV_NAME = MyApp.app.getString(R.string.modify_device_name);
    private String OPT_ATTACH_CP = MyApp.app.getString(R.string.bind_dev_to_cp);
    private String OPT_ALARM_SETTING = MyApp.app.getString(R.string.configure_msg);
    private String OPT_CHANGE_GATEWAY = MyApp.app.getString(R.string.rebind_host);
    private String OPT_WIFI_SETTING = MyApp.app.getString(R.string.configure_wireless);
    /**
     * Filled by initWidget according to _devType. For mattresses it is replaced on each edit click
     * according to the device id prefix, and if it is still null or empty at that point it becomes
     * attach plus rename. The selector dialog's positions index directly into this array.
     */
    private String[] STR_OPTIONS;
    /**
     * The same list object is handed to AddedDeviceRecyclerAdapter. It is therefore always cleared
     * and refilled in place, never reassigned, so the adapter sees every change after
     * notifyDataSetChanged.
     */
    private ArrayList<BaseDev> _devList = new ArrayList<>();
    /**
     * _newDevName and _oldDevName are written when the rename dialog is confirmed. When
     * ModifyDevNameAysnc finishes, it uses one to commit the new name or the other to restore the
     * old one.
     */
    private String _newDevName;
    private String _oldDevName;
    /**
     * Index into _devList of the row whose edit button was tapped last. It is read later by the
     * rename, attach, alarm, Wi-Fi, gateway and Bluetooth handlers.
     */
    private int _optPos;
    private AddedDeviceRecyclerAdapter _adapter;
    private DeattachCpAdapter _deattachCpAdapter;
    private Gson _gson = ObjPools.getGson();
    private CustomDialog _isDeattachCp;
    private BleWrapper _bleWrapper = null;
    private BluetoothActivity.DeviceListAdapter _BLEdevicesListAdapter = null;
    /**
     * Carries _bleWrapper to the next screen. It is posted as a sticky event just before
     * SetBTdevInfoActivity is started.
     */
    private BlueParamsEvent _btParamsEvent = null;
    /**
     * Request code for the system prompt that asks the user to turn Bluetooth on.
     */
    private static final int ENABLE_BT_REQUEST_ID = 1;
    private NormalDialog _selectDialog = null; // 设备操作选项的选择对话框
    private NormalDialog _loadingDialog = null; //表示请稍后的loading dialog
    private NormalDialog attach_dialog;
    /**
     * _gatewayInfo is the gateway the device was bound to, parsed from its gateway JSON.
     * _newGatewayInfo is the one chosen in SelectGatewayActivity. The bind and retry threads use
     * _newGatewayInfo, and it replaces _gatewayInfo once the gateway reports the expected MAC.
     */
    private DeviceInfo _gatewayInfo;
    private DeviceInfo _newGatewayInfo;
    /**
     * True only when the SDK level is at least 18, the first Android level with the BLE API; below
     * that _bleWrapper stays null.
     */
    private boolean _isSupportBleRW = false;
    /**
     * Parsed from the tapped row's cpId JSON when its concern-person row is tapped. The detach
     * dialog's adapter shows this list, and a successful detach removes the matching entry from
     * it.
     */
    private ArrayList<DevIdTypeMap.AttachedCpInfo> _attachedCpInfoList;
    private AlertDialog _attachedCpListDialog;
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;
    @FindView(R.id.rv_added_dev)
    private RecyclerView rv_added_dev;
    /**
     * From the "simple_added_dev" extra. When it is set, the DevListEvent handler keeps only the
     * device with this id and forces _isOnlyOneDev to true.
     */
    private String _devId = null;
    /**
     * One instance is reused for both rename and delete. Its id, type and operation are
     * overwritten on each request, and it is posted after the server reports success.
     */
    private OperDevEvent operDevEvent = null;
    /**
     * Stored when a delete is confirmed and read when the DEL_SUCCESS result arrives, to clear
     * local rows and concern-person links.
     */
    private String _deleteDevId = null;
    /**
     * True when the server returned exactly one device or a single-device filter is active. After
     * a successful delete the activity then finishes instead of reloading, and the "no added
     * device" notice is not shown.
     */
    private boolean _isOnlyOneDev = false;
    private String _uid = null;
    /**
     * Id of the device whose attached concern persons are listed in the detach dialog; the detach
     * result handler rewrites that device's cpId.
     */
    private String _optDevId = null;
    /**
     * The value "device_opt_select" switches on select mode. In that mode a row tap on a mattress
     * opens its alarm settings, the delete control is hidden, concern-person row taps are ignored,
     * and the Bluetooth-enable prompt is skipped.
     */
    private String _operation;  // 用于标示从何处进入此页面
    /**
     * Handed to DeattachCpAdapter. It opens one confirmation dialog at a time, because a new
     * dialog is created only when no earlier one is still showing.
     */
    private DeattachCpListener deattachCpListener = new DeattachCpListener() {
        @Override
        public void deattachCp(final String devId, final String devType, final String cpId, final String cpName) {
            if (_isDeattachCp == null || !_isDeattachCp.isShowing()) {
                _isDeattachCp = new Builder(_context).getDialog();
                _isDeattachCp.setTitle(getResources().getString(R.string.unbind));
                _isDeattachCp.setMessage(getResources().getString(R.string.sure_to_unbund_cp));
                _isDeattachCp.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device is wrapped as a one-element JSON array, "[" plus the
                        // DevIdTypeMap object plus "]", which is the form deAttachDevFromCp sends
                        // as devIdTypeMapJson.
                        deAttachDevFromCp(cpId, cpName, "[" + ObjPools.getGson().toJson(new DevIdTypeMap(devId, devType)) + "]");
                        _isDeattachCp.dismiss();
                    }
                });
                _isDeattachCp.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _isDeattachCp.dismiss();
                    }
                });
                _isDeattachCp.show();
            }
        }
    };

    /**
     * Reads the extras, prepares BLE when the platform allows it, builds the widgets and then
     * loads the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_dev);
        // BLE exists only from API 18, so below that configBle and initBle are skipped and
        // _bleWrapper stays null. The Wi-Fi option checks _isSupportBleRW before it touches the
        // wrapper.
        if (AppUtils.getAndroidSDKVersion(getApplicationContext()) >= 18) {
            configBle();
            _isSupportBleRW = true;
        } else {
            _isSupportBleRW = false;
        }
        if (_isSupportBleRW) {
            initBle();
        }
        // The user id is looked up in shared preferences under the current session id as key.
        // UpdateLocalCpTask uses it to select this user's ConcernPerson rows.
        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
        _devType = getIntent().getStringExtra("device_type");
        _operation = getIntent().getStringExtra("device_opt");
        _devId = getIntent().getStringExtra("simple_added_dev");
        // finish() only schedules closing the activity, so the rest of onCreate, including
        // initWidget and getAddedDevList, still runs with the missing type.
        if (EcsStringUtils.isNullorWhiteSpace(_devType)) {
            T.showShort(getApplicationContext(), R.string.err_params);
            finish();
        }
        // Order matters: _context must exist before initWidget builds attach_dialog, and the
        // recycler view must have its layout manager before the first RefreshAdapterEvent attaches
        // the adapter.
        _context = this;
        initWidget();
        getAddedDevList();
    }

    /**
     * Releases the BLE connection by disconnecting and then closing the wrapper. It also dismisses
     * the loading dialog so no dialog window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_bleWrapper != null) {
            _bleWrapper.disconnect();
            _bleWrapper.close();
        }
        if (_loadingDialog != null) {
            _loadingDialog.dismiss();
        }
    }

    /**
     * Creates the reusable event and dialog objects, sets up the title bar, chooses the option
     * list for the device type, and wires pull-to-refresh to a reload.
     */
    private void initWidget() {
        operDevEvent = new OperDevEvent();
        attach_dialog = new NormalDialog(_context, this.getResources().getString(R.string.binding_device), "", "", "");
        _btParamsEvent = new BlueParamsEvent();
        // Both title images use this activity as their listener; onClick tells them apart by view
        // id.
        new TitleBuilderUtil(AddedDevActivity.this, R.id.dev_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(DeviceManager.getCNDevType(_devType))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(this)
                .setRightImageView(R.drawable.img_home)
                .setRightOnclickListener(this);
        _loadingDialog = new NormalDialog(this);
        _selectDialog = new NormalDialog(this); // 选择弹出列表对话框
        // 针对不同的设备来进行展示不同的按钮
        if (CameraGateway.class.getSimpleName().equals(_devType)) {
            // Camera gateways get attach and rename. Lights and curtains get rename and change
            // gateway. Bed, air-quality, blood-pressure, scale, oximeter and glucose types get
            // four options. Types not matched here, such as STB, keep a null array and fall back
            // to attach plus rename when edit is tapped.
            STR_OPTIONS = new String[]{OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME};
        } else if (Mattress.class.getSimpleName().equals(_devType)) {
            // 床垫的选项在点击编辑时按设备编号决定
        } else if (Light.class.getSimpleName().equals(_devType) || Curtain.class.getSimpleName().equals(_devType)) {
            STR_OPTIONS = new String[]{OPT_MODIFY_DEV_NAME, OPT_CHANGE_GATEWAY};
        } else if (NursingBed.class.getSimpleName().equals(_devType) || IAQT.class.getSimpleName().equals(_devType)
                || Hamnatodynamometer.class.getSimpleName().equals(_devType) || BLEScale.class.getSimpleName().equals(_devType)
                || Oximeter.class.getSimpleName().equals(_devType) || BloodGlucoseMeter.class.getSimpleName().equals(_devType)) {
            STR_OPTIONS = new String[]{OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME, OPT_ALARM_SETTING, OPT_CHANGE_GATEWAY};
        }
        rv_added_dev.setHasFixedSize(true);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single-column list.
        rv_added_dev.setLayoutManager(new GridLayoutManager(this, 1));
        rv_added_dev.setItemAnimator(new DefaultItemAnimator());
        refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        refresh_layout.setDurations(1000, 0);
        // A pull gesture reloads through the same path as onCreate, so the list comes from the
        // cache when offline or from a fresh GetDevListThread otherwise.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddedDevList();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Left image closes this screen. Right image posts FinishEvent.FINISH_GO_BACK_HOME and leaves
     * the closing to whatever subscribes to that event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                break;
            default:
                break;
        }
    }

    /**
     * 获取某个已经添加的设备的信息列表
     */
    private void getAddedDevList() {
        // Offline, the cache is read synchronously and a refresh is posted at once. Online, a
        // GetDevListThread is started for _devType, and the DevListEvent handler is where a server
        // list replaces _devList.
        if (getNetState(this) == InternetHelper.NET_NONE) {
            getDevListFromSP();
        } else {
            new GetDevListThread(_devType).start();
        }
    }

    /**
     * The cached list for the device class is copied into _devList in place. A RefreshAdapterEvent
     * is posted even when nothing was found, so the screen shows the emptied list. The notice is
     * raised only on the main looper because it needs the UI thread.
     */
    private void getDevListFromSP() {
        Class<?> devCls = DeviceManager.getDeviceClass(_devType);
        ArrayList<BaseDev> equipList = (ArrayList<BaseDev>) DeviceManager.getDevListFromSP(_context, devCls);
        _devList.clear();
        if (equipList != null) {
            for (BaseDev dev : equipList) {
                _devList.add(dev);
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                T.showShort(getApplicationContext(), R.string.no_device);
            }
        }
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    /**
     * Builds a fresh DeattachCpAdapter over _optDevId, _devType and _attachedCpInfoList each time,
     * so the dialog reflects the list parsed on the latest tap. show() comes before setContentView
     * because an AlertDialog installs its own content when first shown and would overwrite an
     * earlier view.
     */
    public void showDeattachCpDialog() {
        if (_attachedCpListDialog == null || !_attachedCpListDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_cp_list, null);
            Button btn_close = (Button) view.findViewById(R.id.btn_close);
            ListView lv_deattach_cp = (ListView) view.findViewById(R.id.lv_deattach_cp);
            _deattachCpAdapter = new DeattachCpAdapter(_context, _optDevId, _devType, _attachedCpInfoList, deattachCpListener);
            lv_deattach_cp.setAdapter(_deattachCpAdapter);
            _attachedCpListDialog = new AlertDialog.Builder(this).create();
            btn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _attachedCpListDialog.dismiss();
                }
            });
            _attachedCpListDialog.show();
            _attachedCpListDialog.setContentView(view);
        }
    }

    /**
     * Sends a "deattach" request for one concern person and the given device JSON on an
     * UpdateCpDeviceAttachStateThread. The request is tagged with this activity's simple name so
     * that the DevOptResultEvent handler can recognise its reply.
     */
    private void deAttachDevFromCp(String cpId, String cpName, String devIdTypeMapJson) {
        ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson = new ECSParam.SetDeviceToConcernPerson();
        setDeviceToConcernPerson.setSessionId(LoginActivity.getSessionId());
        setDeviceToConcernPerson.setDevIdTypeMapJson(devIdTypeMapJson);
        setDeviceToConcernPerson.setCpId(cpId);
        setDeviceToConcernPerson.setCpName(cpName);
        setDeviceToConcernPerson.setOperator("deattach");
        new UpdateCpDeviceAttachStateThread(AddedDevActivity.class.getSimpleName(), setDeviceToConcernPerson).start();
    }

    /**
     * 接收取消居住人绑定设备的结果
     */
    public void onEventMainThread(final DeviceOptionsEvent.DevOptResultEvent event) {
        // Ignores replies meant for other screens and requests with any operator other than
        // "deattach". A null result, "fail", and any code other than "success" are all reported as
        // a failed unbinding.
        String targetAct = event.getTargetAct();
        if (AddedDevActivity.class.getSimpleName().equals(targetAct)) {
            BgsRetCode bgsRetCode = event.getBgsRetCode();
            ECSParam.SetDeviceToConcernPerson setCpDev = event.getDevOptInfo();
            if ("deattach".equals(setCpDev.getOperator())) {
                if (bgsRetCode == null) {
                    T.showShort(getApplicationContext(), R.string.fail_unbunding);
                } else {
                    String retCode = bgsRetCode.getRetCode();
                    if ("fail".equals(retCode)) {
                        T.showShort(getApplicationContext(), R.string.fail_unbunding);
                    } else if ("success".equals(retCode)) {
                        T.showShort(getApplicationContext(), R.string.success_unbunding);
                        // On success, the first entry whose cid equals the detached person's id is
                        // removed, and the device's cpId is rewritten from what remains. For
                        // example, a list with P1 and P2 loses P1 and is saved back as a
                        // one-element JSON array holding P2.
                        if (_attachedCpInfoList != null) {
                            for (Iterator<DevIdTypeMap.AttachedCpInfo> iterator = _attachedCpInfoList.iterator(); iterator.hasNext(); ) {
                                DevIdTypeMap.AttachedCpInfo cpInfo = iterator.next();
                                if (cpInfo.getCid().equals(setCpDev.getCpId())) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            for (BaseDev dev : _devList) {
                                if (dev.getDevId().equals(_optDevId)) {
                                    dev.setCpId(_gson.toJson(_attachedCpInfoList));
                                }
                            }
                        }
                        // The refresh redraws both the device list and the open detach dialog.
                        // UpdateLocalCpTask then receives the cid first and the device id second,
                        // which is the order its doInBackground reads.
                        EventBus.getDefault().post(new RefreshAdapterEvent());
                        new UpdateLocalCpTask().execute(setCpDev.getCpId(), _optDevId);
                    } else {
                        T.showShort(getApplicationContext(), R.string.fail_unbunding);
                    }
                }
            }
        }
    }

    /**
     * 从本地保存的居住人数据中移除与指定设备的关联
     */
    class UpdateLocalCpTask extends AsyncTask<String, Void, Void> {

        /**
         * Takes params[0] as a concern-person cid and params[1] as a device id. It loads the
         * current user's first ConcernPerson row with that cid and parses its devId field as a
         * JSON array of DevIdTypeMap. It removes the first entry for the device and saves the row.
         * Any exception is printed and the task carries on.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                ConcernPerson localCp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                        .where("uid", "=", _uid)
                        .and("cid", "=", params[0])
                        .findFirst();
                if (localCp != null) {
                    String localCpDevId = localCp.getDevId();
                    if (!EcsStringUtils.isNullorWhiteSpace(localCpDevId)) {
                        ArrayList<DevIdTypeMap> bindDevInfoList = ObjPools.getGson().fromJson(localCpDevId,
                                new TypeToken<ArrayList<DevIdTypeMap>>() {
                                }.getType());
                        // A null or empty array leaves the row untouched, so nothing is written
                        // back.
                        if (bindDevInfoList != null && bindDevInfoList.size() != 0) {
                            for (Iterator<DevIdTypeMap> iterator = bindDevInfoList.iterator(); iterator.hasNext(); ) {
                                DevIdTypeMap devIdTypeMap = iterator.next();
                                if (devIdTypeMap.devId.equals(params[1])) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            localCp.setDevId(ObjPools.getGson().toJson(bindDevInfoList));
                            DBManagerUtil.getDBInstance().saveOrUpdate(localCp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Posts SearchDevDataEvent whether or not the database update succeeded.
         */
        @Override
        protected void onPostExecute(Void cid) {
            EventBus.getDefault().post(new SearchDevDataEvent());
        }
    }

    /**
     * The device passed in already carries the new name, set by editDevName, so the Gson JSON sent
     * as the device field holds it. The request itself is serialised with JacksonUtil and sent
     * through ECSService.updateDevice off the main thread.
     */
    public class ModifyDevNameAysnc extends AsyncTask<BaseDev, Void, String> {

        @Override
        protected String doInBackground(BaseDev... devs) {
            BaseDev dev = devs[0];
            // operDevEvent is filled here but posted only from onPostExecute, after the server
            // accepts the change.
            operDevEvent.setDeviceId(dev.getDevId());
            operDevEvent.setDeviceType(_devType);
            operDevEvent.setOperation(OperDevEvent.OPER_MODIFY_NAME);
            operDevEvent.setDevName(dev.getName());
            ECSParam.UserDevOper userDevOper = new ECSParam.UserDevOper();
            userDevOper.setDevice(ObjPools.getGson().toJson(dev));
            userDevOper.setOperator("modify");
            userDevOper.setType(dev.getClass().getSimpleName());
            userDevOper.setDevId(dev.getDevId());
            return ECSService.updateDevice(LoginActivity.getSessionId(), JacksonUtil.obj2Json(userDevOper));
        }

        /**
         * Works on _devList.get(_optPos) rather than on the device passed in. A null reply or any
         * code other than "success" restores _oldDevName; success commits _newDevName and posts
         * the event.
         */
        @Override
        protected void onPostExecute(String result) {
            // NormalDialog's inner dialog can still be null if it was never shown, so it is
            // checked before isShowing.
            if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
                _loadingDialog.dismiss();
            }
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            if (bgsRetCode == null || !"success".equals(bgsRetCode.getRetCode())) {
                _devList.get(_optPos).setName(_oldDevName);
                T.showShort(getApplicationContext(), R.string.modify_fail);
            } else {
                _devList.get(_optPos).setName(_newDevName);
                T.showShort(getApplicationContext(), R.string.modify_success);
                EventBus.getDefault().post(operDevEvent);
                // A renamed camera gateway is also renamed in the FList contact with the same id.
                // That contact is updated and sent in a broadcast, and the loop stops at the first
                // match.
                if (CameraGateway.class.getSimpleName().equals(operDevEvent.getDeviceType())) {
                    int ipcSize = FList.getInstance().size();
                    if (ipcSize != 0) {
                        for (int i = 0; i < ipcSize; i++) {
                            Contact modifyContact = FList.getInstance().get(i);
                            if (operDevEvent.getDeviceId().equals(modifyContact.contactId)) {
                                modifyContact.contactName = _newDevName;
                                FList.getInstance().update(modifyContact);
                                Intent refreshContans = new Intent();
                                refreshContans.setAction("com.yoosee.refresh.contants");
                                refreshContans.putExtra("contact", modifyContact);
                                _context.sendBroadcast(refreshContans);
                                break;
                            }
                        }
                    }
                }
            }
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
    }

    /**
     * Opens the rename dialog. Input that EcsStringUtils.isNullorWhiteSpace flags is rejected, and
     * so is any name containing a space character: "Bed 1" is refused and "Bed1" is accepted.
     */
    private void editDevName(final BaseDev dev) {
        T.showShort(getApplicationContext(), R.string.modify_device_name);
        View _editDialogView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
        final EditText et_content = (EditText) _editDialogView.findViewById(R.id.et_content);
        ((TextView) _editDialogView.findViewById(R.id.tv_content_name)).setText(R.string.name_edit);
        et_content.setHint(R.string.input_device_name);
        CustomDialog.Builder builder = new Builder(this).setTitle(getResources().getString(R.string.modify_device_name));
        final CustomDialog modifyDevNameDialog = builder.getDialog();
        modifyDevNameDialog.setCancelable(true);
        modifyDevNameDialog.addView(_editDialogView);
        modifyDevNameDialog.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener() {
            @Override
            public void onClick(View v) {
                _newDevName = et_content.getText().toString();
                if (!EcsStringUtils.isNullorWhiteSpace(_newDevName) && !_newDevName.contains(" ")) {
                    _oldDevName = dev.getName();
                    // The name is changed locally before the request, so the serialised device
                    // carries it; ModifyDevNameAysnc puts _oldDevName back if the server refuses.
                    dev.setName(_newDevName); // 更新本地友好名称
                    new ModifyDevNameAysnc().execute(dev);
                    modifyDevNameDialog.dismiss();
                    // The loading dialog stays up until ModifyDevNameAysnc.onPostExecute dismisses
                    // it.
                    _loadingDialog.showLoadingDialog2();
                } else {
                    T.showShort(getApplicationContext(), R.string.err_no_input);
                }
            }
        });
        modifyDevNameDialog.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDevNameDialog.dismiss();
            }
        });
        // Clears the text box on every dismissal, whether by OK, Cancel or back, so the next
        // rename starts empty.
        modifyDevNameDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });
        modifyDevNameDialog.show();
    }

    /**
     * Resolves the tapped position through STR_OPTIONS and branches on the label text. Every
     * branch except the early returns in the Wi-Fi case closes the selector dialog.
     */
    private OnItemClickListener ops_item_listener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentDlg, View viewDlg, int positionDlg, long idDlg) {
            String opt = STR_OPTIONS[positionDlg];
            MyApp._addDevType = 4;

            if (OPT_MODIFY_DEV_NAME.equals(opt)) {
                editDevName(_devList.get(_optPos));
                _selectDialog.dismiss();
            } else if (OPT_ATTACH_CP.equals(opt)) {
                // Only types listed in Device.getCpDevList() can be attached to concern persons.
                if (Device.getCpDevList().contains(_devType)) {
                    Intent intent = new Intent(AddedDevActivity.this, AttachCpActivity.class);
                    ArrayList<String> cpIdList = null;
                    // The ids of the persons already attached are passed as "cpIdList". The extra
                    // is null when the device's cpId JSON holds no entries.
                    String cpIdJson = _devList.get(_optPos).getCpId();
                    ArrayList<DevIdTypeMap.AttachedCpInfo> cpInfoList = json2List(cpIdJson, DevIdTypeMap.AttachedCpInfo.class);
                    if (cpInfoList != null && cpInfoList.size() > 0) {
                        cpIdList = new ArrayList<>();
                        for (DevIdTypeMap.AttachedCpInfo cpInfo : cpInfoList) {
                            cpIdList.add(cpInfo.getCid());
                        }
                    }
                    intent.putStringArrayListExtra("cpIdList", cpIdList);
                    intent.putExtra("devId", _devList.get(_optPos).getDevId());
                    intent.putExtra("devType", _devType);
                    startActivity(intent);
                } else {
                    T.showShort(getApplicationContext(), R.string.err_support_bind);
                }
                _selectDialog.dismiss();
            } else if (OPT_ALARM_SETTING.equals(opt)) {
                if (Mattress.class.getSimpleName().equals(_devType)) {
                    Intent intent_alarm = new Intent(_context, MattressAlarmSettingActivity.class);
                    intent_alarm.putExtra("device_type", _devType);
                    intent_alarm.putExtra("device_id", _devList.get(_optPos).getDevId());
                    startActivity(intent_alarm);
                } else {
                    T.showShort(getApplicationContext(), R.string.err_support_configure_msg);
                }
                _selectDialog.dismiss();
            } else if (OPT_CHANGE_GATEWAY.equals(opt)) {
                // 需要修改网关的类型
                if (NursingBed.class.getSimpleName().equals(_devType) || Light.class.getSimpleName().equals(_devType) || Curtain.class.getSimpleName().equals(_devType)) {
                    // 需要重新绑定主机
                    Intent attachIntent = new Intent(AddedDevActivity.this, SelectGatewayActivity.class);
                    // Beds, lights and curtains pick a new host among camera gateways.
                    // Air-quality, blood-pressure and scale devices open the selector in
                    // "select_all_gateway" mode. Both tag the request with this activity's name,
                    // which is how ReturnGatewayEvent is matched on the way back.
                    attachIntent.putExtra("device_type", CameraGateway.class.getSimpleName());
                    attachIntent.putExtra("last_act", AddedDevActivity.class.getSimpleName());
                    startActivity(attachIntent);
                } else if (IAQT.class.getSimpleName().equals(_devType) || Hamnatodynamometer.class.getSimpleName().equals(_devType) || BLEScale.class.getSimpleName().equals(_devType)) {
                    // 需要跳转去选择全部的网关。
                    Intent attachIntent = new Intent(AddedDevActivity.this, SelectGatewayActivity.class);
                    attachIntent.putExtra("device_type", "select_all_gateway");
                    attachIntent.putExtra("last_act", AddedDevActivity.class.getSimpleName());
                    startActivity(attachIntent);
                } else {
                    T.showShort(getApplicationContext(), R.string.err_support_bind);
                }
                _selectDialog.dismiss();
            } else if (OPT_WIFI_SETTING.equals(opt)) {
                // The Wi-Fi option exists only for mattresses whose id starts with "A0". It needs
                // BLE support and then either asks for Bluetooth to be turned on or connects to
                // the device.
                if (!_isSupportBleRW) {
                    T.showShort(getApplicationContext(), R.string.no_support_ble);
                    return;
                }
                if (Mattress.class.getSimpleName().equals(_devType)) {
                    // The system enable prompt is shown only when Bluetooth is off and _operation
                    // is non-empty and not select mode. In the other off cases the code falls
                    // through to the please-start-Bluetooth notice.
                    if (!_bleWrapper.isBtEnabled() && Mattress.class.getSimpleName().equals(_devType) && !EcsStringUtils.isNullorWhiteSpace(_operation) &&
                            !"device_opt_select".equals(_operation)) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
                        _selectDialog.dismiss();
                        return;
                    }
                    if (_bleWrapper.isBtEnabled()) {
                        _loadingDialog.showLoadingDialog2();
                        // Connects using the device's MAC bytes rendered by bytes2Mac and
                        // upper-cased. When connect returns false the loading dialog is closed at
                        // once; otherwise it stays until the BluetoothConfigEvent handler
                        // dismisses it.
                        String macAddress = bytes2Mac(_devList.get(_optPos).getMac()).toUpperCase();
                        if (!_bleWrapper.connect(macAddress)) {
                            T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                            _loadingDialog.dismiss();
                        }
                    } else {
                        T.showShort(getApplicationContext(), R.string.please_start_up_ble);
                    }
                } else {
                    T.showShort(getApplicationContext(), R.string.no_configure);
                }
                _selectDialog.dismiss();
            }
        }
    };

    /**
     * Creates the BLE wrapper with the no-op callback base, overriding only uiDeviceFound so that
     * scan results are forwarded to handleFoundDevice.
     */
    private void configBle() {
        _bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handleFoundDevice(device, rssi, scanRecord);
            }
        });
    }

    private void initBle() {
        _bleWrapper.initialize();
    }

    /**
     * Scan callbacks can arrive off the UI thread, so adding the device and notifying the list are
     * posted with runOnUiThread. The surrounding try only covers the posting, not the work inside
     * run.
     */
    private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
                    _BLEdevicesListAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 针对接下来绑定失败的情况展示的
    private void showAttachFailDialog(final byte[] macBytes) {
        // Retry starts another BindDevToGatewayThread with _newGatewayInfo and the same MAC bytes,
        // and shows attach_dialog until the IpcBindDevEvent handler closes it. Every dismissal
        // path, including Retry, reloads the list through onDismiss.
        final CustomDialog attachFailDialog = new Builder(_context).getDialog();
        attachFailDialog.setTitle(getResources().getString(R.string.bind_fail));
        attachFailDialog.setMessage(getResources().getString(R.string.retry_host));
        attachFailDialog.setCancelable(true);
        attachFailDialog.setPositiveButton(getResources().getString(R.string.retry), new OnClickListener() {
            @Override
            public void onClick(View view) {
                attach_dialog.showAttachLoadingDialog();
                new BindDevToGatewayThread(AddedDevActivity.class.getSimpleName(), _newGatewayInfo.getDevId(), _newGatewayInfo.getMac(), _devType, macBytes).start();  //网关绑定设备
                attachFailDialog.dismiss();
            }
        });
        attachFailDialog.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showShort(getApplicationContext(), R.string.cancel_bind);
                attachFailDialog.dismiss();
            }
        });
        attachFailDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                getAddedDevList();
            }
        });
        attachFailDialog.show();
    }

    // 绑定流程成功
    private void showAttachSuccessDialog(String macId) {
        // The message joins the bind-host text, the localised type name and the 12-character MAC;
        // closing the dialog reloads the list.
        final CustomDialog attachSuccess = new Builder(_context).getDialog();
        attachSuccess.setTitle(getResources().getString(R.string.bind_success));
        attachSuccess.setMessage(getResources().getString(R.string.bind_host) + " " + DeviceManager.getCNDevType(_devType) + " " + macId);
        attachSuccess.setPositiveButton(getResources().getString(R.string.complete), new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachSuccess.dismiss();
            }
        });
        attachSuccess.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                getAddedDevList();
            }
        });
        attachSuccess.show();
    }

    /**
     * Only binds tagged with this activity are handled. A null input MAC means the serial was
     * wrong. A null bind result, or a gateway-reported MAC whose 12-character form differs from
     * the requested one, opens the fail dialog. Only an exact match adopts the new gateway.
     */
    public void onEventMainThread(IpcBindDevEvent event) {
        if (AddedDevActivity.class.getSimpleName().equals(event.getTargetAct())) {
            if (attach_dialog.dialog != null && attach_dialog.isShowing()) {
                attach_dialog.dismiss();
            }
            byte[] macBytes = event.getInputMac();
            if (macBytes == null) {
                T.showShort(getApplicationContext(), R.string.err_sn);
            } else {
                IPCDevBind ipcDevBind = event.getIpcDevBind();
                if (ipcDevBind == null) {
                    T.showShort(getApplicationContext(), R.string.bind_fail);
                    showAttachFailDialog(macBytes);
                } else {
                    String bindMacId = bytes2Len12Mac(ipcDevBind.getDevMac());
                    String macId = bytes2Len12Mac(macBytes);
                    // bindMacId is checked for null first because bytes2Len12Mac is called on the
                    // gateway's value. When both byte arrays render to the same string, the bind
                    // counts as successful.
                    if (bindMacId != null && bindMacId.equals(macId)) {
                        T.showShort(getApplicationContext(), R.string.add_success);
                        _gatewayInfo = _newGatewayInfo;
                        showAttachSuccessDialog(macId);
                    } else {
                        T.showShort(getApplicationContext(), R.string.bind_fail);
                        showAttachFailDialog(macBytes);
                    }
                }
            }
        }
    }

    /**
     * Handles delete and gateway-change results. It is not filtered by target, so any
     * DeviceOptionsEvent closes the loading dialog.
     */
    public void onEventMainThread(DeviceOptionsEvent deviceOptionsEvent) {
        if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
            _loadingDialog.dismiss();
        }
        int opt = deviceOptionsEvent.getOpt();
        if (opt == DeviceOptionsEvent.DEL_SUCCESS) { // 删除设备成功了!
            // The local DeviceInfo row is removed in the background, and the operDevEvent filled
            // at delete time is posted.
            if (_deleteDevId != null) {
                new DeleteDevFromLocalTask().execute(_deleteDevId);
            }
            T.showShort(getApplicationContext(), R.string.delete_success);
            EventBus.getDefault().post(operDevEvent);
            // 这里需要解除设备与cp的绑定的关系 当设备的cpId的值不为空的时候
            for (BaseDev dev : _devList) {
                // For the deleted device, each attached concern person gets its own
                // UpdateLocalCpTask, so that device disappears from every local person record.
                if (_deleteDevId != null && _deleteDevId.equals(dev.getDevId())) {
                    ArrayList<DevIdTypeMap.AttachedCpInfo> cpInfoList = json2List(dev.getCpId(), DevIdTypeMap.AttachedCpInfo.class);
                    if (cpInfoList != null && cpInfoList.size() > 0) {
                        for (DevIdTypeMap.AttachedCpInfo cpInfo : cpInfoList) {
                            new UpdateLocalCpTask().execute(cpInfo.getCid(), _deleteDevId);
                        }
                    }
                }
            }
            // With a single device, nothing would be left on screen, so the activity closes.
            // DeleteOnlyOneDevEvent is posted only when the global MyApp._isOnlyOneDev flag is
            // also set.
            if (_isOnlyOneDev) {
                finish();
                if (MyApp._isOnlyOneDev) {
                    EventBus.getDefault().post(new DeleteOnlyOneDevEvent());// 删除了唯一的一类设备
                }
            } else {
                getAddedDevList();
            }
        } else if (opt == DeviceOptionsEvent.DEL_ERROR) { // 删除设备失败
            T.showShort(getApplicationContext(), R.string.fail_delete);
        } else if (opt == DeviceOptionsEvent.MODIFY_SUCCESS) {
            // For these four gateway-attached types a successful change is verified. A
            // GetGatewayBindDevThread asks the new gateway about the device's MAC, and the
            // IpcBindDevEvent handler closes attach_dialog. Lights, curtains and the rest just
            // report success and reload.
            if (NursingBed.class.getSimpleName().equals(_devType) || IAQT.class.getSimpleName().equals(_devType)
                    || Hamnatodynamometer.class.getSimpleName().equals(_devType) || BLEScale.class.getSimpleName().equals(_devType)) {
                attach_dialog.showAttachLoadingDialog();
                new GetGatewayBindDevThread(AddedDevActivity.class.getSimpleName(), _newGatewayInfo.getDevId(), _devType, _devList.get(_optPos).getMac()).start();
            } else {
                T.showShort(getApplicationContext(), R.string.success_change_host);
                getAddedDevList();
            }
        } else if (opt == DeviceOptionsEvent.MODIFY_ERROR) {
            T.showShort(getApplicationContext(), R.string.fail_change_host);
        }
    }

    /**
     * Takes the gateway chosen in SelectGatewayActivity for the device at _optPos. Choosing the
     * current gateway is refused while its binding has not expired. Any other choice is written
     * into the device's gateway field and sent as a "modify" request on a new thread. Parse or
     * other errors end in the unknown-error notice.
     */
    public void onEventMainThread(ReturnGatewayEvent returnGatewayEvent) {
        if (AddedDevActivity.class.getSimpleName().equals(returnGatewayEvent.getTargetAct())) {
            try {
                _newGatewayInfo = returnGatewayEvent.getDevInfo();
                if (_newGatewayInfo == null) {
                    T.showShort(getApplicationContext(), R.string.err_choose_host);
                } else {
                    BaseDev dev = _devList.get(_optPos);
                    String oldGateway = dev.getGateway();
                    if (!EcsStringUtils.isNullorWhiteSpace(oldGateway)) {
                        _gatewayInfo = ObjPools.getGson().fromJson(oldGateway, DeviceInfo.class);
                        // For example, with the old gateway G1 and G1 chosen again, an unexpired
                        // binding ends here with nothing changed. An expired binding, or choosing
                        // G2, falls through to the update.
                        if (_gatewayInfo.getDevId().equals(_newGatewayInfo.getDevId())) {
                            // 这里需要判断设备绑定的情况
                            if (!dev.getIsIpcBindExpired()) {
                                T.showShort(getApplicationContext(), R.string.choost_host_bind);
                                return;
                            }
                        }
                    }
                    // The device object is changed before the server replies, so the list shows
                    // the new gateway even if the request later fails.
                    dev.setGateway(ObjPools.getGson().toJson(_newGatewayInfo));
                    final UserDevOper userDevOper = new UserDevOper();
                    userDevOper.setDevId(dev.getDevId());
                    userDevOper.setType(_devType);
                    userDevOper.setOperator("modify");
                    userDevOper.setDevice(dev.toJson());
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            updateDevAtServer(userDevOper, LoginActivity.getSessionId());
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                T.showShort(getApplicationContext(), R.string.unknown_err);
            }
        }
    }

    /**
     * The first event creates the adapter and attaches it; later events only notify it. A row tap
     * does something only in select mode for mattresses, where it opens the alarm settings for
     * that device.
     */
    public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent) {
        if (_adapter == null) {
            _adapter = new AddedDeviceRecyclerAdapter(this, _devList);
            rv_added_dev.setAdapter(_adapter);
            // 这里添加OnItemLitener
            _adapter.setOnItemClickLitener(new RecyclerViewOnItemClickLitener() {

                @Override
                public void onItemLongClick(View view, int position) {
                }

                @Override
                public void onItemClick(View view, int position) {
                    BaseDev dev = _devList.get(position);
                    String devId = dev.getDevId();
                    if (!EcsStringUtils.isNullorWhiteSpace(_operation) && "device_opt_select".equals(_operation) && Mattress.class.getSimpleName().equals(_devType)) {
                        Intent intent = new Intent(_context, MattressAlarmSettingActivity.class);
                        intent.putExtra("device_type", _devType);
                        intent.putExtra("device_id", devId);
                        startActivity(intent);
                    }
                }
            });
        } else {
            _adapter.notifyDataSetChanged();
        }
        // The detach dialog's adapter shares _attachedCpInfoList, so it is refreshed too after a
        // detach removes an entry.
        if (_deattachCpAdapter != null) {
            _deattachCpAdapter.notifyDataSetChanged();
        }
        if (getNetState(this) != InternetHelper.NET_NONE) {
            if (_devList == null) {
                T.showShort(getApplicationContext(), R.string.err_obtain_data);
            } else if (_devList.size() == 0 && !_isOnlyOneDev) {
                T.showShort(getApplicationContext(), R.string.no_added_device);
            }
        }
    }

    // 当网络状态发生变化的
    @Override
    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        // On losing the network the cached list replaces the current one; regaining it triggers no
        // reload here.
        super.onEventMainThread(netStateChangeEvent);
        if (getNetState(this) == InternetHelper.NET_NONE) {
            getDevListFromSP();
        }
    }

    // 当用户获取到了设备列表的时候
    public void onEventMainThread(DeviceOptionsEvent.DevListEvent event) {
        // _devList is cleared before the null check, so a failed fetch leaves the screen empty.
        ArrayList<BaseDev> _devList_Result = event.getDevList();
        _devList.clear();
        if (_devList_Result != null) {
            // For example, three devices from the server with _devId "X" leave only X in _devList,
            // or nothing if X is absent, and _isOnlyOneDev becomes true. With no _devId, all three
            // are kept and the flag is false.
            if (_devList_Result.size() == 1) {
                _isOnlyOneDev = true;
            } else {
                _isOnlyOneDev = false;
            }
            for (BaseDev dev : _devList_Result) {
                if (_devId != null) {
                    _isOnlyOneDev = true;
                    if (_devId.equals(dev.getDevId())) {
                        _devList.add(dev);
                    }
                } else {
                    _devList.add(dev);
                }
            }
            // The list written to the cache under _devType is the filtered one, so a later offline
            // read shows only what was kept here.
            String devListJson = ObjPools.getGson().toJson(_devList);
            SharedPreUtil.getInstance(getApplicationContext()).putDevListJson(_devType, devListJson);
        } else {
            T.showShort(getApplicationContext(), R.string.err_net);
        }
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    /**
     * After a network login the list is fetched again from the server.
     */
    public void onEventMainThread(LoginEvent.LoginSuccessByNetEvent loginSuccessByNetEvent) {
        new GetDevListThread(_devType).start();
    }

    // 获取蓝牙连接结果
    public void onEventMainThread(BluetoothConfigEvent bluetoothConfigEvent) {

        // Closes the loading dialog opened by the Wi-Fi option. When the device is connected and
        // the wrapper has cached services, the wrapper is handed over as a sticky event and
        // SetBTdevInfoActivity is opened for the device at _optPos. Connected without cached
        // services does nothing further.
        if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
            _loadingDialog.dismiss();
        }
        if (bluetoothConfigEvent.isConntected()) {
            if (_bleWrapper.getCachedServices() != null) {
                _btParamsEvent.set_bleWrapper(_bleWrapper);
                EventBus.getDefault().postSticky(_btParamsEvent);
                Intent intent = new Intent(this, SetBTdevInfoActivity.class);
                intent.putExtra("dev_id", _devList.get(_optPos).getDevId());
                String cpIdJson = _devList.get(_optPos).getCpId();
                // "dev_no_bound_cp" is true when the cpId JSON is blank or exactly "[]", meaning
                // no concern person is attached.
                if (EcsStringUtils.isNullorWhiteSpace(cpIdJson) || cpIdJson.equals("[]")) {
                    intent.putExtra("dev_no_bound_cp", true);
                } else {
                    intent.putExtra("dev_no_bound_cp", false);
                }
                startActivity(intent);
            }
        } else {
            T.showShort(getApplicationContext(), R.string.fail_connect_ble);
        }
    }

    /**
     * A successful attach to a concern person reloads the list so the new names appear.
     */
    public void onEventMainThread(CpOptionsEvent.BindSuccessEvent successEvent) {
        getAddedDevList();
    }

    /**
     * Removes every local DeviceInfo row whose devId equals params[0]. A DbException is printed,
     * and the server-side delete is not affected.
     */
    class DeleteDevFromLocalTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                DBManagerUtil.getDBInstance().delete(DeviceInfo.class, WhereBuilder.b("devId", "=", params[0]));
            } catch (DbException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Holds the same list object as _devList. Click listeners capture the bound position and the
     * device id at bind time, and they write the position into _optPos or the id into _deleteDevId
     * and _optDevId.
     */
    class AddedDeviceRecyclerAdapter extends BaseRecyclerAdapter {
        private Context _context;
        private ArrayList<BaseDev> devList;

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_dev_type;
            LinearLayout ll_dev_environment;
            LinearLayout ll_dev_id;
            LinearLayout ll_dev_mac;
            LinearLayout ll_attached_gateway_name;
            LinearLayout ll_attached_cp_name;
            LinearLayout ll_del;
            LinearLayout ll_click_tips;
            TextView tv_dev_name;
            TextView tv_dev_type;
            TextView tv_dev_environment;
            TextView tv_dev_id;
            TextView tv_dev_mac;
            TextView tv_attached_gateway_name;
            TextView tv_attached_cp_name;
            TextView tv_bind_status;
            ImageView iv_del;
            ImageView imgV_edit;

            public DeviceViewHolder(View view) {
                super(view);
                ll_dev_type = (LinearLayout) view.findViewById(R.id.ll_dev_type);
                ll_dev_environment = (LinearLayout) view.findViewById(R.id.ll_dev_environment);
                ll_dev_id = (LinearLayout) view.findViewById(R.id.ll_dev_id);
                ll_dev_mac = (LinearLayout) view.findViewById(R.id.ll_dev_mac);
                ll_attached_gateway_name = (LinearLayout) view.findViewById(R.id.ll_attached_gateway_name);
                ll_attached_cp_name = (LinearLayout) view.findViewById(R.id.ll_attached_cp_name);
                ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
                ll_click_tips = (LinearLayout) view.findViewById(R.id.ll_click_tips);
                tv_dev_name = (TextView) view.findViewById(R.id.tv_dev_name);
                tv_dev_type = (TextView) view.findViewById(R.id.tv_dev_type);
                tv_dev_environment = (TextView) view.findViewById(R.id.tv_dev_environment);
                tv_dev_id = (TextView) view.findViewById(R.id.tv_dev_id);
                tv_dev_mac = (TextView) view.findViewById(R.id.tv_dev_mac);
                tv_attached_gateway_name = (TextView) view.findViewById(R.id.tv_attached_gateway_name);
                tv_attached_cp_name = (TextView) view.findViewById(R.id.tv_attached_cp_name);
                tv_bind_status = (TextView) view.findViewById(R.id.tv_bind_status);
                iv_del = (ImageView) view.findViewById(R.id.iv_del);
                imgV_edit = (ImageView) view.findViewById(R.id.imgV_edit);
            }
        }


        /**
         * _context here shadows the activity field but is given the same activity instance by the
         * RefreshAdapterEvent handler.
         */
        public AddedDeviceRecyclerAdapter(Context _context, ArrayList<BaseDev> devList) {
            this._context = _context;
            this.devList = devList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int iviewType) {
            return new DeviceViewHolder(LayoutInflater.from(_context).inflate(R.layout.dev_rv_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            super.onBindViewHolder(viewHolder, position);
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            // Visibility is set per device type before the texts are filled. Fields are filled
            // only when the device reports having them.
            hideWidget(holder);
            final String id = devList.get(position).getDevId();
            holder.tv_dev_name.setText(devList.get(position).getName());
            holder.tv_dev_type.setText(DeviceManager.getCNDevType(_devType));
            holder.tv_dev_id.setText(id);
            final boolean hasGateway = devList.get(position).hasGateway();
            boolean hasConcernPerson = devList.get(position).hasConcernPerson();
            boolean hasMac = devList.get(position).hasMac();
            boolean hasEnvironment = devList.get(position).hasEnvironment();
            boolean isBindExpired = devList.get(position).getIsIpcBindExpired();
            final String gateway = devList.get(position).getGateway();
            if (isBindExpired) {
                holder.tv_bind_status.setVisibility(View.VISIBLE);
            } else {
                holder.tv_bind_status.setVisibility(View.GONE);
            }
            if (hasConcernPerson) {
                // Attached person names are joined with "/": P1 and P2 give "P1/P2", a single P1
                // gives "P1", and an empty or unparsable list gives "".
                ArrayList<DevIdTypeMap.AttachedCpInfo> cpInfoList = json2List(devList.get(position).getCpId(), DevIdTypeMap.AttachedCpInfo.class);
                String attachedCpName = "";
                if (cpInfoList != null && cpInfoList.size() > 0) {
                    int size = cpInfoList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) { //到最后了
                            attachedCpName = attachedCpName + cpInfoList.get(i).cpName;
                        } else {
                            attachedCpName = attachedCpName + cpInfoList.get(i).cpName + "/";
                        }
                    }
                }
                holder.tv_attached_cp_name.setText(attachedCpName);
            }
            // The gateway field holds DeviceInfo JSON, and only its name is shown. A parse error
            // is printed and leaves the view's previous text.
            if (hasGateway) {
                try {
                    if (!EcsStringUtils.isNullorWhiteSpace(gateway)) {
                        DeviceInfo gatewayInfo = _gson.fromJson(gateway, DeviceInfo.class);
                        String attachedGatewayName = gatewayInfo.name;
                        holder.tv_attached_gateway_name.setText(attachedGatewayName);
                    } else {
                        holder.tv_attached_gateway_name.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hasMac) {
                holder.tv_dev_mac.setText(bytes2Len12Mac(devList.get(position).getMac()));
            }
            if (hasEnvironment) {
                holder.tv_dev_environment.setText(devList.get(position).getEnvironment());
            }

            holder.imgV_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The position is stored so that the option chosen next acts on this row.
                    _optPos = position;
                    if (Mattress.class.getSimpleName().equals(_devType)) {
                        // Mattress ids starting with "A1" get attach, rename and alarm, and "A0"
                        // adds the Wi-Fi option. Any other prefix keeps whatever STR_OPTIONS
                        // already holds, possibly from an earlier row.
                        if (devList.get(position).getDevId().startsWith("A1")) {
                            STR_OPTIONS = new String[]{OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME, OPT_ALARM_SETTING};
                        } else if (devList.get(position).getDevId().startsWith("A0")) {
                            STR_OPTIONS = new String[]{OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME, OPT_ALARM_SETTING, OPT_WIFI_SETTING};
                        }
                    }
                    if (STR_OPTIONS == null || STR_OPTIONS.length == 0) {
                        STR_OPTIONS = new String[]{OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME};
                    }
                    // The same listener serves every row; it reads _optPos, set just above, to
                    // know which device to act on.
                    _selectDialog.setListData(STR_OPTIONS);
                    _selectDialog.setOnItemClickListener(ops_item_listener);
                    _selectDialog.showSelectorDialog();
                }
            });
            // 删除设备
            holder.iv_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确认消息取消
                    final CustomDialog isDelete = new Builder(AddedDevActivity.this).getDialog();
                    isDelete.setTitle(getResources().getString(R.string.del_equip));
                    isDelete.setMessage(getResources().getString(R.string.sure_delete_device));
                    isDelete.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id and the operDevEvent fields are stored now because the
                            // DEL_SUCCESS branch reads them when the result arrives.
                            _deleteDevId = id;
                            UserDevOper userDevOper = new UserDevOper();
                            userDevOper.setType(_devType);
                            userDevOper.setOperator("delete");
                            userDevOper.setDevId(id);
                            Class<?> cls = DeviceManager.getDeviceClass(_devType);

                            operDevEvent.setDeviceId(id);
                            operDevEvent.setDeviceType(_devType);
                            operDevEvent.setOperation(OperDevEvent.OPER_DELETE);
                            // Devices that hang off a gateway send that gateway's type and id with
                            // the delete, taken from their gateway JSON when it is non-blank.
                            // Camera gateways, mattresses and set-top boxes send none. Any other
                            // type closes the dialog without sending a request.
                            if (cls == Hamnatodynamometer.class || cls == Oximeter.class || cls == BloodGlucoseMeter.class || cls == Curtain.class
                                    || cls == BLEScale.class || cls == Light.class || cls == IAQT.class || cls == NursingBed.class) {
                                if (!EcsStringUtils.isNullorWhiteSpace(gateway)) {
                                    DeviceInfo gatewayInfo = _gson.fromJson(gateway, DeviceInfo.class);
                                    userDevOper.setGatewayType(gatewayInfo.getType());
                                    userDevOper.setGatewayId(gatewayInfo.getDevId());
                                }
                            } else if (cls == CameraGateway.class || cls == Mattress.class || cls == STB.class) {
                                // nothing to do
                            } else {
                                isDelete.dismiss();
                                return;
                            }
                            isDelete.dismiss();
                            // The loading dialog stays up until a DeviceOptionsEvent arrives.
                            _loadingDialog.showLoadingDialog2();
                            new DelDeviceThread(userDevOper).start();
                        }
                    });
                    isDelete.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isDelete.dismiss();
                        }
                    });
                    isDelete.show();
                }
            });
            holder.ll_attached_cp_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside select mode, tapping the concern-person row parses this device's
                    // attached list, remembers its id and opens the detach dialog. An empty list
                    // only gives the no-person notice.
                    if (hasConcernPerson && !"device_opt_select".equals(_operation)) {
                        _attachedCpInfoList = json2List(devList.get(position).getCpId(), DevIdTypeMap.AttachedCpInfo.class);
                        if (_attachedCpInfoList != null && _attachedCpInfoList.size() != 0) {
                            _optDevId = id;
                            showDeattachCpDialog();
                        } else {
                            T.showShort(_context.getApplicationContext(), R.string.no_cp_bound);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return devList.size();
        }

        /**
         * Each type hides the rows it has no data for. Types not named here keep the layout's
         * default visibility. Select mode also hides delete, as noted below.
         */
        private void hideWidget(DeviceViewHolder holder) {
            if (CameraGateway.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_environment.setVisibility(View.GONE);
                holder.ll_dev_mac.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.GONE);
                holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
                holder.iv_del.setVisibility(View.GONE);
            } else if (Mattress.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_environment.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.GONE);
                holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
                holder.imgV_edit.setVisibility(View.VISIBLE);
            } else if (Hamnatodynamometer.class.getSimpleName().equals(_devType) || IAQT.class.getSimpleName().equals(_devType) || Oximeter.class.getSimpleName().equals(_devType)
                    || BloodGlucoseMeter.class.getSimpleName().equals(_devType) || BLEScale.class.getSimpleName().equals(_devType) || NursingBed.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_environment.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
                holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
            } else if (Light.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_mac.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
                holder.ll_attached_cp_name.setVisibility(View.GONE);
            } else if (Curtain.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_mac.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
                holder.ll_attached_cp_name.setVisibility(View.GONE);
            } else if (STB.class.getSimpleName().equals(_devType)) {
                holder.ll_dev_environment.setVisibility(View.GONE);
                holder.ll_dev_mac.setVisibility(View.GONE);
                holder.ll_attached_gateway_name.setVisibility(View.GONE);
                holder.ll_attached_cp_name.setVisibility(View.GONE);
                holder.imgV_edit.setVisibility(View.GONE);
            }
            if (!EcsStringUtils.isNullorWhiteSpace(_operation) && "device_opt_select".equals(_operation)) { // 选择设备模式下隐藏删除，显示点击提示
                holder.ll_del.setVisibility(View.GONE);
                holder.ll_click_tips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A static nested class, so the thread holds no reference to the activity while the delete
     * request runs.
     */
    static class DelDeviceThread extends Thread {
        private UserDevOper userDevOper;

        public DelDeviceThread(UserDevOper userDevOper) {
            this.userDevOper = userDevOper;
        }

        @Override
        public void run() {
            super.run();
            // Sends the prepared delete request with the session id read at the time the thread
            // runs.
            updateDevAtServer(userDevOper, LoginActivity.getSessionId());
        }
    }

    /**
     * Implemented by deattachCpListener, which is handed to DeattachCpAdapter; it receives the
     * device and the concern person to detach, and opens the confirmation dialog.
     */
    public interface DeattachCpListener {
        void deattachCp(String devId, String devType, String cpId, String cpName);
    }


}

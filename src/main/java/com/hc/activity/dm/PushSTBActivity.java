/*
 * Shows which set-top boxes have received either a health data template (when a cp id arrives in
 * the intent) or a camera (when a contact arrives), and lets the user push to more boxes or detach
 * one. Every branch checks for a non-blank cp id first, so template mode wins whenever both are
 * present. Background threads call ECSService and report each outcome as a DeviceOptionsEvent,
 * which the onEventMainThread handlers turn into toasts, list changes and a RefreshAdapterEvent
 * that redraws the list. A successful push reloads the whole list, while a successful detach
 * removes the single row named by the event.
 */
package com.hc.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.Device;
import com.hc.domain.Device.BaseDev;
import com.hc.domain.Device.STB;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.RefreshAdapterEvent;
import com.hc.event.ReturnGatewayEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam.PlayerCameraOper;
import com.hc.iaparam.ECSParam.PlayerCpOper;
import com.hc.iaparam.ECSParam.PushedSTBInfo;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.wf.data.Contact;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 已推送设备activity
 */
public class PushSTBActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fields marked with FindView are bound to the views with those ids; they must be set before
	 * initWidget runs, since it uses btn_push_cp, lv_already_push_stb and refresh_layout directly.
	 */
	@FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;
    @FindView(R.id.tv_no_pushed_dev_hint)
    private TextView tv_no_pushed_dev_hint;
    @FindView(R.id.btn_push_cp)
    private Button btn_push_cp;
    @FindView(R.id.lv_already_push_stb)
    private ListView lv_already_push_stb;
    /**
     * Inner adapter, so it reads this activity's lists and mode fields directly instead of
     * receiving copies.
     */
    private AlreadyPushSTBAdatpter _adapter;

    /**
     * Rows in template mode; filled only by the PushedSTBListEvent handler and trimmed by the
     * template detach-success handler.
     */
    private ArrayList<Device.BaseDev> _stbList = new ArrayList<Device.BaseDev>();// 设备列表
    /**
     * Rows in camera mode; filled only by the PushedSTBInfoListEvent handler and trimmed by the
     * camera detach-success handler.
     */
    private ArrayList<PushedSTBInfo> _stbInfoList = new ArrayList<PushedSTBInfo>();// 设备信息列表
    /**
     * Ids of the boxes currently listed in whichever mode is active; it is passed to the selection
     * screen as AlreadyPushSTBList and kept in step with the row lists on load and detach.
     */
    private ArrayList<String> _devIdList = new ArrayList<String>(); // 设备id列表
    /**
     * Holds the operations of the last put or delete request. Each request thread sends its own
     * copy, and a delete-success event names the detached player itself.
     */
    private ArrayList<PlayerCpOper> _playCpOperList = new ArrayList<PlayerCpOper>();
    /**
     * Camera counterpart of _playCpOperList: rebuilt for each camera push or detach and cleared
     * once a detach succeeds.
     */
    private ArrayList<PlayerCameraOper> _playCameraOperList = new ArrayList<PlayerCameraOper>();

    /**
     * A non-blank value selects template mode for the whole screen.
     */
    private String _cpId;// 健康数据模板id
    /**
     * Used only when _cpId is blank; its contactId identifies the camera in every request.
     */
    private Contact _contact;// ipc

    /**
     * Reads the mode inputs from the intent, binds the widgets and starts the first list load; the
     * rows appear later, when the load thread posts its result event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_push_stb);

        // 获取接收到的intent
        Intent intent = getIntent();
        _cpId = intent.getStringExtra("cpId");
        _contact = (Contact) intent.getSerializableExtra("contact");

        // 如果cp id和ipc都为null，提示错误
        if (EcsStringUtils.isNullorWhiteSpace(_cpId) && (_contact == null)) {
            T.showShort(getApplicationContext(), R.string.err_params);
            finish();
        }

        // Must run before the load thread starts, because the result handler calls
        // notifyDataSetChanged on the adapter created here.
        initWidget();

        // 获取已推送到该设备模板或摄像头的設備列表
        new GetStbListThread(_cpId, _contact).start();
    }

    /**
     * Wires the title bar back button and the push button to onClick, attaches the adapter, and
     * sets the pull gesture to start a fresh load thread.
     */
    private void initWidget() {
        // 初始化titleBar
        new TitleBuilderUtil(this, R.id.already_push_stb_title_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.pushed_stb)).setLeftOnclickListener(this);

        // 注册监听事件
        btn_push_cp.setOnClickListener(this);

        _adapter = new AlreadyPushSTBAdatpter(PushSTBActivity.this);
        lv_already_push_stb.setAdapter(_adapter);

        // 设置刷新组件
        refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        refresh_layout.setDurations(1000, 0);
        // A pull starts the same load as onCreate, so the rows are replaced by the handler of
        // whichever list event comes back.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetStbListThread(_cpId, _contact).start();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Handles the push button, which opens the box selection screen, and the title bar back arrow,
     * which closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_push_cp:
                Intent addSTBToCPActivity = new Intent(this, AddedSTBSelectActivity.class);
                // Ids already pushed go along with the request; the chosen ids come back as a
                // ReturnSTBIdSetEvent, which is handled further down.
                addSTBToCPActivity.putStringArrayListExtra("AlreadyPushSTBList", _devIdList);
                // Same mode order as everywhere else; when neither mode applies the extra is left
                // out.
                if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                    addSTBToCPActivity.putExtra("push_to_player", "push_cp");
                } else if (_contact != null) {
                    addSTBToCPActivity.putExtra("push_to_player", "push_camera");
                }
                startActivity(addSTBToCPActivity);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 推送健康数据到某一设备
    private void putCpPlayer(final String playCpOperListJson) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String serviceRet = ECSService.putPlayerCp(LoginActivity.getSessionId(), playCpOperListJson);
                    // A null parse result is treated as no server contact, which shows the server
                    // busy toast rather than a push failure.
                    BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(serviceRet);
                    if (bgsRetCode == null) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                    } else {
                        String retCode = bgsRetCode.getRetCode();
                        // Only "success" leads to the event that reloads the list; "fail", any
                        // other code and any exception all post the same failure event.
                        if ("fail".equals(retCode)) {
                            EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCpFailedEvent());
                        } else if ("success".equals(retCode)) {
                            EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCpSuccessEvent());
                        } else {
                            EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCpFailedEvent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCpFailedEvent());
                }
            }
        }.start();
    }

    // 推送摄像头信息到某一设备
    private void putPlayerCamera(final String playCameraOperListJson) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String serviceRet = ECSService.putPlayerCamera(LoginActivity.getSessionId(), playCameraOperListJson);
                    // Unlike the other requests, the reply is parsed with JacksonUtil.json2Obj, so
                    // a reply that yields null still maps to ConnectToServerFailedEvent.
                    BgsRetCode bgsRetCode = (BgsRetCode) JacksonUtil.json2Obj(serviceRet, BgsRetCode.class);
                    if (bgsRetCode == null) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                    } else {
                        String retCode = bgsRetCode.getRetCode();
                        if ("fail".equals(retCode)) {
                            // On "fail" the retValue decides the message: "existed_camera" shows
                            // the already-pushed toast and anything else the push failure toast.
                            String retMsg = bgsRetCode.getRetValue();
                            if ("existed_camera".equals(retMsg)) {
                                EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraExistEvent());
                            } else {
                                EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraFailedEvent());
                            }
                        } else if ("success".equals(retCode)) {
                            EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraSuccessEvent());
                        } else {
                            EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraFailedEvent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraFailedEvent());
                }
            }
        }.start();
    }

    // 解除已推送设备线程
    static class DeattachCpPlayerThread extends Thread {
        /**
         * A static class, so it holds no reference to the activity. It keeps its own copy of the
         * list and serializes it in run().
         */
        private ArrayList<PlayerCpOper> _playCpOperList;

        /**
         * Copying here means a later clear of the activity's list cannot change what this thread
         * sends.
         */
        public DeattachCpPlayerThread(ArrayList<PlayerCpOper> _playCpOperList) {
            this._playCpOperList = new ArrayList<PlayerCpOper>(_playCpOperList);
        }

        /**
         * Sends the delete operations through the same putPlayerCp call used for pushing; the
         * "delete" value inside each operation is what makes it a detach.
         */
        @Override
        public void run() {
            super.run();
            try {
                String serviceRet =
                        ECSService.putPlayerCp(LoginActivity.getSessionId(), JacksonUtil.obj2Json(_playCpOperList));
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(serviceRet);
                if (bgsRetCode == null) {
                    EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                } else {
                    String retCode = bgsRetCode.getRetCode();
                    if ("fail".equals(retCode)) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCpFailedEvent());
                    } else if ("success".equals(retCode)) {
                        // The success event names only the first operation's player; getView
                        // always builds a one-element list, so that is the row the user asked to
                        // detach.
                        EventBus.getDefault().post(
                                new DeviceOptionsEvent.DelPlayerCpSuccessEvent(_playCpOperList.get(0).playerId));
                    } else {
                        EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCpFailedEvent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCpFailedEvent());
            }
        }
    }

    // 解除摄像头已推送设备列表线程
    static class DeattachPlayerCameraThread extends Thread {
        /**
         * Copy of the activity's camera operation list, taken in the constructor for the same
         * reason as in DeattachCpPlayerThread.
         */
        private ArrayList<PlayerCameraOper> _playCameraOperList;

        /**
         * Called from the detach dialog with a list holding one "delete" operation whose camera
         * name is null.
         */
        public DeattachPlayerCameraThread(ArrayList<PlayerCameraOper> _playCameraOperList) {
            this._playCameraOperList = new ArrayList<PlayerCameraOper>(_playCameraOperList);
        }

        @Override
        public void run() {
            super.run();
            try {
                String serviceRet =
                        ECSService.putPlayerCamera(LoginActivity.getSessionId(), JacksonUtil
                                .obj2Json(_playCameraOperList));
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(serviceRet);
                if (bgsRetCode == null) {
                    EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
                } else {
                    String retCode = bgsRetCode.getRetCode();
                    if ("fail".equals(retCode)) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCameraFailedEvent());
                    } else if ("success".equals(retCode)) {
                        // As with templates, the first operation's player id tells the success
                        // handler which row to drop.
                        EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCameraSuccessEvent(
                                _playCameraOperList.get(0).playerId));
                    } else {
                        EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCameraFailedEvent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DeviceOptionsEvent.DelPlayerCameraFailedEvent());
            }
        }
    }

    // 获取设备列表
    static class GetStbListThread extends Thread {

        /**
         * Copied from the activity when the thread is built, so a load runs in the mode that was
         * active at that moment.
         */
        private String _cpId;
        private Contact _contact;

        /**
         * Either argument may be null; getDeviceList posts nothing when the cp id is blank and the
         * contact is null.
         */
        public GetStbListThread(String cpId, Contact contact) {
            _cpId = cpId;
            this._contact = contact;
        }

        /**
         * Runs the load off the main thread; the result reaches the activity only through
         * EventBus.
         */
        @Override
        public void run() {
            super.run();
            getDeviceList();
        }

        /**
         * Posts exactly one list event per load in either mode, and that event carries null when
         * the load failed, so the handler can tell failure apart from an empty list.
         */
        private void getDeviceList() {
            if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                ArrayList<BaseDev> stbList = getCpSTB();
                EventBus.getDefault().post(new DeviceOptionsEvent.PushedSTBListEvent(stbList));
            } else if (_contact != null) {
                ArrayList<PushedSTBInfo> stbInfoList = getCameraSTB();
                EventBus.getDefault().post(new DeviceOptionsEvent.PushedSTBInfoListEvent(stbInfoList));
            }
        }

        // 获取健康模板已推送设备列表
        private ArrayList<BaseDev> getCpSTB() {
            // Null is returned for a null parse result, a "fail" code, an unknown code or any
            // parsing exception; an empty list is returned only for a successful reply whose array
            // is empty.
            ArrayList<BaseDev> stbList = null;
            // 请求服务
            String serviceRet = ECSService.getSTBListByCpId(LoginActivity.getSessionId(), _cpId);
            // The service call sits before this try, so only the parsing and decoding below are
            // caught here.
            try {
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(serviceRet);
                if (null == bgsRetCode) {
                    return null;
                }
                String retCode = bgsRetCode.getRetCode();
                if ("fail".equals(retCode)) {
                    return null;
                } else if ("success".equals(retCode)) {
                    // 解析已推送设备列表
                    String retValue = bgsRetCode.getRetValue();
                    // retValue must be a JSON array; getAsJsonArray throws on anything else, and
                    // the catch below turns that into a null result.
                    JsonElement parse = new JsonParser().parse(retValue);
                    JsonArray asJsonArray = parse.getAsJsonArray();
                    stbList = new ArrayList<BaseDev>();
                    for (JsonElement elem : asJsonArray) {
                        // Each element is decoded as an STB and stored under its BaseDev
                        // supertype, which holds the fields the adapter reads.
                        stbList.add(ObjPools.getGson().fromJson(elem, STB.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                stbList = null;
            }
            // For example, a retValue of "[]" gives an empty list, which the handler shows as the
            // no-devices hint rather than a network error.
            return stbList;
        }

        // 获取摄像头已推送设备列表
        private ArrayList<PushedSTBInfo> getCameraSTB() {
            // Stays null unless a "success" reply decodes, so every failure path returns null,
            // including an exception thrown inside fromJson.
            ArrayList<PushedSTBInfo> stbInfoList = null;
            // 请求服务
            String serviceRet = ECSService.getSTBListByCameraId(LoginActivity.getSessionId(), _contact.contactId);
            // Requires a non-null contact; getDeviceList only calls this when the cp id is blank
            // and the contact is present.
            try {
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(serviceRet);
                if (null == bgsRetCode) {
                    return null;
                }
                String retCode = bgsRetCode.getRetCode();
                if ("fail".equals(retCode)) {
                    return null;
                } else if ("success".equals(retCode)) {
                    // 解析已推送设备信息列表
                    String retValue = bgsRetCode.getRetValue();
                    // The anonymous TypeToken subclass keeps the element type, so Gson builds
                    // PushedSTBInfo objects instead of generic maps.
                    stbInfoList =
                            ObjPools.getGson().fromJson(retValue, new TypeToken<ArrayList<PushedSTBInfo>>() {
                            }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stbInfoList;
        }
    }

    // 接收到选中的设备id集合后推送到这些设备
    public void onEventMainThread(ReturnGatewayEvent.ReturnSTBIdSetEvent returnSTBIdListEvent) {
        // The set arrives from the selection screen opened by btn_push_cp; the camera name is only
        // used in camera mode.
        HashSet<String> stbIdSet = returnSTBIdListEvent.getStbIdSet();
        String cameraName = returnSTBIdListEvent.getPushCameraName();
        // One "put" operation is built per selected id; for example, ids {a, b} with cp id c1 give
        // (a, c1, put) and (b, c1, put), all sent in a single request.
        if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
            _playCpOperList.clear();
            for (String playerId : stbIdSet) {
                // A failure while building one operation posts a failure toast but does not stop
                // the loop, so the request still goes out with the remaining operations.
                try {
                    PlayerCpOper playCpOper = new PlayerCpOper(playerId, _cpId, "put");
                    _playCpOperList.add(playCpOper);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCpFailedEvent());
                }
            }
            // 推送到设备
            putCpPlayer(JacksonUtil.obj2Json(_playCpOperList));
        } else if (_contact != null) {
            // Camera version of the loop above: each operation carries the selected id, the
            // camera's contactId, the chosen camera name and "put".
            _playCameraOperList.clear();
            for (String playerId : stbIdSet) {
                try {
                    PlayerCameraOper playCameraOper =
                            new PlayerCameraOper(playerId, _contact.contactId, cameraName, "put");
                    _playCameraOperList.add(playCameraOper);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DeviceOptionsEvent.PutPlayerCameraFailedEvent());
                }
            }
            // 推送到设备
            putPlayerCamera(JacksonUtil.obj2Json(_playCameraOperList));
        }
    }

    // 连接服务失败时调用
    public void onEventMainThread(DeviceOptionsEvent.ConnectToServerFailedEvent connectToServerFailedEvent) {
        // Shared by every request path whose reply could not be parsed into a BgsRetCode.
        T.showShort(getApplicationContext(), R.string.server_busy);
    }

    // 把CP信息推送到设备成功时调用--自动刷新
    public void onEventMainThread(DeviceOptionsEvent.PutPlayerCpSuccessEvent putPlayerCpSuccessEvent) {
        // The success event carries no ids, so the whole list is fetched again instead of being
        // patched.
        T.showShort(getApplicationContext(), R.string.success_push_health_data);
        // 重新获取已推送设备列表
        new GetStbListThread(_cpId, _contact).start();
    }

    // 把CP信息推送到设备失败时调用
    public void onEventMainThread(DeviceOptionsEvent.PutPlayerCpFailedEvent putPlayerCpFailedEvent) {
        T.showShort(getApplicationContext(), R.string.fail_push_health_data);
    }

    // 把摄像头信息推送到设备--存在时调用
    public void onEventMainThread(DeviceOptionsEvent.PutPlayerCameraExistEvent putPlayerCameraExistEvent) {
        T.showShort(getApplicationContext(), R.string.ipc_pushed);
    }

    // 解除CP推送成功时调用--刷新列表
    public void onEventMainThread(DeviceOptionsEvent.DelPlayerCpSuccessEvent putPlayerCpSuccessEvent) {
        T.showShort(getApplicationContext(), R.string.success_relieve_push);
        // Rows are patched locally instead of reloaded. The detached id named by the event is
        // removed from _stbList (first match only) and from _devIdList.
        for (Iterator<BaseDev> iterator = _stbList.iterator(); iterator.hasNext(); ) {
            BaseDev dev = (BaseDev) iterator.next();
            if (dev.devId.equals(putPlayerCpSuccessEvent.playerId)) {
                iterator.remove();
                break;
            }
        }
        // Drops the same id from the ids that the selection screen receives, so the box can be
        // chosen again.
        _devIdList.remove(putPlayerCpSuccessEvent.playerId);
        // The detach thread worked from its own copy, so this list can be emptied now.
        _playCpOperList.clear();
        // Posting instead of calling notifyDataSetChanged directly sends the redraw through the
        // same handler that updates the empty hint.
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    // 解除摄像头推送失败时调用
    public void onEventMainThread(DeviceOptionsEvent.DelPlayerCameraFailedEvent putPlayerCameraFailedEvent) {
        // Reached for a "fail" reply, an unknown code or an exception in
        // DeattachPlayerCameraThread.
        T.showShort(getApplicationContext(), R.string.fail_relieve_push);
    }

    // 把摄像头信息推送到设备--成功时调用--自动刷新
    public void onEventMainThread(DeviceOptionsEvent.PutPlayerCameraSuccessEvent putPlayerCameraSuccessEvent) {
        // As in template mode, a successful push reloads the whole list because the event names no
        // boxes.
        T.showShort(getApplicationContext(), R.string.success_push_ipc);
        // 重新获取已推送设备列表
        new GetStbListThread(_cpId, _contact).start();
    }

    // 把摄像头信息推送到设备--失败时调用
    public void onEventMainThread(DeviceOptionsEvent.PutPlayerCameraFailedEvent putPlayerCameraFailedEvent) {
        T.showShort(getApplicationContext(), R.string.fail_push_ipc);
    }

    // 解除摄像头信息推送到设备成功时调用--刷新列表
    public void onEventMainThread(DeviceOptionsEvent.DelPlayerCameraSuccessEvent putPlayerCameraSuccessEvent) {
        T.showShort(getApplicationContext(), R.string.success_relieve_push);
        // Matches on the box id of each PushedSTBInfo and removes only the first match.
        for (Iterator<PushedSTBInfo> iterator = _stbInfoList.iterator(); iterator.hasNext(); ) {
            PushedSTBInfo stb = iterator.next();
            if (stb.getStbId().equals(putPlayerCameraSuccessEvent.playerId)) {
                iterator.remove();
                break;
            }
        }
        // Keeps the id list in step with _stbInfoList after the row is gone.
        _devIdList.remove(putPlayerCameraSuccessEvent.playerId);
        _playCameraOperList.clear();
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    // 解除CP推送失败时调用
    public void onEventMainThread(DeviceOptionsEvent.DelPlayerCpFailedEvent putPlayerCpFailedEvent) {
        T.showShort(getApplicationContext(), R.string.fail_relieve_push);
    }

    // 获取已推送设备列表事件
    public void onEventMainThread(DeviceOptionsEvent.PushedSTBListEvent pushedSTBListEvent) {
        // Null here means the load failed in getCpSTB, not that nothing has been pushed.
        ArrayList<BaseDev> stbList = pushedSTBListEvent.getStbList();

        // 清除列表
        _stbList.clear();
        // The rows are cleared first in both cases, so a failed load leaves an empty list and
        // shows the network error toast.
        if (stbList != null) {
            for (BaseDev dev : stbList) {
                _stbList.add(dev);
            }

            // _devIdList is rebuilt only when a list arrives, from the rows just copied in.
            _devIdList.clear();
            for (BaseDev dev : _stbList) {
                _devIdList.add(dev.getDevId());
            }
        } else {
            T.showShort(getApplicationContext(), R.string.err_net);
        }
        // Always posted, so the list and the empty hint are redrawn after both a successful and a
        // failed load.
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    // 刷新列表
    public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent) {
        // Redraws from whichever row list matches the current mode, through getCount and getView.
        _adapter.notifyDataSetChanged();

        // 如果网络正常，根据已推送设备列表是否为空显示提示文字
        if (getNetState(this) != InternetHelper.NET_NONE) {
            if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                if ((_stbList == null) || (_stbList.size() == 0)) {
                    tv_no_pushed_dev_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_no_pushed_dev_hint.setVisibility(View.GONE);
                }
            } else if (_contact != null) {
                if ((_stbInfoList == null) || (_stbInfoList.size() == 0)) {
                    tv_no_pushed_dev_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_no_pushed_dev_hint.setVisibility(View.GONE);
                }
            }
        }
    }

    // 获取已推送设备信息列表事件
    public void onEventMainThread(DeviceOptionsEvent.PushedSTBInfoListEvent pushedSTBInfoListEvent) {
        // Camera counterpart of the PushedSTBListEvent handler; null means getCameraSTB failed.
        ArrayList<PushedSTBInfo> stbInfoList = pushedSTBInfoListEvent.getPushedSTBInfoList();

        // 清除列表
        _stbInfoList.clear();
        if (stbInfoList != null) {
            for (PushedSTBInfo stb : stbInfoList) {
                _stbInfoList.add(stb);
            }

            // Rebuilt from each row's box id, so the selection screen sees exactly the listed
            // boxes.
            _devIdList.clear();
            for (PushedSTBInfo stb : _stbInfoList) {
                _devIdList.add(stb.getStbId());
            }
        } else {
            T.showShort(getApplicationContext(), R.string.err_net);
        }
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    /**
     * 已推送设备列表适配器
     */
    class AlreadyPushSTBAdatpter extends BaseAdapter {
        /**
         * The context used to inflate row layouts; the dialogs below are built from the activity
         * itself.
         */
        private Context _context;

        public AlreadyPushSTBAdatpter(Context context) {
            this._context = context;
        }

        @Override
        public int getCount() {
            // The row count follows the same mode order as the rest of the screen and is 0 when
            // neither mode applies.
            if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                return _stbList.size();
            } else if (_contact != null) {
                return _stbInfoList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                return _stbList.get(position);
            } else if (_contact != null) {
                return _stbInfoList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is returned as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its layout once and stores the looked-up views in a ViewHolder
            // tag; recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(R.layout.already_push_stb_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ll_dev_type = (LinearLayout) convertView.findViewById(R.id.ll_dev_type);
                viewHolder.ll_dev_id = (LinearLayout) convertView.findViewById(R.id.ll_dev_id);
                viewHolder.ll_pushed_camera_name = (LinearLayout) convertView.findViewById(R.id.ll_pushed_camera_name);
                viewHolder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
                viewHolder.tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
                viewHolder.tv_dev_type = (TextView) convertView.findViewById(R.id.tv_dev_type);
                viewHolder.tv_dev_id = (TextView) convertView.findViewById(R.id.tv_dev_id);
                viewHolder.tv_pushed_camera_name = (TextView) convertView.findViewById(R.id.tv_pushed_camera_name);
                viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Stays null when neither mode applies, and that null is what the delete button's
            // dialog would then use.
            String playerId = null;
            // Every row shows the type name of STB, whichever mode is active.
            viewHolder.tv_dev_type.setText(DeviceManager.getCNDevType(STB.class.getSimpleName()));
            // Template rows hide the camera name line and camera rows show it, so recycled rows
            // from either mode are set explicitly each time.
            if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                BaseDev dev = _stbList.get(position);
                playerId = dev.getDevId();
                viewHolder.tv_dev_name.setText(dev.getName());
                viewHolder.tv_dev_id.setText(playerId);
                viewHolder.ll_pushed_camera_name.setVisibility(View.GONE);
            } else if (_contact != null) {
                PushedSTBInfo stbInfo = _stbInfoList.get(position);
                playerId = stbInfo.getStbId();
                viewHolder.tv_dev_name.setText(stbInfo.getStbName());
                viewHolder.tv_dev_id.setText(playerId);
                viewHolder.tv_pushed_camera_name.setText(stbInfo.getCameraName());
                viewHolder.ll_pushed_camera_name.setVisibility(View.VISIBLE);
            }

            // Captured per row, so each delete button detaches the box shown in that row even
            // after the row view is recycled.
            final String id = playerId;
            // 删除按钮点击事件
            viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出解除推送对话框
                    final CustomDialog isDeattach = new CustomDialog.Builder(PushSTBActivity.this).getDialog();
                    isDeattach.setTitle(getResources().getString(R.string.relieve_push));
                    isDeattach.setMessage(getResources().getString(R.string.is_relieve_push));
                    isDeattach.setPositiveButton(getResources().getString(R.string.OK),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The shared operation list is cleared and refilled with one
                                    // "delete" operation, which is the one-element list the detach
                                    // thread relies on.
                                    if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                                        // 清空解除推送的列表参数
                                        _playCpOperList.clear();
                                        // 创建解除推送item
                                        PlayerCpOper playCpOper =
                                                new PlayerCpOper(id, _cpId, "delete");
                                        // 添加到解除列表
                                        _playCpOperList.add(playCpOper);

                                        // 解除推送
                                        new DeattachCpPlayerThread(_playCpOperList).start();
                                    } else if (_contact != null) {
                                        // 清空解除推送的列表参数
                                        _playCameraOperList.clear();
                                        // 创建解除推送item
                                        PlayerCameraOper playCameraOper =
                                                new PlayerCameraOper(id, _contact.contactId, null, "delete");
                                        // 添加到解除列表
                                        _playCameraOperList.add(playCameraOper);
                                        // 解除推送
                                        new DeattachPlayerCameraThread(_playCameraOperList).start();
                                    }
                                    // The dialog closes as soon as the thread is started; the
                                    // outcome arrives later as a toast and list update through the
                                    // delete events.
                                    isDeattach.dismiss();
                                }
                            });
                    isDeattach.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDeattach.dismiss();
                        }
                    });
                    // Cancel only dismisses the dialog, so the row and the lists stay unchanged.
                    isDeattach.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one row's child views and is stored in the row's tag by getView; only some of the
     * fields are read there.
     */
    class ViewHolder {
        LinearLayout ll_dev_type;
        LinearLayout ll_dev_id;
        LinearLayout ll_pushed_camera_name;
        LinearLayout ll_del;
        TextView tv_dev_name;
        TextView tv_dev_type;
        TextView tv_dev_id;
        TextView tv_pushed_camera_name;
        ImageView iv_del;
    }

}

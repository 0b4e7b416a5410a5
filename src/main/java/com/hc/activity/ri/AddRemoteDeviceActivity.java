/*
 * Lets the user add a remote device by ID, password and nickname, either as a connection test or
 * as a confirmed add. The ID and password can come from the intent's "result" extra or from a
 * CaptureActivity scan, in both cases as "id&password". A click on Test or Sure starts a
 * LoadingThread, which asks ECSService for the device's IOTC key. It then opens or reuses the
 * ClientTunnelService tunnel and polls until it connects or times out. Results come back to the UI
 * in two ways: Handler messages (MSG_IOTC_OK/MSG_IOTC_FAIL), and EventBus events handled by the
 * onEventMainThread methods. On a confirmed add, the device is also saved to the server through
 * DeviceManager and RemoteInteractActivity is opened.
 */
package com.hc.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.cons.ClientIntentCons;
import com.hc.domain.Device;
import com.hc.event.DeviceOptionsEvent;
import com.hc.event.OtherRemoteConnEvent;
import com.hc.event.STBListEvent;
import com.hc.event.TUTKConnectEvent;
import com.hc.event.TutkErrEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 该类处理添加一个IOTC连接类
 */
public class AddRemoteDeviceActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance. It is reset in onCreate and otherwise written in
     * the LoadingThread constructor.
     */
    private static boolean _isSureToAddRemoteDev = false;

    /**
     * Created in onCreate; LoadingThread posts its tunnel result here so the dialog and Sure
     * button are updated on the thread that owns this handler.
     */
    public AddRemoteDevHandler _handler = null;
    private Context _context = null;
    private NormalDialog _dialog = null;
    /**
     * Fetched once in onCreate and replaced again by LoadingThread after a timeout; LoadingThread,
     * StopCurrentRemoteConn and StopTutkConn all act on whichever instance is stored here.
     */
    private ClientTunnelService _clientTunnelService = null;

    /**
     * initWidget creates one, but each LoadingThread run replaces it before calling
     * getTutkKeyFromServ, so a result code set in one attempt does not carry into the next.
     */
    private TUTKConnectEvent _tutkConnectEvent = null;
    private OtherRemoteConnEvent _otherRemoteConnEvent = null;

    /**
     * Only non-null after an OtherRemoteConnEvent has been handled; onStop dismisses it if
     * present.
     */
    private CustomDialog.Builder _customDialog = null;

    /**
     * Set from the "jump_from_playfrag" extra; when true, a successful add also posts
     * STBListEvent.AddStbOperEvent.
     */
    private boolean _isJumpFromPlayFrag = false;

    @FindView(R.id.btn_remote_test)
    protected Button btn_test;
    @FindView(R.id.btn_remote_sure)
    protected Button btn_sure;
    @FindView(R.id.et_remote_id)
    protected EditText et_remote_id;
    @FindView(R.id.et_remote_nickname)
    protected EditText et_remote_nickname;
    @FindView(R.id.et_remote_pwd)
    protected EditText et_remote_pwd;

    protected View view;

    /**
     * Request code for CaptureActivity; onActivityResult only reads the scan when this request
     * returns with RESULT_CODE (1).
     */
    public static final int RESQUST_CODE = 0;
    public static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, so onStop only stops the tunnel if a LoadingThread is started
        // after this point with isTest true.
        _isSureToAddRemoteDev = false;

            setContentView(R.layout.add_remote_device);

            _context = this.getApplicationContext();
            _handler = new AddRemoteDevHandler(this);

            // isOpenQR makes the scanner open as soon as the screen appears, as if the title's
            // right icon were tapped.
            boolean _isOpenQR = getIntent().getBooleanExtra("isOpenQR", false);
            _isJumpFromPlayFrag = getIntent().getBooleanExtra("jump_from_playfrag", false);

            _clientTunnelService = ClientTunnelService.getClientInst(_context);

            new TitleBuilderUtil(this).setMidTitle(getString(R.string.add_ipad))
                    .setLeftImageView(R.drawable.b_left).setRightImageView(R.drawable.scan_code)
                    .setLeftOnclickListener(clickListener).setRightOnclickListener(clickListener);

            // The text watchers are attached before the intent's "result" values are written
            // below, so those setText calls run the watcher and can enable both buttons.
            initWidget();
            touchListen();
            clickListen();
            txtChangeListen();

            // The savedInstanceState check stops the scanner from being launched again when the
            // activity is recreated after a configuration change.
            if (_isOpenQR && savedInstanceState == null) {
                Intent intent = new Intent(_context, CaptureActivity.class);
                intent.putExtra("function_type", 2);
                startActivityForResult(intent, RESQUST_CODE);
            }

            // "result" is split on "&": the first part fills the ID field and the second the
            // password, e.g. "ABC123&pw1" gives ID "ABC123" and password "pw1".
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String params = bundle.getString("result");
                if (params != null) {
                    String result[] = params.split("&");
                    et_remote_id.setText(result[0]);
                    et_remote_pwd.setText(result[1]);
                }
            }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only true when the last LoadingThread was started from Test, so a test tunnel is torn
        // down on a background thread when the screen stops, while a tunnel opened by Sure is left
        // running.
        if (_isSureToAddRemoteDev) {
            new StopTutkConn().start();
        }

        if (_dialog != null) {
            _dialog.dismiss();
        }

        if (_customDialog != null) {
            _customDialog.dismiss();
        }
    }

    private void initWidget() {
        _tutkConnectEvent = new TUTKConnectEvent();
        _otherRemoteConnEvent = new OtherRemoteConnEvent();
        _dialog = new NormalDialog(this);

        // The nickname is pre-filled, so in practice only the ID and password must be typed for
        // the buttons to enable.
        et_remote_nickname.setText(getString(R.string.et_remotedevice_nickname));

        // Both buttons start disabled; txtListener enables them once the fields are filled.
        btn_test.setEnabled(false);
        btn_sure.setEnabled(false);
    }

    private void txtChangeListen() {
        et_remote_id.addTextChangedListener(txtListener);
        et_remote_pwd.addTextChangedListener(txtListener);
        et_remote_nickname.addTextChangedListener(txtListener);
    }

    private void clickListen() {
        btn_test.setOnClickListener(clickListener);
        btn_sure.setOnClickListener(clickListener);
    }

    private void touchListen() {
        btn_test.setOnTouchListener(touchListener);
        btn_sure.setOnTouchListener(touchListener);
    }

    private TextWatcher txtListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String id = et_remote_id.getText().toString();
            String pwd = et_remote_pwd.getText().toString();
            String nickname = et_remote_nickname.getText().toString();

            // Both buttons are enabled together only when ID, password and nickname are all
            // non-empty; clearing any one disables both.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(nickname)) {
                btn_test.setEnabled(false);
                btn_sure.setEnabled(false);
            } else {
                btn_test.setEnabled(true);
                btn_sure.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_remote_test:                                                          //点击Test
                    // Test skips the network check that Sure does and goes straight to the loading
                    // dialog and a LoadingThread in test mode.
                    _dialog.showLoadingDialog2();
                    new LoadingThread(true).start();
                    break;
                case R.id.btn_remote_sure:                                                          //点击确定
                    // With no network, Sure only shows a toast and no LoadingThread is started.
                    int netType = InternetHelper.getNetState(getApplicationContext());
                    if (netType == InternetHelper.NET_NONE) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
                    } else {
                        _dialog.showLoadingDialog2();
                        new LoadingThread(false).start();
                    }
                    break;
                case R.id.iv_left:                                                                  //点击返回
                    finish();
                    break;
                // Same scanner launch as the isOpenQR path in onCreate, with function_type 2 and
                // RESQUST_CODE.
                case R.id.iv_right:                                                                 //点击二维码
                    Intent intent = new Intent(_context, CaptureActivity.class);
                    intent.putExtra("function_type", 2);
                    startActivityForResult(intent, RESQUST_CODE);
                    break;
            }
        }

    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Shrinks the pressed button to 95% on down and restores it on up, as visual press
            // feedback.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_remote_test) {
                        btn_test.setScaleX(0.95f);
                        btn_test.setScaleY(0.95f);
                    } else if (v.getId() == R.id.btn_remote_sure) {
                        btn_sure.setScaleX(0.95f);
                        btn_sure.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btn_remote_test) {
                        btn_test.setScaleX(1.0f);
                        btn_test.setScaleY(1.0f);
                    } else if (v.getId() == R.id.btn_remote_sure) {
                        btn_sure.setScaleX(1.0f);
                        btn_sure.setScaleY(1.0f);
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    /**
     * 与Server交互，获取IOTC连接KEY
     *
     * @return 返回正确的IOTC KEY
     */
    private String getTutkKeyFromServ() {
        // Runs on the LoadingThread, reading the current field text; values are trimmed, so spaces
        // around the ID or password are ignored.
        String shortUid = et_remote_id.getText().toString().trim();
        String password = et_remote_pwd.getText().toString().trim();

        // The short UID is stored in the shared _playerTutkInfo before the server call, whether or
        // not a key comes back.
        ClientTunnelService._playerTutkInfo.setShortUid(shortUid);

        String strIotcKey = ECSService.getPlayerIotcKey(shortUid, password);
        // Returns the key only for retCode "success". For "fail" it posts a TUTKConnectEvent:
        // result 3 when the value is "P2PKey is used", otherwise result 2.
        BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(strIotcKey);
        if (null != bgsRetCode) {
            if ("success".equals(bgsRetCode.getRetCode())) {
                return bgsRetCode.getRetValue();
            } else if ("fail".equals(bgsRetCode.getRetCode())) {
                if ("P2PKey is used".equals(bgsRetCode.getRetValue())) {
                    _tutkConnectEvent.setResult(3);
                } else {
                    _tutkConnectEvent.setResult(2);
                }
                EventBus.getDefault().post(_tutkConnectEvent);
            }
        }
        // Null covers every non-success case, including an unparseable reply that gives a null
        // BgsRetCode; the caller decides what to post then.
        return null;
    }

    /**
     * 把IOTC连接设备存于服务器端
     */
    private void saveSTBToServer() {
        String shortUid = et_remote_id.getText().toString().trim();
        String devPWD = et_remote_pwd.getText().toString().trim();
        String nickName = et_remote_nickname.getText().toString().trim();
        String status = getString(R.string.status);

        // The nickname, password and ID come from the fields, the same trimmed values used to
        // fetch the key; status is a fixed string resource.
        Device.STB newStb = new Device.STB(shortUid, nickName, devPWD, status);
        ECSParam.UserDevOper userDevOper = new ECSParam.UserDevOper();
        // The type is the simple class name of Device.STB, and operator "add" together with devId
        // tells the server which device record to create.
        userDevOper.setType(Device.STB.class.getSimpleName());
        userDevOper.setDevice(newStb.toJson());
        userDevOper.setOperator("add");
        userDevOper.setDevId(shortUid);

        // Uses the session ID held by LoginActivity.
        DeviceManager.updateDevAtServer(userDevOper, LoginActivity.getSessionId());
    }

    class LoadingThread extends Thread {
        private boolean isTestConnected = false;

        /**
         * @param isTest true->测试连接，false->点击确定
         */
        public LoadingThread(boolean isTest) {
            // isTestConnected decides whether success also opens RemoteInteractActivity and saves
            // the device; the static flag records the same choice for onStop.
            this.isTestConnected = isTest;
            _isSureToAddRemoteDev = isTest;
        }

        @Override
        public void run() {
            super.run();
            Message obtainMsg = Message.obtain();
            // A fresh event, so the getResult() check below only sees a result that
            // getTutkKeyFromServ set during this run.
            _tutkConnectEvent = new TUTKConnectEvent();
            // 从服务器获取远程被控端的IOTC连接KEY值
            String iotcKey = getTutkKeyFromServ();

            // No key means failure result 2, unless getTutkKeyFromServ already posted result 3.
            if (null == iotcKey) {          //没得到IOTC KEY
                if (_tutkConnectEvent.getResult() != 3) {
                    _tutkConnectEvent.setResult(2);
                    EventBus.getDefault().post(_tutkConnectEvent);
                }
            } else {         //得到IOTC KEY
                // 已有连接且KEY不同时，提示被其他连接占用
                boolean _isRemoteDevConnected = _clientTunnelService.getConnectedStatus();
                if (_isRemoteDevConnected && !iotcKey.equals(ClientTunnelService._playerTutkInfo
                        .getIotcKey())) {
                    _otherRemoteConnEvent.setRemoteOnlineStatus(true);
                    _otherRemoteConnEvent.setErrInfo(iotcKey + "  |  " + ClientTunnelService
                            ._playerTutkInfo.getIotcKey());
                    EventBus.getDefault().post(_otherRemoteConnEvent);
                } else {
                    // A new key is stored only when there is no open tunnel or the open tunnel
                    // already uses this same key.
                    ClientTunnelService._playerTutkInfo.setIotcKey(iotcKey);

                    // Start point of the 8-second timeout measured in the loop below.
                    long startTime = System.currentTimeMillis();

                    // With no tunnel, a connection is started and the loop below waits for it.
                    // With a tunnel already open on this key, success is reported at once and the
                    // loop is skipped, since its condition is already false.
                    if (!_isRemoteDevConnected) {
                        _clientTunnelService.startRemoteConn(ClientTunnelService._playerTutkInfo
                                .getIotcKey());
                    } else {
                        // The Sure path then opens RemoteInteractActivity and sends the add
                        // request, in the same order as the success branch in the loop.
                        obtainMsg.what = ClientIntentCons.IOTCTunnelReadyMessage.MSG_IOTC_OK;
                        _handler.sendMessage(obtainMsg);
                        if (!this.isTestConnected) {
                            startActivity(RemoteInteractActivity.class, null);
                            saveSTBToServer();      // 点击确定->保存到服务器
                        }
                    }

                    // Polls the tunnel status in a tight loop until it reports connected or 8 *
                    // 1000 = 8000 ms have passed since startTime. Success sends MSG_IOTC_OK, and a
                    // timeout sends MSG_IOTC_FAIL and stops the pending attempt. Either way the loop
                    // exits after one message.
                    while (!_isRemoteDevConnected) {            // 未成功的判断
                        _isRemoteDevConnected = _clientTunnelService.getConnectedStatus();
                        if (_isRemoteDevConnected) {            // 成功的判断
                            obtainMsg.what = ClientIntentCons.IOTCTunnelReadyMessage.MSG_IOTC_OK;
                            _handler.sendMessage(obtainMsg);

                            if (!this.isTestConnected) {
                                startActivity(RemoteInteractActivity.class, null);
                                saveSTBToServer();      // 点击确定->保存到服务器
                            }

                            break;
                        }

                        long currentTime = System.currentTimeMillis();

                        if (currentTime - startTime >= 8 * 1000) {      // 超时判断
                            obtainMsg.what = ClientIntentCons.IOTCTunnelReadyMessage.MSG_IOTC_FAIL;
                            _handler.sendMessage(obtainMsg);

                            // The service instance is fetched again before stopping the attempt.
                            _clientTunnelService = ClientTunnelService.getClientInst(_context);
                            _clientTunnelService.stopConnRemote();
                            break;
                        }
                    }
                    // Reached on both success and timeout, so the loading dialog is closed even if
                    // the handler message is handled later.
                    _dialog.dismiss();
                }
            }
        }
    }

    /**
     * Message codes must match those sent by LoadingThread: MSG_IOTC_FAIL is failure and
     * MSG_IOTC_OK is success. Both dismiss the loading dialog and re-enable Sure.
     */
    public static class AddRemoteDevHandler extends Handler {
        /**
         * The constructor reads the weak reference once and keeps the result in
         * addRemoteDeviceActivity, which handleMessage uses for every message.
         */
        WeakReference<AddRemoteDeviceActivity> weakReference;
        AddRemoteDeviceActivity addRemoteDeviceActivity;

        public AddRemoteDevHandler(AddRemoteDeviceActivity addRemoteDeviceActivity) {
            this.weakReference = new WeakReference<AddRemoteDeviceActivity>(
                    addRemoteDeviceActivity);
            this.addRemoteDeviceActivity = this.weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Unknown message codes fall through with no effect.
            switch (msg.what) {
                case ClientIntentCons.IOTCTunnelReadyMessage.MSG_IOTC_FAIL:            // 连接失败
                    addRemoteDeviceActivity._dialog.dismiss();
                    T.showShort(addRemoteDeviceActivity.getApplicationContext(), addRemoteDeviceActivity.getString(R.string.fail_connect));
                    addRemoteDeviceActivity.btn_sure.setEnabled(true);
                    break;
                case ClientIntentCons.IOTCTunnelReadyMessage.MSG_IOTC_OK:           // 连接成功
                    addRemoteDeviceActivity._dialog.dismiss();
                    T.showShort(addRemoteDeviceActivity.getApplicationContext(), addRemoteDeviceActivity.getString(R.string.success_connect));
                    addRemoteDeviceActivity.btn_sure.setEnabled(true);
                    break;
            }
        }
    }

    class StopCurrentRemoteConn extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // -1000 is returned when there is no service, and it falls into the silent default
            // branch below.
            int stopConnResult = -1000;

            if (_clientTunnelService != null) {
                stopConnResult = _clientTunnelService.stopConnRemote();
            }

            return stopConnResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            _dialog.dismiss();
            // The loading dialog is closed first, whatever the result. A result of 0 shows the
            // "connection interrupted" toast, -3 shows the "no connection" hint, and any other
            // value shows nothing.
            switch (result) {
                case 0:
                    T.showShort(getApplicationContext(), getString(R.string.tutk_connect_interrupt));
                    break;
                case -3:
                    T.showShort(getApplicationContext(), getString(R.string.tutk_no_connect_hint));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 当未添加连接直接退出当前界面时起作用，断开连接
     */
    class StopTutkConn extends Thread {

        @Override
        public void run() {
            super.run();
            // Runs off the main thread so stopping the tunnel does not block the UI during onStop.
            if (_clientTunnelService != null) {
                _clientTunnelService.stopConnRemote();
            }
        }

    }

    /**
     * Fills the same two fields as the intent's "result" path; the text watcher updates the
     * buttons as a result.
     */
    public void setDevId(String devId, String pwd) {
        et_remote_id.setText(devId);
        et_remote_pwd.setText(pwd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESQUST_CODE:
                switch (resultCode) {
                    // Any other result code, such as a cancelled scan, leaves the fields
                    // unchanged.
                    case RESULT_CODE:
                        try {
                            // Same "id&password" format as the intent extra. A result with no "&"
                            // makes result[1] throw, and the catch then shows the raw scanned text
                            // as a toast instead.
                            String result[] = data.getExtras().getString("result").split("&");
                            setDevId(result[0], result[1]);
                        } catch (Exception e) {
                            T.showShort(getApplicationContext(), data.getExtras().getString("result"));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The onEventMainThread methods follow EventBus's convention of delivering events on the main
     * thread, so they can touch views directly.
     */
    public void onEventMainThread(TutkErrEvent tutkErrEvent) {
        T.showShort(getApplicationContext(), tutkErrEvent.getTutkErr());
    }

    public void onEventMainThread(DeviceOptionsEvent deviceOptionsEvent) {
        int opt = deviceOptionsEvent.getOpt();
        // Options other than ADD_SUCCESS and ADD_ERROR are ignored.
        if (opt == DeviceOptionsEvent.ADD_SUCCESS) {
            T.showShort(getApplicationContext(), getString(R.string.add_success));
            // Only when opened from the play fragment is the device-list refresh event posted.
            if (_isJumpFromPlayFrag) {
                EventBus.getDefault().post(new STBListEvent.AddStbOperEvent());
            }
        } else if (opt == DeviceOptionsEvent.ADD_ERROR) {
            T.showShort(getApplicationContext(), getString(R.string.fail_add));
        }
    }

    public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent devExistedEvent) {
        T.showShort(getApplicationContext(), getString(R.string.device_added));
    }

    public void onEventMainThread(TUTKConnectEvent tutkConnectEvent) {
        _dialog.dismiss();
        // Results 2 (key not obtained) and 3 ("P2PKey is used") get distinct toasts; any other
        // result only closes the loading dialog.
        if (tutkConnectEvent.getResult() == 2) {
            T.showShort(getApplicationContext(), getString(R.string.fail_obtain_data));
        } else if (tutkConnectEvent.getResult() == 3) {
            T.showShort(getApplicationContext(), getString(R.string.dev_busy_hint));
        }
    }

    public void onEventMainThread(final OtherRemoteConnEvent otherRemoteConnEvent) {
        // Posted by LoadingThread when a tunnel is already open on a different key; errInfo holds
        // "newKey  |  currentKey".
        if (otherRemoteConnEvent.getRemoteOnlineStatus()) {
            T.showShort(getApplicationContext(), otherRemoteConnEvent.getErrInfo());

            // A new builder replaces any previous one each time this event arrives, and onStop
            // dismisses the latest.
            _customDialog = new CustomDialog.Builder(this).setTitle(getString(R.string
                    .dialog_system_prompt));

            _customDialog.setTitle(getString(R.string.dialog_system_prompt))
                    .setMessage(getString(R.string.tutk_connect_busy_hint))
                    .setPositiveButton(getString(R.string.interrupt), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Interrupt needs a network connection. Without one it only shows a
                            // toast and keeps both dialogs open; otherwise StopCurrentRemoteConn
                            // runs, and its onPostExecute closes the loading dialog.
                            int netType = InternetHelper.getNetState(AddRemoteDeviceActivity.this);
                            if (netType == InternetHelper.NET_NONE) {
                                T.showShort(getApplicationContext(), getString(R.string.net_error));
                            } else {
                                new StopCurrentRemoteConn().execute();
                                _customDialog.dismiss();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel closes both the prompt and the loading dialog that LoadingThread left
                    // open on this path.
                    _customDialog.dismiss();
                    _dialog.dismiss();
                }
            }).builder();
        }
    }
}

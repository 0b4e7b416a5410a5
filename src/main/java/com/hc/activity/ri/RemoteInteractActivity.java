/*
 * Drives a remote-interaction screen that talks to a device over a P2P tunnel and reacts to
 * EventBus events on the main thread. Taps on the bottom navigation send a view-switch command on
 * a new MediaCtrlThread and post a shared CtrlViewPagerEvent that turns pager swiping on or off.
 * The control tabs show one of four function panels. Holding the record button records microphone
 * audio to a fixed 3gp file on external storage, which is sent through TransFileThread once
 * recording stops. A mode switch swaps the video container between MediaCtrlFragment and
 * CallFragment, and session failure or loss of network disconnects the tunnel and finishes the
 * activity.
 */
package com.hc.activity.ri;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hc.activity.BaseActivity;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.common.p2p.MediaCtrlThread;
import com.hc.common.p2p.RemoteFileListReqThread;
import com.hc.common.p2p.TransFileThread;
import com.hc.domain.Device;
import com.hc.event.CallEvent;
import com.hc.event.CtrlViewPagerEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RemoteFileInfoEvent;
import com.hc.event.SendFileEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.JacksonUtil;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.hc.view.materialdesign.views.Switch;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class RemoteInteractActivity extends BaseActivity {

    // **********************设备 **********************
    @FindView(R.id.ll_p2p_dev_ctrl)
    private LinearLayout ll_p2p_dev_ctrl;
    @FindView(R.id.ll_p2p_setting)
    private LinearLayout ll_p2p_setting;
    @FindView(R.id.ll_p2p_screenshot)
    private LinearLayout ll_p2p_screenshot;
    @FindView(R.id.ll_p2p_status_switch)
    private LinearLayout ll_p2p_status_switch;

    // **********************云端 **********************
    @FindView(R.id.ll_remote_home)
    private LinearLayout ll_remote_home;
    @FindView(R.id.ll_remote_mediaplayer)
    private LinearLayout ll_remote_mediaplayer;
    @FindView(R.id.ll_remote_healthy)
    private LinearLayout ll_remote_healthy;
    @FindView(R.id.ll_remote_setting)
    private LinearLayout ll_remote_setting;
    @FindView(R.id.ll_remote_status_switch)
    private LinearLayout ll_remote_status_switch;

    // **********************控制 **********************
    @FindView(R.id.ll_direct_ctrl)
    private LinearLayout ll_direct_ctrl;
    @FindView(R.id.ll_recording)
    private LinearLayout ll_recording;
    @FindView(R.id.ll_voice_intercom)
    private LinearLayout ll_voice_intercom;
    @FindView(R.id.ll_file)
    private LinearLayout ll_file;

    // **********************底导航 **********************
    @FindView(R.id.imgV_tutk_direction)
    private ImageView imgV_tutk_direction;
    @FindView(R.id.imgV_tutk_record)
    private ImageView imgV_tutk_record;
    @FindView(R.id.imgV_tutk_phone)
    private ImageView imgV_tutk_phone;
    @FindView(R.id.imgV_tutk_file)
    private ImageView imgV_tutk_file;
    @FindView(R.id.imgV_tutk_home)
    private ImageView imgV_tutk_home;
    @FindView(R.id.imgV_tutk_media)
    private ImageView imgV_tutk_media;
    @FindView(R.id.imgV_tutk_health)
    private ImageView imgV_tutk_health;
    @FindView(R.id.imgV_tutk_setting)
    private ImageView imgV_tutk_setting;
    @FindView(R.id.imgV_tutk_switch)
    private ImageView imgV_tutk_switch;

    // **********************模式切换 **********************
    @FindView(R.id.switch_model)
    private Switch switch_model;
    @FindView(R.id.ll_model_video)
    private LinearLayout ll_model_video;
    @FindView(R.id.ll_model_ctrl)
    private LinearLayout ll_model_ctrl;

    // **********************视频显示 **********************
    @FindView(R.id.fl_p2p_video)
    private FrameLayout fl_p2p_video;
    @FindView(R.id.frameLayout_showArea)
    private FrameLayout fl_showArea;
    @FindView(R.id.linearLayout_view_switch)
    private LinearLayout ll_view_switch;

    @FindView(R.id.ll_function_direction)
    private LinearLayout ll_function_direction;
    @FindView(R.id.ll_function_recording)
    private LinearLayout ll_function_recording;
    @FindView(R.id.ll_function_voice_intercom)
    private LinearLayout ll_function_voice_intercom;
    @FindView(R.id.ll_function_file)
    private LinearLayout ll_function_file;

    // 上下左右 箭头
    @FindView(R.id.imgV_up)
    private ImageView imgV_up;
    @FindView(R.id.imgV_left)
    private ImageView imgV_left;
    @FindView(R.id.imgV_ok)
    private ImageView imgV_ok;
    @FindView(R.id.imgV_right)
    private ImageView imgV_right;
    @FindView(R.id.imgV_down)
    private ImageView imgV_down;

    // 语音
    @FindView(R.id.imgV_voice)
    private ImageView imgV_voice;

    @FindView(R.id.imgV_remote_file)
    private ImageView imgV_remote_file;
    @FindView(R.id.imgV_local_file)
    private ImageView imgV_local_file;

    // 录制
    @FindView(R.id.imgV_recording)
    private ImageView imgV_recording;

    /**
     * Start time of the current recording, set just after MediaRecorder.start() succeeds and reset
     * to 0 when start fails; the touch listener measures press length against it.
     */
    private long _recordingTime = 0;

    // 语音对讲
    @FindView(R.id.imgV_voice_intercom)
    private ImageView imgV_voice_intercom;


    /**
     * One instance, created in initVariable and reposted on each accepted navigation tap with its
     * scroll flag changed, so every receiver gets the same object.
     */
    private CtrlViewPagerEvent _ctrlViewPagerEvent = null;

    /**
     * Replaced by a new MediaCtrlFragment on each showFragment(0), and nulled when showFragment(1)
     * removes it.
     */
    private MediaCtrlFragment _pagerFragment;
    /**
     * Set by initCall before showFragment(1) places it, and nulled when showFragment(0) removes
     * it.
     */
    private CallFragment _callFragment;
    /**
     * Taken from getSupportFragmentManager in initVariable; showFragment depends on it, so
     * showFragment cannot run before initVariable.
     */
    private FragmentManager _fragmentManager;

    /**
     * Non-null from startRecord until stopRecord, the short-press discard, or an error clears it.
     */
    private MediaRecorder _mediaRecorder;

    /**
     * Time of the last accepted navigation tap, used as a 1500 ms debounce. It is seeded in
     * initVariable, so a tap 1000 ms after opening is ignored; a tap at 2000 ms is accepted and
     * moves the mark, and the next tap is accepted from 3500 ms.
     */
    private long _currentOperaTime = 0;
    /**
     * Only decides which voice icon is shown next; nothing in this class mutes audio with it.
     */
    private boolean _isMute = false;
    /**
     * Root of external storage; each recording is written to Recording.3gp directly under it, so a
     * new recording overwrites the previous one.
     */
    private String _SDCardPath = null;

    /**
     * Tunnel client used by DisCounnectTutkThread to stop the remote connection.
     */
    private ClientTunnelService _clientService = null;
    /**
     * Kept as a field so the button callbacks and onDestroy can dismiss the interrupt dialog.
     */
    private CustomDialog.Builder _customDialog = null;
    /**
     * Kept so the RemoteFileInfoEvent handler can read the list from the thread that made the
     * request.
     */
    private RemoteFileListReqThread _getRemoteFileResThread;
    /**
     * Loading dialog shown while the remote file list is requested; the file-send and
     * remote-file-info handlers dismiss it.
     */
    private NormalDialog _normalDialog;

    /**
     * Last remote file list received; it is passed on as a parcelable list extra.
     */
    public ArrayList<P2PCmd.GetRemoteFileListResp.FileItem> _remoteFileList;

    /**
     * Bundle keys used both for the CallFragment arguments and for the MonitorActivity extras.
     */
    public static final String CALL_ID = "callId";
    public static final String PASSWORD = "password";
    /**
     * Parsed from a JSON intent extra in initVariable; stays null when the extra is missing or
     * blank, and the mode switch then refuses to start a call.
     */
    private Device.CameraGateway _cameraGateway;
    public static final int TYPE_PIC = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every bound view and the title bar's back button; ids without a
            // case fall through to default and do nothing.
            switch (v.getId()) {
                case R.id.imgV_voice:
                    T.showShort(getApplicationContext(), "对不起，<音量开关>暂未开通，尽情期待...");
                    // Flips the icon and the flag on each tap even though the notice above says
                    // the feature is not available.
                    if (_isMute) {
                        imgV_voice.setBackgroundResource(R.drawable.tutk_voice_on);
                        _isMute = false;
                    } else {
                        imgV_voice.setBackgroundResource(R.drawable.tutk_voice_off);
                        _isMute = true;
                    }
                    break;

                case R.id.ll_p2p_dev_ctrl:
                    T.showShort(getApplicationContext(), "对不起，<IPC遥控>暂未开通，尽情期待...");
                    break;

                case R.id.ll_p2p_setting:
                    T.showShort(getApplicationContext(), "对不起，<IPC设置>暂未开通，尽情期待...");
                    break;

                case R.id.ll_p2p_screenshot:
                    T.showShort(getApplicationContext(), "对不起，<IPC截图>暂未开通，尽情期待...");
                    break;

                case R.id.ll_p2p_status_switch:
                    T.showShort(getApplicationContext(), "对不起，<视频监控开关>暂未开通，尽情期待...");
                    break;

                case R.id.ll_remote_home:
                    // Debounce: a navigation tap within 1500 ms of the last accepted one is
                    // dropped before any UI change or command is sent.
                    if (System.currentTimeMillis() - _currentOperaTime < 1500) {
                        break;
                    }
                    T.showShort(getApplicationContext(), getString(R.string.family_affection_view));

                    imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_press);
                    imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_unpress);
                    imgV_tutk_health.setBackgroundResource(R.drawable.tutk_health);
                    imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_unpress);
                    imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_unpress);

                    _currentOperaTime = System.currentTimeMillis();

                    // The command is identified by the simple class name of the request type; it
                    // is sent from a new thread so the click handler returns at once.
                    new MediaCtrlThread(getApplicationContext(),
                            P2PCmd.MediaCtrlReq.ShowMainView.class.getSimpleName()).start();

                    // Home, health and settings views turn pager swiping off; only the media view
                    // turns it on.
                    _ctrlViewPagerEvent.setScrollble(false);
                    EventBus.getDefault().post(_ctrlViewPagerEvent);
                    break;

                case R.id.ll_remote_mediaplayer:
                    if (System.currentTimeMillis() - _currentOperaTime < 1500) {
                        break;
                    }

                    T.showShort(getApplicationContext(), getString(R.string.media_view));

                    imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_unpress);
                    imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_press);
                    imgV_tutk_health.setBackgroundResource(R.drawable.tutk_health);
                    imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_unpress);
                    imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_unpress);

                    _currentOperaTime = System.currentTimeMillis();

                    new MediaCtrlThread(getApplicationContext(),
                            P2PCmd.MediaCtrlReq.ShowMediaView.class.getSimpleName()).start();

                    // The media view is the one navigation target that lets the control pager be
                    // swiped.
                    _ctrlViewPagerEvent.setScrollble(true);
                    EventBus.getDefault().post(_ctrlViewPagerEvent);
                    break;

                case R.id.ll_remote_healthy:
                    if (System.currentTimeMillis() - _currentOperaTime < 1500) {
                        break;
                    }

                    T.showShort(getApplicationContext(), getString(R.string.concern_person
                    ));

                    imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_unpress);
                    imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_unpress);
                    imgV_tutk_health.setBackgroundResource(R.drawable.tutk_cp_press);
                    imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_unpress);
                    imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_unpress);

                    _currentOperaTime = System.currentTimeMillis();

                    new MediaCtrlThread(getApplicationContext(),
                            P2PCmd.MediaCtrlReq.ShowCardioView.class.getSimpleName()).start();

                    _ctrlViewPagerEvent.setScrollble(false);
                    EventBus.getDefault().post(_ctrlViewPagerEvent);
                    break;

                case R.id.ll_remote_setting:
                    if (System.currentTimeMillis() - _currentOperaTime < 1500) {
                        break;
                    }

                    T.showShort(getApplicationContext(), getString(R.string.setting_view));

                    imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_unpress);
                    imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_unpress);
                    imgV_tutk_health.setBackgroundResource(R.drawable.tutk_health);
                    imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_press);
                    imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_unpress);

                    _currentOperaTime = System.currentTimeMillis();

                    new MediaCtrlThread(getApplicationContext(),
                            P2PCmd.MediaCtrlReq.ShowSettingView.class.getSimpleName()).start();

                    _ctrlViewPagerEvent.setScrollble(false);
                    EventBus.getDefault().post(_ctrlViewPagerEvent);
                    break;

                // Unlike the other navigation items this one has no debounce; it only asks for
                // confirmation before disconnecting.
                case R.id.ll_remote_status_switch:
                    imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_unpress);
                    imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_unpress);
                    imgV_tutk_health.setBackgroundResource(R.drawable.tutk_health);
                    imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_unpress);
                    imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_press);

                    // A new dialog is built on each tap and replaces the field, so onDestroy
                    // dismisses only the most recent one.
                    _customDialog = new CustomDialog.Builder(RemoteInteractActivity.this);
                    _customDialog.setIcon(R.drawable.ic_launcher);

                    _customDialog.setTitle(getString(R.string.dialog_system_prompt));
                    _customDialog.setMessage(getString(R.string.tutk_interrupt_hint));
                    _customDialog.setNegativeButton(getString(R.string.interrupt), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            _customDialog.dismiss();
                            // The disconnect runs on its own thread and finish() follows without
                            // waiting for it to complete.
                            new DisCounnectTutkThread().start();
                            finish();
                        }
                    });
                    // The cancel button only closes the dialog; the switch icon stays highlighted.
                    _customDialog.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            _customDialog.dismiss();
                        }
                    });
                    _customDialog.builder();
                    break;

                // Each control tab highlights its own icon and shows its own panel while hiding
                // the other three, so after any tab tap exactly one of the four panels is visible.
                case R.id.ll_direct_ctrl:
                    T.showShort(getApplicationContext(), "对不起，<远程桌面>暂未开通，尽情期待...");

                    imgV_tutk_direction.setBackgroundResource(R.drawable.tutk_direction_press);
                    imgV_tutk_record.setBackgroundResource(R.drawable.tutk_record_unpress);
                    imgV_tutk_phone.setBackgroundResource(R.drawable.tutk_phone_unpress);
                    imgV_tutk_file.setBackgroundResource(R.drawable.tutk_file_unpress);

                    ll_function_direction.setVisibility(View.VISIBLE);
                    ll_function_recording.setVisibility(View.GONE);
                    ll_function_voice_intercom.setVisibility(View.GONE);
                    ll_function_file.setVisibility(View.GONE);
                    break;

                case R.id.ll_recording:
                    imgV_tutk_direction.setBackgroundResource(R.drawable.tutk_direction_unpress);
                    imgV_tutk_record.setBackgroundResource(R.drawable.tutk_record_press);
                    imgV_tutk_phone.setBackgroundResource(R.drawable.tutk_phone_unpress);
                    imgV_tutk_file.setBackgroundResource(R.drawable.tutk_file_unpress);

                    ll_function_recording.setVisibility(View.VISIBLE);
                    ll_function_direction.setVisibility(View.GONE);
                    ll_function_voice_intercom.setVisibility(View.GONE);
                    ll_function_file.setVisibility(View.GONE);
                    break;

                case R.id.ll_voice_intercom:
                    T.showShort(getApplicationContext(), "对不起，<语音对讲>暂未开通，尽情期待...");

                    imgV_tutk_direction.setBackgroundResource(R.drawable.tutk_direction_unpress);
                    imgV_tutk_record.setBackgroundResource(R.drawable.tutk_record_unpress);
                    imgV_tutk_phone.setBackgroundResource(R.drawable.tutk_phone_press);
                    imgV_tutk_file.setBackgroundResource(R.drawable.tutk_file_unpress);

                    ll_function_voice_intercom.setVisibility(View.VISIBLE);
                    ll_function_direction.setVisibility(View.GONE);
                    ll_function_recording.setVisibility(View.GONE);
                    ll_function_file.setVisibility(View.GONE);
                    break;

                case R.id.ll_file:
                    imgV_tutk_direction.setBackgroundResource(R.drawable.tutk_direction_unpress);
                    imgV_tutk_record.setBackgroundResource(R.drawable.tutk_record_unpress);
                    imgV_tutk_phone.setBackgroundResource(R.drawable.tutk_phone_unpress);
                    imgV_tutk_file.setBackgroundResource(R.drawable.tutk_file_press);

                    ll_function_file.setVisibility(View.VISIBLE);
                    ll_function_direction.setVisibility(View.GONE);
                    ll_function_recording.setVisibility(View.GONE);
                    ll_function_voice_intercom.setVisibility(View.GONE);
                    break;

                // Opens the album of files stored on this phone; no tunnel traffic is involved.
                case R.id.imgV_local_file:
                    Intent intent = new Intent(RemoteInteractActivity.this,
                            LocalMediaFileAlbumActivity.class);
                    startActivity(intent);
                    break;

                case R.id.imgV_remote_file:
                    // A new request thread per tap replaces the field, so a later
                    // RemoteFileInfoEvent reads the list from the latest request.
                    _getRemoteFileResThread = new RemoteFileListReqThread(getApplicationContext());
                    _getRemoteFileResThread.start();

                    // The loading dialog stays up until a RemoteFileInfoEvent, or a file-send
                    // event, dismisses it.
                    _normalDialog = new NormalDialog(RemoteInteractActivity.this);
                    _normalDialog.showLoadingDialog2();
                    break;

                // Back button installed by titleBuilder through setLeftOnclickListener.
                case R.id.iv_left:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 长按录制
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press starts recording, and release or cancel either discards a short take or stops
            // and sends it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.imgV_recording) {
                        imgV_recording.setBackgroundResource(R.drawable.tutk_recording_press);
                        startRecord();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.imgV_recording) {
                        imgV_recording.setBackgroundResource(R.drawable.tutk_recording_unpress);

                        // Presses of 300 ms or less are discarded without sending: down at 10000
                        // ms and up at 10250 ms gives 250, so the recorder is reset and released;
                        // up at 10400 ms gives 400 and goes to stopRecord. If startRecord failed,
                        // _recordingTime is 0, so the difference is large and stopRecord's null
                        // check takes over.
                        if (System.currentTimeMillis() - _recordingTime <= 300) {
                            _mediaRecorder.reset();
                            _mediaRecorder.release();
                            _mediaRecorder = null;
                            break;
                        }

                        stopRecord();
                    }
                    break;

                // A cancelled gesture, such as a parent taking over the touch, is handled exactly
                // like a release so the recorder is not left running.
                case MotionEvent.ACTION_CANCEL:
                    if (v.getId() == R.id.imgV_recording){
                        imgV_recording.setBackgroundResource(R.drawable.tutk_recording_unpress);

                        if (System.currentTimeMillis() - _recordingTime <= 300) {
                            _mediaRecorder.reset();
                            _mediaRecorder.release();
                            _mediaRecorder = null;
                            break;
                        }

                        stopRecord();
                    }
                    break;
            }

            // Consuming ACTION_DOWN is what keeps the later UP and CANCEL events coming to this
            // listener; returning false on DOWN would stop their delivery.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initVariable, which changes backgrounds of the layout's
        // views, and initVariable must run before the listeners are bound, because the handlers
        // use the event and the fragment manager it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_interaction);

        initVariable();
        titleBuilder();
        simpleClickEvent();
        switchCheckEvent();

        touchEvent();

        // On first launch onResume follows and calls showFragment(0) again, so two
        // MediaCtrlFragment instances are created in a row and the second replaces the first.
        showFragment(0);
    }

    @Override
    protected void onResume() {
        // Each resume, including a return from MonitorActivity, sets the switch back to off and
        // reinstalls the control pager.
        switch_model.setChecked(false);
        showFragment(0);
        super.onResume();
    }

    private void initVariable() {
        // Singleton tunnel client obtained with the application context.
        _clientService = ClientTunnelService.getClientInst(getApplicationContext());
        _fragmentManager = getSupportFragmentManager();
        // The extra is keyed by the simple class name of Device.CameraGateway and holds its JSON
        // form.
        String cameraGateway = getIntent().getStringExtra(
                Device.CameraGateway.class.getSimpleName());
        if (!EcsStringUtils.isNullorWhiteSpace(cameraGateway)) {
            _cameraGateway = (Device.CameraGateway) JacksonUtil.json2Obj(cameraGateway, Device.CameraGateway.class);
        }

        // Seeding the debounce mark here means navigation taps in the first 1500 ms after creation
        // are ignored.
        _currentOperaTime = System.currentTimeMillis();
        _ctrlViewPagerEvent = new CtrlViewPagerEvent();

        // Resolved once; startRecord and sendRecord both build the same file path from it.
        _SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Initial selection: the direction tab and the home navigation item are highlighted.
        imgV_tutk_direction.setBackgroundResource(R.drawable.tutk_direction_press);
        imgV_tutk_home.setBackgroundResource(R.drawable.tutk_home_press);
        imgV_tutk_media.setBackgroundResource(R.drawable.tutk_health_unpress);
        imgV_tutk_health.setBackgroundResource(R.drawable.tutk_health);
        imgV_tutk_setting.setBackgroundResource(R.drawable.tutk_setting_unpress);
        imgV_tutk_switch.setBackgroundResource(R.drawable.tutk_switch_unpress);
    }

    /**
     * titleBar 封装
     */
    private void titleBuilder() {
        // The left image's clicks go to clickListener, whose R.id.iv_left case finishes the
        // activity.
        new TitleBuilderUtil(this)
                // --------LEFT------
                .setLeftImageView(R.drawable.img_back)
                .setLeftOnclickListener(clickListener)
                // --------MID-------
                .setMidTitle(getString(R.string.family))
                .setTitleRes(R.color.actionbar_res_color);
    }

    /**
     * 普通事件绑定
     */
    private void simpleClickEvent() {
        // The arrow and OK images are bound too, but clickListener has no case for their ids.
        imgV_voice.setOnClickListener(clickListener);

        ll_p2p_dev_ctrl.setOnClickListener(clickListener);
        ll_p2p_setting.setOnClickListener(clickListener);
        ll_p2p_screenshot.setOnClickListener(clickListener);
        ll_p2p_status_switch.setOnClickListener(clickListener);

        ll_remote_home.setOnClickListener(clickListener);
        ll_remote_mediaplayer.setOnClickListener(clickListener);
        ll_remote_healthy.setOnClickListener(clickListener);
        ll_remote_setting.setOnClickListener(clickListener);
        ll_remote_status_switch.setOnClickListener(clickListener);

        ll_direct_ctrl.setOnClickListener(clickListener);
        ll_recording.setOnClickListener(clickListener);
        ll_voice_intercom.setOnClickListener(clickListener);
        ll_file.setOnClickListener(clickListener);

        imgV_up.setOnClickListener(clickListener);
        imgV_left.setOnClickListener(clickListener);
        imgV_ok.setOnClickListener(clickListener);
        imgV_right.setOnClickListener(clickListener);
        imgV_down.setOnClickListener(clickListener);

        imgV_local_file.setOnClickListener(clickListener);
        imgV_remote_file.setOnClickListener(clickListener);
    }

    private void touchEvent() {
        // Recording is driven by touch rather than click so that press and release can be told
        // apart.
        imgV_recording.setOnTouchListener(touchListener);
    }

    private void switchCheckEvent() {
        // Mode switch between the control pager and the camera call view.
        switch_model.setOncheckListener(switchCheckedListener);
    }

    private void startRecord() {
        // MediaRecorder needs this order: audio source, output format, encoder, output file,
        // prepare, start; calling them out of order raises IllegalStateException, which the catch
        // below handles.
        try {
            _mediaRecorder = new MediaRecorder();
            _mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            _mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // Fixed file name, so each recording replaces the previous file at the same path.
            File _audioFile = new File(_SDCardPath + "/Recording.3gp");
            if (!_audioFile.exists()) {
                _audioFile.createNewFile();
            }

            _mediaRecorder.setOutputFile(_audioFile.getAbsolutePath());
            _mediaRecorder.prepare();
            _mediaRecorder.start();

            // Set only after start() succeeds, so a failed start leaves it at 0.
            _recordingTime = System.currentTimeMillis();

            T.showShort(getApplicationContext(), getString(R.string.recording));
        } catch (Exception e) {
            // Any failure releases the half-built recorder, restores the button icon and shows a
            // failure toast, so the next press starts from a clean state.
            e.printStackTrace();
            if (_mediaRecorder != null) {
                _mediaRecorder.release();
                _mediaRecorder = null;
            }
            _recordingTime = 0;
            imgV_recording.setBackgroundResource(R.drawable.tutk_recording_unpress);
            T.showShort(getApplicationContext(), getString(R.string.failed));
        }
    }

    private void stopRecord() {
        // Null when start failed or the short-press branch already released the recorder; nothing
        // is stopped or sent then.
        if (_mediaRecorder != null) {
            try {
                // If the recorder reports an error while stopping, the listener resets, releases
                // and clears it.
                _mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        _mediaRecorder.reset();
                        _mediaRecorder.release();
                        _mediaRecorder = null;
                    }
                });
                _mediaRecorder.setPreviewDisplay(null);
                // stop() throws a RuntimeException when no valid audio was captured; the catch
                // below releases the recorder and nothing is sent.
                _mediaRecorder.stop();
                _mediaRecorder.release();
                _mediaRecorder = null;

                T.showShort(getApplicationContext(), getString(R.string.record_end));

                // The file is sent only after stop() and release() succeed. A
                // RuntimeException skips sending.
                sendRecord();
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (_mediaRecorder != null) {
                    _mediaRecorder.release();
                    _mediaRecorder = null;
                }
            }
        }
    }

    /**
     * Builds one TransFileReq for the recorded file and hands a one-item list to a new
     * TransFileThread; exceptions are only printed.
     */
    private void sendRecord() {
        try {
            P2PCmd.TransFileReq transFileReq = new P2PCmd.TransFileReq();

            transFileReq.setFileName("Recording.3gp");
            File file = new File(_SDCardPath + "/Recording.3gp");

            // File length is cast to int and sent as a decimal string, so a 12345-byte file gives
            // "12345".
            transFileReq.setSize(String.valueOf((int) file.length()));
            transFileReq.setDuration(null);
            transFileReq.setOrigPath(_SDCardPath + "/Recording.3gp");
            transFileReq.setType("2");

            ArrayList<P2PCmd.TransFileReq> transFileReqList = new ArrayList<P2PCmd.TransFileReq>();
            transFileReqList.add(transFileReq);

            // The transfer runs on its own thread; its completion or failure comes back as
            // SendFileEvent events handled below.
            new TransFileThread(getApplicationContext(), transFileReqList, true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed tunnel session ends this screen.
     */
    @Override
    public void onEventMainThread(SessionConnectFailEvent sessionConnectFailEvent) {
        // *********处理会话连接失败**********
        finish();
    }

    /**
     * Dismisses any loading dialog and shows the file name, size and transfer time, followed by
     * the seconds unit.
     */
    public void onEventMainThread(SendFileEvent.SimpleFileSendCompleteEvent simpleFileSendCompleteEvent) {
        // *********处理文件发送完成事件**********
        if (_normalDialog != null) {
            _normalDialog.dismiss();
        }

        T.showShort(getApplicationContext(), getString(R.string.tutk_file_name)
                + simpleFileSendCompleteEvent.getFileName() + getString(R.string.tutk_file_size)
                + simpleFileSendCompleteEvent.getFileSize() + getString(R.string.tutk_send_file_time)
                + simpleFileSendCompleteEvent.getTime() + getString(R.string.second));
    }

    /**
     * Failure only closes the loading dialog; no message is shown.
     */
    public void onEventMainThread(SendFileEvent.TransFileFailed transFileFailed) {
        // *********处理文件发送失败**********
        if (_normalDialog != null) {
            _normalDialog.dismiss();
        }
    }

    public void onEventMainThread(RemoteFileInfoEvent remoteFileInfoEvent) {
        // 取消远程文件加载对话框
        if (_normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }

        int respAck = remoteFileInfoEvent.getRespAck();

        // On a response the list is read from the thread that requested it; a null or empty list
        // shows the no-file toast, otherwise the list opens RemoteMediaFileActivity under the key
        // "remote_resp_list".
        if (respAck == RemoteFileInfoEvent.HAS_RESP) {
            _remoteFileList = _getRemoteFileResThread.getRemoteFileList();

            if (_remoteFileList == null || _remoteFileList.size() == 0) {
                T.showShort(getApplicationContext(), getString(R.string.no_file));
            } else {
                // Go 到远程相册 Activity
                Intent intent = new Intent(this, RemoteMediaFileActivity.class);
                intent.putParcelableArrayListExtra("remote_resp_list", _remoteFileList);
                startActivity(intent);
            }
        } else if (respAck == RemoteFileInfoEvent.NO_RESP) { // 连接失败
            T.showShort(getApplicationContext(), getString(R.string.conn_fail));
        } else if (respAck == RemoteFileInfoEvent.GET_RESP_FAIL) {
            T.showShort(getApplicationContext(), getString(R.string.err_obtain_file_list));
        }
    }

    public void onEventMainThread(CallEvent callEvent) {
        // 处理呼叫事件
        String reuslt = callEvent.getResult();
        // Results not listed here are ignored.
        switch (reuslt) {
            // Once the peer link is ready, MonitorActivity is opened with the gateway's device id
            // and password under CALL_ID and PASSWORD.
            case "com.yoosee.P2P_READY":
                Intent intentCall = new Intent(this, MonitorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(CALL_ID, _cameraGateway.devId);
                bundle.putString(PASSWORD, _cameraGateway.getPassword());
                intentCall.putExtras(bundle);
                startActivity(intentCall);
                break;
            // On rejection the switch is turned back off and the control pager is restored.
            case "com.yoosee.P2P_REJECT":
                switch_model.setChecked(false); // 开关退回
                showFragment(0);
                break;
            // Screen-off is treated as a failed connection: the switch is reset, the pager
            // restored and a connection-failure toast shown.
            case "android.intent.action.SCREEN_OFF":
                switch_model.setChecked(false);
                showFragment(0);
                T.showShort(getApplicationContext(), getString(R.string.conn_fail));
                break;
        }
    }

    public void showFragment(int type) {
        // Type 0 installs a new MediaCtrlFragment and removes an attached CallFragment; type 1
        // installs _callFragment, which initCall must set first, and removes an attached
        // MediaCtrlFragment; any other value only prints.
        FragmentTransaction fragmentTransaction = _fragmentManager.beginTransaction();
        if (type == 0) {
            _pagerFragment = new MediaCtrlFragment();
            fragmentTransaction.replace(R.id.fl_p2p_video, _pagerFragment);
            // getActivity() is non-null only while the fragment is attached, so a fragment that
            // was never added is not removed.
            if (_callFragment != null && _callFragment.getActivity() != null) {
                fragmentTransaction.remove(_callFragment);
                _callFragment = null;
            }
        } else if (type == 1) {
            // replace() already removes whatever fragment occupies the container; the explicit
            // remove below also clears the field.
            fragmentTransaction.replace(R.id.fl_p2p_video, _callFragment);
            if (_pagerFragment != null && _pagerFragment.getActivity() != null) {
                fragmentTransaction.remove(_pagerFragment);
                _pagerFragment = null;
            }
        } else {
            System.out.print("第三个");
        }
        // commitAllowingStateLoss lets this run from onResume or an event handler after state has
        // been saved without throwing IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 切换模式
     */
    private Switch.OnCheckListener switchCheckedListener = new Switch.OnCheckListener() {
        @Override
        public void onCheck(Switch view, boolean check) {
            // Turning the switch on starts a call only when a camera gateway was supplied;
            // otherwise a prompt asks for one. Turning it off returns to the control pager.
            if (check) {
                if (_cameraGateway == null) {
                    T.showShort(getApplicationContext(), getString(R.string.please_add_ipc));
                } else {
                    initCall();
                }
            } else {
                showFragment(0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses the last interrupt dialog if one was built, so it is not left attached to a
        // destroyed activity.
        super.onDestroy();
        if (_customDialog != null) {
            _customDialog.dismiss();
        }
    }

    public void initCall() {
        // A fresh CallFragment gets the gateway's device id and password as arguments before
        // showFragment(1) shows it; the caller has already checked that _cameraGateway is
        // non-null.
        _callFragment = new CallFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CALL_ID, _cameraGateway.getDevId());
        bundle.putString(PASSWORD, _cameraGateway.getPassword());
        _callFragment.setArguments(bundle);
        showFragment(1);
    }

    /**
     * 网络无连接时断开远程连接并 finish 该 Activity
     *
     * @param netStateChangeEvent
     */
    @Override
    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        // Only a complete loss of network (NET_NONE) disconnects and finishes; other state changes
        // are ignored.
        if (InternetHelper.getNetState(this) == InternetHelper.NET_NONE) {
            new DisCounnectTutkThread().start();
            finish();
        }
    }

    class DisCounnectTutkThread extends Thread {
        @Override
        public void run() {
            // Stops the remote connection off the main thread; the null check covers a service
            // that was never obtained.
            super.run();
            if (_clientService != null) {
                _clientService.stopConnRemote();
            }
        }
    }
}

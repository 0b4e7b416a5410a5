/*
 * Lets the user talk with a voice gateway device whose id comes in the "dev_id" intent extra. On
 * create it builds an audio capturer and player, then chains two background tasks. The first asks
 * the server for the gateway's P2P key using the login session id. The second connects through the
 * shared tunnel service with that key and keeps the returned session id. Holding the speak button
 * runs capture, and the listen buttons start and stop playback. When the activity finishes, onStop
 * stops playback and closes the session, and _finishStopped lets a connection that completes later
 * be closed at once.
 */
package com.hc.activity.ri;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.common.audio.AudioBase;
import com.hc.common.audio.audioManager.AudioCapturer;
import com.hc.common.audio.audioManager.AudioPlayer;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.iaparam.BgsRetCode;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.TitleBuilderUtil;
import com.wf.utils.T;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：与语音网关通话
 */
@ContentView(R.layout.activity_voicegateway)
public class VoiceGatewayActivity extends BaseActivity {

    @ViewInject(R.id.btn_speak)
    private Button           btn_speak;
    @ViewInject(R.id.btn_listen)
    private Button           btn_listen;
    @ViewInject(R.id.btn_no_listen)
    private Button           btn_no_listen;
    private AudioBase        _audioCapture;
    private AudioBase        _audioPlayer;
    private ClientTunnelService _clientTunnelService = null;
    /**
     * Session id returned by ConnectVGByKey. It stays 0 until a connect succeeds, so an onStop
     * that comes first passes 0 to stopConnectWithVG.
     */
    private int                 _sessionId           = 0;
    /**
     * Set only in onStop when finishing and read in ConnectVoiceGatawayTask.onPostExecute. Both
     * run on the main thread, so the check there sees the flag without extra locking.
     */
    private boolean             _finishStopped       = false;
    private String _vgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // widgetEvent reads btn_speak, so view injection has to happen before it.
        x.view().inject(this);
        initVariable();
        initWidget();
        widgetEvent();
    }

    private void widgetEvent() {
        btn_speak.setOnTouchListener(touchListener);
    }

    /**
     * Capture runs only while the speak button is held: ACTION_DOWN starts it and ACTION_UP or
     * ACTION_CANCEL stops it. Returning false leaves the event unconsumed, so the button still gets
     * its normal press handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_speak) {
                        _audioCapture.start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v.getId() == R.id.btn_speak) {
                        _audioCapture.stop();
                    }
                    break;
            }
            return false;
        }
    };

    private void initWidget() {
        TitleBuilderUtil builderUtil = new TitleBuilderUtil(this);
        builderUtil.setMidTitle(getResources().getString(R.string.voice_intercom))
            .setLeftImageView(R.drawable.b_left)
            .setLeftOnclickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    finish();
                }
            });
    }

    /**
     * xUtils wires this handler to both buttons during injection. Listen starts playback and
     * no-listen stops it, independent of the speak button.
     */
    @Event({ R.id.btn_listen, R.id.btn_no_listen })
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btn_listen:
                //开启语音接收
                _audioPlayer.start();
                break;
            case R.id.btn_no_listen:
                //停止语音接收
                _audioPlayer.stop();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity tears down; moving to the background leaves playback and the
        // tunnel session running.
        if (isFinishing()) {
            _finishStopped = true;
            // A held speak button gets ACTION_CANCEL when the window goes, which stops the capture.
            _audioPlayer.stop();
            // Closes whatever _sessionId holds now. If the connect task has not returned yet, the
            // value is still 0, and the task closes the real session itself when it sees
            // _finishStopped.
            _clientTunnelService.stopConnectWithVG(_sessionId, 0);
        }
    }

    private void initVariable() {
        _clientTunnelService = ClientTunnelService.getClientInst(getApplicationContext());
        _audioCapture = new AudioCapturer();
        _audioPlayer = new AudioPlayer();
        _vgId = getIntent().getStringExtra("dev_id");
        // Runs off the main thread; its result decides whether ConnectVoiceGatawayTask starts.
        new ObtainVGKeyTask().execute(LoginActivity.getSessionId(), _vgId);
    }

    class ObtainVGKeyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String retKey = null;
            String sessionId = params[0];
            String vgId = params[1];
            String result = ECSService.getVoiceGatawayP2PKey(sessionId, vgId);
            try {
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
                if (null != bgsRetCode) {
                    String retCode = bgsRetCode.getRetCode();
                    // The key is returned only when retCode is exactly "success". "fail", any
                    // other code, an unparsable result or an exception all give null, which
                    // onPostExecute reports as a key failure.
                    if (!"fail".equals(retCode)) {
                        if ("success".equals(retCode)) {
                            retKey = bgsRetCode.getRetValue();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retKey;
        }

        @Override
        protected void onPostExecute(String key) {
            if (EcsStringUtils.isNullorWhiteSpace(key)) {
                T.showShort(getApplicationContext(),
                    getString(R.string.obtain_voice_dev_key_fail));
            } else {
                // The key is passed as the single parameter that the connect task reads as devId.
                new ConnectVoiceGatawayTask().execute(key);
            }
        }
    }

    class ConnectVoiceGatawayTask extends AsyncTask<String, Void, Integer> {

        @Override

        protected Integer doInBackground(String... params) {
            // initTUTK runs on the worker thread, once for each connect attempt.
            _clientTunnelService.initTUTK();
            int sessionId = -1;
            String devId = params[0];
            // A blank key gives -1, so it is reported like a failed connect.
            if (EcsStringUtils.isNullorWhiteSpace(devId)) {
                return -1;
            }
            sessionId = _clientTunnelService.ConnectVGByKey(devId);
            return sessionId;
        }
        @Override
        protected void onPostExecute(Integer args) {
            // Non-negative values are session ids. A negative value is appended to the failure
            // toast, so -1 shows the conn_vg_faile text followed by "-1".
            if (args >= 0) {
                // 已经与设备连接上，可以收发各种指令和数据
                _sessionId = args;
                if (_finishStopped) {
                    _clientTunnelService.stopConnectWithVG(args, 0);
                    return;
                }
                T.showShort(getApplicationContext(), getString(R.string.conn_vg_success));
            } else {
                T.showShort(getApplicationContext(),
                    getString(R.string.conn_vg_faile) + args);
            }
        }
    }

}

package com.hc.common.p2p;

import android.content.Context;

import com.hc.domain.PlayerTutkKeyBindInfo;
import com.hc.event.TutkErrEvent;
import com.hc.util.EcsLog;
import com.tutk.IOTC.IOTCAPIs;

import de.greenrobot.event.EventBus;

/**
 * The app's side of the IOTC tunnel to a remote set-top box ("player"), one session at a time,
 * plus blocking sessions to voice gateways.
 * <p>
 * startRemoteConn connects in the background; getConnectedStatus turns true once the session is
 * up, and then the keep-alive (TUTKStatusCheckThread, channel 0) and the screenshot receiver
 * (MediaFeedbackTunnelThread, channel 4) run on it. The other threads of this package use
 * getIOTCSessionID with their own channels: 1 and 5 file transfer, 2 file list, 3 media control.
 * A failed connect posts TutkErrEvent.
 */
public class ClientTunnelService {

    /** The box currently asked for: short UID and the IOTC UID (key) it maps to. */
    public static PlayerTutkKeyBindInfo _playerTutkInfo = new PlayerTutkKeyBindInfo();

    private static final int KEEP_ALIVE_CHANNEL = 0;
    private static final int MEDIA_FEEDBACK_CHANNEL = 4;

    /** stopConnRemote: a connection or an attempt was stopped. */
    private static final int STOP_OK = 0;
    /** stopConnRemote: there was nothing to stop. */
    private static final int STOP_NO_CONNECTION = -3;

    private static ClientTunnelService _instance;

    private final Context _context;
    private boolean _initialized = false;

    private boolean _connecting = false;
    private int _pendingSessionId = -1;
    private volatile boolean _connected = false;
    private volatile int _sessionId = -1;
    private Thread _keepAliveThread;
    private Thread _mediaFeedbackThread;

    private ClientTunnelService(Context context) {
        _context = context.getApplicationContext();
    }

    public static synchronized ClientTunnelService getClientInst(Context context) {
        if (_instance == null) {
            _instance = new ClientTunnelService(context);
        }
        return _instance;
    }

    /**
     * Initialises the tunnel library once; later calls do nothing until unInitTUTK.
     */
    public synchronized void initTUTK() {
        if (_initialized) {
            return;
        }
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        if (ret < 0) {
            postErr("IOTC_Initialize2", ret);
        } else {
            _initialized = true;
        }
    }

    public synchronized void unInitTUTK() {
        IOTCAPIs.IOTC_DeInitialize();
        _initialized = false;
        _connecting = false;
        _pendingSessionId = -1;
        stopSessionThreads();
        _connected = false;
        _sessionId = -1;
    }

    /**
     * Starts connecting to the box with this IOTC UID in the background, unless a connection or
     * an attempt is already there.
     */
    public void startRemoteConn(final String uid) {
        final int sid;
        synchronized (this) {
            if (_connecting || _connected) {
                return;
            }
            sid = IOTCAPIs.IOTC_Get_SessionID();
            if (sid < 0) {
                postErr("IOTC_Get_SessionID", sid);
                return;
            }
            _connecting = true;
            _pendingSessionId = sid;
        }
        new Thread("TutkConnect") {
            @Override
            public void run() {
                int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
                synchronized (ClientTunnelService.this) {
                    if (!_connecting || _pendingSessionId != sid) {
                        // Stopped while connecting.
                        if (ret >= 0) {
                            IOTCAPIs.IOTC_Session_Close(ret);
                        }
                        return;
                    }
                    _connecting = false;
                    _pendingSessionId = -1;
                    if (ret < 0) {
                        IOTCAPIs.IOTC_Session_Close(sid);
                        postErr("IOTC_Connect_ByUID_Parallel", ret);
                        return;
                    }
                    _sessionId = ret;
                    _connected = true;
                    startSessionThreads(ret);
                }
            }
        }.start();
    }

    /**
     * Closes the session to the box, or abandons the attempt under way.
     *
     * @return 0 when something was stopped, -3 when there was no connection
     */
    public synchronized int stopConnRemote() {
        if (_connecting) {
            _connecting = false;
            if (_pendingSessionId >= 0) {
                IOTCAPIs.IOTC_Session_Close(_pendingSessionId);
                _pendingSessionId = -1;
            }
            return STOP_OK;
        }
        if (_connected) {
            _connected = false;
            stopSessionThreads();
            IOTCAPIs.IOTC_Session_Close(_sessionId);
            _sessionId = -1;
            return STOP_OK;
        }
        return STOP_NO_CONNECTION;
    }

    public boolean getConnectedStatus() {
        return _connected;
    }

    /**
     * The session to the box; -1 without a connection.
     */
    public int getIOTCSessionID() {
        return _sessionId;
    }

    /**
     * Connects to a voice gateway by its IOTC UID and waits for the result.
     *
     * @return the session id, or a negative IOTC error (also posted as TutkErrEvent)
     */
    public int ConnectVGByKey(String key) {
        int sid = IOTCAPIs.IOTC_Connect_ByUID(key);
        if (sid < 0) {
            postErr("IOTC_Connect_ByUID", sid);
        }
        return sid;
    }

    /**
     * Closes a voice gateway session, with all its channels.
     */
    public void stopConnectWithVG(int sessionId, int channel) {
        if (sessionId >= 0) {
            IOTCAPIs.IOTC_Session_Close(sessionId);
        }
    }

    private void startSessionThreads(int sid) {
        _keepAliveThread = new TUTKStatusCheckThread(KEEP_ALIVE_CHANNEL, _context);
        _keepAliveThread.start();
        _mediaFeedbackThread = new MediaFeedbackTunnelThread(_context, sid, MEDIA_FEEDBACK_CHANNEL);
        _mediaFeedbackThread.start();
    }

    private void stopSessionThreads() {
        if (_keepAliveThread != null) {
            _keepAliveThread.interrupt();
            _keepAliveThread = null;
        }
        if (_mediaFeedbackThread != null) {
            _mediaFeedbackThread.interrupt();
            _mediaFeedbackThread = null;
        }
    }

    private static void postErr(String call, int err) {
        EcsLog.e(call + " failed: " + err);
        TutkErrEvent event = new TutkErrEvent();
        event.setErr(call, err);
        EventBus.getDefault().post(event);
    }
}

/*
 * Places an outgoing P2P call to the id passed in the fragment arguments, shows a connecting
 * status, and relays the call's broadcasts as CallEvent posts on EventBus. onCreateView starts the
 * main service if it is not running, checks that the call id contains a digit, then sets the
 * P2PConnect state, registers the broadcast receiver, starts the phone watcher and issues the
 * call. The isReject flag is shared by the button, receiver and phone watcher paths so the native
 * reject runs at most once. The same flag decides the call state saved by insertNearly when the
 * fragment is destroyed.
 */
package com.hc.activity.ri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.event.CallEvent;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.FindView;
import com.p2p.core.P2PHandler;
import com.wf.P2PConnect;
import com.wf.data.DataManager;
import com.wf.data.NearlyTell;
import com.wf.global.AppConfig;
import com.wf.global.NpcCommon;
import com.wf.utils.PhoneWatcher;
import com.wf.utils.T;
import com.wf.utils.Utils;
import com.wf.widget.HeaderView;

import de.greenrobot.event.EventBus;

public class CallFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Action string carried by the CallEvent posted when the user taps the reject button, as
     * opposed to a reject coming from the remote side.
     */
    public static final String CALL_RJECT = "reject";
    View _view;
    @FindView(R.id.header_img)
    HeaderView header_img;

    @FindView(R.id.top_text)
    TextView top_text;
    String callId,contactName,password,ipFlag;
    boolean isOutCall;
    Context mContext;

    PhoneWatcher mPhoneWatcher;
    int contactType,type;
    /**
     * Tells onDestroy whether mReceiver was registered; it is only set when the call id passed the
     * digit check.
     */
    boolean isRegFilter = false;
    /**
     * Guards so that repeated taps on accept call the native accept only once.
     */
    boolean isAccept = false;
    /**
     * Set by the first reject from any path and read by insertNearly to choose the saved call
     * state.
     */
    boolean isReject = false;
    boolean isSurpportOpenDoor = false;

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                _view = inflater.inflate(R.layout.call_fragment, container, false);
                initView(_view);
                // The receiver is registered on this application context, so it outlives the
                // fragment unless onDestroy unregisters it.
                mContext = getActivity().getApplicationContext();

                isOutCall = true;
                Bundle bundle = getArguments();
                callId = bundle.getString("callId", "");
                contactName = "";

                // With type fixed at 1, initComponent shows the connecting text and a call id
                // without digits gets the monitor-id toast.
                type = 1;
                password = bundle.getString("password", "");

                contactType = 1;
                isSurpportOpenDoor = true;


                // Starts the service through connect only when a service with this class name is
                // not already running.
                if (!AppUtils.isServiceWork(getActivity().getApplicationContext(),
                        "com.wf.global.MainService")) {
                    connect();

                }
                // An empty mThreeNum posts the reject event and skips the call attempt below.
                if (TextUtils.isEmpty(NpcCommon.mThreeNum)) {
                    EventBus.getDefault().post(new CallEvent("com.yoosee.P2P_REJECT"));
                    return _view;
                }



                // A call id without any digit only shows a toast; for example "abc" registers no
                // receiver and starts no watcher, so onDestroy just records the call state.
                if (Utils.hasDigit(callId)) {
                    // The global P2P state and current call id are set before the call is placed.
                    P2PConnect.setCurrent_state(P2PConnect.P2P_STATE_CALLING);
                    P2PConnect.setCurrent_call_id(callId);
                    initComponent();
                    regFilter();
                    startWatcher();
                    // Builds the push text as "<mThreeNum>:<localized push message>".
                    StringBuffer push_mesg = new StringBuffer(NpcCommon.mThreeNum);
                    push_mesg.append(":").append(mContext.getResources().getString(R.string.p2p_call_push_mesg));
                    P2PHandler.getInstance().call(NpcCommon.mThreeNum, password, isOutCall,
                            type, callId, ipFlag, push_mesg.toString(), AppConfig.VideoMode,
                            callId);
                } else {
                    if (type == 1) {
                        T.showShort(mContext, R.string.monitor_id_must_include_digit);
                    } else {
                        T.showShort(mContext, R.string.call_id_must_include_digit);
                    }
                }
                return _view;
            }

    /**
     * Starts the main service by action, limited to this app's own package.
     */
    private void connect() {
        Intent service = new Intent();
        service.setAction("com.yoosee.service.MAINSERVICE");
        service.setPackage(getActivity().getApplicationContext().getPackageName());
        getActivity().startService(service);
    }

    /**
     * An incoming phone call rejects the P2P call through the same guarded reject used by the
     * button and the receiver.
     */
    private void startWatcher() {
        mPhoneWatcher = new PhoneWatcher(mContext);
        mPhoneWatcher.setOnCommingCallListener(new PhoneWatcher.OnCommingCallListener() {
            @Override
            public void onCommingCall() {
                reject();
            }
        });
        mPhoneWatcher.startWatcher();
    }

    public void initComponent() {
        header_img.updateImage(callId, false);
        if (isOutCall) {
            if (type == 1)
                top_text.setText(mContext.getResources().getString(R.string.connecting_to) + "......");
            else
                top_text.setText(mContext.getResources().getString(R.string.calling_to) + "......");
        }
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yoosee.P2P_ACCEPT");
        filter.addAction("com.yoosee.P2P_READY");
        filter.addAction("com.yoosee.P2P_REJECT");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    /**
     * ACCEPT opens audio playback, READY is only relayed, and REJECT or screen-off is relayed and
     * then ends the call through reject.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yoosee.P2P_ACCEPT")) {
                P2PHandler.getInstance().openAudioAndStartPlaying(1);
            } else if (intent.getAction().equals("com.yoosee.P2P_READY")) {
                EventBus.getDefault().post(new CallEvent("com.yoosee.P2P_READY"));
            } else if (intent.getAction().equals("com.yoosee.P2P_REJECT")) {
                EventBus.getDefault().post(new CallEvent("com.yoosee.P2P_REJECT"));
                reject();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                EventBus.getDefault().post(new CallEvent(Intent.ACTION_SCREEN_OFF));
                reject();
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept:
                if (!isAccept) {
                    isAccept = true;
                    P2PHandler.getInstance().accept();
                }
                break;
            case R.id.reject:
                reject();
                // Posted after reject so listeners can tell a user-initiated reject from a remote
                // one.
                EventBus.getDefault().post(new CallEvent(CALL_RJECT));

                break;

            default:
                break;
        }

    }
    public void reject() {
        if (!isReject) {
            isReject = true;
            P2PHandler.getInstance().reject();
        }
    }

    /**
     * Unregisters only when regFilter ran, because unregistering a receiver that was never
     * registered throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        if (mPhoneWatcher != null) {
            mPhoneWatcher.stopWatcher();
        }
        insertNearly();
    }

    /**
     * Saves a recent-call record whose state comes only from isOutCall and isReject; the initial
     * value copied from type is always overwritten. For example, an outgoing call the user
     * rejected is stored as 2.
     */
    public void insertNearly() {
        NearlyTell ntInfo = new NearlyTell();
        ntInfo.activeUser = NpcCommon.mThreeNum;
        ntInfo.tellId = callId;
        // The call time is stored as epoch milliseconds converted to a string.
        ntInfo.tellTime = String.valueOf(System.currentTimeMillis());
        ntInfo.tellState = type;
        if (isOutCall && isReject) {//主动出拨且未接听
            ntInfo.tellState = 2;
        } else if (isOutCall && !isReject) {//主动出拨且接听
            ntInfo.tellState = 3;
        } else if (!isOutCall && isReject) {//被动接听且未接听
            ntInfo.tellState = 0;
        } else {//被动接听且接听
            ntInfo.tellState = 1;
        }
        DataManager.insertNearlyTell(mContext, ntInfo);
    }


}

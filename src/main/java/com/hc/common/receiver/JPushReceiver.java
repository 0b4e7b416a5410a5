/*
 * Handles broadcasts from the JPush SDK by branching on the intent action. A new registration ID
 * is saved, and it is uploaded when a session exists. A custom message is parsed into a
 * PushMsgRecord; it may set off a firmware-upgrade or single-sign-on event, and otherwise it is
 * stored in the database and rebroadcast inside the app. Opening a notification starts either the
 * guide screen or the push message screen, depending on whether a session exists. Other actions
 * are only logged, and parsePushMsgRecord() is public and static so the JSON-to-record conversion
 * can be used outside the receiver.
 */
package com.hc.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hc.activity.GuideActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.DBManager;
import com.hc.common.PutJPushRegIdThread;
import com.hc.domain.PushMsgRecord;
import com.hc.domain.User;
import com.hc.event.FmUpgradeEvent;
import com.hc.event.JPushEvent;
import com.hc.event.SSOEvent;
import com.hc.util.EcsEncryptor;
import com.hc.util.EcsStringUtils;
import com.hc.util.GsonUtil;
import com.hc.util.JPushUtil;
import com.hc.util.SharedPreUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    // for recv record time
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Set again at the start of every onReceive() and used later by processCustomMessage().
     */
    private DBManager _manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        _manager = DBManager.getDbManger(context);
        Bundle bundle = intent.getExtras();
        // printBundle() walks every extra only to build this debug line.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: ---->" + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
            String jpushRegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + jpushRegId);
            // The ID is always stored, but the upload thread starts only when LoginActivity holds
            // a non-blank session ID.
            SharedPreUtil.getInstance(context).putJpushId(jpushRegId);
            // 发送给自己的服务器（如果已登陆）
            if(!EcsStringUtils.isNullorWhiteSpace(LoginActivity.getSessionId())){
                new PutJPushRegIdThread().start();
            }

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
        {// 接收到推送下来的自定义消息
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // Only a non-null record is acted on; the same message text is parsed again with
            // org.json in processCustomMessage().
            PushMsgRecord pushMsgRecord = GsonUtil.json2Obj(message, PushMsgRecord.class);
            if(pushMsgRecord!=null){
                // An upgrade message posts FmUpgradeEvent and then falls through to the content
                // check, so unless its content is 0x8005 it is also stored and rebroadcast.
                if(pushMsgRecord.getPriority()==PushMsgRecord.PRIORITY_FM_UPGRADE){
                    // 如果是升级信息，发送升级事件进行升级处理
                    EventBus.getDefault().post(new FmUpgradeEvent());
                }
                // "0x8005"表示被其他用户占用了登录权限
                if(pushMsgRecord.getContent().equals("0x8005")){
                    User user = SharedPreUtil.getInstance(context).getUser();
                    // SSOEvent is posted only when the 16-byte MD5 of the locally saved user name
                    // equals the pushed userName, so a notice for another account is ignored.
                    // postSticky keeps it for subscribers that register later, and such messages
                    // are never stored.
                    if (user!=null && !TextUtils.isEmpty(user.getUserName())
                            && EcsEncryptor.md5_16bytes(user.getUserName()).equals(pushMsgRecord.getUserName())) {
                        EventBus.getDefault().postSticky(new SSOEvent());
                    }
                }else{
                    Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    processCustomMessage(context, bundle);
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
        {// 接收到推送下来的通知
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Arriving notifications are only logged; nothing is saved on this path.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            Log.d(TAG, "Title 标题: " + title + "  Content 内容:" + content);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
        {// 用户点击打开通知通知
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Reports the open back to JPush using the message ID from the extras.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

            // not logged in
            if(EcsStringUtils.isNullorWhiteSpace(LoginActivity.getSessionId())){
                // 跳转到引导界面，由其跳转到相应界面
                Intent guideIntent = new Intent(context, GuideActivity.class);
                guideIntent.putExtra("jump_to_pushmsg_act", true);
                // Both launches need FLAG_ACTIVITY_NEW_TASK because the receiver's Context is not
                // an Activity.
                guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(guideIntent);
            }else{
                // logged in and active
                Intent pushMsgIntent = new Intent(context, PushMsgActivity.class);
                pushMsgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pushMsgIntent);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
        {// 用户收到到RICH PUSH CALLBACK：不处理
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
        {
            // Connection state is only logged and kept nowhere.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else
        {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * The notification ID and connection-change extras are read with their typed getters; every
     * other key goes through getString, which yields null for non-String values.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 保存自定义消息到数据库并广播出去
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // setPackage limits delivery of this action to receivers in the app's own package.
        Intent msgIntent = new Intent("com.hc.sleepmgr.MESSAGE_RECEIVED_ACTION");
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("message", message);
        // Extras are attached only when they parse as a non-empty JSON object. Malformed extras
        // end processing before anything is saved or broadcast.
        if (!JPushUtil.isEmpty(extras)) {
            try
            {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson!= null && extraJson.length()>0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }

        }
        try {
            // The message must be JSON holding every field that parsePushMsgRecord() reads;
            // otherwise it returns null and nothing is saved, broadcast or posted.
            JSONObject jsonObject = new JSONObject(message);
            PushMsgRecord jpushMsg = parsePushMsgRecord(jsonObject);
            if (jpushMsg != null) {
                    // 保存到数据库
                if (_manager.isExistedPushMsg(jpushMsg)) {
                    _manager.updatePushMsgByMsgId(jpushMsg);
                } else {
                    _manager.addPushMsg(jpushMsg);
                }
                // Receivers get the raw message, any valid extras and the message ID; the sticky
                // event carries the priority, so a screen that registers later still sees it.
                msgIntent.putExtra("jpushMsgId", jpushMsg.getJpushMsgId());
                context.sendBroadcast(msgIntent);
                EventBus.getDefault().postSticky(new JPushEvent.MainSmbJpushMsgEvent(jpushMsg.getPriority()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static PushMsgRecord parsePushMsgRecord(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        PushMsgRecord recvMsg = null;
        // Every field is required: a missing key, a non-numeric time, or a non-integer priority or
        // wayView throws, and the whole record becomes null.
        try {
            recvMsg = new PushMsgRecord();
            recvMsg.setJpushMsgId(jsonObject.getString("jpushMsgId"));
            recvMsg.setUid(jsonObject.getString("uid"));
            recvMsg.setDevType(jsonObject.getString("devType"));
            recvMsg.setDevId(jsonObject.getString("devId"));
            recvMsg.setContent(jsonObject.getString("content"));
            // 时间字段为毫秒数，转换成统一格式
            String timelong = jsonObject.getString("time");
            long time = Long.parseLong(timelong);
            // DateFormat.format accepts a Number as epoch milliseconds and produces yyyy-MM-dd
            // HH:mm:ss in the default time zone; Locale.CHINA sets only the locale. The static
            // formatter is shared by every parse.
            String timeStr = dateFormat.format(time);
            recvMsg.setTime(timeStr);
            recvMsg.setPriority(jsonObject.getInt("priority"));
            recvMsg.setJpushRegId(jsonObject.getString("jpushRegId"));
            recvMsg.setUserName(jsonObject.getString("userName"));
            recvMsg.setWayView(jsonObject.getInt("wayView"));
        } catch (Exception e) {
            e.printStackTrace();
            recvMsg = null;
        }
        return recvMsg;
    }
}

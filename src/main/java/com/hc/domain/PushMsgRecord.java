package com.hc.domain;

/**
 * Stores one received push message with its ids, device, text, receive time as a string, priority,
 * user and registration id. isDeleted and isDisabled are public ints beside these fields.
 */
public class PushMsgRecord {
    /**
     * These fields have package access, so other classes in com.hc.domain can read and write them
     * directly, bypassing the accessors.
     */
    int _id;
    //推送消息id
    String jpushMsgId;
    String uid;
    String devType;
    String devId;
    /**
     * 提示消息内容
     */
    String content;
    //接收的时间
    String time;
    //消息的优先级
    int priority;
    //用户名
    String userName;
    //推送过来的regId
    String jpushRegId;

    /**
     * The constants run from 3 down to 0, with -1 as a default, but priority accepts any int. The
     * no-arg constructor leaves it at 0, which equals PRIORITY_ALARM rather than DEFAULT_PRIORITY.
     */
    public static final int PRIORITY_FM_UPGRADE = 3;
    public static final int PRIORITY_IPC_BIND_CHANGE_NOTIFICATION = 2;
    public static final int PRIORITY_NOTIFICATION = 1;
    public static final int PRIORITY_ALARM = 0;
    public static final int DEFAULT_PRIORITY = -1;

    /**
     * Both flags start at 0 and have no accessors or constructor parameter; code changes them
     * through the public fields.
     */
    public int isDeleted = 0;
    public int isDisabled = 0;
    public static final int VIEWER_TYPE_PRO_APP = 1;
    int wayView;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PushMsgRecord() {

    }

    /**
     * The parameter order differs from the field order: userName follows uid, and prio fills
     * priority. isDeleted and isDisabled keep their 0 defaults.
     */
    public PushMsgRecord(int _id, String jpushMsgId, String uid, String userName, String devType, String devId, String content, String time, int prio, String jpushRegId, int wayView) {
        this._id = _id;
        this.jpushMsgId = jpushMsgId;
        this.uid = uid;
        this.devType = devType;
        this.devId = devId;
        this.content = content;
        this.time = time;
        this.priority = prio;
        this.userName = userName;
        this.jpushRegId = jpushRegId;
        this.wayView = wayView;
    }


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getJpushMsgId() {
        return jpushMsgId;
    }

    public void setJpushMsgId(String jpushMsgId) {
        this.jpushMsgId = jpushMsgId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getJpushRegId() {
        return jpushRegId;
    }

    public void setJpushRegId(String jpushRegId) {
        this.jpushRegId = jpushRegId;
    }

    public int getWayView() {
        return wayView;
    }

    public void setWayView(int wayView) {
        this.wayView = wayView;
    }
}

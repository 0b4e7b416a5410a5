/*
 * Wraps the cloud platform's remote calls as static methods. Each method assembles named request
 * fields, forwards them through one shared WebServiceCall, and returns its String (or bytes)
 * untouched for the caller to parse. Every call names a service (userws, devicewebservice,
 * devicews, cpws, playerwebservice or syswebservice) and a remote method name. Most calls send
 * their fields as Param name/value pairs to POSTSYNC; a few build a query string for GET or
 * GETSYNC, and the two portrait uploads pass a map and a callback to upLoadFile. Object arguments
 * are first turned into JSON with the shared Gson or with JacksonUtil, and the class keeps no
 * per-call state beyond the two static helpers created when the class is initialized.
 */
package com.hc.common;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.hc.domain.UserDetail;
import com.hc.iaparam.ECSParam;
import com.hc.iaparam.ECSParam.ApiSupportCheck;
import com.hc.iaparam.UserAuthInfo;
import com.hc.iaparam.UserAuthInfo.LoginInfo;
import com.hc.util.JacksonUtil;
import com.hc.util.OkHttpClientManager.Param;
import com.hc.util.OkHttpClientManager.UploadFileCallBack;
import com.hc.util.VersionCode;
import com.hc.util.WebServiceCall;
import com.wf.global.MyApp;

import java.io.File;
import java.util.HashMap;

/**
 * 云接口WebService调用封装
 */
public class ECSService2 {
    /**
     * Shared Gson from ObjPools, used by every method that serializes an ECSParam, UserAuthInfo,
     * LoginInfo or UserDetail argument. Gson writes a null argument as the text null, so register
     * with a null smsVerify sends smsVerifyJson=null rather than leaving the field out.
     */
    static Gson _gson = ObjPools.getGson();
    /**
     * Created during class initialization with whatever MyApp.app holds at that moment, so the
     * application object is read the first time any member of ECSService2 is used. All request
     * methods in the class send through this single instance.
     */
    static WebServiceCall webservice = new WebServiceCall(MyApp.app);

    // 二级服务
    public static final String DEVICE_SERVICE = "devicews";
    // 三级服务
    /**
     * 系统（服务器）服务
     */
    private static final String SYS_WEB_SERVICE = "syswebservice";
    /**
     * 用户服务
     */
    private static final String USER_WEB_SERVICE = "userws";
    /**
     * 视频播放器服务
     */
    private static final String PLAYER_WEB_SERVICE = "playerwebservice";
    /**
     * 设备服务
     */
    private static final String DEV_WEB_SERVICE = "devicewebservice";

    /**
     * Service name for the concern-person writes updateConcernPerson, getCpAttachedDev,
     * updateConcernPersonParam and uploadCpPortrait. getConcernPerson itself reads from
     * USER_WEB_SERVICE, so reads and writes of the same data go to different services.
     */
    private static final String CPWS = "cpws";
    /**
     * 用户注册
     */
    private static final String USER_REG_METHOD = "userRegister.json";
    /**
     * 用户注销
     */
    private static final String USER_LOG_OUT_METHOD = "userLogOut.json";
    /**
     * 获取关注人列表
     */
    private static final String GET_CONCERN_PERSON_METHOD = "getConcernPerson.json";
    /**
     * 更新关注人
     */
    private static final String UPDATE_CONCERN_PERSON_METHOD = "updateConcernPerson.json";
    /**
     * 获取关注人绑定的设备
     */
    private static final String GET_CP_ATTACHED_DEV_METHOD = "getCpAttachedDev.json";
    /**
     * 更新关注人设备绑定关系
     */
    public static final String UPDATE_DEVICE_ATTACH_STATE = "updateDeviceAttachState";
    /**
     * Same text as the public UPDATE_DEVICE_ATTACH_STATE above. This one is paired with
     * DEV_WEB_SERVICE in the object overload of updateDeviceAttachState, while the public one goes
     * to DEVICE_SERVICE in the five-string overload, so editing one leaves the other call
     * unchanged.
     */
    private static final String UPDATE_DEVICE_ATTACH_STATE_METHOD = "updateDeviceAttachState";
    /**
     * 更新关注人参数
     */
    private static final String UPDATE_CONCERN_PERSON_PARAM_METHOD = "updateConcernPersonParam.json";
    /**
     * 获取所有网关设备列表
     */
    private static final String GET_ALL_GATEWAY_INFO_LIST_METHOD = "getAllGatewayInfoList";
    /**
     * 获取网关上所有附属设备列表
     */
    private static final String GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD = "getGatewayAttachedDevList";
    /**
     * 获取网关下指定类型的可绑定设备列表
     */
    private static final String GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD = "getGatewayBindDevByType";
    /**
     * 绑定设备至网关
     */
    private static final String BIND_DEV_TO_GATEWAY_METHOD = "bindDevToGateway";
    /**
     * 获取所有设备列表
     */
    private static final String GET_ALL_DEVICE_LIST_METHOD = "getAllDevInfoList";
    /**
     * 获取用户详细信息
     */
    private static final String GET_USER_DETAIL = "getUserDetail.json";
    /**
     * 更新用户详细信息
     */
    private static final String UPDATE_USER_DETAIL = "updateUserDetail.json";
    /**
     * 用户登录
     */
    private static final String LOGIN = "login";
    /**
     * 用户认证
     */
    private static final String USER_AUTHENTICATE = "userAuthenticate.json";
    /**
     * 修改密码
     */
    private static final String UPDATE_USER_PASSWORD = "updateUserPassword.json";
    /**
     * 短信验证后修改密码
     */
    private static final String SMS_UPDATE_USER_PASSWORD = "SMSUpdateUserPassword.json";
    /**
     * 设置极光注册ID
     */
    private static final String PUT_JPUSH_REGID = "putJpushRegId";
    /**
     * 上传头像
     */
    private static final String UPLOAD_USER_PORTRAIT = "uploadUserPortrait.json";
    /**
     * 上传关注人头像
     */
    private static final String UPLOAD_CP_PORTRAIT = "uploadCpPortrait.json";
    /**
     * 提交反馈
     */
    private static final String SUBMIT_FEEDBACK = "submitFeedback.json";
    /**
     * 获取极光推送消息未读数量
     */
    private static final String GET_UNREAD_JPUSH_MSG_COUNT_METHOD = "getUnreadJPushMsgCount";
    /**
     * 获取极光推送消息列表
     */
    private static final String GET_JPUSH_MSG_LIST_METHOD = "getJPushMsgList";
    /**
     * 标记极光推送消息已读
     */
    private static final String MARK_JPUSH_MSG_READ_TAG_METHOD = "markJPushMsgReadTag";
    /**
     * 更新设备
     */
    private static final String UPDATE_DEVICE_METHOD = "updateDevice";
    //------------------------------视频接口---------------------------
    /**
     * 获取由服务卡设备id向终端推送视频及对讲时支持服务卡设备用来连接的iotc连接key
     */
    private static final String GET_PLAYER_IOTC_KEY = "getPlayerIotcKey";
    /**
     * 获取语音网关设备iotc连接key
     */
    private static final String GET_VOICE_GATAWAY_P2PKEY = "getVoiceGatawayP2PKey";
    /**
     * 绑定服务卡设备与关注人
     */
    private static final String PUT_PLAYER_CP_METHOD = "putPlayerCp";
    /**
     * 绑定服务卡设备与智能摄像头
     */
    private static final String PUT_PLAYER_CAMERA_METHOD = "putPlayerCamera";
    /**
     * 获取服务卡设备绑定的关注人列表
     */
    private static final String GET_STB_LIST_BY_CPID_METHOD = "getSTBListByCpId";
    /**
     * 获取服务卡设备绑定的智能摄像头列表
     */
    private static final String GET_STB_LIST_BY_CAMERAID_METHOD = "getSTBListByCameraId";
    //-------------------------------------------------------------------------------

    //-------------------------------录音盒及心跳测量仪接口----------------------------
    /**
     * 将近场蓝牙设备采集的关注人健康数据json传至云平台对应的服务器
     */
    private static final String PUT_NEAR_BLE_CP_HEALTH_DATA = "putNearBleCpHealthData";
    /**
     * 获取录音盒睡眠简报
     */
    private static final String GET_SLEEP_SIMPLE_REPORT_METHOD = "getSleepBriefReport";
    /**
     * 更新设备报警设置
     */
    private static final String UPDATE_DEV_ALARM_SETTING_METHOD = "updateDevAlarmSetting";
    /**
     * 获取厂商设备
     */
    private static final String GET_MANUFACT_DEVICE_METHOD = "getManufactDev";
    /**
     * 获取设备报警设置
     */
    private static final String GET_DEV_ALARM_SETTING_METHOD = "getDevAlarmSetting";
    //-------------------------------------------------------------------------------

    private static final String AUTH_METHOD = "authenticate";

    /**
     * History query sent to DEV_WEB_SERVICE. Method names here are passed exactly as written, some
     * with a .json suffix and some without, so a suffix must be copied as it stands when a name is
     * reused.
     */
    private static final String GET_CP_DEV_HISTORY_DATA = "getCpDevHistoryData";
    /**
     * Sent to DEVICE_SERVICE by the four-argument getSleepBriefReport. The two-argument overload
     * instead sends GET_SLEEP_SIMPLE_REPORT_METHOD, the same name without .json, to
     * DEV_WEB_SERVICE.
     */
    public static final String GET_SLEEP_BRIEF_REPORT = "getSleepBriefReport.json";

    /**
     * Per-minute record method for DEV_WEB_SERVICE, called with an explicit start and end time.
     * The byte-returning variant getNewSmbPerMinuteRecord writes its own method name inline
     * instead of using a constant.
     */
    private static final String GET_SMB_PER_MINUTE_RECORD = "getSmbPerMinuteRecord";
    /**
     * Latest per-minute record, sent to DEVICE_SERVICE with only a session and a device id, so no
     * time window is supplied by the client.
     */
    private static final String GET_LATEST_SMB_PER_MINUTE_RECORD = "getLatestSmbPerMinuteRecord.json";
    /**
     * 用以获取设备数据
     */
    private static final String GET_DEV_DATA_LIST = "getDevDataList";
    /**
     * 心跳测量仪接口--获取单个设备ID 在指定时间段内上传的最新数据
     */
    private static final String GET_DEV_LATEST_DATA = "getDevLatestData";
    /**
     * 录音盒在线状态
     */
    private static final String GET_SMB_DEV_CONNECT_STATE = "getSmbDevConnectStatus";
    /**
     * 查询设备信息
     */
    public static final String GET_USER_CP_DEV_LIST = "getUserCpDevList.json";
    private static final String GET_CP_DEVICE_LIST_METHOD = "getUserCpDevList";
    /**
     * This run of public names is the set the later DEVICE_SERVICE overloads send. Several repeat
     * the text of private *_METHOD constants that the earlier DEV_WEB_SERVICE methods send, so
     * changing a name in one place does not change it in the other.
     */
    public static final String GET_ALL_DEV_INFO_LIST = "getAllDevInfoList";
    public static final String UPDATE_DEVICE = "updateDevice";
    public static final String GET_MANUFACT_DEV = "getManufactDev";
    public static final String GET_DEV_LIST_BY_TYPE = "getDevListByType";
    public static final String GET_DEV_ALARM_SETTING = "getDevAlarmSetting";
    public static final String UPDATE_DEV_ALARM_SETTING = "updateDevAlarmSetting";
    public static final String GET_STATISTICS_REPORT_BY_DEV_ID = "getStatisticsReportByDevId.json";

    /**
     * Sent by getLaestVerion to SYS_WEB_SERVICE with the app name as the only field.
     */
    private static final String GET_APK_LATES_INFO = "getApkLatestInfo";
    /**
     * Used only through GETSYNC in isRegistered, where the user name rides in the query string
     * instead of a Param.
     */
    private static final String IS_REGISTERED = "isRegistered.json";
    /**
     * Sent by getContract, which takes no arguments and fixes the language and platform in its
     * query string.
     */
    private static final String GET_CONTRACT = "getContract";
    private static final String GET_DEVICE_LIST_BY_TYPE_METHOD = "getDevListByType";
    /**
     * 检查APP客户端接口版本兼容性
     */
    private static final String IS_SUPPORTAPI = "isSupportedAPI";
    /**
     * 检查登录会话session是否过期
     */
    private static final String SESSION_ID_IS_EXPIRED = "sessionIsExpired.json";
    /**
     * Token request keyed by uniqueId alone; getToken sends no session field with it.
     */
    private static final String GET_TOKEN = "getToken.json";
    /**
     * Sent by syncUserData with both a session id and a user name.
     */
    private static final String SYNC_USER_DATA = "syncUserData";
    /**
     * Sent by getDevUpgradeInfoList with the session id as the only field.
     */
    private static final String GET_DEV_UPGRADE_INFO_LIST = "getDevUpgradeInfoList";
    /**
     * Data-usage query on DEVICE_SERVICE; getDeviceDatausage sends a caller-chosen method field
     * alongside the session and device id.
     */
    public static final String GET_DATAUSAGEINFO = "getDatausageInfo.json";

    /**
     * Field name shared by nearly every request. getCpDevHistoryData spells the same text out
     * literally, so renaming this constant alone would not reach that call.
     */
    private static final String SESSION_ID = "sessionId";

    /**
     * 获取设备升级信息
     *
     * @param sessionID
     * @return
     */
    public static String getDevUpgradeInfoList(String sessionID) {
        // Only the session id is sent. The String from POSTSYNC is returned as is, and
        // interpreting it is left to the caller, as in every String method of this class.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_UPGRADE_INFO_LIST, sessionIdParam);
        return result;
    }

    /**
     * 获取极光推送消息未读数量
     *
     * @param sessionID
     * @return
     */
    public static String getUnreadJPushMsgCount(String sessionID) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // Both push-message count and list calls go to USER_WEB_SERVICE, not to a device service.
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_UNREAD_JPUSH_MSG_COUNT_METHOD, sessionIdParam);
        return result;
    }

    /**
     * 获取极光推送消息列表
     *
     * @param sessionID
     * @return
     */
    public static String getJPushMsgList(String sessionID) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // Without a message id this sends only the session; the overload below adds a jpushMsgId
        // field to the same remote method.
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD, sessionIdParam);
        return result;
    }

    /**
     * 获取极光推送消息列表
     *
     * @param sessionID
     * @param jpushMsgId
     * @return
     */
    public static String getJPushMsgList(String sessionID, String jpushMsgId) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // Same remote method as the one-argument overload, with the message id sent as an extra
        // field after the session id.
        Param jpushMsgIdParam = new Param("jpushMsgId", jpushMsgId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD, sessionIdParam, jpushMsgIdParam);
        return result;
    }

    /**
     * 标记极光推送消息已读
     *
     * @param sessionID
     * @param markJPushMsgJson
     * @return
     */
    public static String markJPushMsgHaveRead(String sessionID, String markJPushMsgJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // markJPushMsgJson is forwarded as ready-made JSON text; this method neither builds nor
        // checks it.
        Param markJPushMsg = new Param("markJPushMsgJson", markJPushMsgJson);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE,
                MARK_JPUSH_MSG_READ_TAG_METHOD,
                sessionIdParam, markJPushMsg);
        return result;
    }

    /**
     * 更新关注人设备绑定关系
     *
     * @param setDevice
     * @return
     */
    public static String updateDeviceAttachState(ECSParam.SetDeviceToConcernPerson setDevice) {
        // The whole request object, serialized by Gson, is the single field sent. This overload
        // adds no separate sessionId Param, unlike the five-string overload further down that
        // sends to DEVICE_SERVICE.
        String devJson = _gson.toJson(setDevice);
        Param devJ = new Param("setDeviceToConcernPerson", devJson);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEVICE_ATTACH_STATE_METHOD, devJ);
        return result;
    }

    /**
     * 用户认证
     *
     * @param authUser
     * @return
     */
    public static String authenticate(UserAuthInfo authUser) {
        // Serializes the UserAuthInfo into the userJson field for the authenticate method. login
        // and userAuthenticate below post to different method names with different field layouts,
        // so the three are not interchangeable.
        String userJson = _gson.toJson(authUser);
        Param userjson = new Param("userJson", userJson);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, AUTH_METHOD, userjson);
        return result;
    }

    /**
     * 用户注册
     *
     * @param userName     用户名，包括邮箱、手机号
     * @param encryptedNmp 加密用户名
     * @param encryptedPwd 加密密码
     * @param userType     用户类型
     * @param smsVerify    短信验证数据结构
     * @return
     */
    public static String register(String userName, String encryptedNmp,
                                  String encryptedPwd, String userType,
                                  ECSParam.SmsVerify smsVerify) {
        // The SmsVerify object becomes JSON first; the other values are sent as given, with
        // encryptedNmp sent under the key encryptedName. No encryption happens here, so callers
        // pass values that are already in the form the fields name.
        String smsVerifyJson = _gson.toJson(smsVerify);
        Param userNameParam = new Param("userName", userName);
        Param encryptedNmpParam = new Param("encryptedName", encryptedNmp);
        Param encryptedPwdParam = new Param("encryptedPwd", encryptedPwd);
        Param userTypeParam = new Param("userType", userType);
        Param smsVerifyJsonParam = new Param("smsVerifyJson", smsVerifyJson);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, USER_REG_METHOD, userNameParam, encryptedNmpParam, encryptedPwdParam, userTypeParam, smsVerifyJsonParam);
        return result;
    }

    /**
     * 获取关注人
     */
    public static String getConcernPerson(String sessionID) {
        // Reads the concern-person list from USER_WEB_SERVICE with only the session id.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_CONCERN_PERSON_METHOD, sessionIdParam);
        return result;
    }

    /**
     * 更新关注人
     */
    public static String updateConcernPerson(ECSParam.SetUserConcernPerson setCP) {
        // Sent to CPWS under the key setUserConcernPersonJson, while getConcernPerson reads from
        // USER_WEB_SERVICE.
        String userjson = _gson.toJson(setCP);
        Param cp = new Param("setUserConcernPersonJson", userjson);
        String result = webservice.POSTSYNC(CPWS, UPDATE_CONCERN_PERSON_METHOD, cp);
        return result;
    }

    /**
     * 获取关注人的设备
     */
    public static String getCpAttachedDev(String sessionID, String cpID) {
        String param = "";
        // Builds the query by plain concatenation and sends it with GET rather than GETSYNC. For
        // sessionId s1 and cpId 7 the string is ?sessionId=s1&cpId=7; the values are inserted as
        // given, and a null becomes the text null.
        param = "?sessionId=" + sessionID + "&cpId=" + cpID;
        String result = webservice.GET(CPWS, GET_CP_ATTACHED_DEV_METHOD, param);
        return result;
    }

    /**
     * 更新关注人参数
     */
    public static String updateConcernPersonParam(String sessionID, String cpID,
                                                  String paramName, String paramValue) {
        // paramName goes under the key paramName while the value goes under the key param, so the
        // server receives the name and its value as two separate fields.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        Param cpId = new Param("cpId", cpID);
        Param param = new Param("paramName", paramName);
        Param value = new Param("param", paramValue);
        String result = webservice.POSTSYNC(CPWS, UPDATE_CONCERN_PERSON_PARAM_METHOD, sessionIdParam, cpId, param, value);
        return result;
    }

    /**
     * 获取最新apk信息
     *
     * @param appName 应用名
     * @return
     */
    public static String getLaestVerion(String appName) {
        // The application name is the only field; no session id is sent.
        Param applicationName = new Param("appName", appName);
        String result = webservice.POSTSYNC(SYS_WEB_SERVICE, GET_APK_LATES_INFO, applicationName);
        return result;
    }

    /**
     * 获取由服务卡设备id向终端推送视频及对讲时支持服务卡设备用来连接的iotc连接key
     */
    public static String getPlayerIotcKey(String playerId, String password) {
        // Player id and password are sent as plain Param fields to PLAYER_WEB_SERVICE, with no
        // session id.
        Param playerIdParam = new Param("playerId", playerId);
        Param passwordParam = new Param("password", password);
        String result = webservice.POSTSYNC(PLAYER_WEB_SERVICE, GET_PLAYER_IOTC_KEY, playerIdParam, passwordParam);
        return result;
    }


    /**
     * 更新用户详细信息
     */
    public static String updateUserDetail(UserDetail userDetail, String sessionId) {
        // The UserDetail is serialized with Gson, and the session id is sent after it as a
        // separate field.
        String userDetailJson = _gson.toJson(userDetail);
        Param userDetailParam = new Param("userDetailJson", userDetailJson);
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_DETAIL, userDetailParam, sessionIdParam);
        return result;
    }

    /**
     * 更新设备
     */
    public static String updateDevice(String sessionID, String devJson) {
        // This overload targets DEV_WEB_SERVICE with a ready-made devJson string. The
        // five-argument updateDevice below sends type, operator, devId and device fields to
        // DEVICE_SERVICE instead.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        Param devJsonParam = new Param("devJson", devJson);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEVICE_METHOD, sessionIdParam, devJsonParam);
        return result;
    }

    /**
     * 获取用户详细信息
     */
    public static String getUserDetail(String sessionID) {
        // Only the session id is sent; the reply text is the caller's to parse into user details.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_USER_DETAIL, sessionIdParam);
        return result;
    }

    /**
     * 获取所有网关设备列表
     */
    public static String getAllGatewayInfoList(String sessionID) {
        // Lists gateways through DEV_WEB_SERVICE using the session id alone.
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_ALL_GATEWAY_INFO_LIST_METHOD, sessionIdParam);
        return result;
    }

    /**
     * 获取语音网关设备iotc连接key
     */
    public static String getVoiceGatawayP2PKey(String devID, String devPwd) {
        // Keyed by device id and device password only, with no session field. This is the same
        // shape as getPlayerIotcKey, but the call goes to DEV_WEB_SERVICE.
        Param devIdParam = new Param("devId", devID);
        Param devPwdParam = new Param("devPwd", devPwd);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_VOICE_GATAWAY_P2PKEY, devIdParam, devPwdParam);
        return result;
    }

    /**
     * 获取网关上所有附属设备列表
     */
    public static String getGatewayAttachedDevList(String getDevList) {
        // The caller's string is sent under the key getGatewayAttachedDevList, the same text as
        // the remote method name, and no session field is added.
        Param devList = new Param("getGatewayAttachedDevList", getDevList);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD, devList);
        return result;
    }

    /**
     * 获取网关下指定类型的可绑定设备列表
     */
    public static String getGatewayBindDevByType(String sessionID, String gwId, String devType) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // The gateway id is sent under the key ipcId, not gwId, so whatever the caller passes as
        // gwId lands in the ipcId field.
        Param gatewayId = new Param("ipcId", gwId);
        Param type = new Param("devType", devType);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD, sessionIdParam, gatewayId, type);
        return result;
    }

    /**
     * 绑定设备至网关
     */
    public static String bindDevToGateway(String sessionID, String bindDevToGateway) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // bindDevToGateway arrives as JSON text from the caller and is forwarded under
        // bindDevToGatewayJson.
        Param devJson = new Param("bindDevToGatewayJson", bindDevToGateway);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                BIND_DEV_TO_GATEWAY_METHOD, sessionIdParam, devJson);
        return result;
    }

    /**
     * 将近场蓝牙设备采集的关注人健康数据json传至云平台对应的服务器
     */
    public static String putNearBleCpHealthData(String sessionID, String dataJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // dataJson is passed through untouched under the key dataJson; building the health payload
        // is the caller's job.
        Param healthDataJson = new Param("dataJson", dataJson);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                PUT_NEAR_BLE_CP_HEALTH_DATA, sessionIdParam, healthDataJson);
        return result;
    }

    /**
     * 更新设备报警设置
     */
    public static String updateDevAlarmSetting(String sessionID, String alarmSettingJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // This overload sends a complete JSON document to DEV_WEB_SERVICE. The five-argument
        // overload below sends a single alarmKey/alarmValue pair to DEVICE_SERVICE.
        Param alarm = new Param("updateDevAlarmSettingJson", alarmSettingJson);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                UPDATE_DEV_ALARM_SETTING_METHOD, sessionIdParam, alarm);
        return result;
    }

    /**
     * 获取录音盒睡眠简报
     */
    public static String getSleepBriefReport(String sessionID, String sleepBriefJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // The caller supplies the whole query as JSON under getSleepBriefReportJson, whereas the
        // four-argument overload sends devId and the times as separate fields.
        Param reportJson = new Param("getSleepBriefReportJson", sleepBriefJson);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_SLEEP_SIMPLE_REPORT_METHOD, sessionIdParam, reportJson);
        return result;
    }

    /**
     * 绑定服务卡设备与关注人
     */
    public static String putPlayerCp(String sessionID, String playerCpJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // Binding JSON goes under playerCpOperJson to PLAYER_WEB_SERVICE, next to the session id.
        Param playerCp = new Param("playerCpOperJson", playerCpJson);
        String result = webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                PUT_PLAYER_CP_METHOD, sessionIdParam, playerCp);
        return result;
    }

    /**
     * 绑定服务卡设备与智能摄像头
     */
    public static String putPlayerCamera(String sessionID, String camerapLayerJson) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // Mirrors putPlayerCp but uses the key playerCameraOperJson and the putPlayerCamera
        // method.
        Param cameraPlayerJson = new Param("playerCameraOperJson", camerapLayerJson);
        String result = webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                PUT_PLAYER_CAMERA_METHOD, sessionIdParam, cameraPlayerJson);
        return result;
    }

    /**
     * 获取服务卡设备绑定的关注人列表
     */
    public static String getSTBListByCpId(String sessionID, String cpId) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // The concern-person id is sent under cpId to ask which player devices are bound to it.
        Param cp_id = new Param("cpId", cpId);
        String result = webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                GET_STB_LIST_BY_CPID_METHOD, sessionIdParam, cp_id);
        return result;
    }

    /**
     * 获取服务卡设备绑定的智能摄像头列表
     */
    public static String getSTBListByCameraId(String sessionID, String cameraId) {
        Param sessionIdParam = new Param(SESSION_ID, sessionID);
        // The camera id is sent under cameraId to the same player service as getSTBListByCpId.
        Param camera_id = new Param("cameraId", cameraId);
        String result = webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                GET_STB_LIST_BY_CAMERAID_METHOD, sessionIdParam, camera_id);
        return result;
    }

    /**
     * 获取指定时间段内上传的最新数据
     */
    public static String getDevLatestData(String SessionId, String cpId,
                                          String startTime, String endTime) {
        // The id sent is cpId, sent together with the startTime and endTime strings, which are
        // forwarded without parsing or range checks.
        Param sessionIdParam = new Param(SESSION_ID, SessionId);
        Param cp_id = new Param("cpId", cpId);
        Param start_time = new Param("startTime", startTime);
        Param end_time = new Param("endTime", endTime);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_DEV_LATEST_DATA, sessionIdParam, cp_id, start_time, end_time);
        return result;
    }

    /**
     * Asks DEV_WEB_SERVICE for a device's data list by devId under the caller's session, and
     * returns the reply String unchanged.
     */
    public static String getDevDataList(String SessionId, String devId) {
        Param sessionIdParam = new Param(SESSION_ID, SessionId);
        Param devIdParam = new Param("devId", devId);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_DEV_DATA_LIST, sessionIdParam, devIdParam);
        return result;
    }

    /**
     * Sends the caller's history request text under getCpDevHistoryDataReq. The session key is the
     * literal sessionId, the same text as SESSION_ID.
     */
    public static String getCpDevHistoryData(String sessionID, String getCpDevHistoryDataRequire) {
        Param sessionIdParam = new Param("sessionId", sessionID);
        Param cpDevHistoryDataRequire_ = new Param("getCpDevHistoryDataReq", getCpDevHistoryDataRequire);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_CP_DEV_HISTORY_DATA, sessionIdParam, cpDevHistoryDataRequire_);
        return result;
    }

    /**
     * 修改用户登入密码
     */
    public static String updateUserPassword(String oldNmp, String oldPwd,
                                            String newNmp, String newPwd, String sessionId) {
        // Old and new credentials go out as four separate fields, encryptedName, encryptedPwd,
        // newEncryptedName and newEncryptedPwd, followed by the session id. The values are sent as
        // given.
        Param oldNmpParam = new Param("encryptedName", oldNmp);
        Param oldPwdParam = new Param("encryptedPwd", oldPwd);
        Param newNmpParam = new Param("newEncryptedName", newNmp);
        Param newPwdParam = new Param("newEncryptedPwd", newPwd);
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_PASSWORD,
                oldNmpParam, oldPwdParam, newNmpParam, newPwdParam, sessionIdParam);
        return result;
    }

    /**
     * 短信验证后修改密码
     */
    public static String SMSUpdateUserPassword(String userName, String newNmp, String newPwd,
                                               String userType, ECSParam.SmsVerify smsVerify) {
        // Uses the same key names as register (userName, encryptedName, encryptedPwd, userType,
        // smsVerifyJson) but posts to SMSUpdateUserPassword.json, and sends no session id.
        String smsVerifyJson = _gson.toJson(smsVerify);
        Param userNameParam = new Param("userName", userName);
        Param newNmpParam = new Param("encryptedName", newNmp);
        Param newPwdParam = new Param("encryptedPwd", newPwd);
        Param userTypeParam = new Param("userType", userType);
        Param smsVerifyParam = new Param("smsVerifyJson", smsVerifyJson);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, SMS_UPDATE_USER_PASSWORD,
                userNameParam, newNmpParam, newPwdParam, userTypeParam, smsVerifyParam);
        return result;
    }

    /**
     * Requests a token for the given uniqueId; that is the only field sent.
     */
    public static String getToken(String uniqueId) {
        Param uniqueIdParam = new Param("uniqueId", uniqueId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_TOKEN, uniqueIdParam);
        return result;
    }

    /**
     * 验证手机号或者邮箱是否存在
     */
    public static String isRegistered(String userName) {
        String param = "";
        // A null userName becomes the text "null" in the query, and the value is percent-encoded
        // before it is appended to the URL.
        param = "?userName=" + Uri.encode(userName);
        // Uses GETSYNC, not the GET used by getCpAttachedDev. For the user name a b the encoded
        // query becomes ?userName=a%20b.
        String result = webservice.GETSYNC(USER_WEB_SERVICE, IS_REGISTERED, param);
        return result;
    }

    /**
     * 获取免责声明和版权声明
     */
    public static String getContract() {
        String param = "";
        // Yields the fixed query ?language=CN&platform=Android on every call, so the query does
        // not depend on the device locale.
        param = "?language=" + "CN" + "&platform=" + "Android";
        String result = webservice.GETSYNC(SYS_WEB_SERVICE, GET_CONTRACT, param);
        return result;
    }

    /**
     * 检查APP客户端接口版本兼容性
     */
    public static String isSupportCheckAPI(ECSParam.ApiSupportCheck apiSupportCheck) {
        // Serialized with JacksonUtil instead of the shared Gson; getVersionInfo uses the same
        // serializer for the same ApiSupportCheck type.
        String apiSupportCheckJson = JacksonUtil.obj2Json(apiSupportCheck);
        Param apiSupportCheckParam = new Param("apiSupportCheckJson", apiSupportCheckJson);
        String result = webservice.POSTSYNC(SYS_WEB_SERVICE, IS_SUPPORTAPI, apiSupportCheckParam);
        return result;
    }

    /**
     * 检查登录sessionId是否过期
     */
    public static String sessionIsExpired(String sId) {
        // sessionIsExpired and userLogOut send the same single sessionId field to different method
        // names.
        Param sessionIdParam = new Param(SESSION_ID, sId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, SESSION_ID_IS_EXPIRED, sessionIdParam);
        return result;
    }

    /**
     * 用于注销用户退出登录
     */
    public static String userLogOut(String sId) {
        Param sessionIdParam = new Param(SESSION_ID, sId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, USER_LOG_OUT_METHOD, sessionIdParam);
        return result;
    }

    /**
     * 录音盒在线状态
     */
    public static String getSmbDevConnectStatus(String sId, String devId) {
        Param sessionIdParam = new Param(SESSION_ID, sId);
        // Device connection state is asked for by devId under the caller's session on
        // DEV_WEB_SERVICE.
        Param devIdParam = new Param("devId", devId);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_DEV_CONNECT_STATE, sessionIdParam, devIdParam);
        return result;
    }

    /**
     * 录音盒分钟睡眠记录
     */
    public static String getSmbPerMinuteRecord(String sId, String devId, String startTime, String endTime) {
        // Time bounds are forwarded as unparsed strings and the reply comes back as text, while
        // getNewSmbPerMinuteRecord below returns raw bytes for the same kind of window.
        Param sessionIdParam = new Param(SESSION_ID, sId);
        Param devIdParam = new Param("devId", devId);
        Param startTimeParam = new Param("startTime", startTime);
        Param endTimeParam = new Param("endTime", endTime);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_PER_MINUTE_RECORD,
                sessionIdParam, devIdParam, startTimeParam, endTimeParam);
        return result;
    }

    /**
     * 录音盒分钟睡眠记录（字节数据）
     */
    public static byte[] getNewSmbPerMinuteRecord(String sId, String devId, String startTime, String endTime) {
        Param sessionIdParam = new Param(SESSION_ID, sId);
        Param devIdParam = new Param("devId", devId);
        Param startTimeParam = new Param("startTime", startTime);
        Param endTimeParam = new Param("endTime", endTime);
        // Attaches the client version JSON from getVersionInfo under apiSupportCheckJson, rebuilt
        // on every call. This is the only method here that calls getVersionInfo.
        Param versionInfo = new Param("apiSupportCheckJson", getVersionInfo());
        // Returns bytes through POSTSYNC_BYTES using the inline method name
        // getNewSmbPerMinuteRecord, which has no constant of its own.
        return webservice.POSTSYNC_BYTES(DEV_WEB_SERVICE, "getNewSmbPerMinuteRecord",
                sessionIdParam, devIdParam, startTimeParam, endTimeParam, versionInfo);
    }

    /**
     * Posts the session id and userName to syncUserData on USER_WEB_SERVICE and returns the reply
     * String unchanged.
     */
    public static String syncUserData(String sId, String userName) {
        Param sessionIdParam = new Param(SESSION_ID, sId);
        Param userNameParam = new Param("userName", userName);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, SYNC_USER_DATA, sessionIdParam, userNameParam);
        return result;
    }

    /**
     * 用户登录
     */
    public static String login(LoginInfo loginInfo) {
        // LoginInfo is serialized whole by Gson into authInfoJson. Unlike userAuthenticate, this
        // sends no token and no separate credential fields.
        String loginInfoJson = _gson.toJson(loginInfo);
        Param param = new Param("authInfoJson", loginInfoJson);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, LOGIN, param);
        return result;
    }
    /**
     * 用户认证
     */
    public static String userAuthenticate(String token,String userName, String nmp, String pwd, String userType) {
        // Sends a token together with userName, encryptedName, encryptedPwd and userType as five
        // separate fields; nothing is serialized here.
        Param tokenParam = new Param("token", token);
        Param userNameParam = new Param("userName", userName);
        Param nmpParam = new Param("encryptedName", nmp);
        Param pwdParam = new Param("encryptedPwd", pwd);
        Param userTypeParam = new Param("userType", userType);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, USER_AUTHENTICATE, tokenParam, userNameParam,
                nmpParam, pwdParam, userTypeParam);
        return result;
    }


    /**
     * 设置极光注册ID
     */
    public static String putJpushRegId(String sessionId, String jpushRegId) {
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        // The registration id is sent next to the session id so the server can link the two.
        Param jpushRegIdParam = new Param("jpushRegId", jpushRegId);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, PUT_JPUSH_REGID, sessionIdParam, jpushRegIdParam);
        return result;
    }

    /**
     * 上传用户头像
     */
    public static void uploadUserPortrait(String sessionId, File filePath,
                                          UploadFileCallBack uploadFileCallBack) {
        // A map of Object values carries the File next to the session id, with the File under
        // fileUpload. The method returns nothing, so the outcome reaches the caller only through
        // uploadFileCallBack.
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put(SESSION_ID, sessionId);
        maps.put("fileUpload", filePath);
        webservice.upLoadFile(USER_WEB_SERVICE, UPLOAD_USER_PORTRAIT, maps, uploadFileCallBack);
    }

    /**
     * 上传关注人头像
     */
    public static void uploadCpPortrait(String sessionId, String cpId, File filePath,
                                        UploadFileCallBack uploadFileCallBack) {
        // Same map layout as uploadUserPortrait plus a cpId entry, but sent to CPWS instead of
        // USER_WEB_SERVICE.
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put(SESSION_ID, sessionId);
        maps.put("cpId", cpId);
        maps.put("fileUpload", filePath);
        webservice.upLoadFile(CPWS, UPLOAD_CP_PORTRAIT, maps, uploadFileCallBack);
    }

    /**
     * 提交反馈意见
     */
    public static String submitFeedback(String sessionId, String contentType, String suggestionMsg,
                                        String feedbackMsg) {
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param contentTypeParam = new Param("contentType", contentType);
        Param suggestionMsgParam = new Param("suggestion", suggestionMsg);
        // feedbackMsg is sent under the key feedbackId and suggestionMsg under suggestion, so the
        // Java parameter names differ from the field names sent.
        Param feedbackMsgParam = new Param("feedbackId", feedbackMsg);
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, SUBMIT_FEEDBACK,
                sessionIdParam, contentTypeParam, suggestionMsgParam, feedbackMsgParam);
        return result;
    }

    /**
     * 用于封装版本信息
     *
     * @return
     */
    public static String getVersionInfo() {
        // Fills a fresh ApiSupportCheck on every call: platform android, the SDK level as text
        // (SDK_INT 30 gives 30), client type sleepmgr, and the app's version name from
        // VersionCode.
        ApiSupportCheck apiSupportCheck = new ApiSupportCheck();
        apiSupportCheck.setPlatform("android");
        apiSupportCheck.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
        apiSupportCheck.setClientType("sleepmgr");
        apiSupportCheck.setClientVer(VersionCode.getVerName(MyApp.app));
        // Serialized with JacksonUtil, the same serializer isSupportCheckAPI uses for this type.
        return JacksonUtil.obj2Json(apiSupportCheck);
    }

    /**
     * 根据设备Id和日期获取设备日报
     *
     * @param SessionId 用户SessionId
     * @param devId     设备Id
     * @param date      日期
     * @return
     */
    public static String getDayReportByDevIdDate(String SessionId, String devId, String date) {
        // The method name getDayReportByDevIdDate is written inline, and the date is passed as the
        // caller's string, with no format applied here.
        Param sessionIdParam = new Param(SESSION_ID, SessionId);
        Param devIdParam = new Param("devId", devId);
        Param dateParam = new Param("date", date);
        String result = webservice.POSTSYNC(DEV_WEB_SERVICE, "getDayReportByDevIdDate", sessionIdParam, devIdParam, dateParam);
        return result;
    }

    /**
     * 更新关注人设备绑定关系
     *
     * @param sessionId
     * @param cpId
     * @param cpName
     * @param operator  操作者
     */

    public static String updateDeviceAttachState(String sessionId, String cpId,
                                                 String cpName, String devIdTypeMapJson, String operator) {
        // This overload sends to DEVICE_SERVICE with the public UPDATE_DEVICE_ATTACH_STATE.
        // devIdTypeMapJson must already be JSON text, and operator is forwarded as given.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param cpIdParam = new Param("cpId", cpId);
        Param cpNameParam = new Param("cpName", cpName);
        Param devIdTypeMapJsonParam = new Param("devIdTypeMapJson", devIdTypeMapJson);
        Param operatorParam = new Param("operator", operator);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, UPDATE_DEVICE_ATTACH_STATE,
                sessionIdParam, cpIdParam, cpNameParam, devIdTypeMapJsonParam, operatorParam);
        return result;
    }

    /**
     * 更新设备信息
     *
     * @param sessionId
     * @param type
     * @param operator  操作者
     * @param devId
     * @param device
     */
    public static String updateDevice(String sessionId, String type,
                                      String operator, String devId, String device) {
        // Sends five separate fields to DEVICE_SERVICE. device is sent as the caller's string,
        // unlike the two-argument updateDevice, which sends devJson to DEV_WEB_SERVICE.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param typeParam = new Param("type", type);
        Param operatorParam = new Param("operator", operator);
        Param devIdParam = new Param("devId", devId);
        Param deviceParam = new Param("device", device);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, UPDATE_DEVICE,
                sessionIdParam, typeParam, operatorParam, devIdParam, deviceParam);
        return result;
    }

    /**
     * 获取厂商设备
     *
     * @param sessionId
     * @param devId
     */
    public static String getManufactDev(String sessionId, String devId) {
        // Sent to DEVICE_SERVICE with the session and device id only.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devIdParam = new Param("devId", devId);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_MANUFACT_DEV, sessionIdParam, devIdParam);
        return result;
    }

    /**
     * 获取设备列表
     *
     * @param sessionId
     * @param devType
     */
    public static String getDevListByType(String sessionId, String devType) {
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        // The devType argument is sent under the key type, while getDevAlarmSetting and
        // updateDevAlarmSetting send it under devType.
        Param devTypeParam = new Param("type", devType);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_DEV_LIST_BY_TYPE, sessionIdParam, devTypeParam);
        return result;
    }

    /**
     * 获取全部设备信息
     */
    public static String getAllDevInfoList(String sessionId) {
        // Sends GET_ALL_DEV_INFO_LIST to DEVICE_SERVICE with only the session id.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_ALL_DEV_INFO_LIST, sessionIdParam);
        return result;
    }

    /**
     * 获用户关注人的设备列表
     *
     * @param sessionId
     */
    public static String getUserCpDevList(String sessionId) {
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        // Although the constant sits among the device names, this call goes to USER_WEB_SERVICE.
        String result = webservice.POSTSYNC(USER_WEB_SERVICE, GET_USER_CP_DEV_LIST, sessionIdParam);
        return result;
    }

    /**
     * 获取设备报警设置
     *
     * @param sessionId
     * @param devType   设备类型
     * @param devId
     */
    public static String getDevAlarmSetting(String sessionId, String devType, String devId) {
        // The keys devType and devId are sent separately after the session id.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devTypeParam = new Param("devType", devType);
        Param devIdParam = new Param("devId", devId);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_DEV_ALARM_SETTING,
                sessionIdParam, devTypeParam, devIdParam);
        return result;
    }

    /**
     * 更新设备报警设置
     */
    public static String updateDevAlarmSetting(String sessionId, String devType,
                                               String devId, String key, String value) {
        // One alarm entry per call, with the key under alarmKey and the value under alarmValue, so
        // setting three alarms takes three calls.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devTypeParam = new Param("devType", devType);
        Param devIdParam = new Param("devId", devId);
        Param keyParam = new Param("alarmKey", key);
        Param valueParam = new Param("alarmValue", value);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, UPDATE_DEV_ALARM_SETTING,
                sessionIdParam, devTypeParam, devIdParam, keyParam, valueParam);
        return result;
    }

    /**
     * 获取关注人设备睡眠简报
     */
    public static String getSleepBriefReport(String sessionId, String devId,
                                             String startTimeString, String endTimeString) {
        // Same devId and time-window shape as getStatisticsReportByDevId, sent to DEVICE_SERVICE
        // with the .json-suffixed name.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devIdParam = new Param("devId", devId);
        Param startTime = new Param("startTime", startTimeString);
        Param endTime = new Param("endTime", endTimeString);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_SLEEP_BRIEF_REPORT,
                sessionIdParam, devIdParam, startTime, endTime);
        return result;
    }

    /**
     * 获取指定smb设备最近的每分钟睡眠记录
     *
     * @param sessionId
     * @param devId
     */
    public static String getLatestSmbPerMinuteRecord(String sessionId, String devId) {
        // Only the session and device id are sent; the server's reply decides which records count
        // as latest.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devIdParam = new Param("devId", devId);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_LATEST_SMB_PER_MINUTE_RECORD,
                sessionIdParam, devIdParam);
        return result;
    }

    /**
     * 获取指定设备在指定时间区间内的统计报告
     *
     * @param sessionId
     * @param devId
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    public static String getStatisticsReportByDevId(String sessionId, String devId,
                                                    String startTime, String endTime) {
        // Start and end times are sent as the caller's strings, in that order after devId, with no
        // check that start precedes end.
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devIdParam = new Param("devId", devId);
        Param startTimeParam = new Param("startTime", startTime);
        Param endTimeParam = new Param("endTime", endTime);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_STATISTICS_REPORT_BY_DEV_ID,
                sessionIdParam, devIdParam, startTimeParam, endTimeParam);
        return result;
    }

    /**
     * 获取设备数据使用信息
     *
     * @param sessionId
     * @param devId
     */
    public static String getDeviceDatausage(String sessionId, String devId, String method) {
        Param sessionIdParam = new Param(SESSION_ID, sessionId);
        Param devIdParam = new Param("devId", devId);
        // method is a free string chosen by the caller and sent under the key method; nothing here
        // limits its values.
        Param methodParam = new Param("method", method);
        String result = webservice.POSTSYNC(DEVICE_SERVICE, GET_DATAUSAGEINFO,
                sessionIdParam, devIdParam, methodParam);
        return result;
    }

}

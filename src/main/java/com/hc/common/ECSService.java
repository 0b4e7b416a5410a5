/*
 * Wraps the app's remote calls as static methods that turn their arguments into named request
 * fields and hand them to one shared WebServiceCall. A call picks one of five service names
 * (device, player, user, concern person, system) plus a server method name, builds Param
 * name/value pairs, and returns the String that POSTSYNC or GETSYNC gives back.
 * getNewSmbPerMinuteRecord instead returns bytes from POSTSYNC_BYTES, and the two portrait uploads
 * return nothing and report through the callback they are given. Request objects become JSON
 * through the shared Gson instance, except in isSupportCheckAPI and getVersionInfo, which use
 * JacksonUtil. Both static fields are set when the class is first initialized, and the
 * WebServiceCall is built from MyApp.app at that moment, so the application object has to be in
 * place before any method here is first used.
 */
package com.hc.common;

import android.os.Build;

import com.google.gson.Gson;
import com.hc.domain.UserDetail;
import com.hc.iaparam.ECSParam;
import com.hc.iaparam.UserAuthInfo;
import com.hc.iaparam.UserAuthInfo.LoginInfo;
import com.hc.iaparam.UserRegistInfo;
import com.hc.util.JacksonUtil;
import com.hc.util.OkHttpClientManager.Param;
import com.hc.util.OkHttpClientManager.UploadFileCallBack;
import com.hc.util.VersionCode;
import com.hc.util.WebServiceCall;
import com.wf.global.MyApp;

import java.io.File;
import java.util.HashMap;

public class ECSService {
    /**
     * Server method names, passed as the second argument of every webservice call in this class.
     * The strings go to the server unchanged, so a constant's value, not its Java name, decides
     * which remote operation runs. Three methods near the end of the class write their method
     * names inline instead of using a constant.
     */
    private static final String GET_SLEEP_SIMPLE_REPORT_METHOD = "getSleepBriefReport";
    private static final String UPDATE_DEV_ALARM_SETTING_METHOD = "updateDevAlarmSetting";
    private static final String GET_DEV_ALARM_SETTING_METHOD = "getDevAlarmSetting";
    private static final String BIND_DEV_TO_GATEWAY_METHOD = "bindDevToGateway";
    private static final String GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD = "getGatewayBindDevByType";
    private static final String GET_MANUFACT_DEVICE_METHOD = "getManufactDev";
    private static final String GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD = "getGatewayAttachedDevList";
    private static final String GET_ALL_DEVICE_LIST_METHOD = "getAllDevInfoList";
    private static final String GET_DEVICE_LIST_BY_TYPE_METHOD = "getDevListByType";
    private static final String UPDATE_DEVICE_METHOD = "updateDevice";
    private static final String GET_CP_ATTACHED_DEV_METHOD = "getCpAttachedDev";
    private static final String GET_ALL_GATEWAY_INFO_LIST_METHOD = "getAllGatewayInfoList";
    private static final String GET_USERDETAIL = "getUserDetail";
    private static final String UPDATE_USER_DETAIL = "updateUserDetail";
    private static final String GET_PLAYER_IOTC_KEY = "getPlayerIotcKey";
    private static final String GET_APK_LATES_INFO = "getApkLatestInfo";
    private static final String UPDATE_CONCERN_PERSON_PARAM_METHOD = "updateConcernPersonParam";
    private static final String UPDATE_CONCERN_PERSON_METHOD = "updateConcernPerson";
    private static final String GET_CP_DEVICE_LIST_METHOD = "getUserCpDevList";
    private static final String PUT_PLAYER_CP_METHOD = "putPlayerCp";
    private static final String PUT_PLAYER_CAMERA_METHOD = "putPlayerCamera";
    private static final String GET_STB_LIST_BY_CPID_METHOD = "getSTBListByCpId";
    private static final String GET_STB_LIST_BY_CAMERAID_METHOD = "getSTBListByCameraId";
    private static final String GET_CONCERN_PERSON_METHOD = "getConcernPerson";
    private static final String UPDATE_DEVICE_ATTACH_STATE_METHOD = "updateDeviceAttachState";
    private static final String GET_DEV_LATEST_DATA = "getDevLatestData";
    private static final String GET_DEV_DATA_LIST = "getDevDataList";
    private static final String GET_JPUSH_MSG_LIST_METHOD = "getJPushMsgList";
    private static final String GET_UNREAD_JPUSH_MSG_COUNT_METHOD = "getUnreadJPushMsgCount";
    private static final String MARK_JPUSH_MSG_READ_TAG_METHOD = "markJPushMsgReadTag";
    /**
     * Service names, the first argument of every call in the class. A method name only has meaning
     * together with the service it is sent to; for example, UPLOAD_THUMB is sent both to
     * USER_WEB_SERVICE and to CP_WEB_SERVICE.
     */
    private static final String DEV_WEB_SERVICE = "devicewebservice";
    private static final String PLAYER_WEB_SERVICE = "playerwebservice";
    private static final String USER_WEB_SERVICE = "userwebservice";
    private static final String CP_WEB_SERVICE = "cpwebservice";
    private static final String SYS_WEB_SERVICE = "syswebservice";
    private static final String AUTH_METHOD = "authenticate";
    private static final String USER_REG_METHOD = "userRegister";
    private static final String UPDATE_USER_PASSWORD = "updateUserPassword";
    private static final String SMS_UPDATE_USER_PASSWORD = "SMSUpdateUserPassword";
    /**
     * Form key for the session id. Only the first five methods below use this constant, and the
     * rest write the literal "sessionId", so changing the value here alone would leave most
     * requests unchanged.
     */
    private static final String SESSION_ID = "sessionId";
    private static final String GET_TOKEN = "getToken";
    private static final String IS_SUPPORTAPI = "isSupportedAPI";
    private static final String IS_REGIST = "isRegisted";
    private static final String SESSDIONID_IS_EXPIRED = "sessionIsExpired";
    private static final String USER_LOG_OUT_METHOD = "userLogOut";
    private static final String LOGIN = "login";
    private static final String GET_SMB_DEV_CONNECT_STATE = "getSmbDevConnectStatus";
    private static final String GET_LATEST_SMB_PER_MINUTE_RECORD = "getLatestSmbPerMinuteRecord";
    private static final String LOGIN_WO_JPUSH_REGID = "loginWOJpushRegId";
    private static final String PUT_JPUSH_REGID = "putJpushRegId";
    private static final String SUBMIT_FEEDBACK = "submitFeedback";
    private static final String UPLOAD_THUMB = "uploadThumb";
    private static final String GET_CP_DEV_HISTORY_DATA = "getCpDevHistoryData";
    private static final String GET_DEV_UPGRADE_INFO_LIST = "getDevUpgradeInfoList";
    private static final String GET_SMB_PER_MINUTE_RECORD = "getSmbPerMinuteRecord";
    private static final String GET_VOICE_GATAWAY_P2PKEY = "getVoiceGatawayP2PKey";
    private static final String GET_CONTRACT = "getContract";
    private static final String SYNC_USER_DATA = "syncUserData";
    private static final String PUT_NEAR_BLE_CP_HEALTH_DATA = "putNearBleCpHealthData";
    /**
     * Shared Gson from ObjPools, used for every object-to-JSON step except the JacksonUtil ones.
     * It is static but not final, so code in the same package can replace it for all callers at
     * once.
     */
    static Gson _gson = ObjPools.getGson();
    /**
     * Single client through which every request in the class goes. It is created during class
     * initialization with MyApp.app as its argument, so it keeps whatever that field held when
     * ECSService was first touched.
     */
    static WebServiceCall webservice = new WebServiceCall(
            MyApp.app);

    /**
     * Sends only the session id; the device service's reply comes back as an unparsed String.
     */
    public static String getDevUpgradeInfoList(String sessionId) {
        Param param = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_UPGRADE_INFO_LIST,
                param);
    }

    /**
     * The unread count arrives as whatever String the user service returns; nothing here parses
     * it, so callers convert it themselves.
     */
    public static String getUnreadJPushMsgCount(String sessionId) {
        Param param = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE,
                GET_UNREAD_JPUSH_MSG_COUNT_METHOD, param);
    }

    /**
     * Without a message id the server method receives only the session. The overload below adds
     * jpushMsgId to the same server operation, so the two variants differ only by that extra
     * field.
     */
    public static String getJPushMsgList(String sessionId) {
        Param param = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD,
                param);
    }

    public static String getJPushMsgList(String sessionId, String jpushMsgId) {
        Param param = new Param(SESSION_ID, sessionId);
        Param param1 = new Param("jpushMsgId", jpushMsgId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD,
                param, param1);
    }

    /**
     * markJPushMsgJson is forwarded untouched; the caller builds that JSON, and nothing here
     * checks or reformats it.
     */
    public static String markJPushMsgHaveRead(String sessionId,
                                              String markJPushMsgJson) {
        Param param = new Param(SESSION_ID, sessionId);
        Param param1 = new Param("markJPushMsgJson", markJPushMsgJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE,
                MARK_JPUSH_MSG_READ_TAG_METHOD, param, param1);
    }

    /**
     * Serializes the whole SetDeviceToConcernPerson object with Gson and sends it as a single
     * field. Unlike most calls, no separate sessionId field is added here.
     */
    public static String updateDeviceAttachState(
            ECSParam.SetDeviceToConcernPerson setDevice) {
        String jsonUser = _gson.toJson(setDevice);
        Param param = new Param("setDeviceToConcernPerson", jsonUser);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                UPDATE_DEVICE_ATTACH_STATE_METHOD, param);
    }

    /**
     * Sends the UserAuthInfo as JSON under the key userJson to the authenticate operation. No
     * session id is part of the request.
     */
    public static String authenticate(UserAuthInfo authUser) {
        String jsonUser = _gson.toJson(authUser);
        Param param = new Param("userJson", jsonUser);
        return webservice.POSTSYNC(USER_WEB_SERVICE, AUTH_METHOD, param);
    }

    /**
     * Registration serializes two objects separately, the user data and the SMS verification, and
     * sends them as two form fields. Both keys are sent exactly as spelled here and have to match
     * the names the server reads.
     */
    public static String register(UserRegistInfo userRegistInfo,
                                  ECSParam.SmsVerify smsVerify) {
        String jsonUser = _gson.toJson(userRegistInfo);
        String smsVerifyJson = _gson.toJson(smsVerify);
        Param param1 = new Param("userJosn", jsonUser);
        Param param2 = new Param("smsVerifyJson", smsVerifyJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE, USER_REG_METHOD, param1,
                param2);
    }

    /**
     * Reads from the user service. The matching update, updateConcernPerson, goes to the
     * concern-person service instead.
     */
    public static String getConcernPerson(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_CONCERN_PERSON_METHOD,
                param);
    }

    /**
     * Targets CP_WEB_SERVICE, not the user service that getConcernPerson reads from, so reading
     * and updating this data use different services.
     */
    public static String updateConcernPerson(
            ECSParam.SetUserConcernPerson setCP) {
        String jsonUser = _gson.toJson(setCP);
        Param param = new Param("setUserConcernPersonJson", jsonUser);
        return webservice.POSTSYNC(CP_WEB_SERVICE, UPDATE_CONCERN_PERSON_METHOD,
                param);
    }

    /**
     * The Gson output of the whole request object is the only field, and its key is the same
     * string as the server method name.
     */
    public static String getCpAttachedDev(ECSParam.GetCpAttachedDev getCpAttachedDev) {
        String jsonUser = _gson.toJson(getCpAttachedDev);
        Param param = new Param("getCpAttachedDev", jsonUser);
        return webservice.POSTSYNC(CP_WEB_SERVICE, GET_CP_ATTACHED_DEV_METHOD,
                param);
    }

    /**
     * Sends four plain string fields with no JSON wrapping. For example, sessionId "s", cpId "7",
     * paramName "x" and param "1" go out as sessionId=s, cpId=7, paramName=x and param=1. Any
     * typing or encoding of the value in param is up to the caller.
     */
    public static String updateConcernPersonParam(String sessionId,
                                                  String cpId,
                                                  String paramName,
                                                  String param) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("cpId", cpId);
        Param param3 = new Param("paramName", paramName);
        Param param4 = new Param("param", param);
        return webservice.POSTSYNC(CP_WEB_SERVICE,
                UPDATE_CONCERN_PERSON_PARAM_METHOD, param1, param2, param3,
                param4);
    }

    /**
     * Only appName goes to the system service. No session id is sent, so the request does not
     * depend on a login.
     */
    public static String getLaestVerion(String appName) {
        Param param1 = new Param("appName", appName);
        return webservice.POSTSYNC(SYS_WEB_SERVICE, GET_APK_LATES_INFO, param1);

    }

    /**
     * The player id and password go as two plain form fields. There is no JSON wrapping and no
     * session id.
     */
    public static String getPlayerIotcKey(String playerId, String password) {
        Param param1 = new Param("playerId", playerId);
        Param param2 = new Param("password", password);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, GET_PLAYER_IOTC_KEY,
                param1, param2);
    }

    /**
     * The whole UserDetail is serialized, so the server receives the object's fields as they are
     * currently set, not only the ones that changed. The session id travels as a separate field
     * next to the JSON.
     */
    public static String updateUserDetail(UserDetail userDetail,
                                          String sessionId) {
        String userDetailJson = _gson.toJson(userDetail);
        Param param1 = new Param("userDetailJson", userDetailJson);
        Param param2 = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_DETAIL,
                param1, param2);
    }

    /**
     * Unlike updateUserDetail, the device arrives here already as JSON text (devJson) and is
     * forwarded without change.
     */
    public static String updateDevice(String sessionId, String devJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devJson", devJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEVICE_METHOD,
                param1, param2);
    }

    public static String getUserDetail(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_USERDETAIL, param);
    }

    /**
     * Session-only request to the device service; the unparsed reply is returned.
     */
    public static String getAllDevInfoList(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_ALL_DEVICE_LIST_METHOD,
                param);
    }

    /**
     * Same shape as getAllDevInfoList but with a different server method on the same service.
     */
    public static String getAllGatewayInfoList(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_ALL_GATEWAY_INFO_LIST_METHOD, param);
    }

    /**
     * The single argument is sent as-is under getListByType, with no sessionId field. The caller
     * has to put everything the server needs into that one string. getManufactDev, by contrast,
     * serializes its request object itself.
     */
    public static String getDevListByType(String getListByType) {
        Param param = new Param("getListByType", getListByType);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_DEVICE_LIST_BY_TYPE_METHOD, param);
    }

    /**
     * The device id and device password are the only fields; no session id is sent.
     */
    public static String getVoiceGatawayP2PKey(String devId, String devPwd) {
        Param param1 = new Param("devId", devId);
        Param param2 = new Param("devPwd", devPwd);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_VOICE_GATAWAY_P2PKEY,
                param1, param2);
    }

    /**
     * Gson turns the GetDev object into the only field, keyed getDev.
     */
    public static String getManufactDev(ECSParam.GetDev getDev) {
        String jsonReq = _gson.toJson(getDev);
        Param param = new Param("getDev", jsonReq);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_MANUFACT_DEVICE_METHOD,
                param);
    }

    /**
     * As with getDevListByType, one caller-built string is the whole request, and no separate
     * session field is added.
     */
    public static String getGatewayAttachedDevList(
            String getGatewayAttachedDevList) {
        Param param = new Param("getGatewayAttachedDevList",
                getGatewayAttachedDevList);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD, param);
    }

    /**
     * Sends sessionId, ipcId and devType as three separate plain fields.
     */
    public static String getGatewayBindDevByType(String sessionId,
                                                 String ipcId,
                                                 String devType) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("ipcId", ipcId);
        Param param3 = new Param("devType", devType);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD, param1, param2, param3);
    }

    /**
     * The binding description arrives as ready JSON text and is sent next to the session without
     * being checked.
     */
    public static String bindDevToGateway(String sessionId,
                                          String bindDevToGatewayJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("bindDevToGatewayJson", bindDevToGatewayJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, BIND_DEV_TO_GATEWAY_METHOD,
                param1, param2);
    }

    /**
     * The data JSON is built by the caller; this method adds only the session field and picks the
     * device service.
     */
    public static String putNearBleCpHealthData(String sessionId,
                                                String dataJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("dataJson", dataJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, PUT_NEAR_BLE_CP_HEALTH_DATA,
                param1, param2);
    }

    /**
     * Three plain fields identify the device whose alarm settings are read. updateDevAlarmSetting
     * writes them back as one JSON field instead.
     */
    public static String getDevAlarmSetting(String sessionId,
                                            String devType,
                                            String devId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devType", devType);
        Param param3 = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_ALARM_SETTING_METHOD,
                param1, param2, param3);
    }

    /**
     * The settings travel as a single caller-built JSON string, not as separate fields like the
     * three used by getDevAlarmSetting.
     */
    public static String updateDevAlarmSetting(String sessionId,
                                               String updateDevAlarmSettingJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("updateDevAlarmSettingJson", updateDevAlarmSettingJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEV_ALARM_SETTING_METHOD,
                param1, param2);
    }

    /**
     * The report request is a caller-built JSON string sent next to the session. Its Java constant
     * is named differently from the server method string it holds.
     */
    public static String getSleepBriefReport(String sessionId,
                                             String getSleepBriefReportJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("getSleepBriefReportJson", getSleepBriefReportJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SLEEP_SIMPLE_REPORT_METHOD,
                param1, param2);
    }

    /**
     * This device list comes from the user service, not the device service used by the other
     * device listings.
     */
    public static String getUserCpDevList(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_CP_DEVICE_LIST_METHOD,
                param);
    }

    /**
     * Player-service write. The operation is described entirely by playerCpOperJson, which is sent
     * unchanged.
     */
    public static String putPlayerCp(String sessionId, String playerCpOperJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("playerCpOperJson", playerCpOperJson);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, PUT_PLAYER_CP_METHOD,
                param1, param2);
    }

    /**
     * Same pattern as putPlayerCp, for camera operations, under its own key and server method.
     */
    public static String putPlayerCamera(String sessionId,
                                         String playerCameraOperJson) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("playerCameraOperJson", playerCameraOperJson);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, PUT_PLAYER_CAMERA_METHOD,
                param1, param2);
    }

    /**
     * Looks up the player-service list by concern person id; the result is returned unparsed.
     */
    public static String getSTBListByCpId(String sessionId, String cpId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("cpId", cpId);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                GET_STB_LIST_BY_CPID_METHOD, param1, param2);
    }

    /**
     * Counterpart of getSTBListByCpId keyed by cameraId, on the same service.
     */
    public static String getSTBListByCameraId(String sessionId, String cameraId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("cameraId", cameraId);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE,
                GET_STB_LIST_BY_CAMERAID_METHOD, param1, param2);
    }

    /**
     * The start and end times are passed as strings without parsing or checking, so their format
     * and their order are the caller's concern. The argument SessionId is sent under the lowercase
     * key sessionId.
     */
    public static String getDevLatestData(String SessionId,
                                          String cpId,
                                          String startTime,
                                          String endTime) {
        Param param1 = new Param("sessionId", SessionId);
        Param param2 = new Param("cpId", cpId);
        Param param3 = new Param("startTime", startTime);
        Param param4 = new Param("endTime", endTime);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_LATEST_DATA, param1,
                param2, param3, param4);
    }

    /**
     * Sends the session and device id only; no time range is part of this request.
     */
    public static String getDevDataList(String SessionId,
                                        String devId) {
        Param param1 = new Param("sessionId", SessionId);
        Param param2 = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_DATA_LIST, param1,
                param2);
    }

    /**
     * The history request is a caller-built string sent under getCpDevHistoryDataReq next to the
     * session.
     */
    public static String getCpDevHistoryData(String sessionId,
                                             String getCpDevHistoryDataReq) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("getCpDevHistoryDataReq", getCpDevHistoryDataReq);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_CP_DEV_HISTORY_DATA, param1,
                param2);
    }

    /**
     * The current and new credentials are serialized separately with the same Gson instance and
     * sent as two JSON fields, with the session id as a third field.
     */
    public static String updateUserPassword(UserAuthInfo userAuthInfo,
                                            UserAuthInfo newUserAuthInfo,
                                            String sessionId) {
        String userAuthInfoJson = _gson.toJson(userAuthInfo);
        String newUserAuthInfoJson = _gson.toJson(newUserAuthInfo);
        Param param1 = new Param("userAuthInfoJson", userAuthInfoJson);
        Param param2 = new Param("newUserAuthInfoJson", newUserAuthInfoJson);
        Param param3 = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_PASSWORD,
                param1, param2, param3);
    }

    /**
     * SMS-based counterpart of updateUserPassword. It sends no session id; the serialized
     * SmsVerify takes that place next to the credentials.
     */
    public static String SMSUpdateUserPassword(
            UserAuthInfo userAuthInfo,
            ECSParam.SmsVerify smsVerify) {
        String userAuthInfoJson = _gson.toJson(userAuthInfo);
        String smsVerifyJson = _gson.toJson(smsVerify);
        Param param1 = new Param("userAuthInfoJson", userAuthInfoJson);
        Param param2 = new Param("smsVerifyJson", smsVerifyJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE,
                SMS_UPDATE_USER_PASSWORD, param1, param2);
    }

    /**
     * Only proMacAddr is sent, with no session id.
     */
    public static String getToken(String proMacAddr) {
        Param param = new Param("proMacAddr", proMacAddr);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_TOKEN, param);
    }

    /**
     * Uses GETSYNC instead of a POST. The user name goes in as the third argument with no key,
     * while getContract puts a ready query string in that same position, so both rely on how
     * GETSYNC handles that argument.
     */
    public static String isRegisted(String userName) {
        return webservice.GETSYNC(USER_WEB_SERVICE, IS_REGIST, userName);
    }

    /**
     * Language and platform are fixed inside the literal query string, including its leading
     * question mark. Changing either means editing this string.
     */
    public static String getContract() {
        return webservice.GETSYNC(SYS_WEB_SERVICE, GET_CONTRACT,
                "?language=CN&platform=Android");
    }

    /**
     * Serializes with JacksonUtil rather than _gson. getVersionInfo builds the same
     * ApiSupportCheck type the same way, and getNewSmbPerMinuteRecord sends that output under the
     * same key, apiSupportCheckJson.
     */
    public static String isSupportCheckAPI(ECSParam.ApiSupportCheck apiSupportCheck) {
        String apiSupportCheckJson = JacksonUtil.obj2Json(apiSupportCheck);
        Param param = new Param("apiSupportCheckJson", apiSupportCheckJson);
        return webservice.POSTSYNC(SYS_WEB_SERVICE, IS_SUPPORTAPI, param);
    }

    /**
     * Returns the server's answer as a String; deciding whether it means expired is left to the
     * caller.
     */
    public static String sessionIsExpired(String sessionId) {
        Param param = new Param("sessionId", sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SESSDIONID_IS_EXPIRED,
                param);
    }

    /**
     * The push registration id is sent together with the session, so the caller needs both at
     * logout.
     */
    public static String userLogOut(String sessionId, String jpushRegId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("jpushRegId", jpushRegId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, USER_LOG_OUT_METHOD,
                param1, param2);
    }

    /**
     * Session and device id as two plain fields; the connection state comes back unparsed.
     */
    public static String getSmbDevConnectStatus(String sessionId,
                                                String devId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_DEV_CONNECT_STATE,
                param1, param2);
    }

    /**
     * Same fields as getSmbDevConnectStatus, sent to a different device-service method.
     */
    public static String getLatestSmbPerMinuteRecord(String sessionId,
                                                     String devId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,
                GET_LATEST_SMB_PER_MINUTE_RECORD, param1, param2);
    }

    /**
     * Time-range query with four plain string fields. getNewSmbPerMinuteRecord below sends the
     * same four fields plus version data and returns bytes.
     */
    public static String getSmbPerMinuteRecord(String sessionId,
                                               String devId,
                                               String startTime,
                                               String endTime) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        Param param3 = new Param("startTime", startTime);
        Param param4 = new Param("endTime", endTime);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_PER_MINUTE_RECORD,
                param1, param2, param3, param4);
    }

    /**
     * The only method here that returns bytes, through POSTSYNC_BYTES. Its server method name is
     * written inline rather than taken from a constant above.
     */
    public static byte[] getNewSmbPerMinuteRecord(String sessionId,
                                                  String devId,
                                                  String startTime,
                                                  String endTime) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        Param param3 = new Param("startTime", startTime);
        Param param4 = new Param("endTime", endTime);
        // A fifth field carries getVersionInfo() output under apiSupportCheckJson. That JSON is
        // rebuilt on every call, so it follows the current OS level and app version.
        Param param5 = new Param("apiSupportCheckJson", getVersionInfo());
        return webservice.POSTSYNC_BYTES(DEV_WEB_SERVICE,
                "getNewSmbPerMinuteRecord", param1, param2, param3, param4,param5);
    }

    /**
     * Sends the session and the user name as two plain fields to the user service.
     */
    public static String syncUserData(String sessionId, String userName) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("userName", userName);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SYNC_USER_DATA, param1,
                param2);
    }

    /**
     * LoginInfo is sent as JSON under authInfoJson. loginWOJpushRegId sends the same field to a
     * different server method, and putJpushRegId can supply a push id later together with a
     * session.
     */
    public static String login(LoginInfo loginInfo) {
        String loginInfoJson = _gson.toJson(loginInfo);
        Param param1 = new Param("authInfoJson", loginInfoJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE, LOGIN, param1);
    }

    /**
     * Identical payload to login; only the server method name differs.
     */
    public static String loginWOJpushRegId(LoginInfo loginInfo) {
        String loginInfoJson = _gson.toJson(loginInfo);
        Param param1 = new Param("authInfoJson", loginInfoJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE, LOGIN_WO_JPUSH_REGID,
                param1);
    }

    /**
     * Pairs a push registration id with an existing session in one user-service request.
     */
    public static String putJpushRegId(String sessionId, String jpushRegId) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("jpushRegId", jpushRegId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, PUT_JPUSH_REGID, param1,
                param2);
    }

    // 上传头像
    public static void uploadUserPortrait(String sessionId,
                                          File file, UploadFileCallBack uploadFileCallBack) {
        // The map holds both String and File values, so it is typed to Object. The method itself
        // returns nothing, and any outcome reaches the caller only through uploadFileCallBack.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("fileUpload", file);
        webservice.upLoadFile(USER_WEB_SERVICE, UPLOAD_THUMB, paramsMap,
                uploadFileCallBack);
    }

    // 上传头像
    public static void uploadCpPortrait(String sessionId, String cpId,
                                        File file, UploadFileCallBack uploadFileCallBack) {
        // Same upload as uploadUserPortrait, but sent to the concern-person service with an extra
        // cpId entry. Both uploads use the file key fileUpload.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("cpId", cpId);
        paramsMap.put("fileUpload", file);
        webservice.upLoadFile(CP_WEB_SERVICE, UPLOAD_THUMB, paramsMap,
                uploadFileCallBack);
    }

    // 提交反馈
    // sessionId, contentType, suggestion, feedbackId
    public static String submitFeedback(String sessionId, String contentType,
                                        String suggestion, String feedbackId) {
        // All four values are sent as plain strings without checks, so an empty or null argument
        // is passed on exactly as given.
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("contentType", contentType);
        Param param3 = new Param("suggestion", suggestion);
        Param param4 = new Param("feedbackId", feedbackId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SUBMIT_FEEDBACK, param1,
                param2, param3, param4);
    }

    /**
     * Builds the client description from fixed labels and runtime values: platform "android", the
     * OS API level as a decimal string (SDK_INT 28 becomes "28"), client type "sleepmgr", and the
     * version name that VersionCode reads through MyApp.app. A new object is created on each call,
     * so the JSON reflects the current values.
     */
    public static String getVersionInfo() {
        ECSParam.ApiSupportCheck apiSupportCheck = new ECSParam.ApiSupportCheck();
        apiSupportCheck.setPlatform("android");
        apiSupportCheck.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
        apiSupportCheck.setClientType("sleepmgr");
        apiSupportCheck.setClientVer(VersionCode.getVerName(MyApp.app));
        return JacksonUtil.obj2Json(apiSupportCheck);
    }

    /**
     * The date is one string sent unchanged, so its format is fixed by the caller. The server
     * method name is written inline.
     */
    public static String getDayReportByDevIdDate(String sessionId,
                                               String devId,
                                               String date) {

        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        Param param3 = new Param("date", date);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, "getDayReportByDevIdDate",
                param1, param2, param3);
    }

    /**
     * Same four-field time-range shape as getSmbPerMinuteRecord, sent to a report method whose
     * name is written inline.
     */
    public static String getStatisticsReportByDevId(String sessionId,
                                                    String devId,
                                                    String startTime,
                                                    String endTime) {
        Param param1 = new Param("sessionId", sessionId);
        Param param2 = new Param("devId", devId);
        Param param3 = new Param("startTime", startTime);
        Param param4 = new Param("endTime", endTime);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, "getStatisticsReportByDevId",
                param1, param2, param3, param4);
    }
}

package com.hc.iaparam;

import com.hc.domain.SleepDayBriefReport;

/**
 * Request and reply shapes exchanged with the server. They are (de)serialized with Gson and
 * Jackson, so each field name is the JSON key; the fields are public so that both libraries see
 * the same keys.
 */
public class ECSParam {

    /**
     * Reply value of isSupportedAPI: the guide picture and the advertisement picture to show.
     */
    public static class ADUrlInfo {
        public String guideUrl;
        public String adUrl;

        public String getGuideUrl() {
            return guideUrl;
        }

        public String getAdUrl() {
            return adUrl;
        }
    }

    /**
     * Describes this client to the server (platform, its version, client type and version).
     */
    public static class ApiSupportCheck {
        public String platform;
        public String platformVer;
        public String clientType;
        public String clientVer;

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPlatformVer(String platformVer) {
            this.platformVer = platformVer;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public void setClientVer(String clientVer) {
            this.clientVer = clientVer;
        }
    }

    /**
     * Asks a camera gateway (ipc) to bind a device, both given with their MAC bytes.
     */
    public static class BindDevToGateway {
        public String ipcId;
        public byte[] ipcMac;
        public String devType;
        public byte[] devMac;

        public BindDevToGateway(String ipcId, byte[] ipcMac, String devType, byte[] devMac) {
            this.ipcId = ipcId;
            this.ipcMac = ipcMac;
            this.devType = devType;
            this.devMac = devMac;
        }
    }

    /**
     * One measured item of a device: its name (funcId), the value and an evaluation text.
     */
    public static class DevLatestData {
        public String funcId;
        public String value;
        public String evaluation;

        public DevLatestData(String funcId, String value, String evaluation) {
            this.funcId = funcId;
            this.value = value;
            this.evaluation = evaluation;
        }

        public String getFuncId() {
            return funcId;
        }

        public void setFuncId(String funcId) {
            this.funcId = funcId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getEvaluation() {
            return evaluation;
        }
    }

    public static class GetCpAttachedDev {
        public String sessionId;
        public String cpId;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }
    }

    public static class GetCpDevHistoryDataReq {
        public String cpId;
        public String devId;
        public String devType;

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }
    }

    public static class GetDev {
        public String sessionId;
        public String devId;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }
    }

    public static class GetDevListByType {
        public String sessionId;
        public String type;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class GetGatewayAttachedDevList {
        public String sessionId;
        public String gatewayType;
        public String gatewayId;
        public String devType;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setGatewayType(String gatewayType) {
            this.gatewayType = gatewayType;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }
    }

    /**
     * Asks for the brief sleep report of a mattress between two times (milliseconds).
     */
    public static class GetSleepBriefReport {
        public String devId;
        public long startTime;
        public long endTime;

        public GetSleepBriefReport(String devId, long startTime, long endTime) {
            this.devId = devId;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Marks one push message as read (readTag true) for the given viewer type, e.g. "pro".
     */
    public static class MarkJPushMsgReadTagReq {
        public String viewerType;
        public String jpushMsgId;
        public boolean readTag;

        public MarkJPushMsgReadTagReq(String viewerType, String jpushMsgId, boolean readTag) {
            this.viewerType = viewerType;
            this.jpushMsgId = jpushMsgId;
            this.readTag = readTag;
        }
    }

    /**
     * Pushes a camera to (operation "put") or removes it from ("delete") a player (STB).
     */
    public static class PlayerCameraOper {
        public String playerId;
        public String cameraId;
        public String cameraName;
        public String operation;

        public PlayerCameraOper(String playerId, String cameraId, String cameraName, String operation) {
            this.playerId = playerId;
            this.cameraId = cameraId;
            this.cameraName = cameraName;
            this.operation = operation;
        }
    }

    /**
     * Pushes a concern person to (operation "put") or removes it from ("delete") a player (STB).
     */
    public static class PlayerCpOper {
        public String playerId;
        public String cpId;
        public String operation;

        public PlayerCpOper(String playerId, String cpId, String operation) {
            this.playerId = playerId;
            this.cpId = cpId;
            this.operation = operation;
        }
    }

    /**
     * A player (STB) and the camera that has been pushed to it.
     */
    public static class PushedSTBInfo {
        public String stbId;
        public String stbName;
        public String cameraName;

        public String getStbId() {
            return stbId;
        }

        public String getStbName() {
            return stbName;
        }

        public String getCameraName() {
            return cameraName;
        }
    }

    /**
     * Attaches ("attach") or detaches ("deattach") devices to a concern person. devIdTypeMapJson
     * is a JSON array of DevIdTypeMap.
     */
    public static class SetDeviceToConcernPerson {
        public String sessionId;
        public String cpId;
        public String cpName;
        public String devIdTypeMapJson;
        public String operator;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }

        public String getDevIdTypeMapJson() {
            return devIdTypeMapJson;
        }

        public void setDevIdTypeMapJson(String devIdTypeMapJson) {
            this.devIdTypeMapJson = devIdTypeMapJson;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }

    /**
     * Adds, modifies or deletes a concern person of the user (operation).
     */
    public static class SetUserConcernPerson {
        public String sessionId;
        public String cpId;
        public String cpOldName;
        public String cpNewName;
        public int cpNewAge;
        public int cpNewGender;
        public int cpNewHeight;
        public String contact;
        public String operation;

        public String getCpId() {
            return cpId;
        }

        public String getOperation() {
            return operation;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }
    }

    /**
     * The brief sleep report of one night; the same JSON shape as SleepDayBriefReport.
     */
    public static class SleepBriefReport extends SleepDayBriefReport {
    }

    /**
     * The SMS verification code the user received, with the phone number and its country code.
     */
    public static class SmsVerify {
        public String phoneNum;
        public String verifyCode;
        public String imei;
        public String countryCode;

        public SmsVerify(String phoneNum, String verifyCode, String imei, String countryCode) {
            this.phoneNum = phoneNum;
            this.verifyCode = verifyCode;
            this.imei = imei;
            this.countryCode = countryCode;
        }
    }

    /**
     * Reply value of getUnreadJPushMsgCount.
     */
    public static class UnreadJPushMsgCount {
        public int alarmMsgCount;
        public int unreadMsgCount;

        public int getAlarmMsgCount() {
            return alarmMsgCount;
        }

        public int getUnreadMsgCount() {
            return unreadMsgCount;
        }
    }

    /**
     * Sets one alarm item (alarmKey = alarmValue) of a device.
     */
    public static class UpdateDevAlarmSetting {
        public String devType;
        public String devId;
        public String alarmKey;
        public String alarmValue;

        public UpdateDevAlarmSetting(String devType, String devId, String alarmKey, String alarmValue) {
            this.devType = devType;
            this.devId = devId;
            this.alarmKey = alarmKey;
            this.alarmValue = alarmValue;
        }
    }

    /**
     * Adds ("add"), modifies ("modify") or deletes ("delete") a device of the user. device is the
     * device's own JSON; gatewayType/gatewayId name the gateway it hangs on, if any.
     */
    public static class UserDevOper {
        public String type;
        public String devId;
        public String device;
        public String operator;
        public String gatewayType;
        public String gatewayId;

        public void setType(String type) {
            this.type = type;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setGatewayType(String gatewayType) {
            this.gatewayType = gatewayType;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }
    }
}

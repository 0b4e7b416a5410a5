package com.hc.event;

/**
 * 设备被删除或改名
 */
public class OperDevEvent {

    public static final String OPER_DELETE = "delete";
    public static final String OPER_MODIFY_NAME = "modify_name";

    private String operation;
    private String deviceId;
    private String deviceType;
    private String devName;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }
}

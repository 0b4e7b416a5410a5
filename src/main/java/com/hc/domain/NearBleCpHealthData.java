package com.hc.domain;

/**
 * A measurement read over Bluetooth from a nearby meter, sent to the server
 * (putNearBleCpHealthData) for the concern person it belongs to.
 */
public class NearBleCpHealthData {

    private String cpId;
    private String cpName;
    private String devType;
    private byte[] mac;
    private String value;
    private long recordTime;

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}

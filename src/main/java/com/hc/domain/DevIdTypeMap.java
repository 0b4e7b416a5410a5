package com.hc.domain;

/**
 * One device attached to a concern person: its id and type. A concern person's devId column
 * holds a JSON array of these.
 */
public class DevIdTypeMap {

    public String devId;
    public String devType;

    public DevIdTypeMap(String devId, String devType) {
        this.devId = devId;
        this.devType = devType;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevType() {
        return devType;
    }

    /**
     * One concern person a device is attached to. A device's cpId holds a JSON array of these.
     */
    public static class AttachedCpInfo {

        public String cid;
        public String cpName;

        public String getCid() {
            return cid;
        }

        public String getCpName() {
            return cpName;
        }
    }
}

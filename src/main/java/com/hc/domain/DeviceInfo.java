package com.hc.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * 设备信息: a device of the user as the server lists it (getAllDevInfoList), also kept in the
 * local database by uid.
 */
@Table(name = "DeviceInfo")
public class DeviceInfo implements Serializable {

    @Column(name = "uid")
    private String uid;
    @Column(name = "devId", isId = true, autoGen = false)
    public String devId;
    @Column(name = "name")
    public String name;
    @Column(name = "type")
    public String type; // 设备类型, the simple name of a Device class
    @Column(name = "mac")
    private byte[] mac;
    /**
     * Heartbeat state: 0 offline, 1 (and 3 for an STB) online.
     */
    @Column(name = "hasHB")
    private int hasHB;

    public DeviceInfo() {
    }

    public DeviceInfo(String devId, String type, String name) {
        this.devId = devId;
        this.type = type;
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public int getHasHB() {
        return hasHB;
    }

    public void setHasHB(int hasHB) {
        this.hasHB = hasHB;
    }

    /** Two entries are the same device when their device ids are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && Objects.equals(devId, ((DeviceInfo) o).devId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(devId);
    }
}

/*
 * Records which device is attached to which IPC unit, by id, type and MAC bytes. Both MACs are
 * kept as the caller's own arrays, with no copy.
 */
package com.hc.domain;

public class IPCDevBind {
    public String ipcId;
    public byte[] ipcMac;
    public String ipcType;
    public String devId;
    public String devType;
    public byte[] devMac;
    public IPCDevBind(){

    }
    /**
     * Fills every field except ipcType, which stays null until setIpcType is called.
     */
    public IPCDevBind(String ipcId, byte[] ipcMac, String devId, String devType, byte[] devMac){
        this.ipcId = ipcId;
        this.devType = devType;
        this.devId = devId;
        this.devMac = devMac;
        this.ipcMac = ipcMac;
    }
    /**
     * Sets only the device MAC; every other field stays null.
     */
    public IPCDevBind(byte[] devMac){
        this.devMac = devMac;
    }

    /**
     * Makes the same five assignments as the five-argument constructor so an existing object can
     * be refilled. It leaves ipcType as it was.
     */
    public void setIPCAttachDevInfo(String ipcId, byte[] ipcMac, String devId, String devType, byte[] devMac){
        this.ipcId = ipcId;
        this.devType = devType;
        this.devId = devId;
        this.devMac = devMac;
        this.ipcMac = ipcMac;
    }
    public String getIpcId() {
        return ipcId;
    }

    public void setIpcId(String ipcId) {
        this.ipcId = ipcId;
    }

    public byte[] getIpcMac() {
        return ipcMac;
    }

    public void setIpcMac(byte[] ipcMac) {
        this.ipcMac = ipcMac;
    }

    public String getIpcType() {
        return ipcType;
    }

    public void setIpcType(String ipcType) {
        this.ipcType = ipcType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public byte[] getDevMac() {
        return devMac;
    }

    public void setDevMac(byte[] devMac) {
        this.devMac = devMac;
    }
}

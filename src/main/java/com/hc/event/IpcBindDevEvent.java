/*
 * Carries a target name, a raw MAC byte array and, optionally, an IPCDevBind result. The array is
 * stored and returned by reference, not copied.
 */
package com.hc.event;

import com.hc.domain.IPCDevBind;

public class IpcBindDevEvent {

    private String targetAct;                   //目标Activity的类名
    private IPCDevBind ipcDevBind;
    /**
     * A caller that changes this array after building the event changes what getInputMac returns.
     */
    private byte[] inputMac;    //IPC输入的设备mac地址

    /**
     * Leaves ipcDevBind null; only the three-argument constructor or setIpcDevBind fills it.
     */
    public IpcBindDevEvent(String targetAct, byte[] inputMac) {
        this.targetAct = targetAct;
        this.inputMac = inputMac;
    }

    public IpcBindDevEvent(String targetAct, IPCDevBind ipcDevBind, byte[] inputMac) {
        this.targetAct = targetAct;
        this.ipcDevBind = ipcDevBind;
        this.inputMac = inputMac;
    }

    public String getTargetAct() {
        return targetAct;
    }

    public void setTargetAct(String targetAct) {
        this.targetAct = targetAct;
    }

    public IPCDevBind getIpcDevBind() {
        return ipcDevBind;
    }

    public void setIpcDevBind(IPCDevBind ipcDevBind) {
        this.ipcDevBind = ipcDevBind;
    }

    public byte[] getInputMac() {
        return inputMac;
    }

    public void setInputMac(byte[] inputMac) {
        this.inputMac = inputMac;
    }

}

/*
 * Holds a remote online flag and an error string. Both start at false and null and change only
 * through their setters.
 */
package com.hc.event;

/**
 * 远程连接事件
 */
public class OtherRemoteConnEvent {

    /**
     * Stays false until setRemoteOnlineStatus is called.
     */
    private boolean isRemoteOnline = false;     //是否远程在线
    //远程的错误信息
    private String ErrInfo = null;


    public void setRemoteOnlineStatus(boolean isRemoteOnline) {
        this.isRemoteOnline = isRemoteOnline;
    }

    public boolean getRemoteOnlineStatus() {
        return isRemoteOnline;
    }


    public void setErrInfo(String errInfo) {
        ErrInfo = errInfo;
    }

    public String getErrInfo() {
        return ErrInfo;
    }
}

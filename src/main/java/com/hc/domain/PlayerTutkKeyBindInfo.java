/*
 * Pairs a short UID with its longer key, per the field comments. Both are plain strings with no
 * check on format or length.
 */
package com.hc.domain;

public class PlayerTutkKeyBindInfo {
    // 短UID
    public String shortUid;

    // 长UID
    private String iotcKey;

    public PlayerTutkKeyBindInfo() {

    }

    public PlayerTutkKeyBindInfo(String shortUid, String iotcKey) {
        this.shortUid = shortUid;
        this.iotcKey = iotcKey;
    }

    public String getShortUid() {
        return shortUid;
    }

    public void setShortUid(String shortUid) {
        this.shortUid = shortUid;
    }

    public String getIotcKey() {
        return iotcKey;
    }

    public void setIotcKey(String iotcKey) {
        this.iotcKey = iotcKey;
    }
}

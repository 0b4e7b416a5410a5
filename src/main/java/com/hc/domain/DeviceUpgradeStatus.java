/*
 * Carries one device's upgrade check result as strings: its ID, type, name, upgrade status code,
 * and current and latest software versions. It passes between Android components as a Parcelable,
 * with writeToParcel and the Parcel constructor moving all six fields in the same order.
 */
package com.hc.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录设备升级信息的实体类
 *
 */
public class DeviceUpgradeStatus implements Parcelable {
    // 设备可以升级
    public static final String DEV_UPGRADABLE = "1";
    // 设备不可以升级
    public static final String DEV_NO_UPGRADABLE = "0";
    // 设备离线，不可以升级。
    public static final String DEV_OFFLINE = "2";

    public String devId;
    public String type;    // 设备类型
    public String name;    //设备名称
    /**
     * Compare this field with the DEV_ constants using equals, not ==, because a string read back
     * from a parcel is a separate object even when its text matches.
     */
    public String upgradeStatus;    //升级状态：1 可以升级； 0 不可以升级； 2 设备离线，不可以升级
    public String currSoftVers;    //当前版本
    public String latestSoftVers;  // 最新版本

    /**
     * Arguments follow the field order, which is also the parcel order, so all three must change
     * together.
     */
    public DeviceUpgradeStatus(String devId, String type, String name, String upgradeStatus, String currSoftVers, String latestSoftVers) {
        this.devId = devId;
        this.type = type;
        this.name = name;
        this.upgradeStatus = upgradeStatus;
        this.currSoftVers = currSoftVers;
        this.latestSoftVers = latestSoftVers;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getCurrSoftVers() {
        return currSoftVers;
    }

    public void setCurrSoftVers(String currSoftVers) {
        this.currSoftVers = currSoftVers;
    }

    public String getLatestSoftVers() {
        return latestSoftVers;
    }

    public void setLatestSoftVers(String latestSoftVers) {
        this.latestSoftVers = latestSoftVers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes devId, type, name, upgradeStatus, currSoftVers and latestSoftVers in that order; a
     * null string is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(devId);
        out.writeString(type);
        out.writeString(name);
        out.writeString(upgradeStatus);
        out.writeString(currSoftVers);
        out.writeString(latestSoftVers);
    }

    public static final Creator<DeviceUpgradeStatus> CREATOR = new Creator<DeviceUpgradeStatus>() {
        @Override
        public DeviceUpgradeStatus createFromParcel(Parcel in) {
            return new DeviceUpgradeStatus(in);
        }

        @Override
        public DeviceUpgradeStatus[] newArray(int size) {
            return new DeviceUpgradeStatus[size];
        }
    };

    /**
     * Protected, so subclasses can reuse it; each read must line up with writeToParcel field for
     * field.
     */
    protected DeviceUpgradeStatus(Parcel in) {
        devId = in.readString();
        type = in.readString();
        name = in.readString();
        upgradeStatus = in.readString();
        currSoftVers = in.readString();
        latestSoftVers = in.readString();
    }
}

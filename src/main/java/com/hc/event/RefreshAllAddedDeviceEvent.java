/*
 * Holds a list of DeviceInfo entries given at construction. The list is returned by reference, so
 * readers see later changes made by its owner.
 */
package com.hc.event;

import com.hc.domain.DeviceInfo;

import java.util.ArrayList;

/**
 * 刷新已添加的所有类型的设备
 */
public class RefreshAllAddedDeviceEvent {

    private ArrayList<DeviceInfo> devInfoList;

    /**
     * The only constructor, so the list is supplied at creation though it may be null.
     */
    public RefreshAllAddedDeviceEvent(ArrayList<DeviceInfo> devInfoList) {
        this.devInfoList = devInfoList;
    }

    public ArrayList<DeviceInfo> getDevInfoList() {
        return devInfoList;
    }

    public void setDevInfoList(ArrayList<DeviceInfo> devInfoList) {
        this.devInfoList = devInfoList;
    }
}

/*
 * Carries device data as plain holders: a set of selected devices, a list of devices linked to a
 * cared-for person, and a signal that no device is linked, tagged with an int. Nothing is copied
 * or checked, and each holder keeps the reference it is given.
 */
package com.hc.event;

import com.hc.domain.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;

public class AttachDeviceEvent {

    /**
     * 选中的设备集合
     */
    private HashSet<DeviceInfo> selectedDeviceSet = null;

    /**
     * Returns null until setSelectedDeviceSet is called, so receivers must check before iterating.
     * As a HashSet, it keeps one entry per DeviceInfo as judged by that class's equals and
     * hashCode.
     */
    public HashSet<DeviceInfo> getSelectedDeviceSet() {
        return selectedDeviceSet;
    }

    public void setSelectedDeviceSet(HashSet<DeviceInfo> selectedDeviceSet) {
        this.selectedDeviceSet = selectedDeviceSet;
    }

    /**
     * 被监护人关联的设备列表数据
     */
    public static class CpAttachedDevListEvent {

        private ArrayList<DeviceInfo> devList;

        public CpAttachedDevListEvent() {

        }

        public CpAttachedDevListEvent(ArrayList<DeviceInfo> devList) {
            this.devList = devList;
        }

        public ArrayList<DeviceInfo> getDevList() {
            return devList;
        }

        public void setDevList(ArrayList<DeviceInfo> devList) {
            this.devList = devList;
        }
    }

    /**
     * 没有已关联的设备
     */
    public static class NoDevAttchedEvent {
        /**
         * 活动hashCode值
         */
        private int actHashCode;

        public NoDevAttchedEvent() {

        }

        public NoDevAttchedEvent(int actHashCode) {
            this.actHashCode = actHashCode;
        }

        public int getActHashCode() {
            return actHashCode;
        }

        public void setActHashCode(int actHashCode) {
            this.actHashCode = actHashCode;
        }
    }
}

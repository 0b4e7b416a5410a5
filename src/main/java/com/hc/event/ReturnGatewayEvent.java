/*
 * Carries a DeviceInfo and an optional target name. A nested holder carries a set of STB id
 * strings with an optional camera name. Each stores and returns what it is handed, by reference.
 */
package com.hc.event;

import com.hc.domain.DeviceInfo;

import java.util.HashSet;

public class ReturnGatewayEvent {

    private DeviceInfo devInfo; //网关
    private String targetAct;   //目标Activity类名

    public ReturnGatewayEvent() {
    }

    /**
     * Sets only devInfo; targetAct stays null.
     */
    public ReturnGatewayEvent(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }

    /**
     * targetAct comes first here, the reverse of the field order.
     */
    public ReturnGatewayEvent(String targetAct, DeviceInfo devInfo) {
        this.targetAct = targetAct;
        this.devInfo = devInfo;
    }

    public String getTargetAct() {
        return targetAct;
    }
    public void setTargetAct(String targetAct) {
        this.targetAct = targetAct;
    }
    public DeviceInfo getDevInfo() {
        return devInfo;
    }
    public void setDevInfo(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }

    //用来返回STB所属gateway的所有STB列表
    public static class ReturnSTBIdSetEvent {

        /**
         * A HashSet, so adding the same id twice keeps one entry, and iteration order is not the
         * insertion order.
         */
        private HashSet<String> stbIdSet;       //STB列表
        private String pushCameraName;          //被推送摄像头名字

        public ReturnSTBIdSetEvent() {
        }

        /**
         * Leaves pushCameraName null; only the two-argument constructor or the setter fills it.
         */
        public ReturnSTBIdSetEvent(HashSet<String> stbIdSet) {
            this.stbIdSet = stbIdSet;
        }

        public ReturnSTBIdSetEvent(HashSet<String> stbIdSet, String pushCameraName) {
            this.stbIdSet = stbIdSet;
            this.pushCameraName = pushCameraName;
        }

        public HashSet<String> getStbIdSet() {
            return stbIdSet;
        }

        public void setStbIdSet(HashSet<String> stbIdSet) {
            this.stbIdSet = stbIdSet;
        }

        public String getPushCameraName() {
            return pushCameraName;
        }

        public void setPushCameraName(String pushCameraName) {
            this.pushCameraName = pushCameraName;
        }

    }
}

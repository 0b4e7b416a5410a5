/*
 * Holds one minute of smart-bed readings for a device: a timestamp, counts of heartbeats, breaths,
 * turn-overs and body moves, and in-bed and off-bed flags. It is a plain mutable bean filled
 * through setters. SmbRealTimeStateFragment gets one from its listener's convert call and reads
 * isInBed, isOffBed, the two movement counts and occurTime to draw one timeline point.
 */
package com.yf.smblib.domain;

/**
 * 智能床实时状态记录，每隔一分钟更新一次
 */
public class SMBPerMinuteRecord {

    private String devId; // 设备id
    private long occurTime; // 发生时间
    private int heartRateCount; // 心跳次数
    private int breathRateCount; // 呼吸次数
    private int turnOverCount; // 翻身次数
    private int bodyMoveCount; // 身体移动次数

    /**
     * inBed and offBed are separate fields, so both can be true or both false. The real-time
     * fragment checks inBed first and treats every other combination as off bed.
     */
    private boolean inBed; // 在床标志
    private boolean offBed; // 离床标志

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public int getHeartRateCount() {
        return heartRateCount;
    }

    public void setHeartRateCount(int heartRateCount) {
        this.heartRateCount = heartRateCount;
    }

    public int getBreathRateCount() {
        return breathRateCount;
    }

    public void setBreathRateCount(int breathRateCount) {
        this.breathRateCount = breathRateCount;
    }

    public int getTurnOverCount() {
        return turnOverCount;
    }

    public void setTurnOverCount(int turnOverCount) {
        this.turnOverCount = turnOverCount;
    }

    public int getBodyMoveCount() {
        return bodyMoveCount;
    }

    public void setBodyMoveCount(int bodyMoveCount) {
        this.bodyMoveCount = bodyMoveCount;
    }

    public boolean isInBed() {
        return inBed;
    }

    public void setInBed(boolean inBed) {
        this.inBed = inBed;
    }

    public boolean isOffBed() {
        return offBed;
    }

    public void setOffBed(boolean offBed) {
        this.offBed = offBed;
    }


    @Override
    public String toString() {
        // The two flags appear as getInBed and getOffBed in this text, not under their field
        // names, so anything searching the log output must use those labels.
        return "SMBPerMinuteRecord [" +
                "devId=" + devId +
                ", occurTime=" + occurTime +
                ", heartRateCount=" + heartRateCount +
                ", breathRateCount=" + breathRateCount +
                ", turnOverCount=" + turnOverCount +
                ", bodyMoveCount=" + bodyMoveCount +
                ", getInBed=" + inBed +
                ", getOffBed=" + offBed +
                ']';
    }
}

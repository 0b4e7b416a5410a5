/*
 * Holds one per-minute bed-sensor record: a device id, a long time, four int counts and two in-bed
 * and off-bed flags. It has a table-name constant and column names spelled like its fields. Only
 * the implicit no-arg constructor exists, so a new record starts with null id, zero counts and
 * false flags and is filled through setters.
 */
package com.hc.domain;

public class SMBPerMinuteRecord {
    // 表名
    public static final String TAL_NAME = "SMBPerMinuteRecord";

    // 字段
    public static final String DEV_ID = "devId";
    /**
     * The column names match the field names, including isInBed and isOffBed. Under JavaBeans
     * naming, though, the accessors isInBed() and setInBed() describe a property called inBed, not
     * isInBed.
     */
    public static final String OCCUR_TIME = "occurTime";
    public static final String HEART_RATE_COUNT = "heartRateCount";
    public static final String BREATH_RATE_COUNT = "breathRateCount";
    public static final String TURN_OVER_COUNT = "turnOverCount";
    public static final String BODY_MOVE_COUNT = "bodyMoveCount";
    public static final String IS_IN_BED = "isInBed";
    public static final String IS_OFF_BED = "isOffBed";

    //设备ID
    private String devId;

    //发生时间
    private long occurTime;

    //心率次数
    private int heartRateCount;

    //呼吸次数
    private int breathRateCount;

    //翻身次数
    private int turnOverCount;

    //体动次数
    private int bodyMoveCount;

    //是否上床
    private boolean isInBed;

    //是否下床
    private boolean isOffBed;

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
        return isInBed;
    }

    /**
     * The two flags are set independently, so nothing stops both, or neither, from being true for
     * the same minute.
     */
    public void setInBed(boolean isInBed) {
        this.isInBed = isInBed;
    }

    public boolean isOffBed() {
        return isOffBed;
    }

    public void setOffBed(boolean isOffBed) {
        this.isOffBed = isOffBed;
    }

    /**
     * Lists all eight fields in declaration order, with the booleans printed as true or false and
     * the time as a raw long.
     */
    @Override
    public String toString() {
        return "SMBPerMinuteRecord [devId=" + devId + ", occurTime=" + occurTime + ", heartRateCount=" + heartRateCount + ", breathRateCount=" + breathRateCount + ", turnOverCount=" + turnOverCount
                + ", bodyMoveCount=" + bodyMoveCount + ", isInBed=" + isInBed + ", isOffBed=" + isOffBed + "]";
    }

}

/*
 * Holds one device's sleep summary for a single day as a plain mutable bean: several time values,
 * counts of bed exits, body moves and turn-overs, the heart-rate extremes, a list of sleep
 * intervals, and the last state and event time. Values go in either all at once through the full
 * constructor or one by one through setters, and the getters return them unchanged. Nothing is
 * computed or checked here. Because the class is Serializable, every field, including the list, is
 * written out when the object is serialized.
 */
package com.hc.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No field is validated or cross-checked. A wake-up time earlier than the bed time, or a
 * minHeartRate above maxHeartRate, is stored as given, so any such rule must be kept by the code
 * that fills the report.
 */
public class SleepDayBriefReport implements Serializable {

    private String devId; // 设备id
    private String evalution; // 评价
    private long bedTime; // 入床时间
    private long wakeUpTime; // 醒来时间
    private long fallAsleepTime; // 入睡时间
    private long awakeTime; // 清醒时间
    private long deepSleepTime; // 深睡时间
    private long lightSleepTime; // 浅睡时间
    private int offBedFrequency; // 离床次数
    private int bodyMoveFrequency; // 体动次数
    private int turnOverFrequency; // 翻身次数
    private String lastState; // 最终睡眠状态
    private int maxHeartRate; // 最高心率
    private int minHeartRate; // 最低心率
    /**
     * The element type is Object, so callers must know what the entries are and cast them. The
     * reference is kept as passed, so later changes to the caller's list show up in this report
     * and in its toString output.
     */
    private List<Object> sleepIntervalList; // 睡眠区间列表
    private long lastEventOccTime; // 最后事件发生时间
    private String dateString; // 日期字符串

    /**
     * Leaves every long and int field at 0 and every String and the list at null. A report built
     * this way and only partly filled cannot tell an unset count from a real zero.
     */
    public SleepDayBriefReport() {
    }

    /**
     * Arguments must follow the field order exactly. Many neighbouring parameters share a type
     * (six longs in a row, then three ints, then two ints for the heart rates), so swapping two of
     * them compiles without error and silently stores the wrong value.
     */
    public SleepDayBriefReport(String devId, String evalution, long bedTime,
                               long wakeUpTime, long fallAsleepTime, long awakeTime,
                               long deepSleepTime, long lightSleepTime,
                               int offBedFrequency, int bodyMoveFrequency,
                               int turnOverFrequency, String lastState,
                               int maxHeartRate, int minHeartRate,
                               List<Object> sleepIntervalList,
                               long lastEventOccTime, String dateString) {
        this.devId = devId;
        this.evalution = evalution;
        this.bedTime = bedTime;
        this.wakeUpTime = wakeUpTime;
        this.fallAsleepTime = fallAsleepTime;
        this.awakeTime = awakeTime;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.offBedFrequency = offBedFrequency;
        this.bodyMoveFrequency = bodyMoveFrequency;
        this.turnOverFrequency = turnOverFrequency;
        this.lastState = lastState;
        this.maxHeartRate = maxHeartRate;
        this.minHeartRate = minHeartRate;
        this.sleepIntervalList = sleepIntervalList;
        this.lastEventOccTime = lastEventOccTime;
        this.dateString = dateString;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getEvalution() {
        return evalution;
    }

    public void setEvalution(String evalution) {
        this.evalution = evalution;
    }

    public long getBedTime() {
        return bedTime;
    }

    public void setBedTime(long bedTime) {
        this.bedTime = bedTime;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    public long getFallAsleepTime() {
        return fallAsleepTime;
    }

    public void setFallAsleepTime(long fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public long getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(long awakeTime) {
        this.awakeTime = awakeTime;
    }

    public long getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(long deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public long getLightSleepTime() {
        return lightSleepTime;
    }

    public void setLightSleepTime(long lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public int getOffBedFrequency() {
        return offBedFrequency;
    }

    public void setOffBedFrequency(int offBedFrequency) {
        this.offBedFrequency = offBedFrequency;
    }

    public int getBodyMoveFrequency() {
        return bodyMoveFrequency;
    }

    public void setBodyMoveFrequency(int bodyMoveFrequency) {
        this.bodyMoveFrequency = bodyMoveFrequency;
    }

    public int getTurnOverFrequency() {
        return turnOverFrequency;
    }

    public void setTurnOverFrequency(int turnOverFrequency) {
        this.turnOverFrequency = turnOverFrequency;
    }

    public String getLastState() {
        return lastState;
    }

    public void setLastState(String lastState) {
        this.lastState = lastState;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public List<Object> getSleepIntervalList() {
        return sleepIntervalList;
    }

    /**
     * Stores the list reference itself. Passing null makes getSleepIntervalList return null and
     * makes toString print sleepIntervalList=null.
     */
    public void setSleepIntervalList(List<Object> sleepIntervalList) {
        this.sleepIntervalList = sleepIntervalList;
    }

    public long getLastEventOccTime() {
        return lastEventOccTime;
    }

    public void setLastEventOccTime(long lastEventOccTime) {
        this.lastEventOccTime = lastEventOccTime;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so devId "A1" with
        // bedTime 5 prints as devId='A1', bedTime=5. A null String prints as 'null' inside the
        // quotes, and the list prints through its own toString.
        return "SleepDayBriefReport{" +
                "devId='" + devId + '\'' +
                ", evalution='" + evalution + '\'' +
                ", bedTime=" + bedTime +
                ", wakeUpTime=" + wakeUpTime +
                ", fallAsleepTime=" + fallAsleepTime +
                ", awakeTime=" + awakeTime +
                ", deepSleepTime=" + deepSleepTime +
                ", lightSleepTime=" + lightSleepTime +
                ", offBedFrequency=" + offBedFrequency +
                ", bodyMoveFrequency=" + bodyMoveFrequency +
                ", turnOverFrequency=" + turnOverFrequency +
                ", lastState='" + lastState + '\'' +
                ", maxHeartRate=" + maxHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", sleepIntervalList=" + sleepIntervalList +
                ", lastEventOccTime=" + lastEventOccTime +
                ", dateString='" + dateString + '\'' +
                '}';
    }
}

/*
 * Carries one day's sleep summary for a device: bed, wake, fall-asleep and awake times, deep and
 * light sleep time, counts of off-bed events, body moves and turn-overs, heart and breath rate
 * extremes and averages, and a list of TimeQuantum sleep intervals. Values are filled through
 * setters or taken over wholesale by copy. Two reports are equal when their dateString matches, so
 * a report is identified by its date string alone, not by its device or its figures.
 */
package com.yf.smblib.domain;

import java.util.List;

public class SleepDayBriefReport {

	private String devId;			// 设备ID
	private String evalution;		// 睡眠评价
	private long bedTime;			// 上床时间
	private long wakeUpTime;		// 起床时间
	private long fallAsleepTime;	// 入睡时间
	private long awakeTime;			// 醒来时间
	private long deepSleepTime;		// 深睡时间
	private long lightSleepTime;	// 浅睡时间
	private int offBedFrequency;	// 离床次数
	/**
	 * The -1 defaults on the movement counts and on the rate fields let a reader tell an unset
	 * value from a filled one, as long as filled values are not negative. offBedFrequency and the
	 * time fields start at 0 instead, so a 0 there can't be told apart from unset.
	 */
	private int bodyMoveFrequency = -1;	// 身体移动次数
	private int turnOverFrequency = -1;	// 翻身次数
	private String lastState;		// 睡眠状态最后的状态 [离床,有人]
	private int maxHeartRate = -1;			// 最大心跳次数
	private int minHeartRate = -1;			// 最小心跳次数
	private int maxBreathRate = -1;			// 最大呼吸率
	private int minBreathRate = -1;			// 最小呼吸率
	private int avgHeartRate= -1;	// 平均心率
	private int avgBreathRate= -1;	// 平均呼吸率
	private List<TimeQuantum> sleepIntervalList;	// 睡眠时间点列表
	private long lastEventOccTime;	// 最后的事件发生时间
	private String dateString;		// 日期

	/**
	 * Overwrites every field of this report with the given report's values, so an existing
	 * instance can be refreshed in place. A null argument throws NullPointerException on the first
	 * read.
	 */
	public void copy(SleepDayBriefReport sleepDayBriefReport) {
		this.devId = sleepDayBriefReport.devId;
		this.evalution = sleepDayBriefReport.evalution;
		this.bedTime = sleepDayBriefReport.bedTime;
		this.wakeUpTime = sleepDayBriefReport.wakeUpTime;
		this.fallAsleepTime = sleepDayBriefReport.fallAsleepTime;
		this.awakeTime = sleepDayBriefReport.awakeTime;
		this.deepSleepTime = sleepDayBriefReport.deepSleepTime;
		this.lightSleepTime = sleepDayBriefReport.lightSleepTime;
		this.offBedFrequency = sleepDayBriefReport.offBedFrequency;
		this.bodyMoveFrequency = sleepDayBriefReport.bodyMoveFrequency;
		this.turnOverFrequency = sleepDayBriefReport.turnOverFrequency;
		this.lastState = sleepDayBriefReport.lastState;
		this.maxHeartRate = sleepDayBriefReport.maxHeartRate;
		this.minHeartRate = sleepDayBriefReport.minHeartRate;
		this.maxBreathRate = sleepDayBriefReport.maxBreathRate;
		this.minBreathRate = sleepDayBriefReport.minBreathRate;
		// Only the reference is assigned, so after copy both reports share one list and a change
		// made through either report shows in both.
		this.sleepIntervalList = sleepDayBriefReport.sleepIntervalList;
		this.lastEventOccTime = sleepDayBriefReport.lastEventOccTime;
		this.dateString = sleepDayBriefReport.dateString;
		this.avgHeartRate = sleepDayBriefReport.avgHeartRate;
		this.avgBreathRate = sleepDayBriefReport.avgBreathRate;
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

	public List<TimeQuantum> getSleepIntervalList() {
		return sleepIntervalList;
	}

	public void setSleepIntervalList(List<TimeQuantum> sleepIntervalList) {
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

	public int getMaxBreathRate() {
		return maxBreathRate;
	}

	public void setMaxBreathRate(int maxBreathRate) {
		this.maxBreathRate = maxBreathRate;
	}

	public int getMinBreathRate() {
		return minBreathRate;
	}

	public void setMinBreathRate(int minBreathRate) {
		this.minBreathRate = minBreathRate;
	}

	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public int getAvgBreathRate() {
		return avgBreathRate;
	}

	public void setAvgBreathRate(int avgBreathRate) {
		this.avgBreathRate = avgBreathRate;
	}

	/**
	 * Only dateString is compared: reports from different devices or with different figures are
	 * equal if their date strings match. An argument of another type throws ClassCastException. A
	 * null argument, or a null dateString on this report, throws NullPointerException. List
	 * lookups such as contains or indexOf use this method, so they find a report by its date.
	 */
	@Override public boolean equals(Object o) {
		final SleepDayBriefReport sleepDayBriefReport = (SleepDayBriefReport) o;
		return dateString.equals(sleepDayBriefReport.dateString);
	}
}

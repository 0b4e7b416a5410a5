package com.yf.smblib.domain;

/**
 * One sleep interval of a day report. Times are in milliseconds; 0 means not recorded.
 */
public class TimeQuantum {

	private long inBedTime;			// 上床时间
	private long offBedTime;		// 离床时间
	private long fallInSleepTime;	// 入睡时间
	private long wakeUpTime;		// 醒来时间

	public long getInBedTime() {
		return inBedTime;
	}

	public long getOffBedTime() {
		return offBedTime;
	}

	public long getFallInSleepTime() {
		return fallInSleepTime;
	}

	public long getWakeUpTime() {
		return wakeUpTime;
	}
}

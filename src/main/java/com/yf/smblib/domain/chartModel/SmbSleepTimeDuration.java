package com.yf.smblib.domain.chartModel;

import com.yf.smblib.domain.TimeQuantum;

import java.util.List;

/**
 * The sleep of one day: deep and light sleep in milliseconds and the sleep intervals.
 */
public class SmbSleepTimeDuration {
    private long deepSleepTime;
    private long lightSleepTime;
    private List<TimeQuantum> timeQuantumList;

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

    public List<TimeQuantum> getTimeQuantumList() {
        return timeQuantumList;
    }

    public void setTimeQuantumList(List<TimeQuantum> timeQuantumList) {
        this.timeQuantumList = timeQuantumList;
    }
}

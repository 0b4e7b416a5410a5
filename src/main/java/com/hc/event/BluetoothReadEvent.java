package com.hc.event;

/**
 * 从蓝牙设备读到的应答及其时间
 */
public class BluetoothReadEvent {

    private String value;
    private String timesTamp;

    public BluetoothReadEvent(String value, String timesTamp) {
        this.value = value;
        this.timesTamp = timesTamp;
    }

    public String getValue() {
        return value;
    }

    public String getTimesTamp() {
        return timesTamp;
    }
}

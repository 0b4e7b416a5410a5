package com.hc.domain;

/**
 * The factory record of a device (getManufactDev): its type and MAC address.
 */
public class ManufactDevMap {

    private String type;
    private byte[] macAddr;

    public String getType() {
        return type;
    }

    public byte[] getMacAddr() {
        return macAddr;
    }
}

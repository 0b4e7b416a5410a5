/*
 * Reports whether a Bluetooth connection succeeded as one boolean. There is no no-argument
 * constructor, so the value must be given at construction.
 */
package com.hc.event;

public class BluetoothConfigEvent {

    /**
     * 是否连接成功
     */
    private boolean isConntected = false;

    public BluetoothConfigEvent(boolean isConntected) {
        this.isConntected = isConntected;
    }

    public boolean isConntected() {
        return isConntected;
    }

    public void setConntected(boolean isConntected) {
        this.isConntected = isConntected;
    }
}

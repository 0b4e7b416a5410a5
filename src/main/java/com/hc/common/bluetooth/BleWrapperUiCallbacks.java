package com.hc.common.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What BleWrapper reports to its screen. Connection results and received values go out as
 * EventBus events instead (see BleWrapper).
 */
public interface BleWrapperUiCallbacks {

    /**
     * A device answered the scan; called on a Bluetooth thread.
     */
    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Does nothing; subclass it and override what you need.
     */
    class Null implements BleWrapperUiCallbacks {
        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    }
}

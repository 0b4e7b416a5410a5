package com.hc.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.hc.event.BluetoothConfigEvent;
import com.hc.event.BluetoothReadEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * A BLE central for one device at a time, on the platform BluetoothAdapter/BluetoothGatt API.
 * <ul>
 * <li>Scan results go to BleWrapperUiCallbacks.uiDeviceFound.</li>
 * <li>connect starts a GATT connection; once the services are discovered,
 * BluetoothConfigEvent(true) is posted and getCachedServices returns them. A connection that
 * fails or drops before that posts BluetoothConfigEvent(false).</li>
 * <li>Every notified or read characteristic value is posted as BluetoothReadEvent(value as
 * text, trimmed; time "yyyy-MM-dd HH:mm:ss").</li>
 * </ul>
 * close() ends the connection but keeps the adapter, so the wrapper can connect or scan again.
 */
@SuppressWarnings({ "deprecation", "MissingPermission" })
public class BleWrapper {

    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Activity _activity;
    private final BleWrapperUiCallbacks _uiCallback;

    private BluetoothManager _bluetoothManager;
    private BluetoothAdapter _bluetoothAdapter;
    private BluetoothGatt _bluetoothGatt;
    private String _deviceAddress;
    private volatile boolean _connected = false;
    private volatile boolean _servicesReady = false;
    private List<BluetoothGattService> _cachedServices;

    public BleWrapper(Activity activity, BleWrapperUiCallbacks callback) {
        _activity = activity;
        _uiCallback = callback == null ? new BleWrapperUiCallbacks.Null() : callback;
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        if (_bluetoothManager == null) {
            _bluetoothManager = (BluetoothManager) _activity.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (_bluetoothManager != null && _bluetoothAdapter == null) {
            _bluetoothAdapter = _bluetoothManager.getAdapter();
        }
        return _bluetoothAdapter != null;
    }

    public boolean isBtEnabled() {
        if (_bluetoothAdapter == null) {
            initialize();
        }
        return _bluetoothAdapter != null && _bluetoothAdapter.isEnabled();
    }

    public void startScanning() {
        if (_bluetoothAdapter != null) {
            _bluetoothAdapter.startLeScan(_leScanCallback);
        }
    }

    public void stopScanning() {
        if (_bluetoothAdapter != null) {
            _bluetoothAdapter.stopLeScan(_leScanCallback);
        }
    }

    /**
     * Starts connecting to the device with this address (upper-case "AA:BB:CC:DD:EE:FF").
     *
     * @return false when Bluetooth is unavailable or the address is invalid; otherwise the
     * result arrives as BluetoothConfigEvent
     */
    public boolean connect(String address) {
        if (_bluetoothAdapter == null && !initialize()) {
            return false;
        }
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (_bluetoothGatt != null && address.equals(_deviceAddress)) {
            if (_connected) {
                return true;
            }
            _servicesReady = false;
            _cachedServices = null;
            return _bluetoothGatt.connect();
        }
        if (_bluetoothGatt != null) {
            close();
        }
        BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        _deviceAddress = address;
        _servicesReady = false;
        _cachedServices = null;
        _bluetoothGatt = device.connectGatt(_activity, false, _gattCallback);
        return _bluetoothGatt != null;
    }

    public void disconnect() {
        if (_bluetoothGatt != null) {
            _bluetoothGatt.disconnect();
        }
    }

    /**
     * Ends the connection and frees the GATT client.
     */
    public void close() {
        if (_bluetoothGatt != null) {
            _bluetoothGatt.close();
            _bluetoothGatt = null;
        }
        _connected = false;
        _servicesReady = false;
        _cachedServices = null;
        _deviceAddress = null;
    }

    public boolean isConnected() {
        return _connected;
    }

    /**
     * The services found on the connected device; null until discovery has finished.
     */
    public List<BluetoothGattService> getCachedServices() {
        return _cachedServices;
    }

    public List<BluetoothGattCharacteristic> getCharacteristicsForService(BluetoothGattService service) {
        if (service == null) {
            return new ArrayList<BluetoothGattCharacteristic>();
        }
        return service.getCharacteristics();
    }

    /**
     * Turns notifications of the characteristic on or off, locally and on the device.
     */
    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        if (_bluetoothGatt == null || ch == null) {
            return;
        }
        _bluetoothGatt.setCharacteristicNotification(ch, enabled);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            _bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
        if (_bluetoothGatt == null || ch == null) {
            return;
        }
        ch.setValue(data);
        _bluetoothGatt.writeCharacteristic(ch);
    }

    private final BluetoothAdapter.LeScanCallback _leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            _uiCallback.uiDeviceFound(device, rssi, scanRecord);
        }
    };

    private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != _bluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                _connected = true;
                if (!gatt.discoverServices()) {
                    EventBus.getDefault().post(new BluetoothConfigEvent(false));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                _connected = false;
                // A drop after a completed setup is only reflected by isConnected().
                if (!_servicesReady) {
                    EventBus.getDefault().post(new BluetoothConfigEvent(false));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != _bluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                _cachedServices = gatt.getServices();
                _servicesReady = true;
                EventBus.getDefault().post(new BluetoothConfigEvent(true));
            } else {
                EventBus.getDefault().post(new BluetoothConfigEvent(false));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                postValue(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            postValue(characteristic.getValue());
        }
    };

    private static void postValue(byte[] value) {
        String text = value == null ? "" : new String(value).trim();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        EventBus.getDefault().post(new BluetoothReadEvent(text, time));
    }
}

package com.hc.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.hc.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/** A mattress seen over Bluetooth LE through Robolectric's Bluetooth shadows. */
final class Ble {

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    private Ble() {
    }

    static BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /** Bluetooth is switched on. */
    static void on() {
        shadowOf(adapter()).setEnabled(true);
    }

    /** The device with this address and advertised name, as the adapter knows it. */
    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) shadowOf(device)).setName(name);
        return device;
    }

    /** The running LE scan finds this device. */
    static void found(BluetoothDevice device) {
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        AppDriver.runFor(100);
    }

    /** The app's GATT client of this device: the mattress offers service FFF0 (write FFF1, notify FFF4) and accepts the connection. */
    static BluetoothGatt accept(BluetoothDevice device) {
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        AppDriver.runFor(200);
        return gatt;
    }

    /** The mattress notifies this reply on FFF4. */
    static void reply(BluetoothGatt gatt, String value) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(value.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        AppDriver.runFor(100);
    }
}

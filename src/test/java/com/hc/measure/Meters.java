package com.hc.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.NavigationActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.settings.Steps;
import com.hc.sleepmgr.R;

import org.robolectric.RuntimeEnvironment;

import ecsserver.EcsServer;

/** The user's way to the near-field measuring screens, and the meters near the phone. */
final class Meters {

    private Meters() {
    }

    /** Home -> care persons -> "measure" in the title: the popup with the two kinds of meter. */
    static NavigationActivity carePersons(EcsServer server, String phone) {
        MainActivity main = Steps.home(server, phone, "secret1");
        AppDriver.runFor(500);
        main.findViewById(R.id.btn_main_careperson).performClick();
        NavigationActivity persons = Steps.follow(main, NavigationActivity.class);
        AppDriver.runFor(500);
        persons.findViewById(R.id.cp_title_bar).findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return persons;
    }

    /** Taps a row (by id) of the "measure" popup. */
    static void choose(int row) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void bluetoothOn(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A meter near the phone advertises itself to the scan the screen runs. */
    static BluetoothDevice advertise(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        assertFalse("the screen scans", shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /** The scan list, with this many meters shown. */
    static ListView found(BluetoothActivity scan, int count) {
        ListView list = scan.findViewById(R.id.listv_bluetooth);
        assertNotNull(list.getAdapter());
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }
}

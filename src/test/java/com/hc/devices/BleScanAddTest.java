package com.hc.devices;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.bluetooth.SetBTdevInfoActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** E3: adding a mattress found by a Bluetooth LE scan, from the catalogue's automatic add. */
@RunWith(FreshAppRunner.class)
public class BleScanAddTest extends WithEcsServer {

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    private static BluetoothActivity scan() {
        Ble.on();
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_manual_add).performClick();
        DeviceManagerActivity dm = Flow.next(home, DeviceManagerActivity.class);
        Flow.tapTile((RecyclerView) dm.findViewById(R.id.rv_nursing_dev), 0);
        Flow.popup().getContentView().findViewById(R.id.rl_add_auto).performClick();
        return Flow.next(dm, BluetoothActivity.class);
    }

    @Test
    public void scannedMattressIsAddedWithItsNameAndMac() {
        BluetoothActivity bt = scan();
        Ble.found(Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed"));
        Ble.found(Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed"));
        assertEquals(Flow.str(R.string.discover) + 1 + Flow.str(R.string.count_of_device),
                ((TextView) bt.findViewById(R.id.tv_bt_num)).getText().toString());

        ListView list = (ListView) bt.findViewById(R.id.listv_bluetooth);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        bt.findViewById(R.id.btn_bt_next_step).performClick();
        AddDeviceActivity add = Flow.next(bt, AddDeviceActivity.class);
        assertEquals("QKSBed", ((TextView) add.findViewById(R.id.et_dev_name)).getText().toString());
        assertEquals("0A1B2C3D4E60", ((TextView) add.findViewById(R.id.et_dev_mac)).getText().toString());

        add.findViewById(R.id.btn_add).performClick();
        assertEquals(Flow.str(R.string.add_success), Flow.toast(Flow.str(R.string.add_success), 8000));
        assertEquals(Flow.str(R.string.configure_wifi),
                ((CustomDialog) ShadowDialog.getLatestDialog()).getTv_message().getText().toString());
        assertEquals(1, server.deviceCount(Flow.PHONE));
    }

    @Test
    public void nextWithoutASelectedDeviceIsRefused() {
        BluetoothActivity bt = scan();
        Ble.found(Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed"));
        bt.findViewById(R.id.btn_bt_next_step).performClick();
        assertEquals(Flow.str(R.string.no_device_selected), Flow.toast(Flow.str(R.string.no_device_selected), 2000));
        assertEquals(null, AppDriver.awaitNextActivity(bt, 300));
    }

    @Test
    public void longPressConnectsAndOpensWifiSetup() {
        BluetoothActivity bt = scan();
        BluetoothDevice bed = Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed");
        Ble.found(bed);
        ListView list = (ListView) bt.findViewById(R.id.listv_bluetooth);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Ble.accept(bed);
        Intent setup = AppDriver.awaitNextActivity(bt, 3000);
        assertEquals(SetBTdevInfoActivity.class.getName(), setup.getComponent().getClassName());
    }
}

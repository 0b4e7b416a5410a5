package com.hc.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.bluetooth.SetBTdevInfoActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** E4: a Wi-Fi mattress's network set over Bluetooth LE right after it was added. */
@RunWith(FreshAppRunner.class)
public class WifiOverBleTest extends WithEcsServer {

    private BluetoothGatt gatt;

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    /** The phone is on Wi-Fi "HomeNet"; the mattress is added and the Wi-Fi offer accepted. */
    private SetBTdevInfoActivity setup() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        Ble.on();
        BluetoothDevice bed = Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed");
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E60");
        Flow.toast(Flow.str(R.string.add_success), 8000);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        gatt = Ble.accept(bed);
        Intent next = AppDriver.awaitNextActivity(add, 3000);
        assertEquals(SetBTdevInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A0000000000002", next.getStringExtra("dev_id"));
        return AppDriver.open(SetBTdevInfoActivity.class, next).get();
    }

    private byte[] awaitWrite(byte[] expected) {
        long end = System.currentTimeMillis() + 3000;
        byte[] last = null;
        while (System.currentTimeMillis() < end) {
            AppDriver.runFor(50);
            last = shadowOf(gatt).getLatestWrittenBytes();
            if (java.util.Arrays.equals(expected, last)) {
                break;
            }
        }
        return last;
    }

    private static byte[] frame(int code, String text) {
        byte[] t = text.getBytes();
        byte[] f = new byte[t.length + 1];
        f[0] = (byte) code;
        System.arraycopy(t, 0, f, 1, t.length);
        return f;
    }

    @Test
    public void ssidAndPasswordFramesAreWrittenThenPersonBindingOpens() {
        SetBTdevInfoActivity setting = setup();
        assertEquals("HomeNet", ((EditText) setting.findViewById(R.id.edit_wifi_name)).getText().toString());
        ((EditText) setting.findViewById(R.id.edit_wifi_pwd)).setText("pass1234");

        setting.findViewById(R.id.btn_bt_setting).performClick();
        assertArrayEquals(frame(0x03, "HomeNet"), awaitWrite(frame(0x03, "HomeNet")));
        Ble.reply(gatt, "0");
        assertArrayEquals(frame(0x04, "pass1234"), awaitWrite(frame(0x04, "pass1234")));
        Ble.reply(gatt, "0");

        assertEquals(Flow.str(R.string.success_configure_wireless_please_restart_dev),
                Flow.toast(Flow.str(R.string.success_configure_wireless_please_restart_dev), 2000));
        Flow.later(1000);
        Intent bind = AppDriver.awaitNextActivity(setting, 3000);
        assertEquals(AttachCpActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("A0000000000002", bind.getStringExtra("devId"));
    }

    @Test
    public void textLongerThanThirtyOneBytesIsNotWritten() {
        SetBTdevInfoActivity setting = setup();
        EditText ssid = (EditText) setting.findViewById(R.id.edit_wifi_name);
        ssid.setText("a-network-name-of-thirty-two-chr");
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        for (int i = 0; i < 4; i++) {
            setting.findViewById(R.id.tv_setting).performClick();
        }
        setting.findViewById(R.id.btn_wifi_name).performClick();
        assertEquals(Flow.str(R.string.too_long_input), Flow.toast(Flow.str(R.string.too_long_input), 2000));
        assertArrayEquals(before, shadowOf(gatt).getLatestWrittenBytes());

        ssid.setText("a-network-name-of-thirty-one-ch");
        setting.findViewById(R.id.btn_wifi_name).performClick();
        assertArrayEquals(frame(0x03, "a-network-name-of-thirty-one-ch"), shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void replyOtherThanZeroIsAFailure() {
        SetBTdevInfoActivity setting = setup();
        ((EditText) setting.findViewById(R.id.edit_wifi_pwd)).setText("pass1234");
        setting.findViewById(R.id.btn_bt_setting).performClick();
        awaitWrite(frame(0x03, "HomeNet"));
        Ble.reply(gatt, "1");
        assertEquals(Flow.str(R.string.failed), Flow.toast("", 500).split("\n")[0]);
        AppDriver.runFor(600);
        assertArrayEquals(frame(0x03, "HomeNet"), shadowOf(gatt).getLatestWrittenBytes());
        Flow.later(1500);
        assertNull(AppDriver.awaitNextActivity(setting, 300));
    }
}

package com.hc.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.bluetooth.NBleBpDataActivity;
import com.hc.settings.Steps;
import com.hc.sleepmgr.R;
import com.norvefen.android.bt.BlueToothDeviceConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** D1: measuring blood pressure with the BT-BPM meter, from Home -> care persons -> measure. */
@RunWith(FreshAppRunner.class)
public class BloodPressureTest extends WithEcsServer {

    /** A latest-record frame: header at 8..23 (memory type 0, base year 2024, user 0, one record)
     * and the record at 33..40: 2025-06-15 3:30 pm, 128/82, pulse 72. */
    static final String RECORD = "0000000000000000" + "0018000100000000" + "0000000000000000"
            + "000000000000000000" + "160F831E10288248";

    @After
    public void meterGoesAway() {
        System.clearProperty("norvefen.record.hex");
        System.clearProperty("norvefen.connect");
    }

    private static BluetoothActivity scanForBp(String phone) {
        server.addUser(phone, "secret1");
        server.addCarePerson(phone, "Grandma", 78, 1, 158);
        Meters.bluetoothOn(true);
        NavigationActivity persons = Meters.carePersons(server, phone);
        Meters.choose(R.id.ll_near_hamnatodynamometer);
        return Steps.follow(persons, BluetoothActivity.class);
    }

    private static NBleBpDataActivity meter(String phone) {
        BluetoothActivity scan = scanForBp(phone);
        Meters.advertise("BT-BPM V125", "00:11:22:33:44:55");
        Steps.tapItem(Meters.found(scan, 1), 0);
        return Steps.follow(scan, NBleBpDataActivity.class);
    }

    /** The meter screen as the system runs it, so that it can be recreated or destroyed. */
    private static ActivityController<NBleBpDataActivity> meterScreen(String phone) {
        BluetoothActivity scan = scanForBp(phone);
        Meters.advertise("BT-BPM V125", "00:11:22:33:44:55");
        Steps.tapItem(Meters.found(scan, 1), 0);
        return AppDriver.open(NBleBpDataActivity.class, AppDriver.awaitNextActivity(scan, 10000));
    }

    private static String text(NBleBpDataActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void latestReadingIsShownAndSentForTheChosenPerson() {
        System.setProperty("norvefen.record.hex", RECORD);
        NBleBpDataActivity bp = meter("13800000901");

        assertTrue("the latest reading is read after connecting",
                Steps.await(() -> "128".equals(text(bp, R.id.tv_current_systolic)), 5000));
        assertEquals(Steps.text(R.string.ble_conn_success), text(bp, R.id.tv_ble_connect_state));
        assertEquals("82", text(bp, R.id.tv_current_diastolic));
        assertEquals("72", text(bp, R.id.tv_current_pulse));

        bp.findViewById(R.id.btn_assign).performClick();
        Steps.tapDialogItemView("Grandma");

        Steps.awaitToast(Steps.text(R.string.assign_success), 5000);
        JsonObject sent = server.nearReadings().get(server.nearReadings().size() - 1);
        assertEquals("Hamnatodynamometer", sent.get("devType").getAsString());
        assertEquals("001122334455", sent.get("devId").getAsString());
        assertTrue(sent.get("values").toString(), sent.get("values").toString().contains("\"128\""));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        server.addUser("13800000902", "secret1");
        Meters.bluetoothOn(false);
        NavigationActivity persons = Meters.carePersons(server, "13800000902");
        Meters.choose(R.id.ll_near_hamnatodynamometer);

        BluetoothActivity scan = Steps.follow(persons, BluetoothActivity.class);

        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
    }

    @Test
    public void noMeterFoundShowsNone() {
        BluetoothActivity scan = scanForBp("13800000903");
        AppDriver.runFor(500);

        Meters.found(scan, 0);
        assertEquals(Steps.text(R.string.no_device_found), ((TextView) scan.findViewById(R.id.tv_bt_num)).getText().toString());
    }

    @Test
    public void failedConnectionOffersToRetry() {
        System.setProperty("norvefen.connect", "fail");
        NBleBpDataActivity bp = meter("13800000904");

        Steps.awaitToast(Steps.text(R.string.ble_conn_broken), 5000);
        assertEquals(Steps.text(R.string.ble_conn_broken), text(bp, R.id.tv_ble_connect_state));
        assertEquals(View.VISIBLE, bp.findViewById(R.id.tv_right).getVisibility());
        bp.findViewById(R.id.btn_assign).performClick();
        assertEquals(Steps.text(R.string.ble_disconnect_please_reconnect),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnedScreenClosesItsOldLinkToTheMeter() {
        ActivityController<NBleBpDataActivity> screen = meterScreen("13800000907");
        NBleBpDataActivity bp = screen.get();
        assertTrue(Steps.await(() -> Steps.text(R.string.ble_conn_success).equals(text(bp, R.id.tv_ble_connect_state)), 5000));
        BlueToothDeviceConnection link = ReflectionHelpers.getField(bp, "_blueToothDeviceConnection");

        screen.recreate();

        assertFalse(link.isConnected());
    }

    @Test
    public void leavingBeforeTheConnectStartsDoesNotConnect() {
        ActivityController<NBleBpDataActivity> screen = meterScreen("13800000908");
        screen.get().findViewById(R.id.iv_left).performClick();
        screen.pause().stop().destroy();

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertNotEquals(Steps.text(R.string.ble_conn_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meterWithoutStoredReadingSaysSo() {
        NBleBpDataActivity bp = meter("13800000905");

        Steps.awaitToast(Steps.text(R.string.err_obtain_data), 5000);
        assertEquals("", text(bp, R.id.tv_current_systolic));
    }

    @Test
    public void unreadableRecordIsReported() {
        // the record's systolic pressure reads 69, below what the meter can measure
        System.setProperty("norvefen.record.hex", RECORD.replace("10288248", "00698248"));
        NBleBpDataActivity bp = meter("13800000906");

        Steps.awaitToast(Steps.text(R.string.data_conversion_err), 5000);
        assertEquals("", text(bp, R.id.tv_current_systolic));
    }
}

package com.hc.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.bluetooth.NBleScaleDataActivity;
import com.hc.settings.Steps;
import com.hc.sleepmgr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** D2: weighing with the YoHealth scale, from Home -> care persons -> measure -> scale -> person. */
@RunWith(FreshAppRunner.class)
public class ScaleTest extends WithEcsServer {

    @After
    public void nobodyOnTheScale() {
        System.clearProperty("yohealth.weight");
        System.clearProperty("yohealth.fat");
        System.clearProperty("yohealth.error");
    }

    private static NBleScaleDataActivity scale(String phone) {
        server.addUser(phone, "secret1");
        server.addCarePerson(phone, "Grandpa", 80, 1, 170);
        Meters.bluetoothOn(true);
        NavigationActivity persons = Meters.carePersons(server, phone);
        Meters.choose(R.id.ll_near_blescale);
        Steps.tapDialogItemView("Grandpa");
        BluetoothActivity scan = Steps.follow(persons, BluetoothActivity.class);
        Meters.advertise("YoHealth", "00:11:22:33:44:66");
        Steps.tapItem(Meters.found(scan, 1), 0);
        return Steps.follow(scan, NBleScaleDataActivity.class);
    }

    @Test
    public void weighingIsShownAndSentForThePerson() {
        System.setProperty("yohealth.weight", "61.5");
        System.setProperty("yohealth.fat", "24.36");
        NBleScaleDataActivity scale = scale("13800000951");

        scale.findViewById(R.id.btn_start).performClick();
        assertTrue(Steps.await(() -> ((TextView) scale.findViewById(R.id.countNumTv_weight)).getText().toString().startsWith("61.5"), 5000));
        android.widget.GridView grid = scale.findViewById(R.id.grid_near_data);
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        assertTrue(AppDriver.visibleTexts(grid).toString(), AppDriver.visibleTexts(grid).contains("24.4%"));
        scale.findViewById(R.id.btn_assign_cp).performClick();

        Steps.awaitToast(Steps.text(R.string.assign_success), 5000);
        JsonObject sent = server.nearReadings().get(server.nearReadings().size() - 1);
        assertEquals("BLEScale", sent.get("devType").getAsString());
        assertTrue(sent.get("values").toString(), sent.get("values").toString().contains("61.5"));
        assertTrue(sent.get("values").toString(), sent.get("values").toString().contains("24.4"));
    }

    @Test
    public void unreadableWeighingIsReported() {
        System.setProperty("yohealth.error", "checksum");
        NBleScaleDataActivity scale = scale("13800000952");

        scale.findViewById(R.id.btn_start).performClick();

        Steps.awaitToast(Steps.text(R.string.data_parsing_exception), 5000);
        assertEquals(Steps.text(R.string.near_ble_measure_now),
                ((TextView) scale.findViewById(R.id.tv_measure_status)).getText().toString());
    }
}

package com.hc.sleep;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.sleep.SleepReportActivity;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;

import ecsserver.EcsServer;

/** Mattress data for the sleep-report tests, and the way from sign-in to the report screen. */
final class SleepData {

    static final String PHONE = "13800000077";
    static final String PASSWORD = "sleep77";
    static final String MATTRESS = "A0000000000077";
    static final String CP_NAME = "Grandma";
    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;

    private SleepData() {
    }

    /**
     * One night in the day window the report opens on (noon to noon, AppUtils): in bed from 22:00
     * to 07:00, a minute record every minute of it up to two minutes ago (so the live minute stays
     * the latest when a test runs at night), the day report (dated the window's first day, so it
     * falls in that day's week and month), one live minute a minute ago and a cardio section.
     */
    static String night(String mattress) {
        long dayStart = AppUtils.obtainSmbDataSearchTime()[0];
        long bed = dayStart + 10 * HOUR;
        long up = dayStart + 19 * HOUR;
        StringBuilder minutes = new StringBuilder();
        long last = Math.min(up, System.currentTimeMillis() - 2 * MINUTE);
        for (long t = bed; t <= last; t += MINUTE) {
            int i = (int) ((t - bed) / MINUTE);
            minutes.append(String.format("{\"devId\":\"%s\",\"occurTime\":%d,\"heartRateCount\":%d,\"breathRateCount\":%d,"
                            + "\"turnOverCount\":%d,\"bodyMoveCount\":%d,\"inBed\":true,\"offBed\":false},",
                    mattress, t, 58 + i % 9, 14 + i % 4, i % 45 == 0 ? 1 : 0, i % 17 == 0 ? 2 : 0));
        }
        minutes.append(String.format("{\"devId\":\"%s\",\"occurTime\":-60000,\"heartRateCount\":71,\"breathRateCount\":18,"
                + "\"turnOverCount\":0,\"bodyMoveCount\":1,\"inBed\":true,\"offBed\":false}", mattress));
        String report = String.format("{\"devId\":\"%s\",\"dateString\":\"%s\",\"evalution\":\"良好\",\"bedTime\":%d,\"fallAsleepTime\":%d,"
                        + "\"wakeUpTime\":%d,\"awakeTime\":%d,\"deepSleepTime\":%d,\"lightSleepTime\":%d,\"offBedFrequency\":1,"
                        + "\"bodyMoveFrequency\":23,\"turnOverFrequency\":11,\"lastState\":\"weakUp\",\"maxHeartRate\":66,"
                        + "\"minHeartRate\":58,\"maxBreathRate\":17,\"minBreathRate\":14,\"avgHeartRate\":62,\"avgBreathRate\":15,"
                        + "\"sleepIntervalList\":[{\"inBedTime\":%d,\"offBedTime\":%d}],\"lastEventOccTime\":%d}",
                mattress, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(dayStart)), bed, bed + 20 * MINUTE, up, up - 10 * MINUTE, 3 * HOUR, 5 * HOUR + 30 * MINUTE, bed, up, up);
        return "{\"devices\":[{\"devId\":\"" + mattress + "\",\"type\":\"Mattress\",\"mac\":\"0A1B2C3D4E77\",\"name\":\"Bed\","
                + "\"online\":true,\"owner\":\"" + PHONE + "\"}],"
                + "\"carePersons\":[{\"owner\":\"" + PHONE + "\",\"name\":\"" + CP_NAME + "\",\"age\":78,\"gender\":1,"
                + "\"height\":158,\"devIds\":[\"" + mattress + "\"]}],"
                + "\"minutes\":[" + minutes + "],\"sleepReports\":[" + report + "],"
                + "\"cardio\":[{\"devId\":\"" + mattress + "\",\"dataType\":18,\"sections\":[\"" + wave() + "\"]}]}";
    }

    /** A 200-point saw-tooth wave (1500..3460) of two-byte little-endian samples, as a cardio section. */
    static String wave() {
        byte[] b = new byte[400];
        for (int i = 0; i < 200; i++) {
            int v = 1500 + (i % 50) * 40;
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return Base64.getEncoder().encodeToString(b);
    }

    /** Signs in (the user owns the data), opens home and taps the care person's sleep ring. */
    static Intent tapSleepRingOnHome(EcsServer server, String data) {
        AppDriver.grantAllPermissions();
        server.addUser(PHONE, PASSWORD);
        server.loadData(data);
        Intent main = AppDriver.signIn(server, PHONE, PASSWORD);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        AppDriver.runFor(1500);
        View ring = find(home.get(), R.id.bar1);
        ring.performClick();
        return AppDriver.awaitNextActivity(home.get(), 5000);
    }

    /** Opens the report screen from home, as the app does, and lets its first loads finish. */
    static SleepReportActivity openReportFromHome(EcsServer server, String data) {
        Intent intent = tapSleepRingOnHome(server, data);
        SleepReportActivity report = AppDriver.open(SleepReportActivity.class, intent).get();
        AppDriver.runFor(1000);
        return report;
    }

    /**
     * Signs in and opens the report screen with the extras the home page's sleep ring passes
     * (cpName, device_id), without the home page in between.
     */
    static SleepReportActivity openReport(EcsServer server, String data, String mattress) {
        AppDriver.grantAllPermissions();
        server.addUser(PHONE, PASSWORD);
        server.loadData(data);
        AppDriver.signIn(server, PHONE, PASSWORD);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SleepReportActivity.class);
        intent.putExtra("cpName", CP_NAME);
        intent.putExtra("device_id", mattress);
        SleepReportActivity report = AppDriver.open(SleepReportActivity.class, intent).get();
        AppDriver.runFor(300);
        return report;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    static boolean await(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.runFor(50);
        }
        return condition.getAsBoolean();
    }

    /** The first view with this id that is shown (the home pager holds one page per person). */
    static View find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    static View find(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps a view of the report bar once and lets what it starts run. */
    static void tap(View v) {
        v.performClick();
        AppDriver.runFor(300);
    }
}

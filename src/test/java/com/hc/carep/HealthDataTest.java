package com.hc.carep;

import static com.hc.carep.CareApp.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.cpm.AirQualityActivity;
import com.hc.activity.cpm.ConcernPersonHealthDataActivity;
import com.hc.activity.cpm.CurrentBLEScaleDataActivity;
import com.hc.activity.cpm.CurrentHamnatodynamometerDataActivity;
import com.hc.activity.cpm.CurrentNearScaleDataActivity;
import com.hc.activity.cpm.HistoryBLEScaleDataActivity;
import com.hc.activity.cpm.HistoryHamnatodynamometerDataActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * C7 a care person's health dashboard, C8 blood pressure, C9 scale, C10 air quality.
 */
@RunWith(FreshAppRunner.class)
public class HealthDataTest extends WithEcsServer {

    /** Care list -> tap the person -> the dashboard, once its data has arrived. */
    private static ConcernPersonHealthDataActivity openDashboard(String phone, String person) {
        return openDashboard(CareApp.openCareList(server, phone), person);
    }

    private static ConcernPersonHealthDataActivity openDashboard(NavigationActivity nav, String person) {
        CareApp.tapRow(CareApp.careRows(nav, person), person);
        ConcernPersonHealthDataActivity dash = CareApp.follow(nav, ConcernPersonHealthDataActivity.class);
        AppDriver.runFor(300);
        return dash;
    }

    /** A list of the dashboard's device panels. */
    private static ListView panel(ConcernPersonHealthDataActivity dash, int listId) {
        View frag = dash.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getView();
        return (ListView) frag.findViewById(listId);
    }

    @Test
    public void dashboardShowsLatestDataOfEachDeviceAndMattressState() {
        CareApp.loadFamily(server, "13833330001");

        ConcernPersonHealthDataActivity dash = openDashboard("13833330001", "Grandma");

        assertTrue(CareApp.awaitText(dash, "128", 5000));
        assertTrue(CareApp.awaitText(dash, str(R.string.online_state), 5000));
        List<String> texts = CareApp.texts(dash);
        assertTrue(texts.toString(), texts.contains(str(R.string.online_state)));
        assertTrue(texts.contains(str(R.string.good)));
        assertTrue(texts.contains("128"));
        assertTrue(texts.contains("61.5"));
        assertTrue(texts.contains("23.5"));
        // The nursing bed is not attached: its panel keeps the placeholder.
        assertTrue(texts.contains(str(R.string.unbound)));
    }

    @Test
    public void mattressOfflineAndPersonWithoutDevicesShowPlaceholders() {
        CareApp.loadFamily(server, "13833330002");
        server.addDevice("13833330002", "A2000000000009", "Mattress", "Guest bed", "0A1B2C3D4E60");
        String cid = server.addCarePerson("13833330002", "Guest", 50, 0, 170);
        server.attach(cid, "A2000000000009");
        server.addCarePerson("13833330002", "Visitor", 40, 1, 160);

        NavigationActivity nav = CareApp.openCareList(server, "13833330002");
        ConcernPersonHealthDataActivity guest = openDashboard(nav, "Guest");
        assertTrue(CareApp.awaitText(guest, str(R.string.offline_state), 5000));
        assertFalse(CareApp.texts(guest).contains("128"));
        guest.finish();

        CareApp.tapRow(CareApp.careRows(nav, "Visitor"), "Visitor");
        ConcernPersonHealthDataActivity visitor = CareApp.follow(nav, ConcernPersonHealthDataActivity.class);
        assertTrue(CareApp.awaitToast(str(R.string.no_bound_device), 5000));
        assertFalse(CareApp.texts(visitor).contains(str(R.string.bound)));
        assertTrue(CareApp.texts(visitor).contains("- -"));
    }

    @Test
    public void bloodPressureReadingAndHistory() {
        CareApp.loadFamily(server, "13833330003");
        ConcernPersonHealthDataActivity dash = openDashboard("13833330003", "Grandma");

        CareApp.tapRow(panel(dash, R.id.lv_hamnatodynamometer_data), "128");
        CurrentHamnatodynamometerDataActivity current = CareApp.follow(dash, CurrentHamnatodynamometerDataActivity.class);
        List<String> texts = CareApp.texts(current);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("128", "82", "71")));
        // 128/82 is graded "normal high" (systolic 120-139), DeviceManager's level 2.
        assertTrue(texts.contains(com.hc.common.DeviceManager._hamEvalutionMap.get(2)));

        current.findViewById(R.id.tv_right).performClick();
        HistoryHamnatodynamometerDataActivity history = CareApp.follow(current, HistoryHamnatodynamometerDataActivity.class);
        assertTrue(CareApp.awaitText(history, "82", 5000));
        assertTrue(CareApp.texts(history).contains(
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(CareApp.inDataWindow(60))));
    }

    @Test
    public void scaleReadingAndHistory() {
        CareApp.loadFamily(server, "13833330004");
        ConcernPersonHealthDataActivity dash = openDashboard("13833330004", "Grandma");

        CareApp.tapRow(panel(dash, R.id.lv_ble_scale_data), "61.5");
        CurrentBLEScaleDataActivity current = CareApp.follow(dash, CurrentBLEScaleDataActivity.class);
        assertTrue(CareApp.texts(current).contains("61.5"));
        // The battery field shows the battery entry's evaluation.
        assertTrue(CareApp.texts(current).contains("80"));

        current.findViewById(R.id.tv_right).performClick();
        HistoryBLEScaleDataActivity history = CareApp.follow(current, HistoryBLEScaleDataActivity.class);
        assertTrue(CareApp.awaitText(history, "61.5kg", 5000));
    }

    @Test
    public void phoneMeasuredScaleDataOpensTheNearScaleScreen() {
        long t = CareApp.inDataWindow(90);
        server.loadData("{\"users\":[{\"phone\":\"13833330005\",\"password\":\"" + CareApp.PASSWORD + "\"}],"
                + "\"carePersons\":[{\"owner\":\"13833330005\",\"cid\":\"cpNear5\",\"name\":\"Nana\",\"age\":70,\"gender\":1,\"height\":160}],"
                + "\"readings\":[{\"devId\":\"223344556605\",\"devType\":\"BLEScale\",\"cpId\":\"cpNear5\",\"recordTime\":" + t + ","
                + "\"values\":[{\"funcId\":\"体重\",\"value\":\"55.0\",\"evaluation\":\"正常\"},"
                + "{\"funcId\":\"体质指数\",\"value\":\"21.5\",\"evaluation\":\"正常\"}]}]}");
        ConcernPersonHealthDataActivity dash = openDashboard("13833330005", "Nana");
        assertTrue(CareApp.awaitText(dash, str(R.string.near), 5000));

        CareApp.tapRow(panel(dash, R.id.lv_ble_scale_data), "55.0");

        CurrentNearScaleDataActivity near = CareApp.follow(dash, CurrentNearScaleDataActivity.class);
        assertTrue(CareApp.texts(near).toString(), CareApp.texts(near).contains("21.5"));
    }

    @Test
    public void airQualityOpensWithTheMetersValuesAndNotWithoutThem() {
        CareApp.loadFamily(server, "13833330007");
        server.addDevice("13833330007", "Q2000000000009", "IAQT", "Air 2", "334455667710");
        String cid = server.addCarePerson("13833330007", "Lodger", 30, 0, 180);
        server.attach(cid, "Q2000000000009");

        NavigationActivity nav = CareApp.openCareList(server, "13833330007");
        ConcernPersonHealthDataActivity dash = openDashboard(nav, "Grandma");
        CareApp.tapRow(panel(dash, R.id.lv_environment_detecting_instrument_data), "45");
        AirQualityActivity air = CareApp.follow(dash, AirQualityActivity.class);
        assertTrue(CareApp.texts(air).toString(), CareApp.texts(air).containsAll(java.util.Arrays.asList("23.5°c", "45%")));
        air.finish();
        dash.finish();

        ConcernPersonHealthDataActivity lodger = openDashboard(nav, "Lodger");
        while (org.robolectric.Shadows.shadowOf(lodger).getNextStartedActivity() != null) {
            // the screens started so far
        }
        CareApp.tapRow(panel(lodger, R.id.lv_environment_detecting_instrument_data), str(R.string.humidity));
        assertTrue(CareApp.awaitToast(str(R.string.err_aqi), 1000));
        AppDriver.runFor(200);
        assertNull("no air-quality screen", org.robolectric.Shadows.shadowOf(lodger).getNextStartedActivity());
    }

    @Test
    public void deviceTypeWithoutAPanelLeavesTheOtherPanelsShown() {
        CareApp.loadFamily(server, "13833330008");
        server.addDevice("13833330008", "B1000000000009", "BloodGlucoseMeter", "Glucose", "445566778809");
        server.attach(CareApp.serverPerson(server, "13833330008", "Grandma").get("cid").getAsString(), "B1000000000009");

        ConcernPersonHealthDataActivity dash = openDashboard("13833330008", "Grandma");

        assertTrue(CareApp.awaitText(dash, "128", 5000));
        assertTrue(CareApp.texts(dash).contains("61.5"));
    }
}

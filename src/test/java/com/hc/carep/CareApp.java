package com.hc.carep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.NavigationActivity;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ecsserver.EcsServer;

/** Steps of the care-person jobs as a user takes them, from the sign-in onwards. */
final class CareApp {

    static final String PASSWORD = "secret1";

    private CareApp() {
    }

    /** A time inside the window the app asks the latest data for, minutes after its start. */
    static long inDataWindow(int minutes) {
        return AppUtils.obtainSmbDataSearchTime()[0] + minutes * 60000L;
    }

    /**
     * Data of one user with a care person "Grandma" who has a mattress, a blood-pressure meter, a
     * scale and an air-quality meter attached, each with a reading in the latest-data window, an
     * unattached blood-pressure meter and a set-top box.
     */
    static void loadFamily(EcsServer server, String phone) {
        long t = inDataWindow(60);
        server.loadData("{"
                + "\"users\":[{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}],"
                + "\"devices\":["
                + "{\"devId\":\"A1000000000009\",\"type\":\"Mattress\",\"mac\":\"0A1B2C3D4E59\",\"name\":\"Bed\",\"online\":true,\"owner\":\"" + phone + "\"},"
                + "{\"devId\":\"C1000000000009\",\"type\":\"Hamnatodynamometer\",\"mac\":\"112233445509\",\"name\":\"BP meter\",\"owner\":\"" + phone + "\"},"
                + "{\"devId\":\"C2000000000009\",\"type\":\"Hamnatodynamometer\",\"mac\":\"112233445510\",\"name\":\"Spare BP\",\"owner\":\"" + phone + "\"},"
                + "{\"devId\":\"S1000000000009\",\"type\":\"BLEScale\",\"mac\":\"223344556609\",\"name\":\"Scale\",\"owner\":\"" + phone + "\"},"
                + "{\"devId\":\"Q1000000000009\",\"type\":\"IAQT\",\"mac\":\"334455667709\",\"name\":\"Air meter\",\"owner\":\"" + phone + "\"},"
                + "{\"devId\":\"STB0000000009\",\"type\":\"STB\",\"name\":\"Living-room box\",\"password\":\"888888\",\"online\":true,\"owner\":\"" + phone + "\"}],"
                + "\"carePersons\":[{\"owner\":\"" + phone + "\",\"name\":\"Grandma\",\"age\":78,\"gender\":1,\"height\":158,"
                + "\"contact\":\"13900000000\",\"devIds\":[\"A1000000000009\",\"C1000000000009\",\"S1000000000009\",\"Q1000000000009\"]}],"
                + "\"sleepReports\":[{\"devId\":\"A1000000000009\",\"evalution\":\"良好\",\"bedTime\":" + (t - 3600000)
                + ",\"wakeUpTime\":" + t + ",\"deepSleepTime\":9000000,\"lightSleepTime\":19440000,\"offBedFrequency\":1,"
                + "\"bodyMoveFrequency\":23,\"turnOverFrequency\":11,\"maxHeartRate\":78,\"minHeartRate\":55,\"lastEventOccTime\":" + t + "}],"
                + "\"readings\":["
                + "{\"devId\":\"C1000000000009\",\"recordTime\":" + t + ",\"values\":[{\"funcId\":\"收缩压\",\"value\":\"128\",\"evaluation\":\"\"},"
                + "{\"funcId\":\"舒张压\",\"value\":\"82\",\"evaluation\":\"\"},{\"funcId\":\"脉搏\",\"value\":\"71\",\"evaluation\":\"\"}]},"
                + "{\"devId\":\"S1000000000009\",\"recordTime\":" + t + ",\"values\":[{\"funcId\":\"体重\",\"value\":\"61.5\",\"evaluation\":\"正常\"},"
                + "{\"funcId\":\"体脂秤电量\",\"value\":\"\",\"evaluation\":\"80\"}]},"
                + "{\"devId\":\"Q1000000000009\",\"recordTime\":" + t + ",\"values\":[{\"funcId\":\"温度\",\"value\":\"23.5\",\"evaluation\":\"\"},"
                + "{\"funcId\":\"湿度\",\"value\":\"45\",\"evaluation\":\"\"},{\"funcId\":\"PM2.5\",\"value\":\"35\",\"evaluation\":\"\"}]}]"
                + "}");
    }

    /** Signs in, waits for the home screen to load, and taps "care persons". */
    static NavigationActivity openCareList(EcsServer server, String phone) {
        AppDriver.grantAllPermissions();
        Intent next = AppDriver.signIn(server, phone, PASSWORD);
        assertNotNull("signed in", next);
        MainActivity main = AppDriver.open(MainActivity.class, next).get();
        // The home screen stores the server's care persons, which the care list shows.
        int persons = server.carePersons(phone).size();
        long end = System.currentTimeMillis() + 10000;
        do {
            AppDriver.runFor(200);
        } while (storedPersons() < persons && System.currentTimeMillis() < end);
        main.findViewById(R.id.btn_main_careperson).performClick();
        return follow(main, NavigationActivity.class);
    }

    private static long storedPersons() {
        try {
            return com.hc.util.DBManagerUtil.getDBInstance().selector(com.hc.domain.ConcernPerson.class).count();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The care list once it shows the person. */
    static ListView careRows(NavigationActivity nav, String person) {
        assertTrue("the care list shows " + person, awaitText(nav, person, 5000));
        return (ListView) careList(nav).findViewById(R.id.slide_lv);
    }

    /** Opens the screen the given one starts next, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = AppDriver.awaitNextActivity(from, 10000);
        assertNotNull(from.getClass().getSimpleName() + " started a screen", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = AppDriver.open(type, next).get();
        AppDriver.runFor(500);
        return screen;
    }

    /** Runs the looper until the screen shows the text, or the time is up. */
    static boolean awaitText(Activity screen, String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            if (texts(screen).contains(text)) return true;
            AppDriver.runFor(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the looper until a toast with the text is shown, or the time is up. */
    static boolean awaitToast(String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            if (ShadowToast.showedToast(text)) return true;
            AppDriver.runFor(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** Taps the row of a list that shows the text, once the list shows it (within 5 s). */
    static void tapRow(ListView list, String text) {
        long end = System.currentTimeMillis() + 5000;
        do {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (AppDriver.visibleTexts(row).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            AppDriver.runFor(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no row shows " + text + ": " + AppDriver.visibleTexts(list));
    }

    /** The view of the care-person list inside the navigation screen. */
    static View careList(NavigationActivity nav) {
        for (android.support.v4.app.Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.hc.activity.cpm.CarePersonFragment) return f.getView();
        }
        throw new AssertionError("no care-person list");
    }

    /** Pulls the refresh layout down with a finger and lets go. */
    static void pullToRefresh(View layout) {
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 810; y += 50) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 100, 810, 0));
        AppDriver.runFor(100);
    }

    /** The dialog shown last. */
    static android.app.Dialog dialog() {
        AppDriver.runFor(100);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        return d;
    }

    /** Taps what shows the text in the last dialog: a list row or a button. */
    static void tapInDialog(String text) {
        View root = dialog().getWindow().getDecorView();
        View target = find(root, text);
        if (target == null) throw new AssertionError("the dialog shows no " + text + ": " + AppDriver.visibleTexts(root));
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        AppDriver.runFor(100);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The care person of the user with this name, as the server keeps it. */
    static com.google.gson.JsonObject serverPerson(EcsServer server, String phone, String name) {
        for (com.google.gson.JsonObject cp : server.carePersons(phone)) {
            if (name.equals(cp.get("concernPersonName").getAsString())) return cp;
        }
        return null;
    }
}

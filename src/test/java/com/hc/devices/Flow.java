package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.sleepmgr.R;
import com.wf.global.MyApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ecsserver.EcsServer;

/** Steps of the device jobs as a user takes them: sign in, follow the screens the app opens. */
final class Flow {

    static final String PHONE = "13800000077";
    static final String PASSWORD = "secret7";

    /** Factory records: a Wi-Fi (A0) and a GPRS (A1) mattress, a scale and two cameras. */
    static final String DATA = "{\"devices\":["
            + "{\"devId\":\"A0000000000002\",\"type\":\"Mattress\",\"mac\":\"0A1B2C3D4E60\"},"
            + "{\"devId\":\"A1000000000003\",\"type\":\"Mattress\",\"mac\":\"0A1B2C3D4E61\"},"
            + "{\"devId\":\"G0000000000001\",\"type\":\"BLEScale\",\"mac\":\"112233445501\"},"
            + "{\"devId\":\"3000001\",\"type\":\"CameraGateway\",\"password\":\"123\"},"
            + "{\"devId\":\"3000002\",\"type\":\"CameraGateway\",\"password\":\"456\"}]}";

    private Flow() {
    }

    /** Signs in (the user is made in the server stand-in) and opens the home screen. */
    static MainActivity home(EcsServer server) {
        AppDriver.grantAllPermissions();
        Intent next = AppDriver.signIn(server, PHONE, PASSWORD);
        assertNotNull("login moved on", next);
        return AppDriver.open(MainActivity.class, next).get();
    }

    /** The user exists in the server stand-in with this device already added. */
    static void owns(EcsServer server, String devId, String type, String name, String mac) {
        server.addUser(PHONE, PASSWORD);
        server.addDevice(PHONE, devId, type, name, mac);
    }

    /** Waits for the screen the activity starts, checks its type and opens it as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = AppDriver.awaitNextActivity(from, 10000);
        assertNotNull(from.getClass().getSimpleName() + " opened a screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppDriver.open(type, intent).get();
    }

    /** Signs in, then opens the add screen as the catalogue's manual add does for this type. */
    static AddDeviceActivity manualAdd(EcsServer server, String type, boolean quickAdd) {
        home(server);
        MyApp._addDevType = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class);
        intent.putExtra("device_add_mode", "manual");
        intent.putExtra("device_type", type);
        intent.putExtra("quick_add_device", quickAdd);
        return AppDriver.open(AddDeviceActivity.class, intent).get();
    }

    /** Types a name and a MAC into the add screen and taps add. */
    static void typeAndAdd(AddDeviceActivity add, String name, String mac) {
        ((EditText) add.findViewById(R.id.et_dev_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_dev_mac)).setText(mac);
        add.findViewById(R.id.btn_add).performClick();
    }

    /** Picks the option with this text from the option list shown last. */
    static void choose(int optionText) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        String text = str(optionText);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                AppDriver.runFor(100);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** The first view of this type in the tree. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the tile at this position of a grid. */
    static void tapTile(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.runFor(100);
    }

    /** Runs the app until a toast with this text has shown, or the time is up; returns that text, else the last toast. */
    static String toast(String expected, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        String last = null;
        while (System.currentTimeMillis() < end) {
            AppDriver.runFor(50);
            last = ShadowToast.getTextOfLatestToast();
            if (ShadowToast.showedToast(expected)) {
                return expected;
            }
        }
        return last;
    }

    /** Runs the app until the condition holds (checked on the test thread), or the time is up. */
    static boolean until(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            AppDriver.runFor(30);
            if (condition.getAsBoolean()) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the app until the list shows rows. */
    static ListView rows(ListView list) {
        until(() -> list.getAdapter().getCount() > 0, 5000);
        return list;
    }

    /** Lets this much time pass on the main looper's clock, so delayed steps of the screens run. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.runFor(50);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

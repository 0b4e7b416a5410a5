package com.hc.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.common.DBManager;
import com.hc.domain.PushMsgRecord;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.EcsEncryptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ecsserver.EcsServer;

/** Small steps shared by the home tests: data in the server stand-in and sign-in to home. */
final class Home {

    static final String PHONE = "13800000007";
    static final String PASSWORD = "secret7";

    private Home() {
    }

    /** The start of the window the home page asks the latest data for, plus hours. */
    static long inWindow(int hours) {
        return AppUtils.obtainSmbDataSearchTime()[0] + hours * 3600000L;
    }

    /** Signs in through the login screen and opens the home screen it leads to. */
    static MainActivity signInToHome(EcsServer server) {
        return openHome(server).get();
    }

    /** As signInToHome, giving the controller that can also close the screen. */
    static ActivityController<MainActivity> openHome(EcsServer server) {
        AppDriver.grantAllPermissions();
        Intent next = AppDriver.signIn(server, PHONE, PASSWORD);
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("sign-in did not open home: " + next);
        }
        ActivityController<MainActivity> main = AppDriver.open(MainActivity.class, next);
        AppDriver.runFor(1500);
        return main;
    }

    /** Data for the user: a user entry plus the given sections (JSON fragments after "users"). */
    static String data(String sections) {
        return "{\"users\":[{\"phone\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"}]"
                + (sections.isEmpty() ? "" : "," + sections) + "}";
    }

    /** The user drags the list down by 400 px from its top and lets go. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 450; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** The key the app files this user's push messages under (double md5 of the user name). */
    static final String USER_KEY = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes("kshc" + PHONE));

    /** A fresh server with the user's account and one mattress, no message yet. */
    static void account(EcsServer server) {
        server.reset();
        server.loadData(data("\"devices\":[{\"devId\":\"M1\",\"type\":\"Mattress\",\"owner\":\"" + PHONE + "\"}]"));
    }

    /** Contents of the user's messages in the app's PushMsgTable, newest first. */
    static List<String> stored() {
        List<String> out = new ArrayList<>();
        for (PushMsgRecord r : DBManager.getDbManger(RuntimeEnvironment.getApplication()).queryPushMsgList(USER_KEY, 0, 50)) {
            out.add(r.getContent());
        }
        return out;
    }

    /** Contents of the messages the message list holds, in list order (header rows skipped). */
    static List<String> listed(View listView) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) listView).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PushMsgRecord) out.add(((PushMsgRecord) adapter.getItem(i)).getContent());
        }
        return out;
    }

    /** Long-presses the shown message with this content; returns the option popup's view. */
    static View longPress(ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_msg_content);
            if (text != null && content.contentEquals(text.getText())) {
                text.performLongClick();
                AppDriver.runFor(100);
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        throw new AssertionError("no row " + content);
    }

    static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }
}

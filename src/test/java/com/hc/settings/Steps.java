package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.sleepmgr.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ecsserver.EcsServer;

/** The user's steps through the settings screens, from the start of the program. */
public final class Steps {

    private Steps() {
    }

    /** Signs in (the user is registered first) and opens the home screen the login leads to. */
    public static MainActivity home(EcsServer server, String phone, String password) {
        AppDriver.grantAllPermissions();
        Intent next = AppDriver.signIn(server, phone, password);
        assertNotNull("the login screen moved on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.open(MainActivity.class, next).get();
    }

    /** Home, then the title's left button: the settings screen. */
    public static SettingActivity settings(EcsServer server, String phone, String password) {
        MainActivity main = home(server, phone, password);
        main.findViewById(R.id.iv_left).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        AppDriver.runFor(300);
        return settings;
    }

    /** Opens the screen that this one starts next, and checks that it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = AppDriver.awaitNextActivity(from, 10000);
        assertNotNull("a screen was opened from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppDriver.open(type, next).get();
    }

    /** Taps the row at this position of a settings list (RecyclerView). */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", row);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at this position of a ListView. */
    public static void tapItem(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() <= position - list.getFirstVisiblePosition()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is shown", row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row whose text is this, in the list of the latest dialog. */
    public static void tapDialogItem(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("the dialog shows a list", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                tapItem(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Taps the first row showing this text, in a list inside the latest dialog (custom row views). */
    public static void tapDialogItemView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("the dialog shows a list", list);
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (com.hc.AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The dialog shown last. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (by id) of the latest dialog; the dialog must be showing. */
    public static void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        assertEquals("the dialog is showing", true, dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until a toast with this text shows, and checks it did. */
    public static void awaitToast(String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            tick();
            if (ShadowToast.showedToast(text)) {
                return;
            }
        }
        assertEquals("toast shown", text, ShadowToast.getTextOfLatestToast());
    }

    /** The text of a string resource. */
    public static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the app until the condition holds or the time is up. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            tick();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Lets 20 ms pass, for the main looper's clock as well (delayed posts, animations) as for
     * background threads.
     */
    public static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An adapter view's on-item-click, used where a row is tapped in a list that is not laid out. */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }
}

package com.hc.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ecsserver.EcsServer;

/** Small helpers of this package: what the user reads and taps on screens, toasts and dialogs. */
final class Screens {

    private Screens() {
    }

    /**
     * Signs in on the login screen as AppDriver.signIn does, closes the login screen as the system
     * would after it finished, and opens the home screen it started.
     */
    static Activity signInToHome(EcsServer server, String phone, String password) throws Exception {
        server.addUser(phone, password);
        ActivityController<LoginActivity> login = AppDriver.open(LoginActivity.class, new Intent());
        type(login.get(), R.id.et_log_reg_username, phone);
        type(login.get(), R.id.et_log_reg_pwd, password);
        login.get().findViewById(R.id.btn_log_reg_login).performClick();
        Intent next = AppDriver.awaitNextActivity(login.get(), 15000);
        login.pause().stop().destroy();
        return open(next);
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Opens the screen an intent names, as the system would after the app started it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull("a screen was started", intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return AppDriver.open(type, intent).get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the latest toast shows this text, or the time is up. */
    static boolean awaitToast(String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppDriver.runFor(20);
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                return true;
            }
        }
        return false;
    }

    static void assertToast(String text, long timeoutMs) {
        assertTrue("toast \"" + text + "\", latest was \"" + ShadowToast.getTextOfLatestToast() + "\"",
                awaitToast(text, timeoutMs));
    }

    /** Runs the main looper until a CustomDialog with this message shows, and returns it. */
    static CustomDialog awaitDialog(String message, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppDriver.runFor(20);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof CustomDialog && d.isShowing()
                    && message.equals(((CustomDialog) d).getTv_message().getText().toString())) {
                return (CustomDialog) d;
            }
        }
        throw new AssertionError("no dialog \"" + message + "\"");
    }
}

package com.hc.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** B5: Back on home asks first; confirming closes home and every other open screen. */
@RunWith(FreshAppRunner.class)
public class ExitTest extends WithEcsServer {

    private static CustomDialog pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.runFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        return (CustomDialog) dialog;
    }

    @Test
    public void backAsksThenConfirmClosesAllScreens() {
        server.reset();
        MainActivity main = Home.signInToHome(server);
        main.findViewById(R.id.btn_msessage_center).performClick();
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, shadowOf(main).getNextStartedActivity()).get();

        CustomDialog ask = pressBack(main);
        ask.getNegativeButton().performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        pressBack(main).getPositiveButton().performClick();
        AppDriver.runFor(100);
        assertTrue(main.isFinishing());
        assertTrue(center.isFinishing());
    }
}

package com.hc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;
import com.hc.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A4: "try without account" registers and logs in a trial user; an expired trial is refused. */
@RunWith(FreshAppRunner.class)
public class TrialLoginTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
    }

    private static LoginActivity tapTry() {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        login.findViewById(R.id.btn_imm_exp).performClick();
        return login;
    }

    @Test
    public void trialLoginOpensHomeAndTellsDaysLeft() {
        server.loadData("{\"sys\": {\"trialDays\": \"30\"}}");

        Intent next = AppDriver.awaitNextActivity(tapTry(), 15000);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Screens.text(R.string.login_leave_time_part_one) + 30 + Screens.text(R.string.login_leave_time_part_two),
                ShadowToast.getTextOfLatestToast());
        assertEquals("SleepManagerExperience",
                SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).getUser().getUserType());
    }

    @Test
    public void returningTrialUserIsLoggedInAgain() {
        ActivityController<LoginActivity> first = AppDriver.open(LoginActivity.class, new Intent());
        first.get().findViewById(R.id.btn_imm_exp).performClick();
        assertNotNull(AppDriver.awaitNextActivity(first.get(), 15000));
        first.pause().stop().destroy();

        // the second quick registration answers "account exists", which the app accepts
        Intent next = AppDriver.awaitNextActivity(tapTry(), 15000);

        assertNotNull(next);
        assertEquals(2, server.sessionCount());
    }

    @Test
    public void expiredTrialIsRefused() {
        server.loadData("{\"sys\": {\"trialDays\": \"0\"}}");

        LoginActivity login = tapTry();

        Screens.assertToast(Screens.text(R.string.login_hint_expired_hint), 15000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void refusedQuickRegistrationTellsServerErrorAndDropsTheLoading() {
        server.refuseNext("userwebservice/userRegister", "503");

        LoginActivity login = tapTry();

        Screens.assertToast(Screens.text(R.string.server_erro), 15000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDriver.awaitNextActivity(login, 200));
    }
}

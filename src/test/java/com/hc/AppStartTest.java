package com.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.hc.activity.GuideActivity;
import com.hc.activity.MainActivity;
import com.hc.activity.um.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A1: the launcher screen leads a fresh install to the login screen. */
@RunWith(FreshAppRunner.class)
public class AppStartTest extends WithEcsServer {

    @Test
    public void freshInstallReachesLogin() {
        AppDriver.grantAllPermissions();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        Intent next = AppDriver.awaitNextActivity(guide, 15000);

        assertNotNull("the guide screen moved on", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInOpensHome() {
        AppDriver.grantAllPermissions();

        Intent next = AppDriver.signIn(server, "13800000001", "secret1");

        assertNotNull("the login screen moved on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

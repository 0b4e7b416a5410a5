package com.hc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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

/** A3: log in with phone number and password, and the refusals the login screen shows. */
@RunWith(FreshAppRunner.class)
public class PhoneLoginTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
    }

    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        Screens.type(login, R.id.et_log_reg_username, phone);
        Screens.type(login, R.id.et_log_reg_pwd, password);
        login.findViewById(R.id.btn_log_reg_login).performClick();
        return login;
    }

    @Test
    public void loginStoresSessionAndUserAndOpensHome() {
        server.addUser("13800000011", "secret1");

        LoginActivity login = typeAndLogin("13800000011", "secret1");
        Intent next = AppDriver.awaitNextActivity(login, 15000);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.sessionCount());
        SharedPreUtil sp = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("kshc13800000011", sp.getUser().getUserName());
        assertEquals("SleepManager", sp.getUser().getUserType());
        String session = sp.getString("sessionIdkshc13800000011");
        assertEquals(session, LoginActivity.getSessionId());
        assertEquals("kshc13800000011", sp.getString(session));
        assertEquals("13800000011", sp.getString("phone_number"));
        assertEquals("SleepManager_13800000011", sp.getNickName());
        Screens.assertToast(Screens.text(R.string.login_success), 1000);
    }

    @Test
    public void wrongPasswordIsRefused() {
        server.addUser("13800000012", "secret1");

        LoginActivity login = typeAndLogin("13800000012", "secret2");

        Screens.assertToast(Screens.text(R.string.login_hint_pwd_erro), 15000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void unknownUserIsRefused() {
        LoginActivity login = typeAndLogin("13800000013", "secret1");

        Screens.assertToast(Screens.text(R.string.login_hint_user_noexisted), 15000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
    }

    @Test
    public void emptyPasswordIsNotSent() {
        server.addUser("13800000014", "secret1");

        LoginActivity login = typeAndLogin("13800000014", " ");

        Screens.assertToast(Screens.text(R.string.login_input_uname_hint), 2000);
        AppDriver.runFor(500);
        assertNull(AppDriver.awaitNextActivity(login, 200));
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        server.addUser("13800000016", "secret1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = typeAndLogin("13800000016", "secret1");

        Screens.assertToast(Screens.text(R.string.net_error), 2000);
        assertNull(AppDriver.awaitNextActivity(login, 500));
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void serverAnswerVersionTooOldShowsIt() {
        server.addUser("13800000015", "secret1");
        server.refuseNext("userwebservice/loginWOJpushRegId", "404");

        LoginActivity login = typeAndLogin("13800000015", "secret1");

        Screens.assertToast("This version of the app is too old, please update it", 15000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
    }
}

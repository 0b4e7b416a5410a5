package com.hc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;
import com.hc.util.EcsEncryptor;
import com.hc.util.SharedPreUtil;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** A10: an expired session and a login elsewhere end in the re-login dialog. */
@RunWith(FreshAppRunner.class)
public class SessionWatchdogTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
    }

    private static void reloginLeadsToLogin(Activity home, CustomDialog dialog) {
        dialog.getPositiveButton().performClick();
        AppDriver.runFor(100);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull("the stored user is dropped", SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).getUser());
        assertFalse(dialog.isShowing());
    }

    private static String pushJson(String content, String userName) {
        return "{\"jpushMsgId\":\"m1\",\"uid\":\"u1\",\"devType\":\"\",\"devId\":\"\",\"content\":\"" + content
                + "\",\"time\":\"" + System.currentTimeMillis() + "\",\"priority\":1,\"jpushRegId\":\"\",\"userName\":\""
                + userName + "\",\"wayView\":1}";
    }

    @Test
    public void expiredSessionFoundOnNetworkReturnAsksToLogInAgain() throws Exception {
        Activity home = Screens.signInToHome(server, "13800000031", "secret1");
        server.expireSessions();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        reloginLeadsToLogin(home, Screens.awaitDialog(Screens.text(R.string.overdue), 10000));
    }

    @Test
    public void liveSessionOnNetworkReturnShowsNoDialog() throws Exception {
        Screens.signInToHome(server, "13800000032", "secret1");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.runFor(1500);

        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof CustomDialog && latest.isShowing());
    }

    @Test
    public void loginElsewherePushAsksToLogInAgain() throws Exception {
        Activity home = Screens.signInToHome(server, "13800000033", "secret1");
        Application app = RuntimeEnvironment.getApplication();

        JPushInterface.deliver(app, "", pushJson("0x8005", EcsEncryptor.md5_16bytes("kshc13800000033")), "{}");

        reloginLeadsToLogin(home, Screens.awaitDialog(Screens.text(R.string.err_other_login), 5000));
    }

    @Test
    public void loginElsewherePushForAnotherUserIsIgnored() throws Exception {
        Screens.signInToHome(server, "13800000034", "secret1");

        JPushInterface.deliver(RuntimeEnvironment.getApplication(), "",
                pushJson("0x8005", EcsEncryptor.md5_16bytes("kshc13800000099")), "{}");
        AppDriver.runFor(1000);

        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof CustomDialog && latest.isShowing());
    }
}

package com.hc.account;

import static org.junit.Assert.assertEquals;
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A5: log in with QQ, WeChat or Weibo through ShareSDK. */
@RunWith(FreshAppRunner.class)
public class OuterLoginTest extends WithEcsServer {

    @AfterClass
    public static void clearPlatforms() {
        for (String p : new String[]{"QQ", "Wechat", "SinaWeibo"}) {
            System.clearProperty("sharesdk." + p + ".userId");
            System.clearProperty("sharesdk." + p + ".userName");
            System.clearProperty("sharesdk." + p + ".error");
        }
    }

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
        for (String p : new String[]{"QQ", "Wechat", "SinaWeibo"}) {
            System.clearProperty("sharesdk." + p + ".userId");
            System.clearProperty("sharesdk." + p + ".userName");
            System.clearProperty("sharesdk." + p + ".error");
        }
    }

    private static LoginActivity tap(int button) {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        login.findViewById(button).performClick();
        return login;
    }

    @Test
    public void qqUserIsRegisteredLoggedInAndKeepsNickName() {
        System.setProperty("sharesdk.QQ.userId", "QQ4711");
        System.setProperty("sharesdk.QQ.userName", "Lily");

        Intent next = AppDriver.awaitNextActivity(tap(R.id.btn_qq), 15000);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.sessionCount());
        SharedPreUtil sp = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("kshcQQ4711", sp.getUser().getUserName());
        assertEquals("kshcQQ", sp.getUser().getUserType());
        assertEquals("Lily", sp.getNickName());
    }

    @Test
    public void cancelledWeiboSignInIsShown() {
        LoginActivity login = tap(R.id.btn_SinaWeibo);

        Screens.assertToast(Screens.text(R.string.login_hint_auth_cancel), 5000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void failedWechatSignInIsShown() {
        System.setProperty("sharesdk.Wechat.error", "no client");

        LoginActivity login = tap(R.id.btn_wechat);

        Screens.assertToast(Screens.text(R.string.login_hint_auth_error), 5000);
        assertNull(AppDriver.awaitNextActivity(login, 200));
    }
}

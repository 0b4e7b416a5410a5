package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.GuideActivity;
import com.hc.activity.MainActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.activity.setting.SettingCtrlActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** B3: a push reaches the app through JPush: stored, badges and list updated, a tap opens messages. */
@RunWith(FreshAppRunner.class)
public class PushTest extends WithEcsServer {

    /** The server gets the message m9 for the user's mattress, and the record it pushes. */
    static String serverMessage(String content, int priority) {
        server.loadData("{\"pushMessages\":[{\"id\":\"m9\",\"devId\":\"M1\",\"content\":\"" + content
                + "\",\"time\":-1000,\"priority\":" + priority + "}]}");
        return "{\"jpushMsgId\":\"m9\",\"uid\":\"u1\",\"devType\":\"Mattress\",\"devId\":\"M1\",\"content\":\"" + content
                + "\",\"time\":\"" + (System.currentTimeMillis() - 1000) + "\",\"priority\":" + priority
                + ",\"jpushRegId\":\"r\",\"userName\":\"" + Home.USER_KEY + "\",\"wayView\":0}";
    }

    @Test
    public void pushIsStoredBadgedAndTapOpensMessages() {
        Home.account(server);
        MainActivity main = Home.signInToHome(server);
        assertEquals(View.GONE, main.findViewById(R.id.dfv_alarm_msg).getVisibility());

        String msg = serverMessage("Heart rate high", 0);
        assertTrue(JPushInterface.deliver(main, "", msg, "{}"));
        AppDriver.runFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dfv_alarm_msg).getVisibility());
        assertTrue(Home.stored().contains("Heart rate high"));

        int id = JPushInterface.deliverNotification(main, "Alarm", "Heart rate high", "{}");
        Application app = RuntimeEnvironment.getApplication();
        JPushInterface.openNotification(app, id);
        AppDriver.runFor(200);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushWhileMessagesOpenJoinsTheListAndIsMarkedRead() {
        Home.account(server);
        MainActivity main = Home.signInToHome(server);
        main.findViewById(R.id.btn_msessage_center).performClick();
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, shadowOf(main).getNextStartedActivity()).get();
        AppDriver.runFor(500);

        String msg = serverMessage("Left the bed", 1);
        JPushInterface.deliver(center, "", msg, "{}");
        AppDriver.runFor(1000);

        assertTrue(Home.listed(center.findViewById(R.id.lv_msg)).contains("Left the bed"));
        assertTrue(server.isRead(Home.PHONE, "m9"));
    }

    @Test
    public void tapWhileLoggedOutOpensTheGuide() {
        AppDriver.grantAllPermissions();
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        for (int i = 0; i < 50 && JPushInterface.getRegistrationID(login).isEmpty(); i++) {
            AppDriver.runFor(100); // the login screen registers with JPush on a thread
        }

        JPushInterface.openNotification(login, JPushInterface.deliverNotification(login, "Alarm", "Off bed", "{}"));
        AppDriver.runFor(200);
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("jump_to_pushmsg_act", false));

        Intent next = AppDriver.awaitNextActivity(AppDriver.open(GuideActivity.class, guide).get(), 15000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String mattressWithFirmware(String latest) {
        return "{\"devices\":[{\"devId\":\"M1\",\"type\":\"Mattress\",\"online\":true,\"owner\":\"" + Home.PHONE
                + "\",\"firmware\":{\"current\":\"1.0.3\",\"latest\":\"" + latest + "\"}}]}";
    }

    @Test
    public void firmwareNoticeRefreshesTheOpenFirmwareScreen() {
        Home.account(server);
        server.loadData(mattressWithFirmware("1.0.3"));
        MainActivity main = Home.signInToHome(server);
        Intent firmware = new Intent(main, SettingCtrlActivity.class).putExtra("setting_ctrl", 2);
        SettingCtrlActivity screen = AppDriver.open(SettingCtrlActivity.class, firmware).get();
        AppDriver.runFor(800);
        String shown = AppDriver.visibleTexts(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("1.0.3") && !shown.contains("1.0.4"));

        server.loadData(mattressWithFirmware("1.0.4"));
        JPushInterface.deliver(screen, "", serverMessage("New firmware 1.0.4", 3), "{}");
        AppDriver.runFor(800);

        assertTrue(AppDriver.visibleTexts(screen.getWindow().getDecorView()).toString().contains("1.0.4"));
        assertTrue(Home.stored().contains("New firmware 1.0.4"));
    }
}

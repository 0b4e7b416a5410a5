package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** B2 branches: offline list from the local table, search, and the long-press delete. */
@RunWith(FreshAppRunner.class)
public class MessageCenterBranchesTest extends WithEcsServer {

    private static String record(String id, String content, int priority) {
        return "{\"jpushMsgId\":\"" + id + "\",\"uid\":\"u1\",\"devType\":\"Mattress\",\"devId\":\"M1\",\"content\":\""
                + content + "\",\"time\":\"" + System.currentTimeMillis() + "\",\"priority\":" + priority
                + ",\"jpushRegId\":\"r\",\"userName\":\"" + Home.USER_KEY + "\",\"wayView\":0}";
    }

    /** Home with two messages received by push (stored locally only), then the message center. */
    private static PushMsgActivity centerWithTwoPushes(boolean offline) {
        Home.account(server);
        MainActivity main = Home.signInToHome(server);
        JPushInterface.deliver(main, "", record("p1", "Off bed", 0), "{}");
        JPushInterface.deliver(main, "", record("p2", "Online", 1), "{}");
        AppDriver.runFor(300);
        if (offline) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        main.findViewById(R.id.btn_msessage_center).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, intent).get();
        AppDriver.runFor(800);
        return center;
    }

    @Test
    public void offlineListsStoredMessagesAndPullOnlyStopsTheIndicator() {
        PushMsgActivity center = centerWithTwoPushes(true);
        View list = center.findViewById(R.id.lv_msg);
        List<String> texts = Home.listed(list);
        assertTrue(texts.toString(), texts.contains("Off bed") && texts.contains("Online"));

        Home.pullDown(list);
        AppDriver.runFor(800);
        texts = AppDriver.visibleTexts(list);
        assertTrue(texts.contains(center.getString(R.string.views_pull_to_refresh)));
        assertFalse(texts.contains(center.getString(R.string.views_refreshing)));
        assertEquals(2, Home.stored().size());
    }

    @Test
    public void searchKeepsMatchingMessagesOnly() {
        PushMsgActivity center = centerWithTwoPushes(true);
        ((EditText) center.findViewById(R.id.edt_search)).setText("Off");
        AppDriver.runFor(200);

        List<String> texts = Home.listed(center.findViewById(R.id.lv_msg));
        assertTrue(texts.contains("Off bed"));
        assertFalse(texts.contains("Online"));
    }

    @Test
    public void longPressDeleteRemovesTheMessage() {
        PushMsgActivity center = centerWithTwoPushes(true);
        ListView list = center.findViewById(R.id.lv_msg);
        Home.longPress(list, "Online").findViewById(R.id.ll_msg_delete).performClick();
        AppDriver.runFor(300);

        assertFalse(Home.listed(list).contains("Online"));
        assertEquals(java.util.Collections.singletonList("Off bed"), Home.stored());
        assertEquals(center.getString(R.string.delete_success), Home.lastToast());
    }

    @Test
    public void selectAllAfterSearchDeletesOnlyTheShownMessages() {
        PushMsgActivity center = centerWithTwoPushes(true);
        ((EditText) center.findViewById(R.id.edt_search)).setText("Off");
        AppDriver.runFor(200);
        ListView list = center.findViewById(R.id.lv_msg);
        Home.longPress(list, "Off bed").findViewById(R.id.ll_msg_more_opt).performClick();
        AppDriver.runFor(200);
        center.findViewById(R.id.layout_select_all).performClick();
        center.findViewById(R.id.tv_delete_all).performClick();
        AppDriver.runFor(300);

        assertEquals(java.util.Collections.singletonList("Online"), Home.stored());
    }
}

package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.PushMsgActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** B2: the message center lists the server's push messages; the alarm view only alarms. */
@RunWith(FreshAppRunner.class)
public class MessageCenterTest extends WithEcsServer {

    private static final String DEVICE = "\"devices\":[{\"devId\":\"M1\",\"type\":\"Mattress\",\"owner\":\"" + Home.PHONE + "\"}]";

    private static String messages(String... contentAndPriority) {
        StringBuilder sb = new StringBuilder("\"pushMessages\":[");
        for (int i = 0; i < contentAndPriority.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append("{\"devId\":\"M1\",\"content\":\"").append(contentAndPriority[i]).append("\",\"time\":-")
              .append(600000 - i * 60000).append(",\"priority\":").append(contentAndPriority[i + 1]).append('}');
        }
        return sb.append(']').toString();
    }

    /** A fresh server with the mattress and these messages, signed in to home. */
    private static MainActivity homeWith(String... contentAndPriority) {
        server.reset();
        server.loadData(Home.data(DEVICE + "," + messages(contentAndPriority)));
        return Home.signInToHome(server);
    }

    /** Home's message centre button, and the centre once its list has come from the server. */
    private static PushMsgActivity openCenter(MainActivity main) {
        main.findViewById(R.id.btn_msessage_center).performClick();
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, shadowOf(main).getNextStartedActivity()).get();
        AppDriver.runFor(1500);
        return center;
    }

    @Test
    public void messageCenterListsServerMessagesAndRefreshes() {
        MainActivity main = homeWith("Off bed", "0", "Online", "1");

        main.findViewById(R.id.btn_msessage_center).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.dfv_all_msg).getVisibility());
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, intent).get();
        AppDriver.runFor(1500);
        View list = center.findViewById(R.id.lv_msg);
        List<String> texts = Home.listed(list);
        assertTrue(texts.toString(), texts.contains("Off bed") && texts.contains("Online"));

        server.loadData(Home.data(DEVICE + ",\"pushMessages\":[{\"devId\":\"M1\",\"content\":\"Back in bed\",\"time\":-1000,\"priority\":1}]"));
        Home.pullDown(list);
        AppDriver.runFor(1500);
        texts = Home.listed(list);
        assertTrue(texts + " " + Home.lastToast(), texts.contains("Back in bed"));
        assertEquals(1, count(texts, "Off bed"));
    }

    @Test
    public void alarmIconShowsOnlyAlarmMessages() {
        MainActivity main = homeWith("Off bed", "0", "Online", "1");

        main.findViewById(R.id.iv_msg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("is_view_alarm_msg", false));
        PushMsgActivity center = AppDriver.open(PushMsgActivity.class, intent).get();
        AppDriver.runFor(1500);
        List<String> texts = Home.listed(center.findViewById(R.id.lv_msg));
        assertTrue(texts.contains("Off bed"));
        assertFalse(texts.contains("Online"));
    }

    @Test
    public void tappingAnUnreadMessageClearsItsNewDot() {
        PushMsgActivity center = openCenter(homeWith("Off bed", "0"));
        ListView list = center.findViewById(R.id.lv_msg);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_is_new_msg).getVisibility());

        row.findViewById(R.id.tv_msg_content).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.iv_is_new_msg).getVisibility());
    }

    @Test
    public void deletingAServerMessageRemovesThatOneOnly() {
        MainActivity main = homeWith("Gateway binding changed", "2", "Mattress back online", "1", "Door open", "1");
        PushMsgActivity center = openCenter(main);
        ListView list = center.findViewById(R.id.lv_msg);

        Home.longPress(list, "Mattress back online").findViewById(R.id.ll_msg_delete).performClick();
        AppDriver.runFor(300);
        assertEquals(Arrays.asList("Door open", "Gateway binding changed"), sorted(Home.listed(list)));
        assertEquals(Arrays.asList("Door open", "Gateway binding changed"), sorted(Home.stored()));

        // Opened again, the server lists all three once more: two are rows already in the table.
        center.finish();
        center = AppDriver.open(PushMsgActivity.class, new Intent(main, PushMsgActivity.class)).get();
        AppDriver.runFor(1500);
        list = center.findViewById(R.id.lv_msg);
        Home.longPress(list, "Door open").findViewById(R.id.ll_msg_more_opt).performClick();
        AppDriver.runFor(300);
        center.findViewById(R.id.tv_delete_all).performClick();
        AppDriver.runFor(300);
        assertEquals(Arrays.asList("Gateway binding changed", "Mattress back online"), sorted(Home.listed(list)));
        assertEquals(Arrays.asList("Gateway binding changed", "Mattress back online"), sorted(Home.stored()));
    }

    private static List<String> sorted(List<String> texts) {
        Collections.sort(texts);
        return texts;
    }

    private static int count(List<String> texts, String s) {
        int n = 0;
        for (String t : texts) if (t.equals(s)) n++;
        return n;
    }
}

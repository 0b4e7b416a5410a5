package com.hc.carep;

import static com.hc.carep.CareApp.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.cpm.ConcernPersonHealthDataActivity;
import com.hc.activity.dm.AddedSTBSelectActivity;
import com.hc.activity.dm.PushSTBActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

/** C13 pushing a care person's health data to set-top boxes, from the health dashboard. */
@RunWith(FreshAppRunner.class)
public class PushHealthDataTest extends WithEcsServer {

    /** Care list -> Grandma -> "push health data". */
    private static PushSTBActivity openPushed(String phone) {
        CareApp.loadFamily(server, phone);
        NavigationActivity nav = CareApp.openCareList(server, phone);
        CareApp.tapRow(CareApp.careRows(nav, "Grandma"), "Grandma");
        ConcernPersonHealthDataActivity dash = CareApp.follow(nav, ConcernPersonHealthDataActivity.class);
        dash.findViewById(R.id.btn_push_health_data).performClick();
        PushSTBActivity pushed = CareApp.follow(dash, PushSTBActivity.class);
        AppDriver.runFor(500);
        return pushed;
    }

    private static String grandma(String phone) {
        return CareApp.serverPerson(server, phone, "Grandma").get("cid").getAsString();
    }

    @Test
    public void healthDataIsPushedToAChosenBoxAndThePushIsUndone() {
        PushSTBActivity pushed = openPushed("13855550001");
        assertTrue(CareApp.awaitText(pushed, str(R.string.lbl_no_pushed_dev_hint), 5000));

        pushed.findViewById(R.id.btn_push_cp).performClick();
        AddedSTBSelectActivity select = CareApp.follow(pushed, AddedSTBSelectActivity.class);
        assertTrue(CareApp.awaitText(select, "Living-room box", 5000));
        CareApp.tapRow((ListView) select.findViewById(R.id.lv_added_stb), "Living-room box");
        select.findViewById(R.id.tv_right).performClick();

        assertTrue(CareApp.awaitToast(str(R.string.success_push_health_data), 5000));
        assertEquals(Collections.singletonList(grandma("13855550001")), server.pushedCarePersons("STB0000000009"));
        assertTrue(CareApp.awaitText(pushed, "Living-room box", 5000));

        ListView list = (ListView) pushed.findViewById(R.id.lv_already_push_stb);
        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.success_relieve_push), 5000));
        assertTrue(server.pushedCarePersons("STB0000000009").isEmpty());
        AppDriver.runFor(200);
        assertFalse(CareApp.texts(pushed).contains("Living-room box"));
    }

    @Test
    public void pushNeedsAChoiceAndBoxesAlreadyPushedAreNotOffered() {
        PushSTBActivity pushed = openPushed("13855550002");
        pushed.findViewById(R.id.btn_push_cp).performClick();
        AddedSTBSelectActivity select = CareApp.follow(pushed, AddedSTBSelectActivity.class);
        assertTrue(CareApp.awaitText(select, "Living-room box", 5000));

        select.findViewById(R.id.tv_right).performClick();
        assertTrue(CareApp.awaitToast(str(R.string.no_device_selected), 1000));
        assertFalse(select.isFinishing());

        CareApp.tapRow((ListView) select.findViewById(R.id.lv_added_stb), "Living-room box");
        select.findViewById(R.id.tv_right).performClick();
        assertTrue(CareApp.awaitText(pushed, "Living-room box", 5000));

        // The only box receives the data already: the picker has nothing to offer and closes.
        pushed.findViewById(R.id.btn_push_cp).performClick();
        AddedSTBSelectActivity again = CareApp.follow(pushed, AddedSTBSelectActivity.class);
        assertTrue(CareApp.awaitToast(str(R.string.no_pushed_device), 5000));
        assertTrue(again.isFinishing());
    }
}

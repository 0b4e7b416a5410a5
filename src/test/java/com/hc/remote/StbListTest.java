package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.NavigationActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.hc.FreshAppRunner;

/** G1: the set-top box list reached from home, connecting to a box. */
@RunWith(FreshAppRunner.class)
public class StbListTest extends WithEcsServer {

    @Test
    public void familyListsBoxAndConnects() {
        RemoteApp.load(server, false, false);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));

        List<String> texts = AppDriver.visibleTexts(nav.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Living-room box: " + RemoteApp.STB_ID));
        assertTrue(texts.toString(), texts.contains("在线"));

        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = AppDriver.awaitNextActivity(nav, 9000);

        assertNotNull("the box was connected", next);
        assertEquals(RemoteInteractActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingTheFooterRowOutsideItsButtonStaysOnTheList() {
        RemoteApp.load(server, false, false);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));
        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);
        assertEquals("box and footer", 2, list.getCount());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        assertNull(AppDriver.awaitNextActivity(nav, 1000));
    }
}

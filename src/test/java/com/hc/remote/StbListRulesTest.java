package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.domain.Device;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G1: the rules of the set-top box list: a key in use, deleting a box, linking a camera. */
@RunWith(FreshAppRunner.class)
public class StbListRulesTest extends WithEcsServer {

    private static void tapBox(NavigationActivity nav) {
        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void keyHeldByAnotherClientShowsBusy() {
        RemoteApp.load(server, true, false);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));

        tapBox(nav);
        Intent next = AppDriver.awaitNextActivity(nav, 3000);

        assertEquals(null, next);
        assertEquals(nav.getString(R.string.play_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeleteRemovesTheBox() {
        RemoteApp.load(server, false, false);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));
        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);
        assertEquals("box and footer", 2, list.getCount());

        list.getChildAt(0).performLongClick();
        AppDriver.runFor(100);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        AppDriver.runFor(1500);

        assertEquals(nav.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("only the footer is left", 1, list.getCount());
    }

    @Test
    public void linkedCameraIsHandedToTheRemoteScreen() {
        RemoteApp.load(server, false, true);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));
        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);

        list.getChildAt(0).findViewById(R.id.add_monitor).performClick();
        AppDriver.runFor(1500);
        CustomDialog picker = (CustomDialog) ShadowDialog.getLatestDialog();
        ListView cameras = (ListView) picker.findViewById(R.id.lv_add_monitor);
        assertNotNull("camera picker", cameras);
        cameras.getChildAt(0).findViewById(R.id.rb_monitor).performClick();
        picker.getPositiveButton().performClick();
        AppDriver.runFor(1500);
        assertEquals(nav.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

        tapBox(nav);
        Intent next = AppDriver.awaitNextActivity(nav, 9000);

        assertNotNull("connected", next);
        assertEquals(RemoteInteractActivity.class.getName(), next.getComponent().getClassName());
        String gateway = next.getStringExtra(Device.CameraGateway.class.getSimpleName());
        assertTrue(gateway, gateway != null && gateway.contains(RemoteApp.CAMERA_ID));
    }
}

package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.ri.AddRemoteDeviceActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.sleepmgr.R;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** G2: adding a set-top box from the list's footer, with its id and password scanned. */
@RunWith(FreshAppRunner.class)
public class AddStbTest extends WithEcsServer {

    @Test
    public void scannedBoxConnectsAndIsSaved() {
        RemoteApp.load(server, false, false);
        NavigationActivity nav = RemoteApp.family(RemoteApp.home(server));
        nav.findViewById(R.id.btn_add).performClick();
        Intent addIntent = AppDriver.awaitNextActivity(nav, 2000);
        assertEquals(AddRemoteDeviceActivity.class.getName(), addIntent.getComponent().getClassName());
        AddRemoteDeviceActivity add = AppDriver.open(AddRemoteDeviceActivity.class, addIntent).get();

        add.findViewById(R.id.iv_right).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        scan.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, RemoteApp.SPARE_STB_ID + "&" + RemoteApp.STB_PWD);
        CaptureActivity capture = AppDriver.open(CaptureActivity.class, scan).get();
        shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(RemoteApp.SPARE_STB_ID, ((EditText) add.findViewById(R.id.et_remote_id)).getText().toString());

        add.findViewById(R.id.btn_remote_sure).performClick();
        Intent next = AppDriver.awaitNextActivity(add, 9000);
        AppDriver.runFor(1500);

        assertNotNull("connected", next);
        assertEquals(RemoteInteractActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) nav.findViewById(R.id.lstv_remote_dev);
        assertEquals("two boxes and the footer", 3, list.getCount());
    }
}

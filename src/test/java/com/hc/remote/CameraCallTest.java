package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.ri.MonitorActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.domain.Device;
import com.hc.sleepmgr.R;
import com.hc.util.JacksonUtil;
import com.hc.view.materialdesign.views.Switch;
import com.wf.activity.MainActivity;
import com.wf.global.MainService;
import com.wf.global.NpcCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** G7 and G9: a camera monitored from the remote screen, and the telenursing camera module from home. */
@RunWith(FreshAppRunner.class)
public class CameraCallTest extends WithEcsServer {

    @After
    public void clear() {
        System.clearProperty("p2p.devices");
    }

    /** Starts the services the app asked for, as the system would. */
    private static void runStartedServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.yoosee.service.MAINSERVICE".equals(service.getAction())) {
                Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void monitorCameraFromTheRemoteScreen() {
        System.setProperty("p2p.devices", RemoteApp.CAMERA_ID + ":" + RemoteApp.CAMERA_PWD);
        RemoteApp.load(server, false, true);
        RemoteApp.home(server);
        AppDriver.runFor(1000);
        runStartedServices();
        assertTrue("the home page signed in to the camera cloud", NpcCommon.mThreeNum != null && !NpcCommon.mThreeNum.isEmpty());
        Device.CameraGateway camera = new Device.CameraGateway(RemoteApp.CAMERA_ID, "Hall camera", RemoteApp.CAMERA_PWD);
        RemoteInteractActivity remote = RemoteApp.remoteScreen(JacksonUtil.obj2Json(camera));

        ((Switch) remote.findViewById(R.id.switch_model)).performClick();
        AppDriver.runFor(200);
        runStartedServices();
        Intent next = AppDriver.awaitNextActivity(remote, 3000);

        assertNotNull("the monitor opened", next);
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        MonitorActivity monitor = AppDriver.open(MonitorActivity.class, next).get();
        assertTrue(((TextView) monitor.findViewById(R.id.tv_monitor_id)).getText().toString().contains(RemoteApp.CAMERA_ID));
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(monitor.getString(R.string.press_again_monitor), ShadowToast.getTextOfLatestToast());
        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("hung up", monitor.isFinishing());
    }

    @Test
    public void telenursingOpensTheCameraModule() {
        RemoteApp.load(server, false, false);
        com.hc.activity.MainActivity home = RemoteApp.home(server);
        AppDriver.runFor(1000);

        home.findViewById(R.id.btn_main_telenursing).performClick();
        Intent next = AppDriver.awaitNextActivity(home, 2000);

        assertNotNull("telenursing opened", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("user_enter_old_qks", false));
        MainActivity cameras = AppDriver.open(MainActivity.class, next).get();
        assertEquals(android.view.View.VISIBLE, cameras.findViewById(R.id.wf_main_empty).getVisibility());
    }
}

package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.hc.AppDriver;
import com.hc.activity.MainActivity;
import com.hc.activity.NavigationActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.domain.Device;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.sleepmgr.R;

import org.robolectric.RuntimeEnvironment;

import ecsserver.EcsServer;

/** The user, set-top box and camera the remote-interaction tests share, and the steps to reach them. */
final class RemoteApp {

    static final String PHONE = "13800000017";
    static final String PASSWORD = "secret17";
    static final String STB_ID = "STB1700";
    static final String STB_PWD = "888888";
    static final String STB_KEY = "IOTCKEYSTB1700AAAA";
    static final String SPARE_STB_ID = "STB1701";
    static final String SPARE_STB_KEY = "IOTCKEYSTB1701BBBB";
    static final String CAMERA_ID = "3001700";
    static final String CAMERA_PWD = "cam123";

    private RemoteApp() {
    }

    /** A user with one online set-top box (and optionally a camera) in the server stand-in. */
    static void load(EcsServer server, boolean keyInUse, boolean withCamera) {
        server.reset();
        server.loadData("{\"users\":[{\"phone\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"}],"
                + "\"devices\":[{\"devId\":\"" + STB_ID + "\",\"type\":\"STB\",\"name\":\"Living-room box\","
                + "\"password\":\"" + STB_PWD + "\",\"key\":\"" + STB_KEY + "\",\"online\":true,"
                + "\"keyInUse\":" + keyInUse + ",\"owner\":\"" + PHONE + "\"}"
                + ",{\"devId\":\"" + SPARE_STB_ID + "\",\"type\":\"STB\",\"password\":\"" + STB_PWD + "\","
                + "\"key\":\"" + SPARE_STB_KEY + "\",\"online\":true}"
                + (withCamera ? ",{\"devId\":\"" + CAMERA_ID + "\",\"type\":\"CameraGateway\",\"name\":\"Hall camera\","
                + "\"password\":\"" + CAMERA_PWD + "\",\"online\":true,\"owner\":\"" + PHONE + "\"}" : "")
                + "]}");
    }

    /** Signs in and opens the home screen the login leads to. */
    static MainActivity home(EcsServer server) {
        AppDriver.grantAllPermissions();
        Intent next = AppDriver.signIn(server, PHONE, PASSWORD);
        assertNotNull("signed in", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = AppDriver.open(MainActivity.class, next).get();
        AppDriver.runFor(300);
        return home;
    }

    /** Home -> "Family": the set-top box list. */
    static NavigationActivity family(MainActivity home) {
        home.findViewById(R.id.btn_main_family).performClick();
        Intent next = AppDriver.awaitNextActivity(home, 5000);
        assertNotNull("family opened", next);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        NavigationActivity nav = AppDriver.open(NavigationActivity.class, next).get();
        AppDriver.runFor(1500);
        return nav;
    }

    /** Connects the tunnel to the box as the STB list does before it opens the remote screen. */
    static void connectTunnel() {
        ClientTunnelService tunnel = ClientTunnelService.getClientInst(RuntimeEnvironment.getApplication());
        tunnel.initTUTK();
        ClientTunnelService._playerTutkInfo.setShortUid(STB_ID);
        ClientTunnelService._playerTutkInfo.setIotcKey(STB_KEY);
        tunnel.startRemoteConn(STB_KEY);
        long end = System.currentTimeMillis() + 3000;
        while (!tunnel.getConnectedStatus() && System.currentTimeMillis() < end) {
            AppDriver.runFor(20);
        }
        assertEquals("tunnel connected", true, tunnel.getConnectedStatus());
    }

    /** Connects the tunnel and opens the remote screen with the extra the STB list passes (no camera linked: ""). */
    static RemoteInteractActivity remoteScreen(String cameraGatewayJson) {
        connectTunnel();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteInteractActivity.class);
        intent.putExtra(Device.CameraGateway.class.getSimpleName(), cameraGatewayJson);
        return AppDriver.open(RemoteInteractActivity.class, intent).get();
    }

    static String nextClass(Activity activity, long timeoutMs) {
        Intent next = AppDriver.awaitNextActivity(activity, timeoutMs);
        return next == null ? null : next.getComponent().getClassName();
    }
}

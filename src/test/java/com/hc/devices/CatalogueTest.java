package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.sleepmgr.R;
import com.wf.activity.RadarAddFirstActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** E1: the device catalogue, reached from the home "+" menu, and the tiles that open add screens. */
@RunWith(FreshAppRunner.class)
public class CatalogueTest extends WithEcsServer {

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    private static DeviceManagerActivity catalogue() {
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_manual_add).performClick();
        return Flow.next(home, DeviceManagerActivity.class);
    }

    @Test
    public void cameraTileOffersRadarAdd() {
        DeviceManagerActivity dm = catalogue();

        Flow.tapTile((RecyclerView) dm.findViewById(R.id.rv_intelli_gateway_dev), 0);
        assertTrue(AppDriver.visibleTexts(Flow.popup().getContentView()).contains(Flow.str(R.string.radar_add)));
        Flow.popup().getContentView().findViewById(R.id.rl_add_auto).performClick();

        Flow.next(dm, RadarAddFirstActivity.class);
    }

    @Test
    public void householdTileOpensAddScreenOnlyWithCameraGateway() {
        DeviceManagerActivity dm = catalogue();
        RecyclerView household = (RecyclerView) dm.findViewById(R.id.rv_household_appliance_dev);

        Flow.tapTile(household, 0);
        assertEquals(Flow.str(R.string.have_no_ipc), Flow.toast(Flow.str(R.string.have_no_ipc), 5000));
        assertEquals(null, AppDriver.awaitNextActivity(dm, 300));

        server.addDevice(Flow.PHONE, "3000001", "CameraGateway", "Cam1", null);
        Flow.tapTile(household, 0);
        Intent next = AppDriver.awaitNextActivity(dm, 5000);
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Light", next.getStringExtra("device_type"));
        assertEquals("manual", next.getStringExtra("device_add_mode"));
    }
}

package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.activity.dm.SelectGatewayActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;
import com.wf.activity.ComfortLifeActivity;
import com.wf.data.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import et.song.remotestar.ActivityMain;

/** E9: choosing a gateway for a gateway device (E2's gateway answers) and the infrared-remote path. */
@RunWith(FreshAppRunner.class)
public class GatewayTest extends WithEcsServer {

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
        Flow.owns(server, "3000001", "CameraGateway", "Hall", null);
        server.addDevice(Flow.PHONE, "3000002", "CameraGateway", "Bedroom", null);
    }

    /** Taps the gateway row in the add screen's gateway choice. */
    private static void chooseGateway(AddDeviceActivity add, int row) {
        add.findViewById(R.id.tv_attach_gateway).performClick();
        SelectGatewayActivity select = Flow.next(add, SelectGatewayActivity.class);
        ListView list = Flow.rows((ListView) select.findViewById(R.id.lv_added_gateway));
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        AppDriver.runFor(200);
    }

    @Test
    public void scaleBoundToChosenGatewayThenOffersPersonBinding() {
        AddDeviceActivity add = Flow.manualAdd(server, "BLEScale", false);
        chooseGateway(add, 0);
        assertEquals(Flow.str(R.string.host_id) + ": 3000001",
                ((TextView) add.findViewById(R.id.tv_attach_gateway)).getText().toString());

        Flow.typeAndAdd(add, "Scale", "112233445501");

        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 8000);
        CustomDialog done = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(Flow.str(R.string.add_success), done.getTv_title().getText().toString());
        assertTrue(server.device("G0000000000001").contains("gateway=3000001"));
        done.getPositiveButton().performClick();
        Intent bind = AppDriver.awaitNextActivity(add, 3000);
        assertEquals(AttachCpActivity.class.getName(), bind.getComponent().getClassName());
    }

    @Test
    public void deviceBoundToAnotherGatewayIsReported() {
        server.addDevice(Flow.PHONE, "G0000000000001", "BLEScale", "Scale", "112233445501", "3000002");
        AddDeviceActivity add = Flow.manualAdd(server, "BLEScale", false);
        chooseGateway(add, 0);
        Flow.typeAndAdd(add, "Scale", "112233445501");
        assertEquals(Flow.str(R.string.fail_add_bind), Flow.toast(Flow.str(R.string.fail_add_bind), 8000));
    }

    @Test
    public void remoteTileOpensInfraredRemoteOfChosenCamera() {
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_manual_add).performClick();
        DeviceManagerActivity dm = Flow.next(home, DeviceManagerActivity.class);
        Flow.tapTile((RecyclerView) dm.findViewById(R.id.rv_household_appliance_dev), 2);
        SelectGatewayActivity select = Flow.next(dm, SelectGatewayActivity.class);
        Flow.rows((ListView) select.findViewById(R.id.lv_added_gateway)).performItemClick(null, 1, 1);

        Intent remote = AppDriver.awaitNextActivity(select, 3000);
        assertEquals(ActivityMain.class.getName(), remote.getComponent().getClassName());
        Contact contact = (Contact) remote.getSerializableExtra("contact");
        assertEquals("3000002", contact.contactId);
        assertEquals("3000002", ComfortLifeActivity.getIPCInfo().contactId);
    }
}

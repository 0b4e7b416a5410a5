package com.hc.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** E2: adding a device by hand, from the catalogue, and what follows the add. */
@RunWith(FreshAppRunner.class)
public class ManualAddTest extends WithEcsServer {

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    @Test
    public void wifiMattressAddedByMacOffersWifiSetupThenPersonBinding() {
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_manual_add).performClick();
        DeviceManagerActivity dm = Flow.next(home, DeviceManagerActivity.class);
        Flow.tapTile((RecyclerView) dm.findViewById(R.id.rv_nursing_dev), 0);
        Flow.popup().getContentView().findViewById(R.id.rl_add_manual).performClick();
        AddDeviceActivity add = Flow.next(dm, AddDeviceActivity.class);

        ((EditText) add.findViewById(R.id.et_dev_name)).setText("Bedroom");
        ((EditText) add.findViewById(R.id.et_dev_mac)).setText("0A1B2C3D4E60");
        add.findViewById(R.id.btn_add).performClick();

        assertEquals(Flow.str(R.string.add_success), Flow.toast(Flow.str(R.string.add_success), 8000));
        CustomDialog offer = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(Flow.str(R.string.configure_wifi), offer.getTv_message().getText().toString());
        offer.getNegativeButton().performClick();
        Intent bind = AppDriver.awaitNextActivity(add, 3000);
        assertEquals(AttachCpActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("A0000000000002", bind.getStringExtra("devId"));
        assertEquals("Mattress", bind.getStringExtra("devType"));
    }
}

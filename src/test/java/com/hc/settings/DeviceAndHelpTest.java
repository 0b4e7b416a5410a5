package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.dm.AddedDevActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.activity.setting.SettingCtrlActivity;
import com.hc.activity.setting.SettingDeviceActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** H4 device settings by type and H7 help -> firmware upgrade. */
@RunWith(FreshAppRunner.class)
public class DeviceAndHelpTest extends WithEcsServer {

    @Test
    public void deviceTypeOpensItsDeviceList() {
        SettingActivity settings = Steps.settings(server, "13800000401", "secret1");
        Steps.tapRow(settings.findViewById(R.id.main_setting), 0);
        SettingDeviceActivity types = Steps.follow(settings, SettingDeviceActivity.class);
        ListView list = types.findViewById(R.id.list_dev);
        assertEquals(10, list.getAdapter().getCount());

        Steps.tapItem(list, 1);
        assertNull("the VoIP gateway row opens nothing", shadowOf(types).getNextStartedActivity());
        Steps.tapItem(list, 3);

        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(AddedDevActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hamnatodynamometer", next.getStringExtra("device_type"));
        AddedDevActivity added = AppDriver.open(AddedDevActivity.class, next).get();
        assertTrue(!added.isFinishing());
    }

    @Test
    public void firmwareUpgradeIsRequestedOverUdp() {
        server.addUser("13800000402", "secret1");
        server.loadData("{\"devices\":[{\"devId\":\"A1000000000402\",\"type\":\"Mattress\",\"mac\":\"0A1B2C3D4E70\","
                + "\"name\":\"Bedroom\",\"online\":true,\"owner\":\"13800000402\","
                + "\"firmware\":{\"current\":\"1.0.3\",\"latest\":\"1.0.4\"}}]}");
        SettingActivity settings = Steps.settings(server, "13800000402", "secret1");
        Steps.tapRow(settings.findViewById(R.id.main_setting), 5);
        SettingCtrlActivity help = Steps.follow(settings, SettingCtrlActivity.class);
        Steps.tapItem((ListView) help.findViewById(R.id.lstV_help), 0);
        SettingCtrlActivity firmware = Steps.follow(help, SettingCtrlActivity.class);
        ListView list = firmware.findViewById(R.id.lstv_firmware);
        assertTrue("the mattress is listed", Steps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));

        Steps.tapItem(list, 0);
        TextView state = list.getChildAt(0).findViewById(R.id.tv_firmware_item_state);
        Steps.tapDialogButton(R.id.btn_cancel);

        assertTrue(Steps.await(() -> server.upgradeRequests().contains("A1000000000402"), 5000));
        assertEquals("正在更新中", state.getText().toString());
    }
}

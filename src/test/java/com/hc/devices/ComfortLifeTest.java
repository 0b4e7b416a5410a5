package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.sleepmgr.R;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.activity.AddContactActivity;
import com.wf.activity.ComfortLifeActivity;
import com.wf.activity.CurtainActivity;
import com.wf.activity.MedicalBedListActivity;
import com.wf.data.Contact;
import com.wf.activity.IntelligentLightingActivity;
import com.wf.global.NpcCommon;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** E10: the home devices behind a camera, from the home "telenursing" button over the Gwell stand-in. */
@RunWith(FreshAppRunner.class)
public class ComfortLifeTest extends WithEcsServer {

    @BeforeClass
    public static void onlineCamera() {
        System.setProperty("p2p.devices", "3000001:123");
    }

    @AfterClass
    public static void clearCamera() {
        System.clearProperty("p2p.devices");
    }

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
        server.addUser(Flow.PHONE, Flow.PASSWORD);
    }

    /** Home with the camera 3000001 added (as the catalogue's manual camera add does), then the camera's home devices. */
    private static ComfortLifeActivity comfortOfCamera() {
        MainActivity home = Flow.home(server);
        Flow.until(() -> !NpcCommon.mThreeNum.isEmpty(), 5000);
        AddContactActivity add = AppDriver.open(AddContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class)
                        .putExtra("device_add_mode", "manual").putExtra("user_enter_old_qks", true)).get();
        ((EditText) add.findViewById(R.id.wf_add_contact_id)).setText("3000001");
        ((EditText) add.findViewById(R.id.wf_add_contact_name)).setText("Hall");
        ((EditText) add.findViewById(R.id.wf_add_contact_pwd)).setText("123");
        add.findViewById(R.id.wf_add_contact_ok).performClick();
        Flow.until(() -> server.device("3000001") != null, 5000);
        server.addDevice(Flow.PHONE, "1001", "Light", "Lamp", null, "3000001");

        home.findViewById(R.id.btn_main_telenursing).performClick();
        com.wf.activity.MainActivity cameras = Flow.next(home, com.wf.activity.MainActivity.class);
        ListView list = (ListView) cameras.findViewById(R.id.wf_main_list);
        assertEquals("Hall", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(null, 0, 0);
        return Flow.next(cameras, ComfortLifeActivity.class);
    }

    private static boolean sent(byte[] cmd) {
        List<byte[]> sent = P2PHandler.getInstance().getURATDataSentTo("3000001");
        for (byte[] b : sent) {
            if (Arrays.equals(cmd, b)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lightsOfTheCameraAreListedAndSwitchedOverItsUart() {
        ComfortLifeActivity comfort = comfortOfCamera();
        assertTrue(Flow.until(() -> sent(IPCCtrlCmdUtil.unifiedIPCOperaCmd("bt_device_request", null)), 3000));

        ((ListView) comfort.findViewById(R.id.listview_comfort)).performItemClick(null, 0, 0);
        IntelligentLightingActivity lights = Flow.next(comfort, IntelligentLightingActivity.class);
        ListView list = Flow.rows((ListView) lights.findViewById(R.id.listview_lighting));
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_lighting))
                .getText().toString().endsWith(":  Lamp"));
        // Showing the row sends no command that opens the light.
        byte[] open = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,
                IPCCtrlCmdUtil.M433CtrlCmd("light", "1001", (byte) 1, (byte) 0));
        assertFalse("an open command was sent", Flow.until(() -> sent(open), 1000));

        CheckBox all = (CheckBox) lights.findViewById(R.id.switchbutton_lighting);
        all.setChecked(!all.isChecked());
        byte[] cmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("light", null,
                IPCCtrlCmdUtil.M433CtrlCmd("light", "1001", (byte) (all.isChecked() ? 0 : 1), (byte) 0));
        assertTrue(Flow.until(() -> sent(cmd), 4000));
    }

    @Test
    public void curtainAndNursingBedRowsOpenTheirScreensForTheCamera() {
        ComfortLifeActivity comfort = comfortOfCamera();
        ListView rows = (ListView) comfort.findViewById(R.id.listview_comfort);

        rows.performItemClick(null, 1, 1);
        CurtainActivity curtains = Flow.next(comfort, CurtainActivity.class);
        assertEquals(Flow.str(R.string.no_equipment), Flow.toast(Flow.str(R.string.no_equipment), 5000));
        curtains.finish();

        rows.performItemClick(null, 3, 3);
        Intent beds = AppDriver.awaitNextActivity(comfort, 2000);
        assertEquals(MedicalBedListActivity.class.getName(), beds.getComponent().getClassName());
        assertEquals("3000001", ((Contact) beds.getSerializableExtra("contact")).contactId);
        AppDriver.open(MedicalBedListActivity.class, beds);
        AppDriver.runFor(500);
    }
}

package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.activity.dm.AddDeviceActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.domain.ConcernPerson;
import com.hc.sleepmgr.R;
import com.hc.view.MaterialCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** E2: the rules of the add form and the server's answers to an add, as the add screen shows them. */
@RunWith(FreshAppRunner.class)
public class AddDeviceRulesTest extends WithEcsServer {

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
    }

    private static void assertToast(int id) {
        assertEquals(Flow.str(id), Flow.toast(Flow.str(id), 8000));
    }

    @Test
    public void emptyNameIsRefusedBeforeAnyRequest() {
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "", "0A1B2C3D4E60");
        assertToast(R.string.content_null);
        Flow.typeAndAdd(add, "My bed", "0A1B2C3D4E60");
        assertToast(R.string.content_contain_space);
        assertEquals(0, server.deviceCount(Flow.PHONE));
    }

    @Test
    public void macMustBeTwelveHexDigits() {
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E6G");
        assertToast(R.string.err_sn);
        ShadowToast.reset();
        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E6");
        assertToast(R.string.err_sn);
        assertEquals(0, server.deviceCount(Flow.PHONE));
    }

    @Test
    public void deviceAlreadyAddedIsReported() {
        Flow.owns(server, "A0000000000002", "Mattress", "Bed", "0A1B2C3D4E60");
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "Bed2", "0A1B2C3D4E60");
        assertToast(R.string.need_change_dev_to_add);
    }

    @Test
    public void unknownMacIsReported() {
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E99");
        assertToast(R.string.device_no_exist);
        assertEquals(0, server.deviceCount(Flow.PHONE));
    }

    @Test
    public void curtainNeedsIdPlaceAndAPanelChosen() {
        AddDeviceActivity add = Flow.manualAdd(server, "Curtain", false);
        ((EditText) add.findViewById(R.id.et_dev_environment)).setText("Bedroom");
        Flow.typeAndAdd(add, "Curtain", "");
        assertToast(R.string.content_null);
        ((EditText) add.findViewById(R.id.et_dev_id)).setText("2001");
        Flow.typeAndAdd(add, "Curtain", "");
        assertToast(R.string.please_configure_dev_param);
        ((MaterialCheckBox) add.findViewById(R.id.cb_cloth)).setChecked(true);
        Flow.typeAndAdd(add, "Curtain", "");
        assertToast(R.string.please_bind_gateway);
    }

    @Test
    public void gatewayDeviceNeedsAGatewayChosen() {
        AddDeviceActivity add = Flow.manualAdd(server, "BLEScale", false);
        Flow.typeAndAdd(add, "Scale", "112233445501");
        assertToast(R.string.please_bind_gateway);
    }

    @Test
    public void gprsMattressGoesStraightToPersonBinding() {
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", false);
        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E61");
        Intent bind = AppDriver.awaitNextActivity(add, 8000);
        assertEquals(AttachCpActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("A1000000000003", bind.getStringExtra("devId"));
    }

    @Test
    public void quickAddAttachesTheDeviceToTheEditedPerson() {
        server.addUser(Flow.PHONE, Flow.PASSWORD);
        String cid = server.addCarePerson(Flow.PHONE, "Grandpa", 80, 0, 170);
        AddDeviceActivity add = Flow.manualAdd(server, "Mattress", true);
        ConcernPerson cp = new ConcernPerson();
        cp.setCid(cid);
        cp.setConcernPersonName("Grandpa");
        AppDriver.open(EditCarePersonActivity.class,
                new Intent(add, EditCarePersonActivity.class).putExtra("cp", cp));

        Flow.typeAndAdd(add, "Bed", "0A1B2C3D4E61");

        assertToast(R.string.bind_success);
        assertEquals("[A1000000000003]", server.attachedDevices(cid).toString());
        assertNull(AppDriver.awaitNextActivity(add, 300));
    }
}

package com.hc.devices;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.bluetooth.BluetoothActivity;
import com.hc.activity.cpm.ConcernPersonHealthDataActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;
import com.wf.global.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** E8: binding a device to a care person, as the add and device screens open the binding screen. */
@RunWith(FreshAppRunner.class)
public class AttachCpTest extends WithEcsServer {

    private String grandma;

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
        Flow.owns(server, "A1000000000003", "Mattress", "Bed", "0A1B2C3D4E61");
        grandma = server.addCarePerson(Flow.PHONE, "Grandma", 78, 1, 158);
    }

    private static AttachCpActivity bindScreen(ArrayList<String> boundCps) {
        Flow.home(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachCpActivity.class)
                .putExtra("devId", "A1000000000003").putExtra("devType", "Mattress")
                .putStringArrayListExtra("cpIdList", boundCps);
        AttachCpActivity bind = AppDriver.open(AttachCpActivity.class, intent).get();
        ListView persons = (ListView) bind.findViewById(R.id.lstV_cp);
        Flow.until(() -> persons.getAdapter().getCount() > 1, 5000);
        return bind;
    }

    private static void tapPerson(AttachCpActivity bind, int position) {
        ListView persons = (ListView) bind.findViewById(R.id.lstV_cp);
        assertEquals("Grandma", ((TextView) persons.getAdapter().getView(position, null, persons)
                .findViewById(R.id.tv_cp_name)).getText().toString());
        persons.performItemClick(null, position, position);
    }

    @Test
    public void tappedPersonIsBoundThenHealthDataCanBeViewed() {
        MyApp._addDevType = 3;
        AttachCpActivity bind = bindScreen(null);
        tapPerson(bind, 0);

        assertEquals(Flow.str(R.string.bind_success), Flow.toast(Flow.str(R.string.bind_success), 5000));
        assertEquals("[A1000000000003]", server.attachedDevices(grandma).toString());
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 3000);
        CustomDialog done = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(Flow.str(R.string.bind_cp_success), done.getTv_message().getText().toString());
        done.getNegativeButton().performClick();
        Intent health = AppDriver.awaitNextActivity(bind, 2000);
        assertEquals(ConcernPersonHealthDataActivity.class.getName(), health.getComponent().getClassName());
    }

    @Test
    public void continueAddingAfterABluetoothAddScansAgain() {
        MyApp._addDevType = 1;
        AttachCpActivity bind = bindScreen(null);
        tapPerson(bind, 0);
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 5000);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        Intent scan = AppDriver.awaitNextActivity(bind, 2000);
        assertEquals(BluetoothActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void personAlreadyBoundIsRefused() {
        AttachCpActivity bind = bindScreen(new ArrayList<>(Arrays.asList(grandma)));
        tapPerson(bind, 0);
        assertEquals(Flow.str(R.string.change_cp_to_bind), Flow.toast(Flow.str(R.string.change_cp_to_bind), 2000));
        assertEquals("[]", server.attachedDevices(grandma).toString());
    }

    @Test
    public void tappingTheFooterRowOutsideItsButtonBindsNothing() {
        AttachCpActivity bind = bindScreen(null);
        ListView persons = (ListView) bind.findViewById(R.id.lstV_cp);
        android.app.Dialog before = ShadowDialog.getLatestDialog();

        persons.performItemClick(null, 1, persons.getItemIdAtPosition(1));
        AppDriver.runFor(500);

        assertEquals("no request dialog", before, ShadowDialog.getLatestDialog());
        assertEquals("[]", server.attachedDevices(grandma).toString());
    }
}

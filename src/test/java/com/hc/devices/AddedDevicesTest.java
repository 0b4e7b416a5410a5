package com.hc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.bluetooth.SetBTdevInfoActivity;
import com.hc.activity.dm.AddedDevActivity;
import com.hc.activity.dm.AllAddedQksDevActivity;
import com.hc.activity.dm.AttachCpActivity;
import com.hc.activity.dm.SelectGatewayActivity;
import com.hc.activity.setting.MattressAlarmSettingActivity;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** E6 and E7: all added devices grouped by type, and the devices of one type. */
@RunWith(FreshAppRunner.class)
public class AddedDevicesTest extends WithEcsServer {

    private String cid;

    @Before
    public void data() {
        server.reset();
        server.loadData(Flow.DATA);
        Flow.owns(server, "A0000000000002", "Mattress", "Bed", "0A1B2C3D4E60");
        server.addDevice(Flow.PHONE, "A1000000000003", "Mattress", "Bed2", "0A1B2C3D4E61");
        server.addDevice(Flow.PHONE, "3000001", "CameraGateway", "Hall", null);
        server.addDevice(Flow.PHONE, "3000002", "CameraGateway", "Bedroom", null);
        server.addDevice(Flow.PHONE, "G0000000000001", "BLEScale", "Scale", "112233445501", "3000002");
        cid = server.addCarePerson(Flow.PHONE, "Grandma", 78, 1, 158);
        server.attach(cid, "A0000000000002");
    }

    /** The devices of one type, opened as the all-devices list opens a group. */
    private static AddedDevActivity ofType(String type) {
        Flow.home(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddedDevActivity.class)
                .putExtra("device_type", type).putExtra("device_opt", "no_set_ble");
        AddedDevActivity added = AppDriver.open(AddedDevActivity.class, intent).get();
        RecyclerView rows = (RecyclerView) added.findViewById(R.id.rv_added_dev);
        Flow.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 5000);
        return added;
    }

    private static RecyclerView.ViewHolder row(AddedDevActivity added, int position) {
        RecyclerView rows = (RecyclerView) added.findViewById(R.id.rv_added_dev);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** Home's "+" -> "My devices", once its groups are shown. */
    private static AllAddedQksDevActivity allDevices() {
        MainActivity home = Flow.home(server);
        home.findViewById(R.id.iv_right).performClick();
        Flow.popup().getContentView().findViewById(R.id.ll_added_dev).performClick();
        AllAddedQksDevActivity all = Flow.next(home, AllAddedQksDevActivity.class);
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.expLisV_all_added_dev);
        Flow.until(() -> groups.getExpandableListAdapter() != null, 5000);
        return all;
    }

    /** The "( Added : n)" text of the first group. */
    private static String firstGroupCount(ExpandableListView groups) {
        return ((TextView) groups.getExpandableListAdapter().getGroupView(0, true, null, groups)
                .findViewById(R.id.tv_dev_num)).getText().toString();
    }

    @Test
    public void allDevicesAreGroupedByTypeMattressFirst() {
        AllAddedQksDevActivity all = allDevices();
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.expLisV_all_added_dev);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("( " + Flow.str(R.string.added) + " ： 2)", firstGroupCount(groups));
        assertEquals("Mattress", groups.getExpandableListAdapter().getGroup(0));

        groups.performItemClick(null, 0, 0);
        Intent one = AppDriver.awaitNextActivity(all, 2000);
        assertEquals(AddedDevActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("Mattress", one.getStringExtra("device_type"));
    }

    @Test
    public void refreshAfterADeleteShowsExactlyTheServersDevices() {
        AllAddedQksDevActivity all = allDevices();
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.expLisV_all_added_dev);
        groups.performItemClick(null, 0, 0);
        AddedDevActivity beds = Flow.next(all, AddedDevActivity.class);
        RecyclerView rows = (RecyclerView) beds.findViewById(R.id.rv_added_dev);
        Flow.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 5000);
        int bed2 = "A1000000000003".contentEquals(((TextView) row(beds, 0).itemView.findViewById(R.id.tv_dev_id)).getText()) ? 0 : 1;
        row(beds, bed2).itemView.findViewById(R.id.iv_del).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(Flow.str(R.string.delete_success), Flow.toast(Flow.str(R.string.delete_success), 5000));
        beds.finish();

        all.findViewById(R.id.tv_right).performClick();
        String one = "( " + Flow.str(R.string.added) + " ： 1)";
        Flow.until(() -> one.equals(firstGroupCount(groups)), 5000);
        assertEquals(one, firstGroupCount(groups));
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void failedRefreshKeepsTheShownGroupsOpenable() {
        AllAddedQksDevActivity all = allDevices();
        ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.expLisV_all_added_dev);
        server.refuseNext("devicewebservice/getAllDevInfoList", "500");

        all.findViewById(R.id.tv_right).performClick();
        assertEquals(Flow.str(R.string.err_obtain_data), Flow.toast(Flow.str(R.string.err_obtain_data), 5000));

        groups.performItemClick(null, 0, 0);
        Intent one = AppDriver.awaitNextActivity(all, 2000);
        assertEquals("Mattress", one.getStringExtra("device_type"));
    }

    @Test
    public void failedRefreshClosesTheWaitDialog() {
        AllAddedQksDevActivity all = allDevices();
        server.refuseNext("devicewebservice/getAllDevInfoList", "500");

        all.findViewById(R.id.tv_right).performClick();
        assertEquals(Flow.str(R.string.err_obtain_data), Flow.toast(Flow.str(R.string.err_obtain_data), 5000));
        assertTrue("the wait dialog closes", Flow.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
    }

    @Test
    public void renameReachesTheServerAndANameWithASpaceIsRefused() {
        AddedDevActivity added = ofType("BLEScale");
        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.modify_device_name);
        CustomDialog edit = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText name = Flow.find(edit.getWindow().getDecorView(), EditText.class);

        name.setText("Hall scale");
        edit.getPositiveButton().performClick();
        assertEquals(Flow.str(R.string.err_no_input), Flow.toast(Flow.str(R.string.err_no_input), 1000));

        name.setText("HallScale");
        edit.getPositiveButton().performClick();
        assertEquals(Flow.str(R.string.modify_success), Flow.toast(Flow.str(R.string.modify_success), 5000));
        assertTrue(server.device("G0000000000001").startsWith("HallScale "));
    }

    @Test
    public void deleteRemovesTheDeviceAtTheServer() {
        AddedDevActivity added = ofType("BLEScale");
        row(added, 0).itemView.findViewById(R.id.iv_del).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(Flow.str(R.string.delete_success), Flow.toast(Flow.str(R.string.delete_success), 5000));
        assertNull(server.device("G0000000000001"));
    }

    @Test
    public void boundPersonIsUnboundAfterConfirming() {
        AddedDevActivity added = ofType("Mattress");
        RecyclerView.ViewHolder bed = row(added, 0);
        assertEquals("A0000000000002", ((TextView) bed.itemView.findViewById(R.id.tv_dev_id)).getText().toString());
        assertEquals("Grandma", ((TextView) bed.itemView.findViewById(R.id.tv_attached_cp_name)).getText().toString());
        bed.itemView.findViewById(R.id.ll_attached_cp_name).performClick();
        ListView persons = Flow.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        persons.getAdapter().getView(0, null, persons).findViewById(R.id.iv_del).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        assertEquals(Flow.str(R.string.success_unbunding), Flow.toast(Flow.str(R.string.success_unbunding), 5000));
        assertEquals("[]", server.attachedDevices(cid).toString());
    }

    @Test
    public void bindAlarmAndWifiOptionsOpenTheirScreens() {
        Ble.on();
        android.bluetooth.BluetoothDevice bed = Ble.device("0A:1B:2C:3D:4E:60", "QKS Bed");
        AddedDevActivity added = ofType("Mattress");
        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.bind_dev_to_cp);
        Intent bind = AppDriver.awaitNextActivity(added, 1000);
        assertEquals(AttachCpActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("[" + cid + "]", bind.getStringArrayListExtra("cpIdList").toString());

        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.configure_msg);
        Intent alarm = AppDriver.awaitNextActivity(added, 1000);
        assertEquals(MattressAlarmSettingActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("A0000000000002", alarm.getStringExtra("device_id"));

        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.configure_wireless);
        Ble.accept(bed);
        Intent wifi = AppDriver.awaitNextActivity(added, 2000);
        assertEquals(SetBTdevInfoActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("A0000000000002", wifi.getStringExtra("dev_id"));
        assertEquals(false, wifi.getBooleanExtra("dev_no_bound_cp", true));
    }

    @Test
    public void gatewayChangeIsSentAndTheSameGatewayIsRefused() {
        AddedDevActivity added = ofType("BLEScale");
        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.rebind_host);
        SelectGatewayActivity select = Flow.next(added, SelectGatewayActivity.class);
        Flow.rows((ListView) select.findViewById(R.id.lv_added_gateway)).performItemClick(null, 0, 0);
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 6000);

        assertTrue(server.device("G0000000000001").contains("gateway=3000001"));
        CustomDialog done = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(Flow.str(R.string.bind_success), done.getTv_title().getText().toString());
        done.getPositiveButton().performClick();
        AppDriver.runFor(300);

        row(added, 0).itemView.findViewById(R.id.imgV_edit).performClick();
        Flow.choose(R.string.rebind_host);
        select = Flow.next(added, SelectGatewayActivity.class);
        Flow.rows((ListView) select.findViewById(R.id.lv_added_gateway)).performItemClick(null, 0, 0);
        assertEquals(Flow.str(R.string.choost_host_bind), Flow.toast(Flow.str(R.string.choost_host_bind), 2000));
    }
}

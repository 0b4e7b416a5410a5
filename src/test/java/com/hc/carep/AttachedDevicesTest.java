package com.hc.carep;

import static com.hc.carep.CareApp.str;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.activity.dm.AttachDeviceActivity;
import com.hc.activity.dm.AttachedDevActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** C11 a care person's attached devices and detaching one, C12 attaching devices. */
@RunWith(FreshAppRunner.class)
@Config(qualifiers = "h1200dp")
public class AttachedDevicesTest extends WithEcsServer {

    /** Care list -> long-press the person -> Edit -> "attached devices". */
    private static AttachedDevActivity openAttached(String phone, String person) {
        NavigationActivity nav = CareApp.openCareList(server, phone);
        ListView list = CareApp.careRows(nav, person);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(person)) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
            }
        }
        CareApp.tapInDialog(str(R.string.menu_set_item));
        EditCarePersonActivity edit = CareApp.follow(nav, EditCarePersonActivity.class);
        edit.findViewById(R.id.rl_attach_dev).performClick();
        AttachedDevActivity attached = CareApp.follow(edit, AttachedDevActivity.class);
        AppDriver.runFor(500);
        return attached;
    }

    private static void tapDelete(ListView list, String devName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(devName)) {
                row.findViewById(R.id.iv_del).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + devName);
    }

    private static String devIds(String phone, String person) {
        JsonObject cp = CareApp.serverPerson(server, phone, person);
        return cp.get("devId").getAsString();
    }

    @Test
    public void attachedDevicesAreListedAndOneIsDetached() {
        CareApp.loadFamily(server, "13844440001");
        AttachedDevActivity attached = openAttached("13844440001", "Grandma");
        assertTrue(CareApp.awaitText(attached, "Air meter", 5000));
        assertTrue(CareApp.texts(attached).containsAll(java.util.Arrays.asList("Bed", "BP meter", "Scale", "Air meter")));

        tapDelete((ListView) attached.findViewById(R.id.lv_attached_dev), "BP meter");
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.success_unbunding), 5000));
        assertFalse(devIds("13844440001", "Grandma").contains("C1000000000009"));
        AppDriver.runFor(200);
        assertFalse(CareApp.texts(attached).contains("BP meter"));
        assertTrue(CareApp.texts(attached).contains("Scale"));
    }

    @Test
    public void detachRefusedByServerKeepsTheDevice() {
        CareApp.loadFamily(server, "13844440002");
        AttachedDevActivity attached = openAttached("13844440002", "Grandma");
        assertTrue(CareApp.awaitText(attached, "Scale", 5000));
        server.expireSessions();

        tapDelete((ListView) attached.findViewById(R.id.lv_attached_dev), "Scale");
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.fail_unbunding), 5000));
        assertTrue(devIds("13844440002", "Grandma").contains("S1000000000009"));
        assertTrue(CareApp.texts(attached).contains("Scale"));
    }

    @Test
    public void chosenDevicesAreAttached() {
        CareApp.loadFamily(server, "13844440003");
        String cid = server.addCarePerson("13844440003", "Guest", 50, 0, 170);
        server.addDevice("13844440003", "A3000000000009", "Mattress", "Guest bed", "0A1B2C3D4E61");
        server.attach(cid, "A3000000000009");
        AttachedDevActivity attached = openAttached("13844440003", "Guest");

        attached.findViewById(R.id.btn_attach_dev).performClick();
        AttachDeviceActivity attach = CareApp.follow(attached, AttachDeviceActivity.class);
        assertTrue(CareApp.awaitText(attach, "Spare BP", 5000));
        // A mattress is attached already, so no mattress is offered.
        assertFalse(CareApp.texts(attach).contains("Bed"));
        ListView list = (ListView) attach.findViewById(R.id.lv_added_dev);
        CareApp.tapRow(list, "Spare BP");
        CareApp.tapRow(list, "Scale");
        attach.findViewById(R.id.tv_right).performClick();

        assertTrue(CareApp.awaitToast(str(R.string.bind_success), 5000));
        String devIds = devIds("13844440003", "Guest");
        assertTrue(devIds, devIds.contains("C2000000000009") && devIds.contains("S1000000000009"));
        AppDriver.runFor(300);
        assertTrue(attach.isFinishing());
        assertTrue(CareApp.awaitText(attached, "Spare BP", 5000));
    }

    @Test
    public void attachAllowsOneDeviceOfEachTypeAndNeedsAChoice() {
        CareApp.loadFamily(server, "13844440004");
        String cid = server.addCarePerson("13844440004", "Guest", 50, 0, 170);
        server.addDevice("13844440004", "A4000000000009", "Mattress", "Guest bed", "0A1B2C3D4E62");
        server.attach(cid, "A4000000000009");
        AttachedDevActivity attached = openAttached("13844440004", "Guest");
        attached.findViewById(R.id.btn_attach_dev).performClick();
        AttachDeviceActivity attach = CareApp.follow(attached, AttachDeviceActivity.class);
        assertTrue(CareApp.awaitText(attach, "Spare BP", 5000));

        attach.findViewById(R.id.tv_right).performClick();
        assertTrue(CareApp.awaitToast(str(R.string.no_device_selected), 1000));

        ListView list = (ListView) attach.findViewById(R.id.lv_added_dev);
        CareApp.tapRow(list, "Spare BP");
        CareApp.tapRow(list, "BP meter");
        assertTrue(CareApp.awaitToast(str(R.string.bind_one), 1000));
        attach.findViewById(R.id.tv_right).performClick();

        assertTrue(CareApp.awaitToast(str(R.string.bind_success), 5000));
        String devIds = devIds("13844440004", "Guest");
        assertTrue(devIds, devIds.contains("C2000000000009") && !devIds.contains("C1000000000009"));
    }
}

package com.hc.carep;

import static com.hc.carep.CareApp.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** C1 list, C2 add and C3 delete care persons, from the home screen's "care persons" button. */
@RunWith(FreshAppRunner.class)
public class CarePersonListTest extends WithEcsServer {

    /** Opens the add dialog from the list footer and types the fields. */
    private static void fillAddDialog(NavigationActivity nav, String name, String age, String height, boolean female) {
        CareApp.careList(nav).findViewById(R.id.btn_add).performClick();
        AppDriver.runFor(100);
        android.app.Dialog d = CareApp.dialog();
        ((EditText) d.findViewById(R.id.et_add_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_add_cp_age)).setText(age);
        ((EditText) d.findViewById(R.id.et_add_cp_height)).setText(height);
        d.findViewById(female ? R.id.rbtn_add_cp_female : R.id.rbtn_add_cp_male).performClick();
    }

    @Test
    public void listShowsTheCarePersonsAndPullingFetchesTheServersList() {
        CareApp.loadFamily(server, "13811110001");

        NavigationActivity nav = CareApp.openCareList(server, "13811110001");
        CareApp.careRows(nav, "Grandma");
        assertFalse(CareApp.texts(nav).contains("Grandpa"));

        server.addCarePerson("13811110001", "Grandpa", 81, 0, 170);
        CareApp.pullToRefresh(CareApp.careList(nav).findViewById(R.id.cp_refresh_layout));

        assertTrue(CareApp.awaitText(nav, "Grandpa", 5000));
        assertTrue(CareApp.texts(nav).contains("Grandma"));
    }

    @Test
    public void addedPersonReachesServerAndListThenOffersBinding() {
        NavigationActivity nav = CareApp.openCareList(server, "13811110002");

        fillAddDialog(nav, "Aunt May", "66", "162", true);
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.add_success), 5000));
        JsonObject cp = CareApp.serverPerson(server, "13811110002", "Aunt May");
        assertNotNull("the server has the new person", cp);
        assertEquals(66, cp.get("age").getAsInt());
        assertEquals(162, cp.get("height").getAsInt());
        assertEquals(1, cp.get("gender").getAsInt());
        assertTrue(CareApp.awaitText(nav, "Aunt May", 5000));
        // The prompt to bind devices leads to the person's edit screen.
        CareApp.tapInDialog(str(R.string.OK));
        EditCarePersonActivity edit = CareApp.follow(nav, EditCarePersonActivity.class);
        assertEquals("Aunt May", ((android.widget.TextView) edit.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void addRefusesMissingAndOutOfRangeFields() {
        NavigationActivity nav = CareApp.openCareList(server, "13811110003");

        fillAddDialog(nav, "  ", "60", "160", false);
        CareApp.tapInDialog(str(R.string.OK));
        assertTrue(CareApp.awaitToast(str(R.string.err_no_input), 1000));

        fillAddDialog(nav, "Uncle", "121", "160", false);
        CareApp.tapInDialog(str(R.string.OK));
        assertTrue(CareApp.awaitToast(str(R.string.out_of_bounds_age), 1000));

        fillAddDialog(nav, "Uncle", "60", "29", false);
        CareApp.tapInDialog(str(R.string.OK));
        assertTrue(CareApp.awaitToast(str(R.string.out_of_bounds_height), 1000));

        fillAddDialog(nav, "Uncle", "6 0", "160", false);
        CareApp.tapInDialog(str(R.string.OK));
        assertEquals(str(R.string.err_no_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppDriver.runFor(500);
        assertTrue("nothing reached the server", server.carePersons("13811110003").isEmpty());
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesThePerson() {
        CareApp.loadFamily(server, "13811110004");
        NavigationActivity nav = CareApp.openCareList(server, "13811110004");
        ListView list = CareApp.careRows(nav, "Grandma");

        View row = list.getChildAt(0);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        CareApp.tapInDialog(str(R.string.menu_del_item));
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.delete_success), 5000));
        assertNull(CareApp.serverPerson(server, "13811110004", "Grandma"));
        AppDriver.runFor(300);
        assertFalse(CareApp.texts(nav).contains("Grandma"));
    }

    @Test
    public void deleteRefusedByServerKeepsThePerson() {
        CareApp.loadFamily(server, "13811110005");
        NavigationActivity nav = CareApp.openCareList(server, "13811110005");
        ListView list = CareApp.careRows(nav, "Grandma");
        server.expireSessions();

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        CareApp.tapInDialog(str(R.string.menu_del_item));
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.fail_delete), 5000));
        assertNotNull(CareApp.serverPerson(server, "13811110005", "Grandma"));
        assertTrue(CareApp.texts(nav).contains("Grandma"));
    }

    @Test
    public void recreatedScreenShowsTheCareListOnce() {
        CareApp.loadFamily(server, "13811110006");
        NavigationActivity nav = CareApp.openCareList(server, "13811110006");
        nav = AppDriver.open(NavigationActivity.class, nav.getIntent()).recreate().get();
        AppDriver.runFor(300);

        CareApp.careRows(nav, "Grandma");
        int lists = 0;
        for (android.support.v4.app.Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.hc.activity.cpm.CarePersonFragment) lists++;
        }
        assertEquals(1, lists);
    }
}

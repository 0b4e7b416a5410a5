package com.hc.carep;

import static com.hc.carep.CareApp.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.NavigationActivity;
import com.hc.activity.cpm.EditCarePersonActivity;
import com.hc.activity.cpm.EditCpAgeActivity;
import com.hc.activity.cpm.EditCpGenderActivity;
import com.hc.activity.cpm.EditCpHeightActivity;
import com.hc.activity.cpm.EditCpNameActivity;
import com.hc.domain.ConcernPerson;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** C4 edit a care person (name, age, gender, height), C5 the contact, C6 the photo. */
@RunWith(FreshAppRunner.class)
public class EditCarePersonTest extends WithEcsServer {

    /** Care list -> long-press Grandma -> "Edit". */
    private static EditCarePersonActivity openEdit(String phone) {
        CareApp.loadFamily(server, phone);
        NavigationActivity nav = CareApp.openCareList(server, phone);
        ListView list = CareApp.careRows(nav, "Grandma");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        CareApp.tapInDialog(str(R.string.menu_set_item));
        return CareApp.follow(nav, EditCarePersonActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileIsSavedToServer() {
        EditCarePersonActivity edit = openEdit("13822220001");

        edit.findViewById(R.id.rl_name).performClick();
        EditCpNameActivity name = CareApp.follow(edit, EditCpNameActivity.class);
        ((EditText) name.findViewById(R.id.et_cp_name)).setText("Granny");
        name.findViewById(R.id.tv_right).performClick();
        edit.findViewById(R.id.rl_age).performClick();
        EditCpAgeActivity age = CareApp.follow(edit, EditCpAgeActivity.class);
        ((WheelView) age.findViewById(R.id.pickerview_age)).setCurrentItem(79);
        age.findViewById(R.id.tv_right).performClick();
        edit.findViewById(R.id.rl_gender).performClick();
        EditCpGenderActivity gender = CareApp.follow(edit, EditCpGenderActivity.class);
        gender.findViewById(R.id.rbtn_male).performClick();
        gender.findViewById(R.id.tv_right).performClick();
        edit.findViewById(R.id.rl_height).performClick();
        EditCpHeightActivity height = CareApp.follow(edit, EditCpHeightActivity.class);
        ((WheelView) height.findViewById(R.id.pickerview_age)).setCurrentItem(175 - 30);
        height.findViewById(R.id.tv_right).performClick();
        AppDriver.runFor(100);
        assertEquals("Granny", text(edit, R.id.tv_name));
        assertEquals("79", text(edit, R.id.tv_age));
        assertEquals(str(R.string.male), text(edit, R.id.tv_gender));
        assertEquals("175cm", text(edit, R.id.tv_height));

        edit.findViewById(R.id.tv_right).performClick();

        assertTrue(CareApp.awaitToast(str(R.string.modify_success), 5000));
        JsonObject cp = CareApp.serverPerson(server, "13822220001", "Granny");
        assertEquals(79, cp.get("age").getAsInt());
        assertEquals(0, cp.get("gender").getAsInt());
        assertEquals(175, cp.get("height").getAsInt());
        AppDriver.runFor(300);
        assertTrue("the edit screen closes", edit.isFinishing());
    }

    @Test
    public void savedProfileKeepsTheStoredContact() throws Exception {
        EditCarePersonActivity edit = openEdit("13822220006");

        edit.findViewById(R.id.tv_right).performClick();

        assertTrue(CareApp.awaitToast(str(R.string.modify_success), 5000));
        AppDriver.runFor(300);
        assertTrue("the edit screen closes", edit.isFinishing());
        ConcernPerson stored = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                .where(ConcernPerson.CID, "=", EditCarePersonActivity.getCpId()).findFirst();
        assertEquals("13900000000", stored.getContact());
    }

    @Test
    public void blankNameIsRefusedAndFailedSaveKeepsTheScreen() {
        EditCarePersonActivity edit = openEdit("13822220002");

        edit.findViewById(R.id.rl_name).performClick();
        EditCpNameActivity name = CareApp.follow(edit, EditCpNameActivity.class);
        ((EditText) name.findViewById(R.id.et_cp_name)).setText("   ");
        name.findViewById(R.id.tv_right).performClick();
        assertTrue(CareApp.awaitToast(str(R.string.err_no_input), 1000));
        assertFalse(name.isFinishing());
        name.finish();
        AppDriver.runFor(100);
        assertEquals("Grandma", text(edit, R.id.tv_name));

        server.expireSessions();
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(CareApp.awaitToast(str(R.string.modify_fail), 5000));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void contactIsChangedAndBlankContactRefused() {
        EditCarePersonActivity edit = openEdit("13822220003");
        assertEquals("13900000000", text(edit, R.id.tv_contact));

        edit.findViewById(R.id.rl_modify_contact).performClick();
        ((EditText) CareApp.dialog().findViewById(R.id.et_content)).setText(" ");
        CareApp.tapInDialog(str(R.string.OK));
        assertTrue(CareApp.awaitToast(str(R.string.content_null), 1000));

        ((EditText) CareApp.dialog().findViewById(R.id.et_content)).setText("13700000001");
        CareApp.tapInDialog(str(R.string.OK));

        assertTrue(CareApp.awaitToast(str(R.string.modify_success), 5000));
        assertEquals("13700000001", text(edit, R.id.tv_contact));
        assertEquals("13700000001", CareApp.serverPerson(server, "13822220003", "Grandma").get("contact").getAsString());
    }

    @Test
    public void photoFromGalleryIsUploaded() throws Exception {
        EditCarePersonActivity edit = openEdit("13822220004");
        File picture = new File(edit.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        edit.findViewById(R.id.rl_icon).performClick();
        AppDriver.runFor(100);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(CareApp.awaitToast(str(R.string.upload_succ), 8000));
        String portrait = CareApp.serverPerson(server, "13822220004", "Grandma").get("headPortrait").getAsString();
        assertTrue(portrait, portrait.contains("/thumb/"));
    }

    @Test
    public void deleteButtonRemovesThePersonAndClosesTheScreen() {
        EditCarePersonActivity edit = openEdit("13822220005");

        edit.findViewById(R.id.btn_delete_cp).performClick();

        long end = System.currentTimeMillis() + 5000;
        while (!edit.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.runFor(50);
        }
        assertTrue("the edit screen closes", edit.isFinishing());
        assertTrue(server.carePersons("13822220005").isEmpty());
    }
}

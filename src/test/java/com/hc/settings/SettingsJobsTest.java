package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.setting.ModifyAccountActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.activity.setting.SettingCtrlActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.sleepmgr.R;
import com.hc.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

/** H1, H2, H9, H10: the settings home and the account screens, from the home screen's title left. */
@RunWith(FreshAppRunner.class)
public class SettingsJobsTest extends WithEcsServer {

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Settings, then the account row once the account has loaded. */
    private static SettingCtrlActivity account(String phone) {
        SettingActivity settings = Steps.settings(server, phone, "secret1");
        assertTrue(Steps.await(() -> text(settings, R.id.tv_account_phone).getText().length() > 0, 5000));
        settings.findViewById(R.id.rl_setting_account).performClick();
        SettingCtrlActivity account = Steps.follow(settings, SettingCtrlActivity.class);
        AppDriver.runFor(300);
        return account;
    }

    @Test
    public void settingsHomeShowsTheAccount() {
        SettingActivity settings = Steps.settings(server, "13800000101", "secret1");

        assertTrue(Steps.await(() -> "13800000101".equals(text(settings, R.id.tv_account_phone).getText().toString()), 5000));
        assertEquals("SleepManager_13800000101", text(settings, R.id.tv_account_name).getText().toString());
        RecyclerView list = settings.findViewById(R.id.main_setting);
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void nicknameChangeReachesTheServer() {
        SettingCtrlActivity account = account("13800000102");

        account.findViewById(R.id.ll_account_name).performClick();
        ModifyAccountActivity modify = Steps.follow(account, ModifyAccountActivity.class);
        ((EditText) modify.findViewById(R.id.edit_setting_account_name)).setText("Granddad");
        modify.findViewById(R.id.btn_setting_account_complete).performClick();

        Steps.awaitToast(Steps.text(R.string.modify_success), 5000);
        assertTrue(modify.isFinishing());
        assertEquals("Granddad", server.userDetail("13800000102").get("nickName").getAsString());
    }

    @Test
    public void phoneChangeReachesTheServer() {
        SettingCtrlActivity account = account("13800000103");
        String uid = server.userDetail("13800000103").get("uid").getAsString();

        account.findViewById(R.id.ll_account_phone).performClick();
        ModifyAccountActivity modify = Steps.follow(account, ModifyAccountActivity.class);
        ((EditText) modify.findViewById(R.id.edit_setting_phone)).setText("13912345678");
        modify.findViewById(R.id.btn_setting_account_complete).performClick();

        Steps.awaitToast(Steps.text(R.string.modify_success), 5000);
        // the stand-in finds an account by its phone number
        assertEquals(uid, server.userDetail("13912345678").get("uid").getAsString());
    }

    @Test
    public void passwordChangeAsksForANewLogin() {
        SettingCtrlActivity account = account("13800000104");

        account.findViewById(R.id.ll_account_pwd).performClick();
        ModifyAccountActivity modify = Steps.follow(account, ModifyAccountActivity.class);
        ((EditText) modify.findViewById(R.id.edit_setting_oldPWD)).setText("secret1");
        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText("secret22");
        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_secord)).setText("secret22");
        modify.findViewById(R.id.btn_setting_account_complete).performClick();

        Steps.awaitToast(Steps.text(R.string.modify_success), 5000);
        assertNull("the stored user is gone", SharedPreUtil.getInstance(modify).getUser());
        Steps.tapDialogButton(R.id.btn_ok);
        Intent next = shadowOf(modify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = AppDriver.open(LoginActivity.class, next).get();
        ((EditText) login.findViewById(R.id.et_log_reg_username)).setText("13800000104");
        ((EditText) login.findViewById(R.id.et_log_reg_pwd)).setText("secret22");
        login.findViewById(R.id.btn_log_reg_login).performClick();
        Intent home = AppDriver.awaitNextActivity(login, 15000);
        assertNotNull("the new password signs in", home);
        assertEquals("com.hc.activity.MainActivity", home.getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() {
        SettingCtrlActivity account = account("13800000105");
        int sessions = server.sessionCount();

        account.findViewById(R.id.btn_quit_account).performClick();

        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(account.isFinishing());
        assertNull(SharedPreUtil.getInstance(account).getUser());
        assertTrue(Steps.await(() -> server.sessionCount() == sessions - 1, 5000));
        assertTrue(Steps.await(() -> JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()), 5000));
    }

    @Test
    public void portraitFromTheGalleryIsUploaded() throws Exception {
        SettingCtrlActivity account = account("13800000106");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        account.findViewById(R.id.rl_setting_account_portrait).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_pic).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Steps.awaitToast(Steps.text(R.string.upload_succ), 8000);
        assertTrue(server.userDetail("13800000106").get("headPortrait").getAsString().length() > 0);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        SettingActivity settings = Steps.settings(server, "13800000107", "secret1");

        Steps.tapRow(settings.findViewById(R.id.main_setting), 7);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(Steps.text(R.string.app_version_code)));
    }

    @Test
    public void quitClosesTheApp() {
        SettingActivity settings = Steps.settings(server, "13800000108", "secret1");

        Steps.tapRow(settings.findViewById(R.id.main_setting), 8);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(Steps.text(R.string.sure_to_exit), message.getText().toString());
        Steps.tapDialogButton(R.id.btn_ok);

        assertTrue(settings.isFinishing());
    }
}

package com.hc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.setting.ModifyAccountActivity;
import com.hc.activity.setting.SettingActivity;
import com.hc.activity.setting.SettingCtrlActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The rules of H2's account changes: phone format, password lengths and the old password. */
@RunWith(FreshAppRunner.class)
public class AccountRulesTest extends WithEcsServer {

    private static ModifyAccountActivity modify(String phone, int row) {
        SettingActivity settings = Steps.settings(server, phone, "secret1");
        assertTrue(Steps.await(() -> ((TextView) settings.findViewById(R.id.tv_account_phone)).getText().length() > 0, 5000));
        settings.findViewById(R.id.rl_setting_account).performClick();
        SettingCtrlActivity account = Steps.follow(settings, SettingCtrlActivity.class);
        AppDriver.runFor(300);
        account.findViewById(row).performClick();
        return Steps.follow(account, ModifyAccountActivity.class);
    }

    private static void submit(ModifyAccountActivity modify, int field, String value) {
        ((EditText) modify.findViewById(field)).setText(value);
        modify.findViewById(R.id.btn_setting_account_complete).performClick();
    }

    @Test
    public void phoneMustBeAnElevenDigitMobileNumber() {
        ModifyAccountActivity modify = modify("13800000201", R.id.ll_account_phone);

        submit(modify, R.id.edit_setting_phone, "1380000");
        assertEquals(Steps.text(R.string.err_phone_number), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        submit(modify, R.id.edit_setting_phone, "12800000000");
        assertEquals(Steps.text(R.string.err_phone_number), ShadowToast.getTextOfLatestToast());
        AppDriver.runFor(300);

        assertEquals("13800000201", server.userDetail("13800000201").get("phoneNum").getAsString());
    }

    @Test
    public void newPasswordMustBeTypedTwiceWithSixToTwentyCharacters() {
        ModifyAccountActivity modify = modify("13800000202", R.id.ll_account_pwd);
        ((EditText) modify.findViewById(R.id.edit_setting_oldPWD)).setText("secret1");

        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText("secret22");
        submit(modify, R.id.edit_setting_newPWD_secord, "secret23");
        assertEquals(Steps.text(R.string.err_equals_pwd), ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText("12345");
        submit(modify, R.id.edit_setting_newPWD_secord, "12345");
        assertEquals(Steps.text(R.string.err_pwd), ShadowToast.getTextOfLatestToast());

        String longPwd = "123456789012345678901";
        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText(longPwd);
        submit(modify, R.id.edit_setting_newPWD_secord, longPwd);
        assertEquals(Steps.text(R.string.err_pwd), ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText(longPwd.substring(1));
        submit(modify, R.id.edit_setting_newPWD_secord, longPwd.substring(1));
        Steps.awaitToast(Steps.text(R.string.modify_success), 5000);
    }

    @Test
    public void wrongOldPasswordIsReported() {
        ModifyAccountActivity modify = modify("13800000203", R.id.ll_account_pwd);
        ((EditText) modify.findViewById(R.id.edit_setting_oldPWD)).setText("secret9");
        ((EditText) modify.findViewById(R.id.edit_setting_newPWD_first)).setText("secret22");

        submit(modify, R.id.edit_setting_newPWD_secord, "secret22");

        Steps.awaitToast(Steps.text(R.string.err_orgi_password), 5000);
    }

    @Test
    public void experienceAccountCannotChangeThePassword() {
        AppDriver.grantAllPermissions();
        com.hc.activity.um.LoginActivity login = AppDriver.open(com.hc.activity.um.LoginActivity.class,
                new android.content.Intent()).get();
        login.findViewById(R.id.btn_imm_exp).performClick();
        com.hc.activity.MainActivity main = Steps.follow(login, com.hc.activity.MainActivity.class);
        main.findViewById(R.id.iv_left).performClick();
        SettingActivity settings = Steps.follow(main, SettingActivity.class);
        assertTrue(Steps.await(() -> "SleepManager".equals(
                ((TextView) settings.findViewById(R.id.tv_account_name)).getText().toString()), 5000));
        settings.findViewById(R.id.rl_setting_account).performClick();
        SettingCtrlActivity account = Steps.follow(settings, SettingCtrlActivity.class);

        account.findViewById(R.id.ll_account_pwd).performClick();

        assertEquals(Steps.text(R.string.err_update_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(account).getNextStartedActivity());
    }
}

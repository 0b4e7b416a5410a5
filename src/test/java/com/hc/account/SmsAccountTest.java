package com.hc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.um.ContractActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.activity.um.SMSVerifyActivity;
import com.hc.sleepmgr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import cn.smssdk.SMSSDK;

/**
 * A6 registration and A7 password reset by SMS code (SMSVerifyActivity), A8 the disclaimer
 * screen it links to, and the refusals on the way.
 */
@RunWith(FreshAppRunner.class)
public class SmsAccountTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
    }

    /** From the login screen, taps "register" or "forgot password" and opens the SMS screen. */
    static Activity smsScreen(int link) throws Exception {
        return smsScreenController(link).get();
    }

    static ActivityController<SMSVerifyActivity> smsScreenController(int link) {
        LoginActivity login = AppDriver.open(LoginActivity.class, new Intent()).get();
        login.findViewById(link).performClick();
        Intent next = AppDriver.awaitNextActivity(login, 2000);
        assertEquals(SMSVerifyActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.open(SMSVerifyActivity.class, next);
    }

    /** Types the phone, taps "send code" and waits until the code is sent; returns it. */
    static String sendCode(Activity sms, String phone) {
        Screens.type(sms, R.id.et_register_username, phone);
        sms.findViewById(R.id.tv_countdown).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!sms.findViewById(R.id.btn_next).isEnabled() && System.currentTimeMillis() < end) {
            AppDriver.runFor(20);
        }
        assertTrue("the code was sent", sms.findViewById(R.id.btn_next).isEnabled());
        return SMSSDK.getCode(SMSVerifyActivity.CONNTRY_CODE, phone);
    }

    private static void submit(Activity sms, String code, String password, boolean tickClause) {
        Screens.type(sms, R.id.et_register_verif, code);
        Screens.type(sms, R.id.et_register_pwd1, password);
        if (tickClause) {
            sms.findViewById(R.id.cb_clause).performClick();
        }
        sms.findViewById(R.id.btn_next).performClick();
    }

    /** The login screen the SMS screen opened, pre-filled; tapping Login must reach home. */
    private static void loginWithPrefilledFields(Intent loginIntent) throws Exception {
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        Activity login = Screens.open(loginIntent);
        login.findViewById(R.id.btn_log_reg_login).performClick();
        Intent home = AppDriver.awaitNextActivity(login, 15000);
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        Activity sms = smsScreen(R.id.tv_log_reg_register);
        String code = sendCode(sms, "13800000041");

        submit(sms, code, "secret41", true);
        Intent next = AppDriver.awaitNextActivity(sms, 15000);

        assertNotNull(next);
        assertEquals("13800000041", next.getStringExtra(SMSVerifyActivity.USER_NAME));
        assertEquals("secret41", next.getStringExtra(SMSVerifyActivity.PASSWORD));
        loginWithPrefilledFields(next);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity sms = smsScreen(R.id.tv_log_reg_register);
        sendCode(sms, "13800000042");

        submit(sms, "0000000", "secret42", true);

        Screens.assertToast(Screens.text(R.string.verification_code_error), 15000);
        assertNull(AppDriver.awaitNextActivity(sms, 200));
    }

    @Test
    public void registeringAnExistingPhoneSendsNoCode() throws Exception {
        server.addUser("13800000043", "secret43");
        Activity sms = smsScreen(R.id.tv_log_reg_register);

        Screens.type(sms, R.id.et_register_username, "13800000043");
        sms.findViewById(R.id.tv_countdown).performClick();

        Screens.assertToast(Screens.text(R.string.register_account_existed), 15000);
        assertTrue(sms.findViewById(R.id.tv_countdown).isEnabled());
        assertFalse(sms.findViewById(R.id.btn_next).isEnabled());
        assertNull(SMSSDK.getCode(SMSVerifyActivity.CONNTRY_CODE, "13800000043"));
    }

    @Test
    public void invalidPhoneNumberIsRefused() throws Exception {
        Activity sms = smsScreen(R.id.tv_log_reg_register);

        Screens.type(sms, R.id.et_register_username, "12345");
        sms.findViewById(R.id.tv_countdown).performClick();

        Screens.assertToast(Screens.text(R.string.please_input_correct_phone_number), 2000);
        assertTrue(sms.findViewById(R.id.tv_countdown).isEnabled());
    }

    @Test
    public void untickedClauseAndShortPasswordAreRefused() throws Exception {
        Activity sms = smsScreen(R.id.tv_log_reg_register);
        String code = sendCode(sms, "13800000044");

        submit(sms, code, "secret44", false);
        Screens.assertToast(Screens.text(R.string.read_privacy_clause), 2000);

        submit(sms, code, "abc", true);
        Screens.assertToast(Screens.text(R.string.err_pwd), 2000);
        assertNull(AppDriver.awaitNextActivity(sms, 500));
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() throws Exception {
        server.addUser("13800000045", "oldpw45");
        Activity sms = smsScreen(R.id.tv_forget_paw);
        String code = sendCode(sms, "13800000045");

        submit(sms, code, "newpw45", true);
        Intent next = AppDriver.awaitNextActivity(sms, 15000);

        assertNotNull(next);
        assertEquals("newpw45", next.getStringExtra(SMSVerifyActivity.PASSWORD));
        loginWithPrefilledFields(next);
    }

    @Test
    public void resetForUnknownPhoneSendsNoCode() throws Exception {
        Activity sms = smsScreen(R.id.tv_forget_paw);

        Screens.type(sms, R.id.et_register_username, "13800000046");
        sms.findViewById(R.id.tv_countdown).performClick();

        Screens.assertToast(Screens.text(R.string.account_no_exist), 15000);
        assertNull(SMSSDK.getCode(SMSVerifyActivity.CONNTRY_CODE, "13800000046"));
    }

    @Test
    public void clauseLinkOpensDisclaimer() throws Exception {
        Activity sms = smsScreen(R.id.tv_log_reg_register);
        TextView clause = sms.findViewById(R.id.tv_clause);
        CharSequence text = clause.getText();
        ClickableSpan[] links = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("the terms and privacy policy",
                text.subSequence(((Spanned) text).getSpanStart(links[0]), text.length()).toString());

        links[0].onClick(clause);
        Intent next = AppDriver.awaitNextActivity(sms, 2000);

        assertNotNull(next);
        assertEquals(ContractActivity.class.getName(), next.getComponent().getClassName());
        Activity contract = Screens.open(next);
        assertTrue(AppDriver.visibleTexts(contract.getWindow().getDecorView()).contains(Screens.text(R.string.qinkeshi_disclaimer)));
        assertTrue(((TextView) contract.findViewById(R.id.tv_contract)).getText().toString().startsWith("1、"));
    }
}

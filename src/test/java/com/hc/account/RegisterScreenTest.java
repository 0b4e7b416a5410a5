package com.hc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.activity.um.RegisterActivity;
import com.hc.activity.um.SMSVerifyActivity;
import com.hc.sleepmgr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import cn.smssdk.SMSSDK;

/**
 * A9: RegisterActivity, which SMSVerifyActivity opens when the SMS SDK reports the code as
 * verified (EVENT_SUBMIT_VERIFICATION_CODE); the SDK's own verification is played here with
 * SMSSDK.submitVerificationCode.
 */
@RunWith(FreshAppRunner.class)
public class RegisterScreenTest extends WithEcsServer {

    @Before
    public void setUp() {
        server.reset();
        AppDriver.grantAllPermissions();
    }

    private static Activity registerScreen(int link, String phone) throws Exception {
        ActivityController<SMSVerifyActivity> smsScreen = SmsAccountTest.smsScreenController(link);
        Activity sms = smsScreen.get();
        String code = SmsAccountTest.sendCode(sms, phone);
        SMSSDK.submitVerificationCode(SMSVerifyActivity.CONNTRY_CODE, phone, code);
        Intent next = AppDriver.awaitNextActivity(sms, 2000);
        // the SMS screen finished itself; the system destroys it
        smsScreen.pause().stop().destroy();
        assertNotNull(next);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra(RegisterActivity.USER_NAME));
        return Screens.open(next);
    }

    /** Types the password twice, taps OK, and logs in on the login screen that opens. */
    private static void setPasswordAndLogIn(Activity register, String password) throws Exception {
        Screens.type(register, R.id.et_register_pwd1, password);
        Screens.type(register, R.id.et_register_pwd2, password);

        register.findViewById(R.id.btn_ok).performClick();
        Intent next = AppDriver.awaitNextActivity(register, 15000);

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Screens.open(next);
        login.findViewById(R.id.btn_log_reg_login).performClick();
        Intent home = AppDriver.awaitNextActivity(login, 15000);
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void verifiedPhoneSetsPasswordRegistersAndLogsIn() throws Exception {
        setPasswordAndLogIn(registerScreen(R.id.tv_log_reg_register, "13800000051"), "secret51");
    }

    @Test
    public void verifiedPhoneResetsPasswordAndLogsIn() throws Exception {
        server.addUser("13800000054", "oldpw54");

        setPasswordAndLogIn(registerScreen(R.id.tv_forget_paw, "13800000054"), "newpw54");
    }

    @Test
    public void differingPasswordsAreRefused() throws Exception {
        Activity register = registerScreen(R.id.tv_log_reg_register, "13800000052");
        Screens.type(register, R.id.et_register_pwd1, "secret52");
        Screens.type(register, R.id.et_register_pwd2, "secret25");

        register.findViewById(R.id.btn_ok).performClick();

        Screens.assertToast(Screens.text(R.string.err_equals_pwd), 2000);
        assertNull(AppDriver.awaitNextActivity(register, 500));
    }

    @Test
    public void wrongCodeInTheSdkOpensNothing() throws Exception {
        Activity sms = SmsAccountTest.smsScreen(R.id.tv_log_reg_register);
        SmsAccountTest.sendCode(sms, "13800000053");

        SMSSDK.submitVerificationCode(SMSVerifyActivity.CONNTRY_CODE, "13800000053", "0000000");

        Screens.assertToast(Screens.text(R.string.smssdk_error_detail_468), 2000);
        assertNull(AppDriver.awaitNextActivity(sms, 500));
    }
}

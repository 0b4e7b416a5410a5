package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.sleepmgr.R;
import com.hc.util.EcsEncryptor;
import com.hc.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** B3 rules of JPushReceiver: which pushes are stored, and the "logged in elsewhere" notice. */
@RunWith(FreshAppRunner.class)
public class PushRulesTest extends WithEcsServer {

    private static String record(String content, String userName, boolean withWayView) {
        return "{\"jpushMsgId\":\"x" + content.hashCode() + "\",\"uid\":\"u1\",\"devType\":\"Mattress\",\"devId\":\"M1\","
                + "\"content\":\"" + content + "\",\"time\":\"" + System.currentTimeMillis() + "\",\"priority\":1,"
                + "\"jpushRegId\":\"r\",\"userName\":\"" + userName + "\"" + (withWayView ? ",\"wayView\":0" : "") + "}";
    }

    @Test
    public void onlyCompleteRecordsWithValidExtrasAreStored() {
        Home.account(server);
        MainActivity main = Home.signInToHome(server);

        JPushInterface.deliver(main, "", record("kept", Home.USER_KEY, true), "{}");
        JPushInterface.deliver(main, "", record("no way view", Home.USER_KEY, false), "{}");
        JPushInterface.deliver(main, "", record("bad extras", Home.USER_KEY, true), "{not json");
        JPushInterface.deliver(main, "", "not a record", "{}");
        AppDriver.runFor(500);

        assertEquals(java.util.Collections.singletonList("kept"), Home.stored());
    }

    @Test
    public void loggedInElsewhereNoticeOnlyForThisUser() {
        Home.account(server);
        MainActivity main = Home.signInToHome(server);

        JPushInterface.deliver(main, "", record("0x8005", EcsEncryptor.md5_16bytes("kshc13900000000"), true), "{}");
        AppDriver.runFor(300);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown instanceof CustomDialog && shown.isShowing());

        JPushInterface.deliver(main, "", record("0x8005", EcsEncryptor.md5_16bytes("kshc" + Home.PHONE), true), "{}");
        AppDriver.runFor(300);
        CustomDialog notice = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.err_other_login), notice.getTv_message().getText().toString());
        assertTrue(Home.stored().isEmpty());
    }
}

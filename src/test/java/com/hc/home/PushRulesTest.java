package com.hc.home;

import static org.junit.Assert.assertEquals;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.jpush.android.api.JPushInterface;

/** B3 rule of JPushReceiver: which pushes are stored. */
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
}

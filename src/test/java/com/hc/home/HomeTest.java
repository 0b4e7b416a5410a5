package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** B1: the home screen shows one page per care person with the latest data of its devices. */
@RunWith(com.hc.FreshAppRunner.class)
public class HomeTest extends WithEcsServer {

    @Test
    public void homeShowsEachCarePersonWithLatestData() {
        server.reset();
        server.loadData(Home.data(
                "\"devices\":[{\"devId\":\"M1\",\"type\":\"Mattress\",\"owner\":\"" + Home.PHONE + "\"},"
                + "{\"devId\":\"BP1\",\"type\":\"Hamnatodynamometer\",\"owner\":\"" + Home.PHONE + "\"},"
                + "{\"devId\":\"AIR1\",\"type\":\"IAQT\",\"owner\":\"" + Home.PHONE + "\"}],"
                + "\"carePersons\":[{\"owner\":\"" + Home.PHONE + "\",\"name\":\"Grandma\",\"age\":78,\"gender\":1,"
                + "\"devIds\":[\"M1\",\"BP1\",\"AIR1\"]},"
                + "{\"owner\":\"" + Home.PHONE + "\",\"name\":\"Grandpa\",\"age\":80,\"gender\":0,\"devIds\":[\"BP1\"]}],"
                + "\"sleepReports\":[{\"devId\":\"M1\",\"bedTime\":" + Home.inWindow(10) + ",\"wakeUpTime\":"
                + Home.inWindow(18) + ",\"deepSleepTime\":7200000,\"lightSleepTime\":21600000,\"lastState\":\"weakUp\"}],"
                + "\"readings\":[{\"devId\":\"BP1\",\"recordTime\":" + Home.inWindow(17) + ",\"values\":["
                + "{\"funcId\":\"收缩压\",\"value\":\"131\",\"evaluation\":\"\"},{\"funcId\":\"舒张压\",\"value\":\"84\",\"evaluation\":\"\"},"
                + "{\"funcId\":\"脉搏\",\"value\":\"70\",\"evaluation\":\"\"}]},"
                + "{\"devId\":\"AIR1\",\"recordTime\":" + Home.inWindow(17) + ",\"values\":["
                + "{\"funcId\":\"温度\",\"value\":\"23\",\"evaluation\":\"\"},{\"funcId\":\"湿度\",\"value\":\"45\",\"evaluation\":\"\"},"
                + "{\"funcId\":\"PM2.5\",\"value\":\"35\",\"evaluation\":\"\"}]}],"
                + "\"pushMessages\":[{\"devId\":\"M1\",\"content\":\"Off bed\",\"time\":-60000,\"priority\":0},"
                + "{\"devId\":\"M1\",\"content\":\"Online\",\"time\":-120000,\"priority\":1}]"));

        MainActivity main = Home.signInToHome(server);
        AppDriver.runFor(1500);

        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = AppDriver.visibleTexts(pager.getChildAt(0));
        String bedTime = new java.text.SimpleDateFormat("HH:mm").format(Home.inWindow(10));
        assertTrue(texts.toString(), texts.contains("Grandma") && texts.contains(bedTime)
                && texts.contains("131") && texts.contains("23"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dfv_alarm_msg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dfv_all_msg).getVisibility());
        for (int button : new int[]{R.id.btn_main_careperson, R.id.btn_msessage_center, R.id.btn_main_family, R.id.btn_main_telenursing}) {
            assertNotNull("icon above the word", ((TextView) main.findViewById(button)).getCompoundDrawables()[1]);
        }
        assertEquals(JPushInterface.getRegistrationID(main), server.jpushRegId(Home.PHONE));
    }
}

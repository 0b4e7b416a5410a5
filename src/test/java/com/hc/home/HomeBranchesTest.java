package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.sleepmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** B1 branches: the care-person list and latest-data replies the home screen handles. */
@RunWith(FreshAppRunner.class)
public class HomeBranchesTest extends WithEcsServer {

    private static int pages(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void noCarePersonGivesAnEmptyHomeWithoutError() {
        server.reset();
        MainActivity main = Home.signInToHome(server);

        assertEquals(0, pages(main));
        assertNotEquals(main.getString(R.string.err_net), Home.lastToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_careperson).getVisibility());
    }

    @Test
    public void rejectedSessionShowsNetworkErrorAndNoPages() {
        server.reset();
        AppDriver.grantAllPermissions();
        Intent home = AppDriver.signIn(server, Home.PHONE, Home.PASSWORD);
        server.addCarePerson(Home.PHONE, "Ann", 70, 1, 160);
        server.expireSessions();

        MainActivity main = AppDriver.open(MainActivity.class, home).get();
        AppDriver.runFor(1500);

        assertEquals(0, pages(main));
        assertEquals(main.getString(R.string.err_net), Home.lastToast());
    }

    @Test
    public void carePersonWithoutDeviceSaysNoDeviceBound() {
        server.reset();
        server.addUser(Home.PHONE, Home.PASSWORD);
        server.addCarePerson(Home.PHONE, "Ann", 70, 1, 160);
        MainActivity main = Home.signInToHome(server);

        assertEquals(1, pages(main));
        assertEquals(main.getString(R.string.no_bound_device), Home.lastToast());
    }

    @Test
    public void deviceWithoutDataInTheWindowSaysDataError() {
        server.reset();
        server.loadData(Home.data("\"devices\":[{\"devId\":\"BP1\",\"type\":\"Hamnatodynamometer\",\"owner\":\""
                + Home.PHONE + "\"}],\"carePersons\":[{\"owner\":\"" + Home.PHONE + "\",\"name\":\"Ann\",\"devIds\":[\"BP1\"]}]"));
        MainActivity main = Home.signInToHome(server);

        assertEquals(main.getString(R.string.err_data), Home.lastToast());
    }

    @Test
    public void moreThanTenCarePersonsShowCurrentOfTotal() {
        server.reset();
        server.addUser(Home.PHONE, Home.PASSWORD);
        for (int i = 0; i < 12; i++) {
            server.addCarePerson(Home.PHONE, "P" + i, 60 + i, i % 2, 160);
        }
        MainActivity main = Home.signInToHome(server);
        TextView counter = main.findViewById(R.id.tv_indicator);
        assertEquals("1/12", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());

        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(4);
        AppDriver.runFor(300);
        assertEquals("5/12", counter.getText().toString());
    }
}

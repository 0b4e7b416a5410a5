package com.hc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.MainActivity;
import com.hc.activity.OtherScannerResultActivity;
import com.hc.activity.dm.AllAddedQksDevActivity;
import com.hc.activity.dm.DeviceManagerActivity;
import com.hc.adapter.MainViewPagerAdapter;
import com.hc.sleepmgr.R;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** B4: the home "+" popup leads to all devices, the scanner, the device manager and sharing. */
@RunWith(FreshAppRunner.class)
public class HomePopupTest extends WithEcsServer {

    /** The user taps "+" in the title bar and then the popup item with this id. */
    private static void tapPopupItem(MainActivity main, int itemId) {
        main.findViewById(R.id.iv_right).performClick();
        AppDriver.runFor(100);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(itemId).performClick();
        AppDriver.runFor(100);
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void popupOpensAllDevicesDeviceManagerAndScanner() {
        server.reset();
        MainActivity main = Home.signInToHome(server);

        tapPopupItem(main, R.id.ll_added_dev);
        assertEquals(AllAddedQksDevActivity.class.getName(), next(main));
        tapPopupItem(main, R.id.ll_manual_add);
        assertEquals(DeviceManagerActivity.class.getName(), next(main));
        tapPopupItem(main, R.id.ll_scanner_add);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("function_type", 0));

        scan.putExtra("scan_text", "HELLO-QR");
        Intent result = AppDriver.awaitNextActivity(AppDriver.open(CaptureActivity.class, scan).get(), 5000);
        assertEquals(OtherScannerResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("HELLO-QR", result.getStringExtra("result"));
    }

    @Test
    public void shareToQqSendsTheLinkOfTheShownCarePerson() {
        server.reset();
        server.addUser(Home.PHONE, Home.PASSWORD);
        String annId = server.addCarePerson(Home.PHONE, "Ann", 70, 1, 160);
        String bobId = server.addCarePerson(Home.PHONE, "Bob", 75, 0, 170);
        MainActivity main = Home.signInToHome(server);
        ViewPager pager = main.findViewById(R.id.vp_main);
        pager.setCurrentItem(1);
        AppDriver.runFor(300);
        String shown = ((TextView) ((MainViewPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.tv_cp_name)).getText().toString();

        tapPopupItem(main, R.id.layout_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = dialog.getWindow().findViewById(R.id.share_gridView);
        AppDriver.runFor(100);
        View qq = grid.getChildAt(3);
        grid.performItemClick(qq, 3, 3);
        AppDriver.runFor(100);

        String shared = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDKStandIn")) {
            if (item.msg.startsWith("QQ share")) shared = item.msg;
        }
        assertTrue(String.valueOf(shared), shared != null
                && shared.contains("&cpId=" + ("Ann".equals(shown) ? annId : bobId) + "&"));
    }

    @Test
    public void shareToQqWithoutCarePersonsSendsNothing() {
        server.reset();
        MainActivity main = Home.signInToHome(server);

        tapPopupItem(main, R.id.layout_share);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.share_gridView);
        AppDriver.runFor(100);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        AppDriver.runFor(100);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDKStandIn")) {
            assertFalse(item.msg, item.msg.startsWith("QQ share"));
        }
    }
}

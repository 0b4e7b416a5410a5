package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.sleepmgr.R;
import com.hc.view.CustomDialog;
import com.tutk.IOTC.StandInBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** G3: the remote screen's view tabs and media swipes reach the connected box; "switch" disconnects. */
@RunWith(FreshAppRunner.class)
public class RemoteControlTest extends WithEcsServer {

    @Test
    public void tabsAndSwipesReachTheBox() {
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");

        AppDriver.runFor(1600); // tab taps count 1.5 s after opening
        remote.findViewById(R.id.ll_remote_mediaplayer).performClick();
        remote.findViewById(R.id.ll_remote_setting).performClick();     // within 1.5 s: dropped
        AppDriver.runFor(300);
        ViewPager pager = (ViewPager) remote.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppDriver.runFor(300);
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        AppDriver.runFor(1500);
        remote.findViewById(R.id.ll_remote_home).performClick();
        AppDriver.runFor(300);

        assertEquals(Arrays.asList("ShowMediaView", "ShowNextMedia", "ShowPrevMedia", "ShowMainView"),
                StandInBox.getMediaCommands());
    }

    @Test
    public void switchInterruptsTheConnection() {
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");

        remote.findViewById(R.id.ll_remote_status_switch).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        AppDriver.runFor(300);

        assertTrue(remote.isFinishing());
        assertFalse(ClientTunnelService.getClientInst(RuntimeEnvironment.getApplication()).getConnectedStatus());
    }
}

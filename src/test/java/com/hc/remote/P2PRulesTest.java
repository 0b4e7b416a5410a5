package com.hc.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.common.p2p.MediaCtrlThread;
import com.hc.common.p2p.RemoteFileListReqThread;
import com.hc.common.p2p.TransFileThread;
import com.hc.event.RemoteFileInfoEvent;
import com.hc.event.SendFileEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.tutk.IOTC.StandInBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The P2P message rules the remote jobs rest on, through the app's tunnel threads and a stand-in box. */
@RunWith(FreshAppRunner.class)
public class P2PRulesTest extends WithBoxFolder {

    private static P2PCmd.TransFileReq req(File f) {
        P2PCmd.TransFileReq req = new P2PCmd.TransFileReq();
        req.setFileName(f.getName());
        req.setSize(String.valueOf(f.length()));
        req.setType("0");
        req.setOrigPath(f.getAbsolutePath());
        return req;
    }

    private static void send(File... files) throws InterruptedException {
        ArrayList<P2PCmd.TransFileReq> list = new ArrayList<>();
        for (File f : files) {
            list.add(req(f));
        }
        TransFileThread t = new TransFileThread(RuntimeEnvironment.getApplication(), list, false);
        t.start();
        t.join(8000);
    }

    @Test
    public void fileAlreadyOnTheBoxCountsAsSentAndTheNextFileFollows() throws Exception {
        File there = randomFile("there.jpg", 4000);
        Files.copy(there.toPath(), new File(StandInBox.getMediaDir(), "there.jpg").toPath());
        File next = randomFile("next.jpg", 3000);
        RemoteApp.connectTunnel();
        EventLog log = EventLog.listen();

        send(there, next);
        AppDriver.runFor(1500);

        List<SendFileEvent.SimpleFileSendCompleteEvent> done = log.of(SendFileEvent.SimpleFileSendCompleteEvent.class);
        assertEquals(1, done.size());
        assertEquals(there.getAbsolutePath(), done.get(0).getFilePath());
        assertTrue(log.of(SendFileEvent.TransFileFailed.class).isEmpty());
        assertArrayEquals(Files.readAllBytes(next.toPath()), Files.readAllBytes(new File(StandInBox.getMediaDir(), "next.jpg").toPath()));
    }

    @Test
    public void fileRefusedByTheBoxFailsAndStopsTheRest() throws Exception {
        File refused = randomFile(".hidden.jpg", 2000);
        File after = randomFile("after.jpg", 2000);
        RemoteApp.connectTunnel();
        EventLog log = EventLog.listen();

        send(refused, after);
        AppDriver.runFor(200);

        List<SendFileEvent.TransFileFailed> failed = log.of(SendFileEvent.TransFileFailed.class);
        assertEquals(1, failed.size());
        assertEquals(-1, failed.get(0).getFailErr());
        assertEquals(refused.getAbsolutePath(), failed.get(0).getFilePath());
        assertFalse(new File(StandInBox.getMediaDir(), "after.jpg").exists());
    }

    @Test
    public void sendingWithoutAConnectionFailsWithoutWriting() throws Exception {
        File f = randomFile("a.jpg", 2000);
        EventLog log = EventLog.listen();

        send(f);
        AppDriver.runFor(200);

        List<SendFileEvent.TransFileFailed> failed = log.of(SendFileEvent.TransFileFailed.class);
        assertEquals(1, failed.size());
        assertEquals(-2, failed.get(0).getFailErr());
        assertFalse(new File(StandInBox.getMediaDir(), "a.jpg").exists());
    }

    @Test
    public void screenshotChunksAreJoinedAndBroadcast() throws Exception {
        File shot = randomFile("shot.jpg", 5000); // four chunks of at most 1370 bytes
        System.setProperty("iotc.box.screenshot", shot.getAbsolutePath());
        RemoteApp.connectTunnel();
        final byte[][] received = new byte[1][];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = Arrays.copyOf(intent.getByteArrayExtra("recv_screenshot"),
                        intent.getIntExtra("recv_screenshot_len", 0));
            }
        }, new IntentFilter("recv_screenshot_complete"));

        new MediaCtrlThread(RuntimeEnvironment.getApplication(), P2PCmd.MediaCtrlReq.ScreenShotCmd.class.getSimpleName()).start();
        for (int i = 0; i < 100 && received[0] == null; i++) {
            AppDriver.runFor(50);
        }

        assertNotNull("screenshot received", received[0]);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), received[0]);
    }

    @Test
    public void longFileListArrivesInChunksSortedByName() throws Exception {
        Random random = new Random(7);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            String name = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()) + ".txt";
            names.add(name);
            Files.write(new File(StandInBox.getMediaDir(), name).toPath(), new byte[10 + i]);
        }
        names.sort(null);
        RemoteApp.connectTunnel();
        EventLog log = EventLog.listen();

        RemoteFileListReqThread t = new RemoteFileListReqThread(RuntimeEnvironment.getApplication());
        t.start();
        t.join(8000);
        AppDriver.runFor(100);

        assertEquals(1, log.of(RemoteFileInfoEvent.class).get(0).getRespAck());
        List<String> got = new ArrayList<>();
        for (P2PCmd.GetRemoteFileListResp.FileItem item : t.getRemoteFileList()) {
            got.add(item.getFileName());
        }
        assertEquals(names, got);
        assertEquals(120, log.of(RemoteFileInfoEvent.CompleteOneFileCacheEvent.class).size());
    }

    @Test
    public void emptyBoxAndLostConnectionShowTheirHints() {
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");

        remote.findViewById(R.id.imgV_remote_file).performClick();
        AppDriver.runFor(1000);
        assertEquals(remote.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());

        com.hc.common.p2p.ClientTunnelService.getClientInst(remote).stopConnRemote();
        remote.findViewById(R.id.imgV_remote_file).performClick();
        AppDriver.runFor(500);
        assertEquals(remote.getString(R.string.conn_fail), ShadowToast.getTextOfLatestToast());
    }
}

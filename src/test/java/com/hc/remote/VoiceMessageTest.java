package com.hc.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.sleepmgr.R;
import com.tutk.IOTC.StandInBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * G4: a voice message held on the record button is sent to the box. Robolectric's MediaRecorder
 * writes no audio, so the test puts the recording's bytes in the file the recorder was given
 * while the button is held; the app's own code then stops, reads and sends that file.
 */
@RunWith(FreshAppRunner.class)
public class VoiceMessageTest extends WithBoxFolder {

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void heldRecordingReachesTheBox() throws Exception {
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");
        remote.findViewById(R.id.ll_recording).performClick();
        View record = remote.findViewById(R.id.imgV_recording);

        touch(record, MotionEvent.ACTION_DOWN);
        byte[] audio = new byte[3000];
        new Random(3).nextBytes(audio);
        Files.write(new File(Environment.getExternalStorageDirectory(), "Recording.3gp").toPath(), audio);
        AppDriver.runFor(400);
        touch(record, MotionEvent.ACTION_UP);
        AppDriver.runFor(1500);

        assertEquals(remote.getString(R.string.record_end), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(audio, Files.readAllBytes(new File(StandInBox.getMediaDir(), "Recording.3gp").toPath()));
    }
}

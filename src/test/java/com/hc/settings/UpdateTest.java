package com.hc.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import com.hc.WithEcsServer;
import com.hc.activity.setting.SettingActivity;
import com.hc.sleepmgr.R;
import com.hc.util.UpdataApk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** H5: checking for an app update from Settings -> software upgrade. */
@RunWith(FreshAppRunner.class)
public class UpdateTest extends WithEcsServer {

    private static void publish(int versionCode, File file) {
        server.loadData("{\"sys\":{\"apk\":{\"versionCode\":\"" + versionCode + "\",\"versionName\":\"1.5." + versionCode
                + "\",\"apkPackage\":\"com.hc.sleepmgr\",\"apkName\":\"HcSleepMgr.apk\""
                + (file == null ? "" : ",\"file\":\"" + file.getAbsolutePath().replace("\\", "/") + "\"") + "}}}");
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void sameVersionIsAlreadyTheLatest() {
        publish(84, null);
        SettingActivity settings = Steps.settings(server, "13800000501", "secret1");

        Steps.tapRow(settings.findViewById(R.id.main_setting), 2);

        assertTrue(Steps.await(() -> ShadowDialog.getLatestDialog() != null
                && Steps.text(R.string.already_latest_version).equals(dialogMessage()), 5000));
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        File apk = File.createTempFile("newer", ".apk");
        apk.deleteOnExit();
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(apk.toPath(), content);
        publish(84, null);
        SettingActivity settings = Steps.settings(server, "13800000502", "secret1");
        // published after the home screen's own silent check has found nothing newer
        AppDriver.runFor(1000);
        publish(85, apk);

        Steps.tapRow(settings.findViewById(R.id.main_setting), 2);
        assertTrue(Steps.await(() -> ShadowDialog.getLatestDialog() != null
                && String.valueOf(dialogMessage()).startsWith(Steps.text(R.string.latest_version) + "1.5.85"), 5000));
        Steps.tapDialogButton(R.id.btn_ok);
        // on mobile data the app asks once more before downloading
        assertEquals(Steps.text(R.string.mobile_net), dialogMessage());
        Steps.tapDialogButton(R.id.btn_ok);

        assertTrue(Steps.await(() -> Steps.text(R.string.update_overlap).equals(dialogMessage()), 8000));
        File saved = new File(Environment.getExternalStorageDirectory(), UpdataApk.FILENAME);
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }
}

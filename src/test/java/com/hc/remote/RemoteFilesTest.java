package com.hc.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.activity.ri.RemoteMediaFileActivity;
import com.hc.sleepmgr.R;
import com.tutk.IOTC.StandInBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** G6: the box's files are listed with thumbnails, one is deleted, one is played on the box. */
@RunWith(FreshAppRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RemoteFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void boxFolder() throws Exception {
        System.setProperty("iotc.box.dir", tmp.newFolder("box").getAbsolutePath());
    }

    @After
    public void clear() {
        System.clearProperty("iotc.box.dir");
    }

    @Test
    public void listDeleteAndPlay() throws Exception {
        File box = StandInBox.getMediaDir();
        for (String name : new String[]{"b.mp4", "a.jpg", "c.txt"}) {
            Files.write(new File(box, name).toPath(), new byte[2000]);
        }
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");

        remote.findViewById(R.id.ll_file).performClick();
        remote.findViewById(R.id.imgV_remote_file).performClick();
        Intent next = AppDriver.awaitNextActivity(remote, 5000);
        assertEquals(RemoteMediaFileActivity.class.getName(), next.getComponent().getClassName());
        RemoteMediaFileActivity files = AppDriver.open(RemoteMediaFileActivity.class, next).get();
        AppDriver.runFor(1500);
        android.widget.AbsListView list = (android.widget.AbsListView) files.findViewById(R.id.gv_remote_file);
        List<String> texts = AppDriver.visibleTexts(list);
        assertEquals(Arrays.asList("a.jpg", "b.mp4", "c.txt"),
                Arrays.asList(texts.get(0), texts.get(2), texts.get(4)));
        for (String thumb : new String[]{"a.jpeg", "b.jpeg", "c.jpeg"}) {
            File cached = new File(files.getCacheDir(), thumb);
            assertTrue(thumb, cached.isFile() && cached.length() > 0);
        }

        list.getChildAt(2).findViewById(R.id.imgV_delete).performClick();
        AppDriver.runFor(500);
        list.performItemClick(list.getChildAt(0), 0, 0);
        files.findViewById(R.id.tv_sure).performClick();
        AppDriver.runFor(500);

        assertFalse(new File(box, "c.txt").exists());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("DeleteFile:{\"delFileList\":[\"c.txt\"]}", "ShowMediaList:{\"fileList\":[\"a.jpg\"]}"),
                StandInBox.getMediaCommands());
        assertTrue(files.isFinishing());
    }
}

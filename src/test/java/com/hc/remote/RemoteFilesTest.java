package com.hc.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.activity.ri.RemoteMediaFileActivity;
import com.hc.sleepmgr.R;
import com.tutk.IOTC.StandInBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** G6: the box's files are listed with thumbnails, one is deleted, one is played on the box. */
@RunWith(FreshAppRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RemoteFilesTest extends WithBoxFolder {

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

    /** A real photo (native graphics, as the start command uses): its thumbnail spans several chunks and arrives whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThumbnailArrivesWhole() throws Exception {
        File photo = new File(StandInBox.getMediaDir(), "photo.jpg");
        Bitmap noise = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Random random = new Random(22);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // the box's thumbnail: the photo decoded at half size (320 x 240, still 160 px or more each way), JPEG 80
        BitmapFactory.Options half = new BitmapFactory.Options();
        half.inSampleSize = 2;
        byte[] bytes = Files.readAllBytes(photo.toPath());
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, half).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
        assertTrue("photo " + bytes.length + ", thumbnail " + thumb.size(), bytes.length > 150000 && thumb.size() > 3 * 1370);

        RemoteInteractActivity remote = RemoteApp.remoteScreen("");
        remote.findViewById(R.id.ll_file).performClick();
        remote.findViewById(R.id.imgV_remote_file).performClick();
        RemoteMediaFileActivity files = AppDriver.open(RemoteMediaFileActivity.class, AppDriver.awaitNextActivity(remote, 5000)).get();
        AppDriver.runFor(3000);

        assertArrayEquals(thumb.toByteArray(), Files.readAllBytes(new File(files.getCacheDir(), "photo.jpeg").toPath()));
    }
}

package com.hc.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.activity.ri.LocalFileSendProgressActivity;
import com.hc.activity.ri.LocalMediaFileAlbumActivity;
import com.hc.activity.ri.LocalMediaFileSelectActivity;
import com.hc.activity.ri.RemoteInteractActivity;
import com.hc.activity.ri.SendFileActivity;
import com.hc.sleepmgr.R;
import com.tutk.IOTC.StandInBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** G5: photos chosen from a local album are sent to the box, with progress per file. */
@RunWith(FreshAppRunner.class)
public class SendLocalFilesTest extends WithBoxFolder {

    @Test
    public void albumPhotosReachTheBox() throws Exception {
        File small = randomFile("a.jpg", 5000);
        File big = randomFile("b.jpg", 150000); // two batches of 100 chunks
        FakeMediaProvider.addImage(small, 7, "Camera");
        FakeMediaProvider.addImage(big, 7, "Camera");
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        RemoteInteractActivity remote = RemoteApp.remoteScreen("");

        remote.findViewById(R.id.ll_file).performClick();
        remote.findViewById(R.id.imgV_local_file).performClick();
        Intent next = AppDriver.awaitNextActivity(remote, 2000);
        LocalMediaFileAlbumActivity albums = AppDriver.open(LocalMediaFileAlbumActivity.class, next).get();
        AppDriver.runFor(500);
        RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.id_recyclerview);
        assertEquals(1, albumList.getAdapter().getItemCount());
        albumList.measure(0, 0);
        albumList.layout(0, 0, 480, 800);
        albumList.getChildAt(0).performClick();
        next = AppDriver.awaitNextActivity(albums, 2000);
        LocalMediaFileSelectActivity select = AppDriver.open(LocalMediaFileSelectActivity.class, next).get();
        select.findViewById(R.id.layout_select_all).performClick();
        select.findViewById(R.id.tv_send_file).performClick();
        next = AppDriver.awaitNextActivity(select, 2000);
        SendFileActivity confirm = AppDriver.open(SendFileActivity.class, next).get();
        confirm.findViewById(R.id.btn_sure_send).performClick();
        next = AppDriver.awaitNextActivity(confirm, 2000);
        LocalFileSendProgressActivity progress = AppDriver.open(LocalFileSendProgressActivity.class, next).get();
        AppDriver.runFor(3500);

        File box = StandInBox.getMediaDir();
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(box, "a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(box, "b.jpg").toPath()));
        List<String> texts = AppDriver.visibleTexts(progress.findViewById(R.id.lst_file_progress));
        String done = progress.getString(R.string.tutk_send_file_success);
        assertEquals(texts.toString(), 2, texts.stream().filter(done::equals).count());
    }
}

package com.hc.remote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store for the album tests: the photos and videos a test puts in it. */
public class FakeMediaProvider extends ContentProvider {

    private static final List<Object[]> images = new ArrayList<>();
    private static final List<Object[]> videos = new ArrayList<>();

    /** A photo file in a bucket (album). */
    static void addImage(File file, int bucketId, String bucket) {
        images.add(new Object[]{file.getName(), file.getAbsolutePath(), images.size() + 1, bucketId, bucket, file.length()});
    }

    static void addVideo(File file, int bucketId, String bucket, long durationMs) {
        videos.add(new Object[]{file.getName(), file.getAbsolutePath(), 1000 + videos.size(), bucketId, bucket, file.length(), durationMs});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        List<Object[]> rows;
        String[] columns;
        if (path.endsWith("/images/media")) {
            rows = images;
            columns = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        } else if (path.endsWith("/video/media")) {
            rows = videos;
            columns = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION};
        } else {
            return new MatrixCursor(projection == null ? new String[]{"_data"} : projection);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

package com.hc.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads video thumbnails off the main thread and keeps them in a memory cache shared by all
 * loaders. The ImageView must carry the video path as its tag: a thumbnail is set only while
 * the tag still equals that path, so recycled views do not show another item's picture.
 */
public class VideoThumbLoader {

    private static final LruCache<String, Bitmap> _thumbCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };

    public VideoThumbLoader() {
    }

    public void showThumbByAsynctack(String path, ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        Bitmap cached = _thumbCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            new ThumbTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final String _path;
        private final ImageView _imageView;

        ThumbTask(String path, ImageView imageView) {
            _path = path;
            _imageView = imageView;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(_path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                _thumbCache.put(_path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && _path.equals(_imageView.getTag())) {
                _imageView.setImageBitmap(bitmap);
            }
        }
    }
}

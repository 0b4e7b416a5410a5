/*
 * Loads bitmaps into ImageViews and keeps them in a ReferenceUtils map created in "weak" mode,
 * keyed by image URI or video path. The callback overload defers loading to a Handler on the
 * calling thread and caches whatever the callback returns. The video overload builds a thumbnail
 * at once. On a cache hit, either overload sets the cached bitmap directly without loading.
 */
package com.hc.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.widget.ImageView;

/**
 * 图片加载
 */
public class AsyncImageLoader
{

    public interface ImageCallback
    {
        public Bitmap imageLoad(String uri, ImageView typeImageView, ImageView contentImageView);
    }

    // 实现图片缓存,弱引用
    ReferenceUtils<String, Bitmap> _weakReferenceUtils = new ReferenceUtils<String, Bitmap>("weak");

    public AsyncImageLoader()
    {
    }

    public void loadBitmap(String uri, ImageView typeImageView, final ImageView contentImageView, final ImageCallback _callback)
    {
        // On a miss, the load is posted with zero delay to a Handler bound to the calling thread's
        // Looper, so it runs later on that same thread rather than in the background; the calling
        // thread must have a Looper.
        if (_weakReferenceUtils.getReferenceMap(uri) == null)
        {
            Handler handler = new Handler();
            handler.postDelayed(new LoadIamgeRunnable(uri, typeImageView, contentImageView, _callback), 0);
        }
        else
        {
            Bitmap bitmap = _weakReferenceUtils.getReferenceMap(uri);
            if (bitmap != null)
            {
                contentImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Carries one request: run hands both views to the callback, which must set the image itself,
     * and caches the bitmap it returns.
     */
    class LoadIamgeRunnable implements Runnable
    {

        String _uri;
        ImageView _typeImageView;
        ImageView _contentImageView;
        ImageCallback _callback;

        public LoadIamgeRunnable(String uri, ImageView typeImageView, ImageView contentImageView, ImageCallback callback)
        {
            _uri = uri;
            _typeImageView = typeImageView;
            _contentImageView = contentImageView;
            _callback = callback;
        }

        @Override
        public void run()
        {
            if (_callback != null)
            {
                _weakReferenceUtils.setReferenceMap(_uri, _callback.imageLoad(_uri, _typeImageView, _contentImageView));
            }
        }

    }

    /**
     * load video thumb
     * @param typeImageView
     * @param videoPath
     */
    public void loadBitmap(ImageView typeImageView, String videoPath)
    {
        if (_weakReferenceUtils.getReferenceMap(videoPath) == null)
        {
            // On a miss, a 100 x 100 micro thumbnail is decoded synchronously and shown; it is not
            // put in the cache, so every miss decodes the video again.
            Bitmap bitmap = getVideoThumbnail(videoPath, 100, 100, Images.Thumbnails.MICRO_KIND);
            typeImageView.setImageBitmap(bitmap);
        }
        else
        {
            typeImageView.setImageBitmap(_weakReferenceUtils.getReferenceMap(videoPath));
        }
    }

    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind)
    {
        // 获取视频的缩略图
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Scales and center-crops the frame to the requested size and recycles the full-size
        // frame; if no frame could be made, both calls yield null and the view gets no image.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}

package com.hc.common.UploadHeadPortrait;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a head portrait from the gallery or the camera, crops it to a centred square, scales it to
 * the image size (300 x 300 unless set) and saves it as a JPEG in the cache directory. The file
 * goes to FileHandlerCallback.handlerComplete; a picture that cannot be read gives handlerFail, and
 * backing out of the picker or camera gives cancel. The callbacks run on the main thread.
 * <p>
 * The camera writes through the FileProvider with authority "<package>.util.fileprovider", which
 * shares res/xml/util_file_paths.xml (cache/camera/).
 */
public class UploadHeadPortraitPresenter implements UploadHeadPortraitContract.UploadHeadPortraitPresenter {

    /**
     * What the host (activity or fragment) does with the processed picture.
     */
    public interface FileHandlerCallback {
        void handlerComplete(File file);

        void handlerFail();

        void cancel();
    }

    private static final int REQUEST_GALLERY = 0x7A1;
    private static final int REQUEST_CAMERA = 0x7A2;
    private static final String KEY_CAMERA_FILE = "upload_head_portrait_camera_file";
    private static final String CAMERA_DIR = "camera";

    private Activity _activity;
    private FileHandlerCallback _callback;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private File _cameraFile;
    private int _outputX = 300;
    private int _outputY = 300;
    private volatile boolean _released = false;

    public UploadHeadPortraitPresenter(Activity activity, UploadHeadPortraitContract.UploadHeadPortraitView view,
                                       FileHandlerCallback callback) {
        _activity = activity;
        _callback = callback;
        view.setPresenter(this);
    }

    @Override
    public void openCamera() {
        try {
            File dir = new File(_activity.getCacheDir(), CAMERA_DIR);
            if (!dir.exists() && !dir.mkdirs()) {
                notifyFail();
                return;
            }
            _cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(_activity, _activity.getPackageName() + ".util.fileprovider",
                    _cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            _activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            notifyFail();
        }
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            _activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                _activity.startActivityForResult(content, REQUEST_GALLERY);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                notifyFail();
            }
        }
    }

    /**
     * Crops and scales the picture at uri in the background, then reports the saved file.
     */
    @Override
    public void openPhotoZoom(@NonNull final Uri uri) {
        final Activity activity = _activity;
        final File cameraFile = _cameraFile;
        final int outputX = _outputX;
        final int outputY = _outputY;
        if (activity == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                File result = null;
                try {
                    result = cropAndSave(activity, uri, cameraFile, outputX, outputY);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
                if (result == null) {
                    notifyFail();
                } else {
                    notifyComplete(result);
                }
            }
        }.start();
    }

    @Override
    public void getFile(@NonNull Bundle bundle) {
        String path = bundle.getString(KEY_CAMERA_FILE);
        if (path != null) {
            _cameraFile = new File(path);
        }
    }

    @Override
    public void setImageSize(int outputX, int outputY) {
        _outputX = outputX;
        _outputY = outputY;
    }

    @Override
    public void saveFile(@NonNull Bundle bundle) {
        if (_cameraFile != null) {
            bundle.putString(KEY_CAMERA_FILE, _cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && _cameraFile != null && _cameraFile.exists()) {
                _cameraFile.delete();
            }
            if (_callback != null) {
                _callback.cancel();
            }
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            if (data == null || data.getData() == null) {
                notifyFail();
            } else {
                openPhotoZoom(data.getData());
            }
        } else {
            if (_cameraFile == null || !_cameraFile.exists() || _cameraFile.length() == 0) {
                notifyFail();
            } else {
                openPhotoZoom(Uri.fromFile(_cameraFile));
            }
        }
    }

    /**
     * Drops the host references; results of work still running are then discarded.
     */
    @Override
    public void release() {
        _released = true;
        _activity = null;
        _callback = null;
    }

    private void notifyComplete(final File file) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!_released && _callback != null) {
                    _callback.handlerComplete(file);
                } else if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    private void notifyFail() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!_released && _callback != null) {
                    _callback.handlerFail();
                }
            }
        });
    }

    private static File cropAndSave(Activity activity, Uri uri, File cameraFile, int outputX, int outputY)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(activity, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Decode at no less than twice the output size, to keep the scaled picture sharp.
        int sample = 1;
        int minSide = Math.min(bounds.outWidth, bounds.outHeight);
        int wanted = Math.max(outputX, outputY) * 2;
        while (minSide / (sample * 2) >= wanted) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(activity, uri, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = readRotation(activity, uri, cameraFile);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        Bitmap cropped = ThumbnailUtils.extractThumbnail(bitmap, outputX, outputY,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        File out = new File(activity.getCacheDir(), "head_portrait_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return null;
            }
        } finally {
            fos.close();
            cropped.recycle();
        }
        return out;
    }

    private static Bitmap decode(Activity activity, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The EXIF rotation of the picture in degrees; 0 when it cannot be read.
     */
    private static int readRotation(Activity activity, Uri uri, File cameraFile) {
        try {
            ExifInterface exif;
            if (cameraFile != null && Uri.fromFile(cameraFile).equals(uri)) {
                exif = new ExifInterface(cameraFile.getAbsolutePath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return 0;
                }
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

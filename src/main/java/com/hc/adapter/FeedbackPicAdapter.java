package com.hc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the pictures attached to a feedback: one square thumbnail per file.
 */
public class FeedbackPicAdapter extends BaseAdapter {

    private static final int THUMB_DP = 80;

    private ArrayList<File> _picList;
    private Context _context;

    public FeedbackPicAdapter(ArrayList<File> picList, Context context) {
        _picList = picList;
        _context = context;
    }

    @Override
    public int getCount() {
        return _picList == null ? 0 : _picList.size();
    }

    @Override
    public Object getItem(int position) {
        return _picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = (int) (THUMB_DP * _context.getResources().getDisplayMetrics().density);
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(_context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(decodeThumb(_picList.get(position).getAbsolutePath(), size));
        return imageView;
    }

    /** The picture at path scaled down by a power of two to about size pixels. */
    private static Bitmap decodeThumb(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

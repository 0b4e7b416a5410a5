/*
 * Shows photo albums in a grid, each cell with the album name, its item count and a cover that
 * loads asynchronously. The cover descriptor is the album's first icon entry, a string of fields
 * joined by "$", and the load callback splits it to pick the photo or the video branch. Photos try
 * the MediaStore thumbnail for the stored image ID and fall back to the stored path through
 * Universal Image Loader. Videos show the video marker and get their thumbnail from
 * VideoThumbLoader.
 */
package com.hc.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.common.FileInfoTools;
import com.hc.sleepmgr.R;
import com.hc.util.AsyncImageLoader;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.VideoThumbLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class AlbumRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * These are compared with the first "$"-separated field of a cover descriptor. Any other value
     * matches neither branch and leaves the cover untouched.
     */
    private static final String IS_PHOTO = "photo";
    private static final String IS_VIDEO = "video";

    private Context _context = null;
    private ArrayList<FileInfoTools.PhotoAlbum> _albumList = null;//多个相册
    /**
     * One set of display options is shared by every photo cover, with empty_photo as the
     * placeholder.
     */
    private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.empty_photo);

    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();// 异步加载封面图片
    private VideoThumbLoader _videoImgaeLoader = new VideoThumbLoader();

    public AlbumRecyclerAdapter(Context context, ArrayList<FileInfoTools.PhotoAlbum> albumList) {
        this._context = context;
        this._albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 绑定相册item布局
        return new MyViewHolder(LayoutInflater.from(this._context).inflate(R.layout.album_grid_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        // The label is the name followed by the count in parentheses, for example "Camera(42)".
        holder.album.setText(_albumList.get(position).getName() + "(" + _albumList.get(position).getCount() + ")");
        /*
        StringBuffer[0]--type
        StringBuffer[1]--path Or netPath
        StringBuffer[3]--videoPath
        StringBuffer[5]--photoId
         */
        String uri = _albumList.get(position).getIconList().get(0).toString();
        // 根据图片（或视频）的ID加载封面图片
        asyncImageLoader.loadBitmap(uri, holder.isVideo, holder.icon, new AsyncImageLoader.ImageCallback() {
            @Override
            public Bitmap imageLoad(String imageuri, final ImageView typeImageView, final ImageView contentImageView) {
                // The regex "[$]" matches a literal dollar sign, so "photo$/a.jpg$x$y$z$17" splits
                // into six fields. The photo branch reads indexes 1 and 5, and the video branch
                // reads index 3.
                String[] attribute = imageuri.split("[$]");
                if (attribute[0].equals(IS_PHOTO)) {
                    typeImageView.setVisibility(View.GONE);
                    // 使用ContentProvider通过图片ID查询相应的缩略图路径
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
                    Uri uri = intent.getData();
                    // Asks for the thumbnail file path of the rows whose image_id equals field 5,
                    // and only the first row is read.
                    Cursor cursor = _context.getContentResolver().query(uri, new String[]{MediaStore.Images.Thumbnails.DATA}, "image_id=?", new String[]{attribute[5]}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String images = cursor.getString(0);
                        String imageUrl = ImageDownloader.Scheme.FILE.wrap(images);
                        ImageLoader.getInstance().displayImage(imageUrl, contentImageView, _displayOptions);
                    } else {
                        // When there is no thumbnail row, the image is loaded from the path in
                        // field 1 instead.
                        ImageLoader.getInstance().displayImage(attribute[1], contentImageView, _displayOptions);
                    }
                    // The cursor is closed whichever branch ran, so each bind releases it.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else if (attribute[0].equals(IS_VIDEO)) {
                    typeImageView.setVisibility(View.VISIBLE);
                    // 解决viewholder重用问题
                    contentImageView.setTag(attribute[3]);
                    _videoImgaeLoader.showThumbByAsynctack(attribute[3], contentImageView);
                }
                // Both branches set the views directly, so no bitmap is returned.
                return null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return _albumList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView album;//文件夹或相册名字
        ImageView icon;//文件夹或相册封面图片
        ImageView isVideo;//是否为视频
        LinearLayout photoCheck;//图片打勾或放大

        public MyViewHolder(View v) {
            super(v);
            album = (TextView) v.findViewById(R.id.album_tv);
            icon = (ImageView) v.findViewById(R.id.album_icon);
            isVideo = (ImageView) v.findViewById(R.id.album_video);
            photoCheck = (LinearLayout) v.findViewById(R.id.file_check);
        }
    }
}

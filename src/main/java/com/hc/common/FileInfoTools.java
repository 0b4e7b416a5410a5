/*
 * Builds a list of media albums from the device's image and video stores and groups each item by
 * its storage bucket. getAllFile first broadcasts a media-scan request, then runs the photo pass
 * and the video pass. Both passes share one static map from bucket id to album, so a bucket that
 * holds both photos and videos becomes a single album. The map is cleared only at the end of
 * getAllFile. Each item is stored as a '$'-separated string in its album's icon list, and the
 * album count goes up with every entry added.
 */
package com.hc.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FileInfoTools {
	


	/**
	 * Columns read from each image row; each one is looked up by name, so their order here does
	 * not matter.
	 */
	private static final String[] STORE_IMAGES = { 
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media._ID  ,
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.SIZE
	};

	/**
	 * The image columns plus the clip duration.
	 */
	private static final String[] STORE_VIDEOS = { 
		MediaStore.Video.Media.DISPLAY_NAME,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.BUCKET_ID,
		MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.DURATION
	};
	private static final String IS_PHOTO =  "photo";
	private static final String IS_VIDEO =  "video";
	/**
	 * Maps bucket id to album for both passes; it keeps its entries across direct calls to
	 * createPhotoAlbum or createVideoAlbum until getAllFile clears it.
	 */
	private static HashMap<Integer, PhotoAlbum> _albumMap = new HashMap<Integer,PhotoAlbum>();  

	/**
	 * Appends to the caller's list and returns it. Photo albums come first because the photo pass
	 * runs first, and a video in a bucket the photo pass already created joins that album.
	 */
	public static ArrayList<PhotoAlbum> getAllFile(Context context,ArrayList<PhotoAlbum> albumList){
		updateGallery(context);
		createPhotoAlbum(context,albumList);
		createVideoAlbum(context,albumList);
		_albumMap.clear();
		return albumList;
	}

	/**
	 * Sends a media-scan broadcast for the image content URI and then for the video content URI,
	 * reusing one intent.
	 */
	private static void updateGallery(Context context) {

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		intent.setData(contentUri);
		context.sendBroadcast(intent);
		
		contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		intent.setData(contentUri);
		context.sendBroadcast(intent);
	}
	public static void createPhotoAlbum(Context context,ArrayList<PhotoAlbum> albumList){
		// Rows arrive newest first, so the row that starts a bucket's album is its most recent
		// image.
		Cursor imgCursor = MediaStore.Images.Media.query(context.getContentResolver(), 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				STORE_IMAGES, 
				null, 
				null, 
               "date_added desc");

		while (imgCursor.moveToNext()){
			String file_name    = imgCursor.getString(  imgCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME ) );
			String path         = imgCursor.getString(  imgCursor.getColumnIndex(MediaStore.Images.Media.DATA )        );
			int id              = imgCursor.getInt(  imgCursor.getColumnIndex(MediaStore.Images.Media._ID )        );
			int dir_id          = imgCursor.getInt(  imgCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID )  );
			String dir_name     = imgCursor.getString(  imgCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME  ) );
			long   file_size    = imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Images.Media.SIZE  ) );

			// The first row of a bucket creates an album with count 1 and registers it in both the
			// result list and the map; later rows of that bucket only add an entry and increment
			// the count.
			if(!_albumMap.containsKey(dir_id)){
				PhotoAlbum pa = new PhotoAlbum();
				pa.setName(dir_name);
				pa.setCount(1);
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append(IS_PHOTO).append("$");
				imageUrl.append(ImageDownloader.Scheme.FILE.wrap(path)).append("$")
				.append(file_name).append("$").append(path).append("$")
				.append(file_size).append("$").append(id);
				pa.getIconList().add(imageUrl);
				
				albumList.add(pa);
				_albumMap.put(dir_id, pa);
			}else{
				PhotoAlbum pa = _albumMap.get(dir_id);
				pa.setCount(pa.getCount()+1);
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append(IS_PHOTO).append("$");
				imageUrl.append(ImageDownloader.Scheme.FILE.wrap(path)).append("$")
				.append(file_name).append("$").append(path).append("$")
				.append(file_size).append("$").append(id);
				pa.getIconList().add(imageUrl);
			}
		}
		imgCursor.close();
	}
	public static void createVideoAlbum(Context context,ArrayList<PhotoAlbum> albumList){
		// A pick intent built on the video URI simply hands back
		// MediaStore.Video.Media.EXTERNAL_CONTENT_URI as its data.
		Uri videosuri = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI).getData();
		Cursor videoCur = context.getContentResolver().query(videosuri, STORE_VIDEOS, null, null, "date_added desc");
		while(videoCur.moveToNext()){
			String file_name    = videoCur.getString(  videoCur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME ) );
			String path         = videoCur.getString(  videoCur.getColumnIndex(MediaStore.Video.Media.DATA )        );
			int id              = videoCur.getInt(  videoCur.getColumnIndex(MediaStore.Video.Media._ID )        );
			int dir_id          = videoCur.getInt(  videoCur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID )  );
			String dir_name     = videoCur.getString(  videoCur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME  ) );
			long   file_size    = videoCur.getLong(videoCur.getColumnIndex(MediaStore.Video.Media.SIZE  )          );
			long   file_duration    = videoCur.getLong(videoCur.getColumnIndex(MediaStore.Video.Media.DURATION  ) );
			
			if(!_albumMap.containsKey(dir_id)){
				PhotoAlbum pa = new PhotoAlbum();
				pa.setName(dir_name);
				pa.setCount(1);
				// Video entries put the duration before the id:
				// video$fileUri$name$path$size$duration$id.
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append(IS_VIDEO).append("$");
				imageUrl.append(ImageDownloader.Scheme.FILE.wrap(path)).append("$")
				.append(file_name).append("$").append(path).append("$")
				.append(file_size).append("$").append(file_duration).append("$").append(id);
				pa.getIconList().add(imageUrl);
				
				albumList.add(pa);
				_albumMap.put(dir_id, pa);
			}else{
				PhotoAlbum pa = _albumMap.get(dir_id);
				pa.setCount(pa.getCount()+1);
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append(IS_VIDEO).append("$");
				imageUrl.append(ImageDownloader.Scheme.FILE.wrap(path)).append("$")
				.append(file_name).append("$").append(path).append("$")
				.append(file_size).append("$").append(file_duration).append("$").append(id);
				pa.getIconList().add(imageUrl);
			}
			
		}
		videoCur.close();
		
	}
	/**
	 * Album produced by the scan; the create methods set name and count but leave id at 0, and
	 * count equals the number of entries in the icon list.
	 */
	public static class PhotoAlbum implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;
		private int count;

		/**
		 * Each element is one '$'-separated item string as built by createPhotoAlbum or
		 * createVideoAlbum.
		 */
		private ArrayList<StringBuffer> _iconList = new ArrayList<StringBuffer>();

		public PhotoAlbum(){ }
		
		public PhotoAlbum( String name, int count,int id ) {
			this.id = id;
			this.name = name;
			this.count = count;
		}
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public ArrayList<StringBuffer> getIconList() {
			return _iconList;
		}

		public void setIconList(ArrayList<StringBuffer> _iconList) {
			this._iconList = _iconList;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public String toString() {
			return "PhotoAibum [name=" + name + ", count=" + count + ", _iconList=" + _iconList + "]";
		}
	}
}

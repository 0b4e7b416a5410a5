/*
 * Holds a media file list, plus a nested holder for a photo album list. Both lists are stored and
 * returned by reference.
 */
package com.hc.event;

import com.hc.common.FileInfoTools;
import com.hc.domain.MediaFileInfo;

import java.util.ArrayList;

//视频、音频、图片列表查询成功
public class LocalFileListEvent {
	/**
	 * Null until setLocalFileList is called; there is no constructor that takes the list.
	 */
	private ArrayList<MediaFileInfo> localFileList = null;


	public void setLocalFileList(ArrayList<MediaFileInfo> localFileList) {
		this.localFileList = localFileList;
	}

	public ArrayList<MediaFileInfo> getLocalFileList() {
		return localFileList;
	}


	/**
	 * Its only constructor takes the album list, so the list is set at creation but may be null if
	 * null is passed.
	 */
	public static class LocalFileAlbumListEvent{

		private ArrayList<FileInfoTools.PhotoAlbum> albumList;

		public LocalFileAlbumListEvent(ArrayList<FileInfoTools.PhotoAlbum> albumList) {
			this.albumList = albumList;
		}

		public ArrayList<FileInfoTools.PhotoAlbum> getAlbumList() {
			return albumList;
		}

		public void setAlbumList(ArrayList<FileInfoTools.PhotoAlbum> albumList) {
			this.albumList = albumList;
		}
	}

}

/*
 * Lists media files on a remote device. Each row shows the file name, its formatted size, a cached
 * thumbnail, a selection mark and a delete button. The selection mark reads `_remoteFileSet`, a
 * set supplied by the caller; the adapter only queries it. A delete click starts a
 * `MediaCtrlThread` for that one file name and posts a `DeleteMediaFileEvent` on `EventBus`. The
 * adapter does not remove the item from `_remoteList` itself.
 */
package com.hc.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.common.p2p.MediaCtrlThread;
import com.hc.event.DeleteMediaFileEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

	/**
	 * 远程媒体文件列表Adapter
	 * 
	 */
	public class RemoteFileListAdapter extends BaseAdapter{
	
		private Context _context;
	
		private ArrayList<P2PCmd.GetRemoteFileListResp.FileItem> _remoteList;
		
		/**
		 * One list instance is reused for every delete click. Each click clears it and adds a
		 * single name before handing it to a new thread.
		 */
		private ArrayList<String> _delFileList;
		
		/**
		 * Selected files, shared with the caller. `contains` relies on `FileItem`'s `equals` and
		 * `hashCode`.
		 */
		private HashSet<P2PCmd.GetRemoteFileListResp.FileItem> _remoteFileSet;
		
		/**
		 * Thumbnail options with the `empty_photo` drawable as placeholder.
		 */
		private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.empty_photo);
	
		public RemoteFileListAdapter(Context context, ArrayList<P2PCmd.GetRemoteFileListResp.FileItem> remoteFileList, HashSet<P2PCmd.GetRemoteFileListResp.FileItem> remoteFileSet){
			this._context = context;
			this._remoteList = remoteFileList;
			this._remoteFileSet = remoteFileSet;
			_delFileList = new ArrayList<String>();
		}
		
		@Override
		public int getCount() {
			return _remoteList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return _remoteList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView != null){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(_context).inflate(R.layout.remote_filelist_item, null);
				viewHolder = new ViewHolder();
				// This id comes from the `com.yf.smblib` resource class, not the app's own.
				viewHolder.icon = (ImageView) convertView.findViewById(com.yf.smblib.R.id.icon);
				viewHolder.tv_name = (CustomTextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				viewHolder.imgV_delete = (ImageView) convertView.findViewById(R.id.imgV_delete);
				convertView.setTag(viewHolder);
			}
			final P2PCmd.GetRemoteFileListResp.FileItem fileItem = _remoteList.get(position);
			String fileName = fileItem.getFileName();
			
			viewHolder.tv_name.setText(fileName);
			long size = fileItem.getSize();
			// Gives a human-readable size with units, formatted for the context's locale.
			String sizeStr = Formatter.formatFileSize(_context, size);
			viewHolder.tv_size.setText(sizeStr);
			// thumbnail is cached as <name without extension>.jpeg
			int dotIndex = fileName.lastIndexOf(".");
			String baseName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
			String cacheFileName = baseName + ".jpeg";
			String cacheFilePath = _context.getCacheDir().getAbsolutePath() + "/"
					+ cacheFileName;
			File file = new File(cacheFilePath);
			// The thumbnail is used only if already present in the app cache directory; this
			// adapter does not create it.
			if (file.exists()) {
				String imageUrl = ImageDownloader.Scheme.FILE
						.wrap(cacheFilePath);
				ImageLoader.getInstance().displayImage(imageUrl,
						viewHolder.icon, _displayOptions);
			} else {
				// Passing null still replaces the recycled view's old image. `ImageLoader` shows
				// the empty-URI image from the options, or clears the view, so another file's
				// thumbnail never lingers.
				ImageLoader.getInstance().displayImage(null,
						viewHolder.icon, _displayOptions);
			}
			
			// Set in both branches because recycled views carry the previous row's state.
			if(_remoteFileSet.contains(fileItem)){
				viewHolder.iv_check.setSelected(true);
			}else{
				viewHolder.iv_check.setSelected(false);
			}
			
			viewHolder.imgV_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cleared first so the thread receives only this file's name.
					_delFileList.clear();
					_delFileList.add(fileItem.getFileName());
					new MediaCtrlThread(_delFileList,_context,P2PCmd.MediaCtrlReq.DeleteFile.class.getSimpleName()).start();
					// Posted as soon as the thread is started, without waiting for the remote
					// deletion to finish.
					EventBus.getDefault().post(new DeleteMediaFileEvent(fileItem.getFileName()));
				}
			});
			return convertView;
		}
		
		public static class ViewHolder{
			public ImageView icon,iv_check,imgV_delete;
			public TextView tv_size;
			public CustomTextView tv_name;
		}
	}

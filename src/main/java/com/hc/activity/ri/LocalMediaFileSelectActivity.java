/*
 * Lets the user tick up to nine photos or videos from one album in a grid, then either hand them
 * to the thumbnail display or send them. Each grid entry is a $-separated string, and that string
 * is the key in _checkedPhotoSet, which item clicks, select-all and getView all read and write. On
 * confirm or send, getSelectedFiles parses the checked strings into MediaFileInfo objects with
 * splitData, querying MediaStore for system thumbnail paths. Sending converts them to TransFileReq
 * commands, opens SendFileActivity and posts the list as a sticky event. Confirming passes them to
 * MediaCtrlEventHandler and posts CloseFileSelectViewEvent so the album screen closes too.
 */
package com.hc.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.common.MediaCtrlEventHandler;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.domain.MediaFileInfo;
import com.hc.event.CloseFileSelectViewEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SendFileEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.hc.util.AsyncImageLoader;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.util.VideoThumbLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/** 本地文件选择界面 */
public class LocalMediaFileSelectActivity extends BaseActivity implements
		View.OnClickListener {
	/** 图片的下载管理 */
	private AsyncImageLoader _asyncImageLoader;
	/** 媒体控制事件处理 */
	private MediaCtrlEventHandler _mediaCtrlHandler;
	/** 显示图片格式 */
	private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls
			.getLocalImageDisOptions(R.drawable.empty_photo);
	@FindView(R.id.iv_select_all)
	private ImageView iv_select_all;
	@FindView(R.id.layout_select_all)
	private LinearLayout ll_select_all;
	@FindView(R.id.tv_thumbnail_sure)
	private TextView tv_thumbnail_sure;
	@FindView(R.id.tv_send_file)
	private TextView tv_send;
	@FindView(R.id.grid_file)
	private GridView _gridView;
	private Context _context;
	private static final String IS_PHOTO = "photo";
	private static final String IS_VIDEO = "video";
	private static final int ERROR_INDEX = -1;
	/**
	 * Grid entries; the text of each StringBuffer is a $-separated record laid out as described at
	 * splitData. It stays empty when no album index arrives.
	 */
	private ArrayList<StringBuffer> _iconList = new ArrayList<StringBuffer>();
	/**
	 * Holds the text of each checked entry; being a set, it counts an entry once however often it
	 * is added.
	 */
	private HashSet<String> _checkedPhotoSet = new HashSet<String>();
	/** 是否全选 */
	private boolean _isAllFile = false;
	/** 选择文件的适配器 */
	private SelectAdapter select_adapter;
	private ArrayList<MediaFileInfo> _localFileList = new ArrayList<MediaFileInfo>();
	private ClientTunnelService _clientService = null;

	/** 重写onCreate方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_select_thumbnail);
		_clientService = ClientTunnelService.getClientInst(getApplicationContext());
		_context = this;
		_mediaCtrlHandler = new MediaCtrlEventHandler(_context);
		_asyncImageLoader = new AsyncImageLoader();
		_checkedPhotoSet.clear();
		// A missing extra yields ERROR_INDEX, which leaves _iconList empty and the grid blank.
		int albumIndex = getIntent().getIntExtra("file_album_index", ERROR_INDEX);
		if (albumIndex != ERROR_INDEX){
			_iconList = LocalMediaFileAlbumActivity.getAlbumIconList(albumIndex);
		}
		initWidget();
		_videoImgaeLoader = new VideoThumbLoader();

	}

	/** 初始化界面 */
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.local_file_select_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getString(R.string.local_file))
				.setLeftOnclickListener(this);
		ll_select_all.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_thumbnail_sure.setOnClickListener(this);
		select_adapter = new SelectAdapter(this._iconList);
		_gridView.setOnScrollListener(pauseLoadListener);
		_gridView.setAdapter(this.select_adapter);
		_gridView.setOnItemClickListener(this.selectListener);
	}

	/** 点击事件监听 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_select_all:
			selectAll();
			break;
		// 确定按钮
		case R.id.tv_thumbnail_sure:
			// Fills _localFileList, which is then handed to showThumbnail; the return value isn't
			// needed because it is that same field.
			getSelectedFiles();
			// 通知发送缩略图
			_mediaCtrlHandler.showThumbnail(_localFileList);
			// The album screen finishes on this event, so confirming closes both screens.
			EventBus.getDefault().post(new CloseFileSelectViewEvent());
			finish();
			break;
		// 发送按钮
		case R.id.tv_send_file:
			// An empty selection gives null here, so nothing is sent and the screen stays as it
			// is.
			_transFileCmdList = MediaFile2CmdReq(getSelectedFiles());
			if (_transFileCmdList != null && _transFileCmdList.size() > 0) {
				Intent intent = new Intent(LocalMediaFileSelectActivity.this,
						SendFileActivity.class);
				startActivity(intent);
				SendFileEvent.FileSelectEvent _fileSelectEvent = new SendFileEvent.FileSelectEvent();
				_fileSelectEvent.setTransFileCmdList(_transFileCmdList);
				// Posted sticky, so EventBus keeps the last event of this type and also delivers
				// it to subscribers that register after the post.
				EventBus.getDefault().postSticky(_fileSelectEvent);
				// After sending, the selection and the select-all icon are reset and the whole
				// grid redraws, which unticks every visible row through getView.
				_checkedPhotoSet.clear();
				_isAllFile = false;
				iv_select_all.setSelected(false);
				select_adapter.notifyDataSetChanged();
			}
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		int iNetState = InternetHelper.getNetState(this);
		if (iNetState == InternetHelper.NET_NONE) {
			new DisCounnectTutkThread().start();
			finish();
		}
	}

	/**
	 * 停掉当前已经存在的Tutk
	 */
	class DisCounnectTutkThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (_clientService != null) {
				_clientService.stopConnRemote();
			}
		}
	}

	@Override
	public void onEventMainThread(SessionConnectFailEvent sessionConnectFailEvent) {
		finish();
	}

	public ArrayList<P2PCmd.TransFileReq> _transFileCmdList;
	/**
	 * Copies each parsed file into a transfer request and turns the int size into a String; e.g. a
	 * 2048-byte photo gets size "2048", duration "-1000" and type "0". Returns null rather than an
	 * empty list when there is nothing to send.
	 */
	private  ArrayList<P2PCmd.TransFileReq> MediaFile2CmdReq(
			ArrayList<MediaFileInfo> mediaFileInfoList) {
		ArrayList<P2PCmd.TransFileReq> transFileCmdList;
		int fileNum = mediaFileInfoList.size();
		if (fileNum > 0) {
			transFileCmdList = new ArrayList<P2PCmd.TransFileReq>();
			for (int i = 0; i < fileNum; i++) {
				MediaFileInfo fileInfo = mediaFileInfoList.get(i);
				P2PCmd.TransFileReq transFileReq = new P2PCmd.TransFileReq();
				transFileReq.setFileName(fileInfo.getFileName());
				transFileReq.setSize(String.valueOf(fileInfo.getSize()));
				transFileReq.setDuration(fileInfo.getDuration());
				transFileReq.setType(fileInfo.getType());
				transFileReq.setOrigPath(fileInfo.getOrigPath());
				transFileCmdList.add(transFileReq);
			}
		} else {
			transFileCmdList = null;
		}
		return transFileCmdList;
	}

	/** 点击监听器 */
	private AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			StringBuffer path = (StringBuffer) parent.getAdapter().getItem(position);
			ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
			// Toggles the tapped entry; the check view of the tapped row is set directly, since
			// the adapter is not notified.
			if (_checkedPhotoSet.contains(path.toString())) {
				iv_check.setSelected(false);
				_checkedPhotoSet.remove(path.toString());
			} else {
				// The cap is nine: with nine entries checked, a tenth tap shows a hint and changes
				// nothing, while unticking still works.
				if (_checkedPhotoSet.size() == 9) {
					T.showShort(getApplicationContext(),
							getString(R.string.tutk_select_file_hint));
					return;
				} else {
					iv_check.setSelected(true);
					_checkedPhotoSet.add(path.toString());
				}

			}

		}

	};

	public void selectAll(){
		// Select-all is refused for albums of more than nine entries, so it stays within the cap;
		// e.g. 10 entries give only the hint, while 9 entries are all checked.
		if (_iconList.size() > 9){
			T.showShort(getApplicationContext(),
					getString(R.string.tutk_select_file_hint));

		}else{
			// Toggles between all checked and none checked, going by _isAllFile rather than by the
			// set's contents.
			if(_isAllFile){
				_isAllFile = false;
				iv_select_all.setSelected(false);
				_checkedPhotoSet.clear();
			}else{
				_isAllFile = true;
				iv_select_all.setSelected(true);
				for (int i = 0; i < _iconList.size(); i++) {
					_checkedPhotoSet.add(_iconList.get(i).toString());
				}
			}
			updateLvPartly();
		}
	}


	/**
	 * 选中或者取消选中一部分
	 */
	private void updateLvPartly(){
		// Only rows now on screen are restyled; rows scrolled into view later take their state
		// from _checkedPhotoSet in getView.
		int first = _gridView.getFirstVisiblePosition();
		int last = _gridView.getLastVisiblePosition();
		for(int i = first; i <= last; i++){
			// getChildAt counts from the first visible row, hence the offset i - first.
			View view = _gridView.getChildAt(i - first);
			if (view.getTag() instanceof ViewHolder){
				ViewHolder holdel = (ViewHolder) view.getTag();
				if(_isAllFile){
					holdel.iv_check.setSelected(true);
				}else{
					holdel.iv_check.setSelected(false);
				}
			}
		}
	}

	/**
	 * 返回数据源为 MediaFileInfo格式
	 * @return 选中的文件列表
	 */
	public ArrayList<MediaFileInfo> getSelectedFiles(){
		// Rebuilt from scratch on each call; the order follows HashSet iteration, not grid order,
		// and entries that splitData can't parse are skipped.
		_localFileList.clear();
		int size = _checkedPhotoSet.size();
		if (size > 0){
			Iterator<String> it = _checkedPhotoSet.iterator();
			while (it.hasNext()) {
				String strTemp = it.next();
				MediaFileInfo mediaFileInfo = splitData(strTemp);
				if (mediaFileInfo != null){
					_localFileList.add(mediaFileInfo);
				}
			}
		}
		return _localFileList;
	}

	/**
	 * 转换数据源
	 * 
	 * @param strSource
	 *            以$分隔的数据源 strTemp[0]：文件类型 strTemp[1]：缩略图路径 strTemp[2]：文件名称
	 *            strTemp[3]：文件原始路径 strTemp[4]：文件大小 strTemp[5]：图片的ID
	 *            strTemp[6]：视频的时长
	 * @return 解析出的文件信息，数据不足时返回null
	 */
	private MediaFileInfo splitData(String strSource) {
		// split drops trailing empty strings, so a record ending in an empty field has fewer
		// parts. Six parts mean a photo and seven a video; fewer than six shows a hint and gives
		// null, and more than seven gives null with no hint.
		String[] strTemp = strSource.split("[$]");
		Uri uri;
		MediaFileInfo mediaFileInfo = null;
		Cursor cursor;
		int num = strTemp.length;

		// 如果文件长度小于6，说明Source字符串中的内容不足
		if (num < 6) {
			T.showShort(getApplicationContext(), getString(R.string.obtain_file_error));
		} else if (num == 6) {
			// E.g. photo$t.jpg$a.jpg$/p/a.jpg$2048$17 splits into six parts: name a.jpg, size
			// 2048, source /p/a.jpg, and the thumbnail looked up by image ID 17. Integer.parseInt
			// throws if the size field isn't a number.
			mediaFileInfo = new MediaFileInfo();
			// 文件名
			mediaFileInfo.setFileName(strTemp[2]);
			// 文件大小
			mediaFileInfo.setSize(Integer.parseInt(strTemp[4]));
			// 照片的时长
			mediaFileInfo.setDuration("-1000");
			// 起始时间
			mediaFileInfo.setStartTime("-1000");

			// 照片文件类型
			mediaFileInfo.setType("0");

			// 文件源路径
			mediaFileInfo.setOrigPath(strTemp[3]);

			// 缩略图
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
			// The intent only carries the thumbnails content URI, which is read back here for the
			// query.
			uri = intent.getData();
			cursor = _context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
					new String[] { strTemp[5] }, null);
			// 系统缩略图路径 从数据库查询
			if (cursor.moveToNext()) {
				String iconPath = cursor.getString(0);
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(iconPath);
				mediaFileInfo.setThumPath(imageUrl);
			} else {
				mediaFileInfo.setThumPath(strTemp[1]);
			}
			// 关闭游标
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		} else if (num == 7) {
			// Video records get type "1", start time "0" and the seventh field as duration.
			mediaFileInfo = new MediaFileInfo();
			// 文件名
			mediaFileInfo.setFileName(strTemp[2]);
			// 文件大小
			mediaFileInfo.setSize(Integer.parseInt(strTemp[4]));
			// 视频的时长
			mediaFileInfo.setDuration(strTemp[6]);
			// 起始时间
			mediaFileInfo.setStartTime("0");
			// 视频类型
			mediaFileInfo.setType("1");
			// 文件源路径
			mediaFileInfo.setOrigPath(strTemp[3]);

			// 缩略图
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI);
			uri = intent.getData();
			cursor = _context.getContentResolver().query(uri,
					new String[] { MediaStore.Video.Media.DATA },
					MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
					new String[] { strTemp[6] }, null);
			// 系统缩略图路径 从数据库查询
			if (cursor.moveToNext()) {
				String iconPath = cursor.getString(0);
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(iconPath);
				mediaFileInfo.setThumPath(imageUrl);
			} else {
				mediaFileInfo.setThumPath(strTemp[1]);
			}
			// 关闭游标
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return mediaFileInfo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the default EventBus after the base teardown.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView iv_check;
		ImageView icon;
		ImageView isVideo;
	}

	/** 选择文件显示的适配器 */
	class SelectAdapter extends BaseAdapter {
		private ArrayList<StringBuffer> photoList;

		public SelectAdapter(ArrayList<StringBuffer> photoList) {
			this.photoList = photoList;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled cell reuses its holder, while a new cell is inflated and given one.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(com.yf.smblib.R.id.icon);
				viewHolder.isVideo = (ImageView) convertView
						.findViewById(R.id.video);
				viewHolder.iv_check = (ImageView) convertView
						.findViewById(R.id.iv_check);
				convertView.setTag(viewHolder);
			}

			String imagePath = photoList.get(position).toString();
			// The callback branches on the record's first field. Photos hide the video badge and
			// show the MediaStore thumbnail, or failing that the record's thumbnail field. Videos
			// show the badge and get a thumbnail from the source path in the fourth field. The
			// image is set inside the callback, which returns null.
			_asyncImageLoader.loadBitmap(imagePath, viewHolder.isVideo,
					viewHolder.icon, new AsyncImageLoader.ImageCallback() {
						@Override
						public Bitmap imageLoad(String imagePath,
								ImageView typeImageView,
								ImageView contentImageView) {
							String[] attribute = imagePath.split("[$]");
							if (attribute[0].equals(IS_PHOTO)) {
								typeImageView.setVisibility(View.GONE);

								// 缩略图
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
								Uri uri = intent.getData();
								Cursor cursor = _context
										.getContentResolver()
										.query(uri,
												new String[] { MediaStore.Images.Media.DATA },
												MediaStore.Images.Thumbnails.IMAGE_ID
														+ "=?",
												new String[] { attribute[5] },
												null);

								if (cursor.moveToFirst()) {
									String iconPath = cursor
											.getString(cursor
													.getColumnIndex(MediaStore.Images.Media.DATA));
									String imageUrl = ImageDownloader.Scheme.FILE
											.wrap(iconPath);

									ImageLoader.getInstance().displayImage(
											imageUrl, contentImageView,
											_displayOptions);
								} else {
									ImageLoader.getInstance().displayImage(
											attribute[1], contentImageView,
											_displayOptions);
								}
								if (cursor != null && cursor.isClosed() == false) {
									cursor.close();
								}
							} else if (attribute[0].equals(IS_VIDEO)) {
								typeImageView.setVisibility(View.VISIBLE);
								contentImageView.setTag(attribute[3]);
								_videoImgaeLoader.showThumbByAsynctack(attribute[3],
										contentImageView);
							}
							return null;
						}
					});

			// The check state is reapplied on every bind, so a recycled cell never keeps the tick
			// of the entry it showed before.
			if (_checkedPhotoSet.contains(photoList.get(position).toString())) {
				viewHolder.iv_check.setSelected(true);
			} else {
				viewHolder.iv_check.setSelected(false);
			}
			return convertView;
		}
	}

	/**
	 * Loads thumbnails for video cells from their source path.
	 */
	private VideoThumbLoader _videoImgaeLoader;

	/** 定义图片停止滚动时加载的监听器 */
	private PauseOnScrollListener pauseLoadListener = new PauseOnScrollListener(
			ImageLoader.getInstance(), true, true);
}

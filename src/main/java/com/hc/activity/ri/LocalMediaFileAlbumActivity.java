/*
 * Shows the device's local photo albums as a one-column list and opens the file picker for the
 * tapped album. onCreate sets up the list, then getFileInfo scans media on a background thread and
 * posts the result through EventBus. The main-thread event handler copies that result into the
 * static _albumList and refreshes the adapter. Because _albumList is static,
 * LocalMediaFileSelectActivity reads an album's icons from it through getAlbumIconList, using the
 * index passed in the intent. Losing the network, a failed session, or a close event from the
 * picker finishes the screen.
 */
package com.hc.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.hc.activity.BaseActivity;
import com.hc.adapter.AlbumRecyclerAdapter;
import com.hc.adapter.BaseRecyclerAdapter;
import com.hc.common.FileInfoTools;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.event.CloseFileSelectViewEvent;
import com.hc.event.LocalFileListEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.AutoLoadRecyclerView;
import com.hc.view.DividerGridItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** 本地相册目录 */
public class LocalMediaFileAlbumActivity extends BaseActivity implements
		View.OnClickListener {
	@FindView(R.id.id_recyclerview)
	private AutoLoadRecyclerView _recyclerView;
	private ClientTunnelService _clientService = null;
	private GetFileInfoHandler _getFileHandler;
	private Context _context;
	private final static int HANDLER_REFRESH_LIST_EVENT = 1002;
	private AlbumRecyclerAdapter _recyclerAdapter;
	/**
	 * Shared by every instance and read by the picker screen; it is filled only in
	 * onEventMainThread, so until a scan finishes it is empty or still holds the previous scan's
	 * albums.
	 */
	private static ArrayList<FileInfoTools.PhotoAlbum> _albumList = new ArrayList<FileInfoTools.PhotoAlbum>();
	/**
	 * Returns the icon entries of the album at position; position must be a valid index into the
	 * current _albumList, as sent through the file_album_index extra.
	 */
	public static ArrayList<StringBuffer> getAlbumIconList(int position) {
		return _albumList.get(position).getIconList();
	}
	/** 重写onCreate方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_photoalbum);
		_clientService = ClientTunnelService.getClientInst(getApplicationContext());
		_context = this;
		enableStrictMode();
		_getFileHandler = new GetFileInfoHandler(this);
		initRecyclerView();
		getFileInfo();

	}

	/** 初始化RecyclerView */
	private void initRecyclerView()
	{
		new TitleBuilderUtil(this, R.id.local_album_select_title_bar)
				.setLeftImageView(R.drawable.b_left).setMidTitle(getString(R.string.local_file))
				.setLeftOnclickListener(this);
		_recyclerView.setHasFixedSize(true);
		// A span count of 1 lays the grid out as a single column, one album per row.
		_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		_recyclerView
				.addItemDecoration(new DividerGridItemDecoration(this));

		_recyclerView.setItemAnimator(new DefaultItemAnimator());
		_recyclerView.setOnPauseListenerParams(ImageLoader.getInstance(), true, true);//快速滑动不显示图片
		// The adapter is given the static list object itself; onEventMainThread refills that same
		// object in place rather than replacing it, then notifies the adapter.
		_recyclerAdapter = new AlbumRecyclerAdapter(_context, _albumList);
		_recyclerView.setAdapter(_recyclerAdapter);
		_recyclerAdapter
				.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(
								LocalMediaFileAlbumActivity.this,
								LocalMediaFileSelectActivity.class);
						// The picker reads this index back with a default of -1 and uses it to
						// fetch the album's icons from _albumList.
						intent.putExtra("file_album_index", position);
						startActivity(intent);
					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				});
	}

	/** 点击事件监听 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取文件
	 */
	private void getFileInfo() {
		// The media scan runs on a plain background thread; its result reaches the UI only through
		// the EventBus post, whose main-thread handler updates the list.
		new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<FileInfoTools.PhotoAlbum> albumList = FileInfoTools.getAllFile(
								getApplicationContext(),new ArrayList<>());
				EventBus.getDefault()
						.post(new LocalFileListEvent.LocalFileAlbumListEvent(albumList));
			}
		}.start();
	}

	static class GetFileInfoHandler extends Handler {
		private WeakReference<LocalMediaFileAlbumActivity> _weakReference;
		private LocalMediaFileAlbumActivity _localMediaFileAlbumActivity;

		public GetFileInfoHandler(
				LocalMediaFileAlbumActivity pLocalMediaFileAlbumActivity) {
			_weakReference = new WeakReference<LocalMediaFileAlbumActivity>(
					pLocalMediaFileAlbumActivity);
			_localMediaFileAlbumActivity = _weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_REFRESH_LIST_EVENT:
				// Refreshes the album list once more when the delayed message sent by
				// onEventMainThread arrives.
				_localMediaFileAlbumActivity._recyclerAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 接收文件夹列表
	 * @param event 本地文件列表
	 */
	public void onEventMainThread(LocalFileListEvent.LocalFileAlbumListEvent event) {
		// Clearing first keeps a repeated scan from appending duplicate albums to the static list;
		// the new albums are then copied one by one into that same object.
		_albumList.clear();
		ArrayList<FileInfoTools.PhotoAlbum> albumList = event.getAlbumList();
		for (FileInfoTools.PhotoAlbum phoo:albumList) {
			_albumList.add(phoo);
		}
		// The adapter is notified right away, and again through the handler with a 100 ms delay.
		_recyclerAdapter.notifyDataSetChanged();
		_getFileHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_LIST_EVENT, 100);
	}
	
	/**
	 * 开启严格模式，违规只记录日志
	 */
	public static void enableStrictMode() {
		// Applies to the calling thread and to the whole process; detectAll with penaltyLog only
		// writes violations to the log and does not end the app.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll().penaltyLog().build());
	}

	/**
	 * Posted by the picker after the thumbnail confirmation, so both screens close together.
	 */
	public void onEventMainThread(CloseFileSelectViewEvent closeFileSelectViewEvent){
		finish();
	}
	/**
	 * 网络改变处理方法
	 * @param netStateChangeEvent 网络状态信息
	 */
	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		// Only the no-network state ends the screen; any other network change is ignored here.
		int iNetState = InternetHelper.getNetState(this);
		if (iNetState == InternetHelper.NET_NONE) {
			// stopConnRemote runs on its own thread so the main thread isn't blocked, and finish
			// follows without waiting for it.
			new DisCounnectTutkThread().start();
			finish();
		}
	}

	@Override
	public void onEventMainThread(SessionConnectFailEvent sessionConnectFailEvent) {
		finish();
	}

	/**
	 * 停掉当前已经存在的TUTK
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

}

/*
 * Shows the remote file list passed in the intent extra "remote_resp_list" and lets the user pick
 * files one by one or all at once, then sends the picks to a MediaCtrlThread tagged with the
 * ShowMediaList simple name. The list object is shared with RemoteFileListAdapter, and so is the
 * selection set, so sorting and deleting change them in place and then call notifyDataSetChanged.
 * The sort button moves through three orders: name, size and random. Main-thread event handlers
 * swap in thumbnails from the app cache directory and drop deleted files. They also close the
 * screen when the network is gone or the session fails.
 */
package com.hc.activity.ri;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.adapter.RemoteFileListAdapter;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.common.p2p.MediaCtrlThread;
import com.hc.event.DeleteMediaFileEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.RemoteFileInfoEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.iaparam.P2PCmd.GetRemoteFileListResp.FileItem;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.ImageLoaderDisOptionsUitls;
import com.hc.util.InternetHelper;
import com.hc.util.SortUtils;
import com.hc.util.TitleBuilderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wf.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 
 * @类名称：RemoteMediaFileActivity
 * @类描述：远处选取列表文件
 */
public class RemoteMediaFileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sort modes for remoteFileSort, which moves NAME to SIZE, SIZE to RAND and RAND to NAME. The
	 * start mode is NAME, so the first tap sorts by size.
	 */
	private final static int I_MODE_RAND = 1;
	private final static int I_MODE_NAME = 2;
	private final static int I_MODE_SIZE = 3;
	
	private Context _context;
	
	@FindView(R.id.gv_remote_file)
	private ListView listView;
	@FindView(R.id.iv_select_all)
	private ImageView iv_select_all;
	@FindView(R.id.layout_remote_select_all)
	private LinearLayout ll_select_all;
	@FindView(R.id.tv_sort)
	private TextView tv_sort;
	@FindView(R.id.tv_sure)
	private TextView tv_mode;

	/**
	 * Built once with empty_photo and reused by updateLvThumb for every thumbnail it shows,
	 * including the null-URI case.
	 */
	private DisplayImageOptions _displayOptions =ImageLoaderDisOptionsUitls.getLocalImageDisOptions(R.drawable.empty_photo);
	
	private RemoteFileListAdapter select_adapter;
	/**
	 * Filled only when the user confirms, from getSelectedFiles.
	 */
	public ArrayList<FileItem> _mediaFileCmdList;// 文件列表
	private ClientTunnelService _clientService;
	private int _currMode = I_MODE_NAME;
	/**
	 * The same set object goes to the adapter, so every add and remove here is seen there too.
	 * Membership depends on how FileItem defines equals and hashCode.
	 */
	private HashSet<FileItem> _remoteFileSet = new HashSet<FileItem>();// 选取set
	/**
	 * onCreate replaces this with the intent extra, and that reference becomes the adapter's data,
	 * so later changes must be made in place.
	 */
	private ArrayList<FileItem> _remoteFileInfoList =new ArrayList<FileItem>();
	/**
	 * Flipped only by selectAll. Tapping single rows does not change it.
	 */
	private boolean _isAllFile =false;
	private SortUtils.FileNameComparator _fileNameComparable =
			new SortUtils.FileNameComparator();
	private SortUtils.FileSizeComparator _fileSizeComparable =
			new SortUtils.FileSizeComparator();
	private SortUtils.FileRandComparator _fileRandComparable =
			new SortUtils.FileRandComparator();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select_gv);
		this._context = this;
		// This must run before initWidget, which hands this list reference to the adapter.
		_remoteFileInfoList =getIntent().getParcelableArrayListExtra("remote_resp_list");
		initWidget();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.layout_remote_select_all:
			selectAll( _remoteFileInfoList);
			break;
		case R.id.tv_sort:
			remoteFileSort();
			break;
		case R.id.tv_sure:
			// Items come out in the set's iteration order, not in the order shown on screen.
			_mediaFileCmdList = getSelectedFiles();
			int _fileListSize = _mediaFileCmdList.size();
			// With nothing selected no thread is started, but the screen still closes.
			if (_fileListSize > 0) {
				MediaCtrlThread mediaCtrlThread =
						new MediaCtrlThread(_context,
								_mediaFileCmdList,P2PCmd.MediaCtrlReq.ShowMediaList.class.getSimpleName());
				mediaCtrlThread.start();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @MethodName： initWidget
	 * @Description: 初始化控件
	 */
	private void initWidget() {
		// Kept so DisCounnectTutkThread can stop the remote connection when the network drops.
		this._clientService = ClientTunnelService.getClientInst(this.getApplicationContext());
		// 初始化控件
		new TitleBuilderUtil(this, R.id.remote_file_select_title_bar).setLeftImageView(R.drawable.b_left)
				.setMidTitle(getString(R.string.remote_file)).setLeftOnclickListener(this);
		select_adapter = new RemoteFileListAdapter(_context, _remoteFileInfoList,_remoteFileSet);
		// Both flags are false, so ImageLoader keeps loading while the list scrolls or flings.
		this.listView.setOnScrollListener(this.pauseLoadListener);
		this.listView.setAdapter(this.select_adapter);
		this.listView.setOnItemClickListener(selectListener);
		this.ll_select_all.setOnClickListener(this);
		this.tv_sort.setOnClickListener(this);
		this.tv_mode.setOnClickListener(this);
	}
	
	
	
	/**
	 * Toggles one row: it flips that row's check icon straight away and its membership in the
	 * selection set. The select-all flag is left as it is.
	 */
	private AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FileItem remotefile =
					(FileItem) parent.getAdapter().getItem(position);
			ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
			if(_remoteFileSet.contains(remotefile)){
				iv_check.setSelected(false);
				_remoteFileSet.remove(remotefile);
			}else{
				iv_check.setSelected(true);
				_remoteFileSet.add(remotefile);
			}
		}
	};
	
	private PauseOnScrollListener pauseLoadListener =
			new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
	
	/**
	 * @MethodName： selectAll
	 * @Description: 全选
	 * @param remoteFileList
	 */
	public void selectAll(ArrayList<FileItem > remoteFileList) {
		// Each call toggles. The first call selects every file, the second clears the whole set,
		// including files that were picked one by one.
		if(remoteFileList != null){
			if(_isAllFile){
				_isAllFile =false;
				iv_select_all.setSelected(false);
				_remoteFileSet.clear();
			}else{
				_isAllFile =true;
				iv_select_all.setSelected(true);
				// The HashSet ignores files that were already selected, so only missing ones are
				// added.
				for(int i=0 ; i <_remoteFileInfoList.size() ;i++){
					_remoteFileSet.add(_remoteFileInfoList.get(i));
				}
			}
			// Only the rows now on screen are repainted directly. The adapter is not notified.
			updateLvSelectStatus();
		}
	}
	
	private void updateLvSelectStatus(){
		// Children are indexed from the first visible row. For example, with rows 5 to 8 visible,
		// position i is child i - 5, which gives children 0 to 3.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			View view = listView.getChildAt(i - firstVisiblePosition);
			if (view.getTag() instanceof RemoteFileListAdapter.ViewHolder) {
				RemoteFileListAdapter.ViewHolder holder =
						(RemoteFileListAdapter.ViewHolder) view.getTag();
				if(_isAllFile){
					holder.iv_check.setSelected(true);
				}else{
					holder.iv_check.setSelected(false);
				}
			}
		}
	}
	
	
	/**
	 * @MethodName： remoteFileSort
	 * @Description: 文件列表排序
	 */
	public void remoteFileSort() {
		// Each branch sorts the shared list, tells the adapter to refresh, and sets the label to
		// the order just applied.
		if (_currMode == I_MODE_RAND) {
			_currMode = I_MODE_NAME;
			 // Each sort runs in place. So the field still refers to the list passed to the
			 // adapter, and notifyDataSetChanged shows the new order.
			 getNameSortList( _remoteFileInfoList);
			select_adapter.notifyDataSetChanged();
			tv_sort.setText(getString(R.string.sort_name));
		} else if (_currMode == I_MODE_NAME) {
			_currMode = I_MODE_SIZE;
			 getSizeAsecSortList(_remoteFileInfoList);
			select_adapter.notifyDataSetChanged();
			tv_sort.setText(getString(R.string.sort_size));
		} else if (_currMode == I_MODE_SIZE) {
			_currMode = I_MODE_RAND;
			 getRandomList(_remoteFileInfoList);
			this.select_adapter.notifyDataSetChanged();
			tv_sort.setText(getString(R.string.sort_random));
		}
	}
	
	/**
	 * Copies the selection into a new list, so later changes to the set do not affect the list
	 * that was returned.
	 */
	public ArrayList<FileItem>  getSelectedFiles() {
		ArrayList<FileItem> _remoteList = new ArrayList<FileItem>();
		if (_remoteFileSet.size() > 0) {
			for (FileItem file : _remoteFileSet) {
				_remoteList.add(file);
			}
		}
		return _remoteList;
	}
	
	
	/**
	 * Sorts in place and returns the same list. For a null or empty list it returns null. The
	 * callers here ignore the return value.
	 */
	public ArrayList<FileItem> getRandomList(
			ArrayList<FileItem> remoteList) {
		if (remoteList != null && remoteList.size() > 0) {
			Collections.sort(remoteList, _fileRandComparable);
		} else {
			remoteList = null;
		}
		return remoteList;
	}

	public ArrayList<FileItem> getNameSortList(
			ArrayList<FileItem> remoteList) {
		if (remoteList != null && remoteList.size() > 0) {
			Collections.sort(remoteList, _fileNameComparable);
		} else {
			remoteList = null;
		}
		return remoteList;
	}
	
	public ArrayList<FileItem> getSizeAsecSortList(
			ArrayList<FileItem> remoteList) {
		if (remoteList != null && remoteList.size() > 0) {
			Collections.sort(remoteList, _fileSizeComparable);
		} else {
			remoteList = null;
		}
		return remoteList;
	}
	
	/**
	 * Repaints one row's thumbnail once its cache file is ready. The row is found by matching
	 * fileName.
	 */
	private void updateLvThumb(String fileName) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int index = 0;
		for (FileItem file : _remoteFileInfoList) {
			if (fileName.equals(file.fileName)) {
				break;
			}
			index++;
		}
		// If no name matches, index ends at the list size, which is past the last visible row, so
		// the method returns. An off-screen match also returns here.
		if (index < firstVisiblePosition || index > lastVisiblePosition) {
			return;
		}
		View view = listView.getChildAt(index - firstVisiblePosition);
		if (view.getTag() instanceof RemoteFileListAdapter.ViewHolder) {
			RemoteFileListAdapter.ViewHolder holder =
					(RemoteFileListAdapter.ViewHolder) view.getTag();
			// The cache name swaps the last extension for .jpeg, so "clip.mp4" becomes "clip.jpeg"
			// and "noext" becomes "noext.jpeg". The file sits in the app cache directory.
			int dotIndex = fileName.lastIndexOf(".");
			String cacheFileName =
					(dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName) + ".jpeg";
			String cacheFilePath =
					_context.getCacheDir().getAbsolutePath() + "/" + cacheFileName;
			File file = new File(cacheFilePath);
			if (file.exists()) {
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(cacheFilePath);
				ImageLoader.getInstance().displayImage(imageUrl, holder.icon,
						_displayOptions);
			} else {
				// With no cache file, a null URI is passed, which leaves the view to the options'
				// empty-URI handling.
				ImageLoader.getInstance().displayImage(null, holder.icon,
						_displayOptions);
			}
		}
	}
	
	public void onEventMainThread(
			RemoteFileInfoEvent.CompleteOneFileCacheEvent completeOneFileCacheEvent) {
		updateLvThumb(completeOneFileCacheEvent.getFileName());
	}

	public void onEventMainThread(
			RemoteFileInfoEvent.GetFileThumbFailEvent getFileThumbFailEvent) {
		T.showShort(getApplicationContext(), getString(R.string.err_load_thumb));
	}
	
	/**
	 * Drops each row whose name matches. remove(i) returns the removed item, which is then taken
	 * out of the selection too.
	 */
	public void onEventMainThread(DeleteMediaFileEvent deleteMediaFileEvent) {
		for (int i = 0; i < _remoteFileInfoList.size(); i++) {
			if (deleteMediaFileEvent.getFileName().equals(_remoteFileInfoList.get(i).getFileName())) {
				_remoteFileSet.remove(_remoteFileInfoList.remove(i));
			}
		}
		select_adapter.notifyDataSetChanged();
	}
	
//	网络状态改变
	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		// Only a complete loss of network closes the screen.
		if (InternetHelper.getNetState(this) == InternetHelper.NET_NONE) {
			new DisCounnectTutkThread().start();
			this.finish();
		}
	}

	/**
	 * Calls stopConnRemote off the main thread.
	 */
	class DisCounnectTutkThread extends Thread {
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
	};
}

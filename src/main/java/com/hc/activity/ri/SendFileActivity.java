/*
 * Shows a grid of thumbnails for the files chosen for sending, and lets the user confirm or
 * cancel. The file list arrives through a FileSelectEvent, and ImageGridAdapter reads that field
 * directly. Each cell loads its bitmap in an AsyncLoadImageTask. The cell's ImageView holds a
 * LoadedDrawable that weakly references its current task, so a reused cell cancels a stale load
 * and only the task still bound can set the image. Scaled bitmaps are kept in a static map keyed
 * by original path, and onScroll recycles entries outside the visible range. Confirming opens
 * LocalFileSendProgressActivity unless MyApp._isSendingNow is set.
 */
package com.hc.activity.ri;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.hc.activity.BaseActivity;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SendFileEvent;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.hc.util.BitmapUtils;
import com.hc.util.FileUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CustomDialog;
import com.wf.global.MyApp;
import com.wf.utils.T;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @类描述：发送文件详细界面
 */
public class SendFileActivity extends BaseActivity implements AbsListView.OnScrollListener {
	@FindView(R.id. btn_cancel_send)
	private Button btn_cancel_send;
	@FindView(R.id.btn_sure_send)
	private Button btn_sure_send;
	@FindView(R.id.gridV_file_thumnail)
	private GridView gridV_file_thumnail;
	// 退出提示弹出框
	private CustomDialog.Builder isExit = null;

	private ImageGridAdapter _imageGridAdapter=null;
	/**
	 * Static, so it is shared by every instance of this activity and outlives each one. Keys are
	 * the getOrigPath values of the transfer requests.
	 */
	private static Map<String, Bitmap> _gridviewBitmapCaches =new HashMap<String, Bitmap>();// 用于缓存图片的引用
	private ClientTunnelService _clientService;
	/**
	 * Null until a FileSelectEvent arrives. While it is null the adapter reports zero cells.
	 */
	private ArrayList<P2PCmd.TransFileReq> _transFileCmdList = null;
	/**
	 * Bounds passed to BitmapUtils.getBitmapThumbnail when a decoded image is scaled down.
	 */
	private int _width = 300;
	private int _height = 300;
	/**
	 * Checked against the list size in the per-file completion handler to decide whether the
	 * summary toast is shown.
	 */
	private int _completeNum = 0;//用于控制发送右上角文件发送完成提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_file_detail);
		initVariable();
		initWidget();
		buttonClickEvent();
		buttonTouchEvent();
	}
	
	/**
	 * @MethodName： initVariable
	 * @Description: 初始化全局类
	 */
	private void initVariable() {
		_clientService = ClientTunnelService.getClientInst(this.getApplicationContext());
	}
	
	/**
	 * @MethodName： initWidget
	 * @Description: 控件初始化
	 */
	private void initWidget(){
		new TitleBuilderUtil(this, R.id.local_file_select_title_bar).setLeftImageView(R.drawable.b_left)
		.setMidTitle(getString(R.string.send_file)).setLeftOnclickListener(clickListener);
		_imageGridAdapter=new ImageGridAdapter(); 
		gridV_file_thumnail.setAdapter(_imageGridAdapter);
		gridV_file_thumnail.setOnScrollListener(this);
	}

	/**
	 * @MethodName： buttonClickEvent
	 * @Description: 设置点击事件
	 */
	private void buttonClickEvent(){
		btn_cancel_send.setOnClickListener(clickListener);
		btn_sure_send.setOnClickListener(clickListener);
	}
	
	/**
	 * @MethodName： buttonTouchEvent
	 * @Description: 设置点击触摸事件
	 */
	private void buttonTouchEvent() {
		 btn_cancel_send.setOnTouchListener(touchListener);
		 btn_sure_send.setOnTouchListener(touchListener);
	}
	
	/**
	 * @MethodName： onEventMainThread
	 * @Description: 单文件传输完成
	 * @param simpleFileSendCompleteEvent
	 */
	public void onEventMainThread(SendFileEvent.SimpleFileSendCompleteEvent simpleFileSendCompleteEvent){
		// The toast joins the file name, size and elapsed time from the event with their label
		// strings and the "second" unit.
		if(_completeNum == _transFileCmdList.size()){
			T.showShort(getApplicationContext(),
				getString(R.string.tutk_file_name)+simpleFileSendCompleteEvent.getFileName()
				+getString(R.string.tutk_file_size)+simpleFileSendCompleteEvent.getFileSize()
				+getString(R.string.tutk_send_file_time)
				+simpleFileSendCompleteEvent.getTime()+getString(R.string.second));
		}
	}
	
	/**
	 * @MethodName： onEventMainThread
	 * @Description: 文件选取完成消息
	 * @param fileSelectEvent
	 */
	public void onEventMainThread(SendFileEvent.FileSelectEvent fileSelectEvent) {
		// Replaces the list the adapter reads. notifyDataSetChanged makes the grid query getCount
		// and getView again against it.
		_transFileCmdList = fileSelectEvent.getTransFileCmdList();
		if(_imageGridAdapter == null){
			_imageGridAdapter =new ImageGridAdapter();
		}
		_imageGridAdapter.notifyDataSetChanged();
	}

	/**
	 * @MethodName： showNoticeDialog
	 * @Description: 显示取消传输弹出框
	 */
	private void showNoticeDialog() {
		// A new builder is made on each call. OK dismisses the dialog and closes the activity.
		// Cancel only dismisses it.
		isExit = new CustomDialog.Builder(SendFileActivity.this);
		isExit.setTitle(getString(R.string.dialog_system_prompt))
				.setMessage(getString(R.string.sure_to_cancel_send))
				.setPositiveButton(getString(R.string.OK), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isExit.dismiss();
						finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isExit.dismiss();
					}
				}).builder();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_cancel_send:
				showNoticeDialog();
				break;
			case R.id.btn_sure_send:
				// The button is disabled before the check. If a send is already running, the
				// button stays disabled and only the toast appears.
				btn_sure_send.setEnabled(false);
				if(!MyApp._isSendingNow){
					Intent intent = new Intent(SendFileActivity.this, LocalFileSendProgressActivity.class);
					startActivity(intent);
					SendFileActivity.this.finish();
				}else{
					T.showShort(getApplicationContext(), getString(R.string.file_sending_now));
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press shrinks the button to 95% and a release restores it. Returning false lets
			// the click listener still fire.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action(v, 0.95f);
				break;
			case MotionEvent.ACTION_UP:
				action(v, 1f);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private void action(View v, float scale) {
		if (v.getId() == R.id.btn_cancel_send) {
			btn_cancel_send.setScaleX(scale);
			btn_cancel_send.setScaleY(scale);
		} else if (v.getId() == R.id.btn_sure_send) {
			btn_sure_send.setScaleX(scale);
			btn_sure_send.setScaleY(scale);
		}
	}
	
	class FileHolder {
		ImageView gridV_item_thumnail;
	}
	
	/**
	 *@MethodName： cancelPotentialLoad
	 *@Description: 取消之前的任务 
	 *@param path
	 *@param imageView
	 *@return
	 */
	private boolean cancelPotentialLoad(String path, ImageView imageView) {
		// Returns true when a new load should start, meaning no task is bound or the bound task is
		// for another path, in which case that task is cancelled. Returns false when the bound
		// task already loads this path.
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
		if (loadImageTask != null) {
			String bitmapUrl = loadImageTask.path;
			// path is set only inside doInBackground, so a bound task that has not started yet has
			// a null path and is cancelled.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(path))) {
				loadImageTask.cancel(true);
			} else {
				// 相同 URL的AsyncTask已在运行，再次调用只是白费时间
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 *@MethodName： getAsyncLoadImageTask
	 *@Description: 根据ImageView拿到其绑定的下载任务
	 *@param imageView
	 *@return
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageview) {
		if (imageview != null) {
			// The task is found through the drawable now on the view. Once a real bitmap replaces
			// the LoadedDrawable, this returns null.
			Drawable drawable = imageview.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}

	/**
	 * A transparent placeholder that carries the link to its load task. The link is weak, so the
	 * drawable does not keep the task alive.
	 */
	public static class LoadedDrawable extends ColorDrawable  {
		// 弱引用，便于释放
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			//图像还没加载完成的时候显示透明
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}
	
	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
		private String path =null;
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Reads the shared list by adapter position on the background thread.
			path= _transFileCmdList.get(params[0]).getOrigPath(); 
			Bitmap bitmap = getBitmapFromPath(path);
			// Stores the result in the static map so later getView calls for the same path get it
			// from getBitmapFromPath without decoding again.
			_gridviewBitmapCaches.put(_transFileCmdList.get(params[0]).getOrigPath(), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A cancelled task shows nothing, even if decoding finished.
			if (isCancelled()) {
				result = null;
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
				// A recycled view may now be bound to another task, so only the owning task sets
				// the image. If the view was collected, the lookup returns null and the check
				// fails.
				if (this == loadImageTask) {
					// 只有ImageView当前绑定的任务才设置图片
					imageView.setImageBitmap(result);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
		}
	}
	
	private Bitmap getBitmapFromPath(String path) {
		// Checks the cache first. On a miss it decodes the whole file and scales it to the 300x300
		// bounds. This method does not store the result; doInBackground does.
		Bitmap bitmap = _gridviewBitmapCaches.get(path);
		if (bitmap == null) {
			FileInputStream _fis = null;
			try {
				_fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeFileDescriptor(_fis.getFD());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeds or throws.
				FileUtils.closeQuietly(_fis);
			}
			bitmap = BitmapUtils.getBitmapThumbnail(bitmap, _width,_height);
		}
		return bitmap;
	}
	
	class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _transFileCmdList == null ? 0: _transFileCmdList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just the position. Cells take their data from the list by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			FileHolder fileHolder;
			// A recycled cell brings back the holder stored in its tag, so findViewById runs only
			// once per inflated cell.
			if (convertView !=null) {
				view=convertView;
				fileHolder =(FileHolder) view.getTag();
			}else{
				view = LayoutInflater.from(SendFileActivity.this).inflate(R.layout.gridview_item,null);
				fileHolder = new FileHolder();
				fileHolder.gridV_item_thumnail=(ImageView) view.findViewById(R.id.gridV_item_thumnail);
				view.setTag(fileHolder);
			}
			String path = _transFileCmdList.get(position).getOrigPath();
			// Starts a load only when cancelPotentialLoad allows it. The placeholder is set before
			// execute so the task can be found from the view.
			if(cancelPotentialLoad(path, fileHolder.gridV_item_thumnail)){
				AsyncLoadImageTask imagetask = new AsyncLoadImageTask(fileHolder.gridV_item_thumnail);
				LoadedDrawable loadedDrawable = new LoadedDrawable(imagetask);
				fileHolder.gridV_item_thumnail.setImageDrawable(loadedDrawable);
				// The position is the only parameter. doInBackground uses it to look up the path.
				imagetask.execute(position);
			}
			return view;
		}
	}

	/**
	 * @MethodName： recycleBitmapCaches
	 * @Description: 清理Bitmap缓存区
	 * @param fromPosition
	 * @param toPosition
	 */
	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		// For each position in the range from fromPosition up to but not including toPosition,
		// removes the cached bitmap for that path and recycles it. Positions with no cached bitmap
		// are skipped.
		Bitmap delBitmap = null;
		for (int del = fromPosition; del < toPosition; del++) {
			delBitmap = _gridviewBitmapCaches.get(_transFileCmdList.get(del).getOrigPath());
			if (delBitmap == null) {
				continue;
			}
			_gridviewBitmapCaches.remove(_transFileCmdList.get(del).getOrigPath());
			delBitmap.recycle();// 回收该Bitmap占用的内存
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with first=6, visible=9 and total=30, positions 0 to 5 and 15 to 29 are
		// recycled, and 6 to 14 are kept.
		recycleBitmapCaches(0, firstVisibleItem);
		recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
	}
	
	@Override
	public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
		if (InternetHelper.getNetState(this) == InternetHelper.NET_NONE) {
			new DisCounnectTutkThread().start();
			this.finish();
		}
	}

	/**
	 * Calls stopConnRemote off the main thread when the network is lost.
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

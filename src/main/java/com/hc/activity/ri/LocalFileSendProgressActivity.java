/*
 * Shows a list of files being sent over the P2P tunnel, with a thumbnail and a live status for
 * each row. A FileSelectEvent supplies the file list, sets every file's status to 0 (waiting),
 * refreshes the adapter and starts a TransFileThread. Progress, completion and failure events then
 * write into _sendStatusMap, keyed by the file's original path, and refresh the visible rows
 * through updateProgressPartly. Status values are negative failure codes (-5 means cancelled), 0
 * for waiting, 1 to 99 for a percentage, and 100 or more for success. Thumbnails load in
 * AsyncLoadImageTask and are tied to their ImageView through a LoadedDrawable placeholder, so
 * reused rows drop stale loads. Bitmaps for rows scrolled out of view are recycled.
 */
package com.hc.activity.ri;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.common.YfQksJni;
import com.hc.common.p2p.ClientTunnelService;
import com.hc.common.p2p.TransFileThread;
import com.hc.event.NetStateChangeEvent;
import com.hc.event.SendFileEvent.FileSelectEvent;
import com.hc.event.SendFileEvent.SimpleFileSendCompleteEvent;
import com.hc.event.SendFileEvent.TransFileFailed;
import com.hc.event.SendFileEvent.TransFileProgress;
import com.hc.event.SessionConnectFailEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.iaparam.P2PCmd.TransFileReq;
import com.hc.sleepmgr.R;
import com.hc.util.BitmapUtils;
import com.hc.util.FileUtils;
import com.hc.util.FindView;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.wf.utils.T;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSendProgressActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
    @FindView( R.id.lst_file_progress )
    private ListView                            lst_file_progress;

    /**
     * Bounds passed to BitmapUtils.getBitmapThumbnail when scaling each decoded file image.
     */
    private int                                 _width            = 300, _height = 300;
    /**
     * Replaced as a whole by each FileSelectEvent; a row's list position is its index here.
     */
    private ArrayList<TransFileReq>             _transFileCmdList = new ArrayList<P2PCmd.TransFileReq>();
    private ClientTunnelService                 _clientService    = null;
    private SendProgressListAdapter             adapter;
    /**
     * Holds one status code per original file path. getView and updateProgressPartly unbox the
     * value directly, so every path in _transFileCmdList needs an entry.
     */
    private HashMap<String, Integer>            _sendStatusMap    = new HashMap<String, Integer>();
    /**
     * Static, so cached bitmaps are shared by all instances. Entries leave through
     * recycleBitmapCaches and are all recycled in onDestroy.
     */
    private final static Map<String, Bitmap>     _viewBitmapCaches = new HashMap<String, Bitmap>();

    @Override   
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_file_send_progress );
        // Kept so that DisCounnectTutkThread can stop the remote connection when the network is
        // lost.
        _clientService = ClientTunnelService.getClientInst( getApplicationContext() );
        initWidget();
        lst_file_progress.setAdapter( adapter );
        // The scroll callbacks drive the recycling of off-screen thumbnails.
        lst_file_progress.setOnScrollListener( this );
    }

    @Override
    protected void onDestroy()
    {
        // The cache is static, so recycling and clearing it here also drops bitmaps any other
        // instance may still be showing.
        for( Bitmap cached : _viewBitmapCaches.values() )
        {
            if( cached != null )
            {
                cached.recycle();
            }
        }
        _viewBitmapCaches.clear();
        super.onDestroy();
    }

    private void initWidget() {
        new TitleBuilderUtil( LocalFileSendProgressActivity.this, R.id.local_file_select_title_bar ).setLeftImageView( 
                 R.drawable.b_left ).setMidTitle( getString( R.string.send_file ) ).setLeftOnclickListener( 
                 this );
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 更新局部数据
     * 
     * @param position 文件在更新的行数
     */
    private void updateProgressPartly( final int position )
    {
        // Only on-screen rows are redrawn, and every visible row from position onward is redrawn,
        // because a failure can mark all later files too. For example, with rows 3 to 7 visible
        // and position 5, rows 5, 6 and 7 are updated using child indexes 2, 3 and 4.
        int firstVisiblePos = lst_file_progress.getFirstVisiblePosition();
        int lastVisiblePos = lst_file_progress.getLastVisiblePosition();
        if( position >= firstVisiblePos && position <= lastVisiblePos )
        {
            int unUpdatePos = lastVisiblePos + 1; // 当前可以更新的进度的指定的listView的view的个数，即第几行数据view
            for( int i = position; i < unUpdatePos; i++ )
            {
                int itemIndex = i - firstVisiblePos;
                View infoView = lst_file_progress.getChildAt( itemIndex );
                // Rows built by getView carry their SendProgressItemHolder as the tag.
                if( infoView.getTag() instanceof SendProgressItemHolder )
                {
                    SendProgressItemHolder infoViewHolder = (SendProgressItemHolder)infoView.getTag();
                    String filePath = _transFileCmdList.get( i ).getOrigPath();
                    int sendStatus = _sendStatusMap.get( filePath );
                    // This status-to-view mapping repeats the one in getView, so both need to
                    // change together.
                    if( -5 == sendStatus )
                    {
                        infoViewHolder.tv_send_progress.setText( R.string.tutk_send_file_cancel );
                        infoViewHolder.imgV_send_status.setBackgroundResource( R.drawable.send_file_failed );
                        infoViewHolder.btn_send_status.setVisibility(View.GONE);
                    }
                    else if( -1 != sendStatus && -2 != sendStatus && -3 != sendStatus && -4 != sendStatus && -6 != sendStatus )
                    {
                        if( sendStatus >= 100 ) {
                            infoViewHolder.tv_send_progress.setText( R.string.tutk_send_file_success );
                            infoViewHolder.btn_send_status.setVisibility(View.GONE);
                            infoViewHolder.imgV_send_status.setBackgroundResource( R.drawable.send_file_success );
                        } else if( sendStatus > 0 ) {
                            infoViewHolder.tv_send_progress.setText( getString( R.string.tutk_send_in ) + sendStatus + 
                                    "%" );
                            infoViewHolder.imgV_send_status.setBackgroundResource( R.drawable.sending_file );
                            infoViewHolder.btn_send_status.setVisibility(View.VISIBLE);
                        } else {
                            infoViewHolder.tv_send_progress.setText( getString( R.string.wait ) );
                            infoViewHolder.imgV_send_status.setBackgroundResource( R.drawable.sending_file );
                            infoViewHolder.btn_send_status.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        infoViewHolder.tv_send_progress.setText( R.string.tutk_send_file_fail );
                        infoViewHolder.imgV_send_status.setBackgroundResource( R.drawable.send_file_failed );
                        infoViewHolder.btn_send_status.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    // 必须保证其是在主线程中执行[不能在异步线程中执行]
    public void onEventMainThread( TransFileProgress transFileProgress )
    {
        int progress = transFileProgress.getProgress();
        System.out.println( "transFileProgress" + progress );
        String filePath = transFileProgress.getFilePath();
        int position = -1;
        for( final TransFileReq tmpTransFile : _transFileCmdList )
        {
            // The path's status is replaced by the reported percentage, and the row's index is
            // kept so only that part of the list is redrawn.
            if( tmpTransFile.origPath.equals( filePath ) )
            {
                position = _transFileCmdList.indexOf( tmpTransFile );
                _sendStatusMap.remove( filePath );
                _sendStatusMap.put( filePath, progress );
            }
        }

        if( position != -1 )
        {
            updateProgressPartly( position );
        }
    }

    /**
     * 必须保证其是在主线程中执行[不能在异步线程中执行]
     */
    public void onEventMainThread( SimpleFileSendCompleteEvent simpleFileSendCompleteEvent )
    {
        String filePath = simpleFileSendCompleteEvent.getFilePath();
        int position = -1;
        for( final TransFileReq tmpTransFile : _transFileCmdList )
        {
            if( tmpTransFile.origPath.equals( filePath ) )
            {
                position = _transFileCmdList.indexOf( tmpTransFile );
                _sendStatusMap.remove( filePath );
                // Writing 100 makes the row render as success, the same as a progress report of
                // 100.
                _sendStatusMap.put( filePath, 100 );
            }
        }
        if( position != -1 ) {
            // The toast is built from the event's file name, size and elapsed time, joined by
            // localized labels.
            T.showShort( getApplicationContext(), 
                    getString( R.string.tutk_file_name ) + 
                    simpleFileSendCompleteEvent.getFileName() + 
                    getString( R.string.tutk_file_size ) + 
                    simpleFileSendCompleteEvent.getFileSize() + 
                    getString( R.string.tutk_send_file_time ) + 
                    simpleFileSendCompleteEvent.getTime() + 
                    getString( R.string.second ) );
            updateProgressPartly( position );
        }
    }

    public void onEventMainThread(
            FileSelectEvent fileSelectEvent )
    {
        // A new selection replaces the list and resets every path to 0, so all rows start in the
        // waiting state.
        _transFileCmdList = fileSelectEvent.getTransFileCmdList();
        if( _transFileCmdList != null )
        {
            // 初始化发送文件列表
            _sendStatusMap.clear();
            for( final TransFileReq transFileReq : _transFileCmdList )
            {
                _sendStatusMap.put( transFileReq.origPath, 0 );
            }
        }
        if( adapter == null )
        {
            adapter = new SendProgressListAdapter();
        }
        adapter.notifyDataSetChanged();
        // The thread is constructed with the new list and started after the adapter has been
        // notified.
        final TransFileThread _transFileThread = new TransFileThread( 
                getApplicationContext(), _transFileCmdList, false );
        _transFileThread.start();
    }

    /**
     * 必须保证其是在主线程中执行[不能在异步线程中执行]
     */
    public void onEventMainThread( TransFileFailed transFileFailed )
    {
        String errInfo = null;
        // Translates the failure code into a toast message; a code not listed leaves errInfo null.
        switch( transFileFailed.getFailErr() )
        {
            case -6:
                errInfo = getString( R.string.tutk_send_file_fail );
                break;
            case -5:
                errInfo = getString( R.string.cur_file_send_in );
                break;
            case -4:
                errInfo = getString( R.string.net_no_status );
                break;  
            case -3:
                errInfo = getString( R.string.out_of_memory );
                break;
            case -2:
                errInfo = getString( R.string.open_file_fail );
                break;
            case -1:
                errInfo = getString( R.string.unknown_reason );
                break;
            default:
                break;
        }

        T.showShort( getApplicationContext(), errInfo );

        String filePath = transFileFailed.getFilePath();
        int position = -1;
        for( final TransFileReq tmpTransFile : _transFileCmdList )
        {
            if( tmpTransFile.origPath.equals( filePath ) )
            {
                position = _transFileCmdList.indexOf( tmpTransFile );
            }
        }
        if( position != -1 )
        {
            int size = _transFileCmdList.size();
            // Any failure other than -5 applies its code to this file and every file after it. For
            // example, with 5 files, -4 at position 2 marks positions 2 to 4, while -5 at position
            // 2 marks only position 2.
            if( -5 == transFileFailed.getFailErr() ) // 取消时只标记当前文件
            {
                size = position + 1;
            }
            for( int i = position; i < size; i++ )
            {
                String path = _transFileCmdList.get( i ).getOrigPath();
                _sendStatusMap.remove( path );
                _sendStatusMap.put( path, transFileFailed.getFailErr() );
            }
            updateProgressPartly( position );
        }
    }

    
    /**
     * 必须保证其是在主线程中执行[不能在异步线程中执行]
     */
    @Override
    public void onEventMainThread( SessionConnectFailEvent sessionConnectFailEvent )
    {
        // Overrides the base handler so that a failed session closes this screen.
        finish();
    }
    
    /**
     * 必须保证其是在主线程中执行[不能在异步线程中执行]
     */
    @Override
    public void onEventMainThread( NetStateChangeEvent netStateChangeEvent )
    {
        // With no network, the tunnel is stopped on a separate thread and the screen closes
        // straight away.
        if( InternetHelper.getNetState( this ) == InternetHelper.NET_NONE )
        {
            new DisCounnectTutkThread().start();
            finish();
        }
    }
    
    /**
     * Returns true when the view needs a new load. If a task already bound to this view is loading
     * the same path, it returns false; if it is loading a different path or has no path yet, that
     * task is cancelled. For example, a reused row loading A that is now bound to B cancels A and
     * returns true.
     */
    private boolean cancelPotentialLoad(
            String path,
            ImageView potentialLoadDrawble )
    {
        // AsnycLoadImageTask实现为异步加载图片,因此需要考虑Convertview重用所带来的图片乱入问题

        AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask( potentialLoadDrawble );

        if( loadImageTask != null )
        {
            String bitmapPath = loadImageTask.path;

            if( (bitmapPath == null) || (!bitmapPath.equals( path )) )
            {
        
                loadImageTask.cancel( true );
            }
            else
            {
            
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view shows a finished bitmap instead of a LoadedDrawable, or when the
     * task behind the weak reference is gone.
     */
    private AsyncLoadImageTask getAsyncLoadImageTask( ImageView imageview )
    {
        // 用于获取当前的与imageview相关的下载线程
        if( imageview != null )
        {
            Drawable drawable = imageview.getDrawable();
            if( drawable instanceof LoadedDrawable )
            {
                LoadedDrawable loadedDrawable = (LoadedDrawable)drawable;
                return loadedDrawable.getLoadImageTask();
            }
        }
        return null;
    }

    /**
     * Returns the cached bitmap when one exists. Otherwise it decodes the full file through its
     * descriptor and scales the result to the _width by _height bounds. It does not store the
     * result; the calling task puts it into the cache.
     */
    private Bitmap getBitmapFromPath(String path) {
        Bitmap bitmap = _viewBitmapCaches.get(path);
        if (bitmap == null) {
            FileInputStream _fis = null;
            try {
                _fis = new FileInputStream( path );
                bitmap = BitmapFactory.decodeFileDescriptor(_fis.getFD());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(_fis);
            }
            bitmap = BitmapUtils.getBitmapThumbnail( bitmap, _width, _height );
        }
        return bitmap;
    }

    /**
     * Recycles and removes the cached bitmaps for list positions fromPosition up to, but not
     * including, toPosition; positions with no cached bitmap are skipped.
     */
    private void recycleBitmapCaches(int fromPosition, int toPosition) 
    {
        Bitmap delBitmap = null;
        for(int del = fromPosition; del < toPosition; del++) 
        {
            delBitmap = _viewBitmapCaches.get( _transFileCmdList.get( del ).getOrigPath() );
            if( delBitmap != null ) 
            {
                _viewBitmapCaches.remove( _transFileCmdList.get( del ).getOrigPath() );
                delBitmap.recycle();
                delBitmap = null;
            }
        }
    }

    class SendProgressListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Reports an empty list until a FileSelectEvent has supplied files.
            return _transFileCmdList != null ? _transFileCmdList.size() : 0;
        }

        @Override
        public Object getItem( int position )
        {
            return _transFileCmdList.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView(
                final int position,
                View convertView,
                final ViewGroup parent )
        {
            View view = null;
            SendProgressItemHolder itemHolder = null;
            // A reused row keeps the holder stored in its tag, so the child views are looked up
            // only once per inflated row.
            if( convertView != null )
            {
                view = convertView;
                itemHolder = (SendProgressItemHolder)view.getTag();
            }
            else
            {
                view = LayoutInflater.from( getApplicationContext() )
                        .inflate( R.layout.send_file_progress_item, null );
                itemHolder = new SendProgressItemHolder();
                itemHolder.imgV_head_icon = (ImageView)view.findViewById( R.id.imgV_head_icon );
                itemHolder.imgV_send_status = (ImageView)view.findViewById( R.id.imgV_send_status );
                itemHolder.tv_send_progress = (TextView)view.findViewById( R.id.tv_send_progress );
                itemHolder.btn_send_status = (Button) view.findViewById( R.id.btn_send_status );
                view.setTag( itemHolder );
            }

            final String path = _transFileCmdList.get( position ).getOrigPath();
    
            // The transparent LoadedDrawable goes into the view before the task runs, which ties
            // the view to this task for the later checks in cancelPotentialLoad and onPostExecute.
            if( cancelPotentialLoad( path, itemHolder.imgV_head_icon ) )
            {
                final AsyncLoadImageTask task = new AsyncLoadImageTask( 
                        itemHolder.imgV_head_icon );
                LoadedDrawable loadedDrawable = new LoadedDrawable( task );
                itemHolder.imgV_head_icon.setImageDrawable( loadedDrawable );
                task.execute( position );
            }

            // The listener is set on every bind so that it captures the path of the row currently
            // shown by this reused view.
            itemHolder.btn_send_status.setOnClickListener( new View.OnClickListener() 
            {
                @Override
                public void onClick( View v )
                {
                    // The native send is stopped first, then the row is marked -5 so it renders as
                    // cancelled on its next redraw.
                    YfQksJni.stopSending();
                    _sendStatusMap.remove( path );
                    _sendStatusMap.put( path, -5 );
                }
            } );
            
            int sendStatus = _sendStatusMap.get( path );
            if( -5 == sendStatus )
            {
                itemHolder.tv_send_progress.setText( getString( R.string.tutk_send_file_cancel ) );
                itemHolder.imgV_send_status.setBackgroundResource( 
                        R.drawable.send_file_failed );
                itemHolder.btn_send_status.setVisibility(View.GONE);
            }
            else if( -1 != sendStatus && -2 != sendStatus && -3 != sendStatus && -4 != sendStatus && -6 != sendStatus ) 
            {
                if( sendStatus >= 100 ) {
                    itemHolder.tv_send_progress.setText( getString( R.string.tutk_send_file_success ) );
                    itemHolder.btn_send_status.setVisibility(View.GONE);
                    itemHolder.imgV_send_status.setBackgroundResource( 
                            R.drawable.send_file_success );
                } else if( sendStatus > 0 ) {
                    itemHolder.tv_send_progress.setText( 
                            getString( R.string.tutk_send_in ) + sendStatus + "%" );
                    itemHolder.imgV_send_status.setBackgroundResource( 
                            R.drawable.sending_file );
                    itemHolder.btn_send_status.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.tv_send_progress.setText( getString( R.string.wait ) );
                    itemHolder.imgV_send_status.setBackgroundResource( 
                            R.drawable.sending_file );
                    itemHolder.btn_send_status.setVisibility(View.GONE);
                }
            }
            else
            {
                itemHolder.tv_send_progress.setText( getString( R.string.tutk_send_file_fail ) );
                itemHolder.imgV_send_status.setBackgroundResource( 
                        R.drawable.send_file_failed );
                itemHolder.btn_send_status.setVisibility(View.GONE);
            }
            
            return view;
        }
    }

    /**
     * Stops the remote connection away from the main thread.
     */
    class DisCounnectTutkThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            if( _clientService != null )
            {
                _clientService.stopConnRemote();
            }
        }
    }
    
    static class SendProgressItemHolder
    {
        private ImageView imgV_head_icon;
        private ImageView imgV_send_status;
        private TextView tv_send_progress;
        private Button btn_send_status;
    }

    private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> 
    {
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Captures the list in place when the task is built, so a later FileSelectEvent cannot
         * change which file itemPos refers to.
         */
        private final ArrayList<TransFileReq> cmdList = _transFileCmdList;
        // 文件路径
        private String path = null;

        public AsyncLoadImageTask(ImageView imageview)
        {
            // 使用弱引用，不阻止imageview被回收
            imageViewReference = new WeakReference<ImageView>( imageview );
        }

        @Override
        protected Bitmap doInBackground(final Integer... itemPos) 
        {
            // path is recorded so that cancelPotentialLoad can compare it, and the bitmap is
            // cached under the same path for reuse and for recycling on scroll.
            path = cmdList.get( itemPos[0] ).getOrigPath();
            Bitmap bitmap = getBitmapFromPath( path );
            _viewBitmapCaches.put( cmdList.get( itemPos[0] ).getOrigPath(), bitmap );
            return bitmap;
        }

        /**
         * 在主线程上执行下载线程完成之后的后续任务
         */
        @Override
        protected void onPostExecute( Bitmap bitmap )
        {
            super.onPostExecute( bitmap );
            if( isCancelled() )
            {
                bitmap = null;
            }
            if( imageViewReference != null )
            {
                ImageView imageview = imageViewReference.get();

                // 只有仍与该imageview绑定的任务才设置图片
                AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask( imageview );
        
                // The bitmap is set only when the view still holds this task's placeholder. A
                // rebound view or a collected view (null gives a null task) drops the result.
                if( this == loadImageTask )
                {
                    imageview.setImageBitmap( bitmap );
                    imageview.setScaleType( ScaleType.CENTER_INSIDE );
                }
            }
        }
    }

    /**
     * 该自定义{@link android.graphics.drawable.Drawable Drawable}持有{@link AsyncLoadImageTask} 的弱引用，供{@link LocalFileSendProgressActivity#cancelPotentialLoad} 判断是否需要取消已有的加载任务<br/>
     * 该{@link ColorDrawable} 作为{@link ImageView}加载期间的透明占位图
     */
    public static class LoadedDrawable extends ColorDrawable
    {
        private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

        /**
         * 该构造函数用于保存一个正在异步执行的{@link AsyncLoadImageTask}
         * 
         * @param loadImageTask The AsyncTask that will asynchronously load the image
         */
        public LoadedDrawable(
                AsyncLoadImageTask loadImageTask )
        {
            // A transparent color fills the view while the thumbnail loads.
            super( Color.TRANSPARENT );
            loadImageTaskReference = new WeakReference<AsyncLoadImageTask>( loadImageTask );
        }

        /**
         * 获取一个它当前的弱引用{@link AsyncLoadImageTask}.
         * 
         * @return A {@link AsyncLoadImageTask} instance that will eventually load the bitmap.
         */
        public AsyncLoadImageTask getLoadImageTask()
        {
            return loadImageTaskReference.get();
        }
    }

    /**
     * Recycles the bitmaps of every row outside the visible window. For example, with 20 rows,
     * first visible 5 and 4 visible, rows 0 to 4 and 9 to 19 are recycled.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) 
    {
        recycleBitmapCaches( 0, firstVisibleItem ); 
        recycleBitmapCaches( firstVisibleItem + visibleItemCount, 
                totalItemCount ); 
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}

/*
 * Shows a live ECG trace in an ELGView fed by a FetcherRequest. init resolves the server on an IO
 * thread and creates the fetcher, which reports back through noData, timeOut and success. success
 * stores the point batch and starts a daemon Timer; the timer task sends one sample per tick to
 * ElgViewHandler, which draws it on the main thread. _dataList, _index, _dataComplete and dataType
 * are shared by the fragment and the timer task, guarded by synchronizing on the fragment. init
 * must run before startRequest, and each callback is also forwarded to the listener set through
 * setRequestCallBack.
 */
package com.yf.smblib.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smblib.R;
import com.yf.smblib.commom.cardio.FetcherRequest;
import com.yf.smblib.commom.cardio.RequestCallBack;
import com.yf.smblib.widget.ELGView;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 心电界面
 */
@SuppressLint("ValidFragment")
public final class CardioChartFragment extends Fragment implements RequestCallBack {
    // 背景设置颜色KEY
    public static final String KEY_BACKGOUND_COLOR = "color";
    //数据改变Hanler MSG Key值
    private static final int MSG_DATA_CHANGE = 17;
    List<Integer> _dataList = new ArrayList<>();
    /**
     * Set true by the timer task once _index passes the end of the batch. No further samples go
     * out until postDelayed resets it.
     */
    public boolean _dataComplete;
    private ElgViewHandler _handler;
    private Timer _timer;
    private int _index = 0;
    private ELGView elgView;
    private FetcherRequest fetcherRequest;
    //返回的心电数据类型
    private int dataType;
    //内部数据监听
    private RequestCallBack requestCallBack;
    // 背景颜色
    private int backGroundColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cardiochart, container, false);
        elgView = (ELGView) v.findViewById(R.id.elgView);
        // getArguments() is null unless the fragment came from newInstance, in which case this
        // line throws; -1 is used when the key is absent.
        this.backGroundColor = getArguments().getInt(KEY_BACKGOUND_COLOR, -1);
        initELGView();
        return v;
    }

    @SuppressLint("ResourceAsColor")
    private void initELGView() {
        //最大点数
        elgView.setMaxPointAmount(350);
        //超出最大点后，每一个点刷新删除的个数
        elgView.setRemovedPointNum(5);
        //每隔几个点凸显一个点
        elgView.setEveryNPoint(2);
        //每次刷新多少个点
        elgView.setEveryNPointRefresh(2);
        //没到及格线
        elgView.setEffticeValue(400);
        //设置Y轴最大值
        elgView.setMaxYNumber(4000);
        //Y轴名称
        elgView.setYUnitName("振幅");
        //X轴名称
        elgView.setXUnitName("分秒");
        //设置线的颜色
        elgView.setLineColor(R.color.cardio_view_two_line);
        elgView.setBackgroundColor(backGroundColor);
    }

    public static CardioChartFragment newInstance(int backGroudColor) {
        CardioChartFragment cardioChartFragment = new CardioChartFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BACKGOUND_COLOR, backGroudColor);
        cardioChartFragment.setArguments(args);
        return cardioChartFragment;
    }

    /**
     * ip或域名检测
     *
     * @param btDevMac    蓝牙设备MAC
     * @param ip          服务器IP或域名
     * @param port        端口
     */
    public void init(final byte[] btDevMac, String ip, final int port){
        // Ignored once a fetcher exists or when btDevMac is null. The loop clears flag on any
        // nonzero byte, so an all-zero array creates no fetcher.
        if (fetcherRequest == null && btDevMac != null) {
            boolean flag = true;
            for (byte tem : btDevMac) {
                if (tem != 0) {
                    flag = false;
                }
            }
            if (!flag) {
                //初始化FetcherRequest不能再UI线程，因为里面有网络请求IP地址
                Observable.just(ip).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String ip) {
                        // Runs on an IO thread. A host name is resolved through getIP, and a
                        // failed lookup returns before the fetcher is created, so startRequest and
                        // isRequest have no effect.
                        if (!isIP(ip)) ip = getIP(ip);
                        if (ip == null) return;
                        fetcherRequest = new FetcherRequest(btDevMac, 0, 0, (byte)1, ip, port);
                        fetcherRequest.setRequestCallBack(CardioChartFragment.this);
                    }
                });
            }
        }
    }

    /**
     *   检测是否是ip地址
     * @param addr
     * @return boolean
     */
    public boolean isIP(String addr) {
        boolean flag = false;
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return flag;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        flag = mat.find();
        return flag;
    }

    //根据域名返回ip字符串
    public String getIP(String name) {
        InetAddress address = null;
        try {
            // If resolution fails, address stays null and null is returned, so fetcherRequest is
            // not created.
            address = InetAddress.getByName(name);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            System.out.println("获取失败");
        }
        return address == null ? null : address.getHostAddress().toString();
    }
    //开启心电请求
    public void startRequest(){

        if(fetcherRequest!=null)fetcherRequest.startRequest();
    }
    //停止心电请求
    @Override
    public void stopRequest(){

       // Drawing stops even when there is no fetcher; the wrapped listener hears stopRequest only
       // when a fetcher exists.
       stopTimer();
        if(fetcherRequest!=null){

            fetcherRequest.stopRequest();
            if(requestCallBack!=null)
            requestCallBack.stopRequest();
        }
    }
//数据放到Handler定高画线
    private void postDelayed(final List<Integer> pointDataList, int dataType) {
        // Runs under the lock the timer task also takes, so a tick never mixes the new list with
        // the old index or type. Old queued points are dropped. An odd-length list gets a trailing
        // 0: _index stays even, so reading _index + 1 stays inside the list. The list is kept by
        // reference, so the caller's list gains that 0 too.
        synchronized (this) {
        this.dataType = dataType;
        _dataComplete = false;
        _index = 0;
        _handler.removeCallbacksAndMessages(null);
        if(pointDataList.size()%2!=0)
        pointDataList.add(0);
        _dataList = pointDataList;
        }
        int showAmount = 0;
        switch (dataType) {
            case 0:
            case 18://4段心电
                showAmount = pointDataList.size() / 8;
                break;
            default:
                showAmount = pointDataList.size();
                break;
        }
         // An empty list, or fewer than 8 samples for types 0 and 18, returns here before the
         // division below.
         if(showAmount==0) return;
        /**
         * 一次画多个点，等比例放大到了4000MS进行画点
         */
        long _generatePeriod = Math.max(1, 4000 / showAmount);
        // A running timer is kept, so its period stays the one from the batch that started it
        // until stopTimer clears it.
        if (_timer == null&&fetcherRequest.isRequest()) {
            DrawSleepDataTimerTask drawSleepDataTimerTask = new DrawSleepDataTimerTask(this);
            _timer = new Timer(true);
            _timer.schedule(drawSleepDataTimerTask, 0, _generatePeriod);
        }

    }

    /**
     * 计时器取消
     */
    private void stopTimer() {

        if (_timer != null) {

            _timer.cancel();
            // A cancelled Timer can't be rescheduled, so nulling it lets postDelayed build a new
            // one.
            _timer = null;
        }
    }

    //是否正在请求
    public boolean isRequest(){

        /**
         * 在调用这个方法的时候，有可能还没有初始化完成，故可能为空
         */
        if(fetcherRequest!=null)return fetcherRequest.isRequest();
         return false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage touches elgView on the UI thread.
        _handler = new ElgViewHandler(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 画线定时器工作线程
     */
    private static class DrawSleepDataTimerTask extends TimerTask {

        CardioChartFragment _cardioChartFragment;

        public DrawSleepDataTimerTask(CardioChartFragment cardioChartFragment) {
            WeakReference<CardioChartFragment> cardioChartFragmentWeakReference = new WeakReference<>(cardioChartFragment);
            this._cardioChartFragment = cardioChartFragmentWeakReference.get();
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            // The whole tick holds the fragment lock. Types 0 and 18 step 8 samples per tick and
            // types 50 and 51 step one; any other type sends nothing.
            synchronized (_cardioChartFragment) {
            if (_cardioChartFragment._dataList != null) {
                if (_cardioChartFragment._dataList.size() == 0) return;
                switch (_cardioChartFragment.dataType) {
                    case 0:
                    case 18://4段心电
                        sendMsg(message, 8);
                        break;
                    case 50:
                    case 51:
                        sendMsg(message, 1);
                        break;
                    default:
                        break;
                }
            }
            }
        }

        public void sendMsg(Message message, int rate) {
            // Past the last sample, the batch is marked complete and _index is reset to 0. Example
            // with rate 8 and 16 samples: the ticks send samples 1 and 9, then _index 16 ends the
            // batch. Rate 1 sends the sample at _index itself. Any exception is printed and that
            // tick is skipped.
            if (_cardioChartFragment._index > _cardioChartFragment._dataList.size() - 1) {
                _cardioChartFragment._dataComplete = true;
                _cardioChartFragment._index = 0;
            } else {
                try {
                    if (!_cardioChartFragment._dataComplete) {
                        if (rate != 1)
                            message.arg1 = _cardioChartFragment._dataList.get(_cardioChartFragment._index + 1).intValue();
                        else
                            message.arg1 = _cardioChartFragment._dataList.get(_cardioChartFragment._index).intValue();
                        message.what = MSG_DATA_CHANGE;
                        _cardioChartFragment._handler.sendMessage(message);
                        _cardioChartFragment._index += rate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     *停止请求
     */
    @Override
    public void onStop() {
        super.onStop();
        stopRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fetcherRequest != null)
            fetcherRequest.release();
    }

    @Override
    public void noData() {
        // Both error callbacks stop drawing, then pass the event on to the optional listener.
        stopTimer();
        if (requestCallBack != null) {
            requestCallBack.noData();
        }
    }

    @Override
    public void timeOut() {
        stopTimer();
        if (requestCallBack != null) {
            requestCallBack.timeOut();
        }
    }

    @Override
    public void success(List<Integer> pointList, int dataType) {
        // The listener sees the list before postDelayed may append its padding 0.
        if (requestCallBack != null) {
            requestCallBack.success(pointList, dataType);
        }
        postDelayed(pointList, dataType);
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }


    private static class ElgViewHandler extends Handler {

        WeakReference<CardioChartFragment> weakReferenc;
        CardioChartFragment cardioChartFragment;
        public ElgViewHandler(CardioChartFragment cardioChartFragment) {
            weakReferenc = new WeakReference<CardioChartFragment>(cardioChartFragment);
            this.cardioChartFragment = weakReferenc.get();
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_CHANGE:
                    cardioChartFragment.elgView.setLinePoint(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

}

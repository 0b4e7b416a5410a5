/*
 * Polls one device's bed state every minute and plots it on a BodyMoveView timeline. startRequest
 * runs the supplied func1 on an IO thread every 60 seconds, the first time at once, and hands the
 * string to the listener's convert on the main thread. setView then turns the resulting
 * SMBPerMinuteRecord into a BodyMoveView.Action. Polling starts in onResume and ends in onStop or
 * on error; each stop sets isRestart, so the next record re-anchors the timeline at its own
 * occurTime. Nothing is polled until setFunc1 has been called with a non-empty devId.
 */
package com.yf.smblib.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smblib.R;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.listener.SmbRealTimeStateRequestListener;
import com.hc.view.BodyMoveView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 智能床实时状态界面
 */
public class SmbRealTimeStateFragment extends Fragment {

    private static final String OFFLINE = "device_offline";
    private int layoutId;
    private SmbRealTimeStateRequestListener smbRealTimeStateRequestListener;
    private CompositeSubscription compositeSubscription;
    private BodyMoveView bodyMoveView;
    private View _parentView;
    //上一分钟的时间
    private long _lastTime;
    //上一分钟的动作
    private BodyMoveView.Action _lastAction;
    private String devId;       // 设备ID

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 0 means setLayoutId wasn't called. A custom layout still needs a BodyMoveView with id
        // bmv_smb, or initBodyMoveView throws.
        if (layoutId == 0) {
            //如果没有定义layoutId，则使用默认的xml布局文件
            _parentView = inflater.inflate(R.layout.fragment_smb_real_time_state, container, false);
        } else {
            _parentView = inflater.inflate(layoutId, container, false);
        }
        initBodyMoveView();

        // Created only here, so stopRequest and isRequesting throw if called before the view
        // exists, while startRequest just returns.
        compositeSubscription = new CompositeSubscription();
        return _parentView;
    }

    private void initBodyMoveView(){
        bodyMoveView = (BodyMoveView) _parentView.findViewById(R.id.bmv_smb);
        _lastAction = new BodyMoveView.Action();
        // Anchors the timeline one minute before now.
        _lastTime = System.currentTimeMillis() - 60 * 1000;
        bodyMoveView.setTime(_lastTime, 60, 600);
    }

    public static SmbRealTimeStateFragment newInstance(){
        return new SmbRealTimeStateFragment();
    }

    /**
     * 设置布局ID
     * @param layoutId 布局id
     */
    public void setLayoutId(@LayoutRes int layoutId){
        this.layoutId = layoutId;
    }

    private Func1<Long, String> func1;

    /**
     *  包装智能床实时状态请求函数
     * @param func1 函数
     */
    public void setFunc1(Func1<Long, String> func1, String devId){
        this.func1 = func1;
        this.devId = devId;
    }

    public void setSmbRealTimeStateRequestListener(@NonNull SmbRealTimeStateRequestListener smbRealTimeStateRequestListener){
        this.smbRealTimeStateRequestListener = smbRealTimeStateRequestListener;
    }

    public void startRequest(){
        // clear() drops any running poll first, so repeated calls never leave two polls running.
        if(func1 == null || compositeSubscription == null || TextUtils.isEmpty(devId)) return;
        compositeSubscription.clear();
        //请求间隔，单位秒
        int interval = 60;
        // interval emits tick counts 0, 1, 2 and so on on the IO scheduler, and func1 maps each to
        // a response string there, off the main thread.
        Subscription _realTimeSub = Observable.interval(0,interval, TimeUnit.SECONDS, Schedulers.io()).map(func1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if(smbRealTimeStateRequestListener != null){
                            SMBPerMinuteRecord smbPerMinuteRecord = smbRealTimeStateRequestListener.convert(s);
                            setView(smbPerMinuteRecord);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The request failed: end this polling so the next resume starts it again.
                        stopRequest();
                    }
                });
        compositeSubscription.add(_realTimeSub);
    }

    /**
     * 填充数据到UI
     * @param smbPerMinuteRecord 一分钟状态
     */
    private void setView(SMBPerMinuteRecord smbPerMinuteRecord) {
        if(smbPerMinuteRecord != null) {
            // In bed gives type 1 with turn-overs and body moves summed; for example 2 and 3 give
            // 5. Off bed, or neither flag set, gives type 3 with no count.
            BodyMoveView.Action action = new BodyMoveView.Action();
            //处理动作
            //翻身次数
            if(smbPerMinuteRecord.isInBed()) {
                action.turnOverCount = smbPerMinuteRecord.getTurnOverCount() + smbPerMinuteRecord.getBodyMoveCount();
                action.actionType = 1;
                _lastAction.actionType = 1;
            }
            else if(smbPerMinuteRecord.isOffBed()){
                //如果离床，整个数据都断掉
                action.actionType = 3;
            }else {
                //智能床异常！也认为是离床状态
                action.actionType = 3;
            }
            //表示如果中途有断过网就重新开始绘制
            if (isRestart) {
                // After a stop, the point sits at the record's own occurTime and the timeline
                // restarts there. Otherwise each point is placed exactly one minute after the
                // last, whatever occurTime says.
                isRestart = false;
                //设置上一分钟状态时间为当前时间
                action.time = smbPerMinuteRecord.getOccurTime();
                _lastTime = action.time;
                bodyMoveView.setTime(_lastTime,60,600);
            } else {
                action.time = _lastTime + 60 * 1000;
                _lastTime = action.time;
            }

            bodyMoveView.setBodyMove(action);
            bodyMoveView.postInvalidate();
        }

    }
    @Override
    public void onStop() {
        super.onStop();
        stopRequest();
    }

    /**
     * 停止请求
     */
    public void stopRequest(){
        isRestart = true;
        clearSubscription();
    }
    /**
     * Starts true, so the first record also anchors at its own time.
     */
    private boolean isRestart = true;
    private void clearSubscription(){
        if(compositeSubscription.hasSubscriptions()){
            compositeSubscription.clear();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // onStop and the error path both clear the subscription, so each resume after them
        // restarts polling.
        if(!isRequesting()){
            startRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSubscription();
    }

    public boolean isRequesting(){
        return compositeSubscription.hasSubscriptions();
    }
}

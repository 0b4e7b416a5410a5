/*
 * Wraps two blocking ECS service calls in RxJava 1 Observables and supplies a transformer for
 * threading. Each Observable emits a dummy string whose map performs the call. Nothing runs until
 * subscription, and applying transformer() moves that call onto the IO scheduler and delivers the
 * result on the Android main thread.
 */
package com.hc.util;

import com.hc.common.ECSService;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxJavaUtils {
    public static <T> Observable.Transformer<T, T> transformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the subscription, and with it the blocking map work, to an IO
                // thread; observeOn delivers emissions on the main thread.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static Observable<BgsRetCode> getSmbPerMinuteDataObservable(final String sessionId,
                                                                       final String devId,
                                                                       final String startTime,
                                                                       final String endTime) {
        // The map runs once per subscription, so every subscriber triggers a fresh request.
        return Observable.just("").map(new Func1<String, BgsRetCode>() {
            @Override
            public BgsRetCode call(String o) {
                BgsRetCode bgsRetCode = null;
                byte[] bytes = ECSService.getNewSmbPerMinuteRecord(sessionId, devId, startTime, endTime);
                // A null or empty response emits null rather than an error; otherwise the bytes
                // are gunzipped, decoded with the platform default charset and parsed as JSON.
                if (bytes != null && bytes.length != 0) {
                    String json = new String(com.yf.smblib.utils.ByteUtils.unGZip(bytes, bytes.length));
                    bgsRetCode = BgsRetCode.toBgsRetCode(json);
                }
                return bgsRetCode;
            }
        });
    }

    public static Observable<BgsRetCode> getSleepBriefReportObservable(final String sessionId, final String devId,
                                                                       final long startTime, final long endTime) {
        return Observable.just("").map(new Func1<String, BgsRetCode>() {
            @Override
            public BgsRetCode call(String o) {
                // Serialises the device ID and time range to JSON and sends it with the session
                // ID; the reply string goes straight to BgsRetCode.toBgsRetCode.
                ECSParam.GetSleepBriefReport getSleepBriefReport = new ECSParam.GetSleepBriefReport(devId, startTime, endTime);
                String ret = ECSService.getSleepBriefReport(sessionId, JacksonUtil.obj2Json(getSleepBriefReport));
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(ret);
                return bgsRetCode;
            }
        });
    }
}

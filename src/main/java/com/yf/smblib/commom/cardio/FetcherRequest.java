/*
 * Polls a UDP server for ECG waveform points of one device and hands the decoded points to a
 * callback on the main thread. startRequest schedules RequestRunnable on a single-thread executor
 * every REQ_TIME_INTERVAL seconds. Each run clears the per-round lists and, for the current-data
 * command, asks for one time window. getDataByTimeSilice sends the request, reads a descriptor
 * with the frame count and data type, acknowledges it and receives that many frames, then confirms
 * completion and decodes the frames into integers. Results reach RequestCallBack as timeOut,
 * noData or success, posted to the main Looper, and release stops the executor and closes the
 * socket.
 */
package com.yf.smblib.commom.cardio;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.smblib.utils.ByteUtils;
import com.yf.smblib.utils.ObjPools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FetcherRequest {

    public static final int AGREEMENT_OK = 1;

    /**
     * These are values of the descriptor's data-type byte; obtainPoint picks a decoding for each
     * one and decodes 0 the same way as DATA_TYPE_OLD_200HZ.
     */
    public static final int DATA_TYPE_OLD_200HZ = 18; // 老数据格式200HZ 心电数据
    public static final int DATA_TYPE_NEW_50HZ = 50; // 新数据格式50HZ 心电数据
    public static final int DATA_TYPE_NEW_200HZ = 51; // 新数据格式200HZ 心电数据

    private static final int NOT_RETRANS = 0; //不需要重传
    private static final int IS_RETRANS = 1; //需要重传
    /**
     * _trys starts at 0 and is checked before it is incremented, so an unanswered request is sent
     * four times in all before requestTimeOut is called.
     */
    private static final int MAX_TRYS = 3; // 最多尝试3次
    private static final int RETRANS_COUNT = 3;
    
    private byte[] _btDevMac;
    private long _startTime; //UTC时间戳
    private long _endTime; //UTC时间戳
    private byte _cmd; //命令:1、请求当前数据;2、请求历史数据
    private int _port; // 端口
    private InetAddress _server = null;

    /**
     * Every outgoing Signalling carries this byte; retrans sets it to one less than a missing
     * frame number.
     */
    private byte _seq;

    /** 用来存放服务端返回心电数据的实体 **/
    private List<PhoneServBtMsg.TrafficResp>  _trafficRespList = new ArrayList<>();

    /** 用来存放每帧的序号 **/
    private List<Byte>  _numList = new ArrayList<>();

    /**
     * This holds the frame count from the last descriptor; retrans expects frame numbers 1 through
     * this value.
     */
    private int _totalEntryNum = 0;
    private int _trys = 0;

    /**
     * The 2 s receive timeout bounds every blocking receive: a timeout counts as "no descriptor"
     * in recvDescriptData and as a lost frame in recvData.
     */
    private DatagramSocket _sendReqSocket; // 发送数据及重传数据时使用的udp socket

    /**
     * 单线程可调度的线程池
     * **/
    private ScheduledExecutorService _executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * startRequest sets this handle, and stopRequest and isRequest read it.
     */
    private ScheduledFuture<?> scheduledFuture;

    private RequestRunnable _requestRunnable;

    // 首次请求标志。如果本次请求返回的数据长度0 且为首次请求，只清除该标志；否则回调无数据
    private boolean _isFirstRequest = true;
    /**
     * Sent as the last byte of every Signalling; nothing in this class changes it from 0.
     */
    private byte company = 0;
    private Handler _mainHander;

    private RequestCallBack _requestCallBack;
    public static final int REQ_TIME_INTERVAL = 4;
    /**
     * Taken from descriptor byte 25 on each answered request; obtainPoint decodes with it and
     * success receives it.
     */
    private int dataType;
    private int _retransCount;

    /**
     * A failure to create the socket or resolve the host is only logged, leaving _sendReqSocket or
     * _server null; the catch in getDataByTimeSilice then reports such a run as timeOut.
     */
    public FetcherRequest(byte[] btDevMac, long startTime, long endTime, byte cmd, String ip, int port) {
        this._btDevMac = btDevMac;
        this._startTime = startTime;
        this._endTime = endTime;
        this._cmd = cmd;
        this._port = port;
        _mainHander = new Handler(Looper.getMainLooper());
        _requestRunnable = new RequestRunnable();
        _pointList = new ArrayList<>();

        try {
            _sendReqSocket = new DatagramSocket();
            _sendReqSocket.setSoTimeout(2000); // 接收超时2s
            _server = InetAddress.getByName(ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRequest() {
        // With an initial delay of 0 the first run starts at once, and with a fixed delay each
        // later run starts 4 s after the previous one finishes, so rounds slowed by 2 s receive
        // timeouts push later rounds back.
        scheduledFuture = _executorService.scheduleWithFixedDelay(_requestRunnable, 0,
                REQ_TIME_INTERVAL, TimeUnit.SECONDS);
    }

    public void stopRequest() {
        if (scheduledFuture != null) {
            // The executor is left running, so startRequest can schedule again until release shuts
            // it down.
            scheduledFuture.cancel(true);
        }
    }

    /**
     * 按时间切片获取心电波形。客户端向服务器发送起止时间段，然后服务器按帧通过udp 的方式
     * 推送该时间段内的心电信息。
     */
    private void getDataByTimeSilice(long timeStart, long timeEnd, byte cmd) {

        // The request datagram follows Signalling.toData: MAC, _seq, start, end, cmd and company.
        PhoneServBtMsg.Signalling req = new PhoneServBtMsg.Signalling();
        req.btMac = _btDevMac;
        req.timeStart = timeStart;
        req.timeEnd = timeEnd;
        req.seq = _seq;
        req.cmd = cmd;
        req.company = company;

        byte[] sendData = PhoneServBtMsg.Signalling.toData(req);

        DatagramPacket sigPacket = ObjPools.getDatagramPacket(sendData, sendData.length, _server, _port);
        try {
            // The loop only repeats when no descriptor arrives within the socket timeout; every
            // other path returns.
            while (true) {
                _sendReqSocket.send(sigPacket);

                byte[] descSig = recvDescriptData();
                if (descSig == null) {// 发送请求，第一次响应就超时
                    // 如果失败重新发送 如果发到第3次还未成功，就不再发送，交由用户重新发送
                    if (_trys >= MAX_TRYS) {
                        requestTimeOut();
                        _trys = 0;
                        return;
                    }
                    _trys++;
                } else {
                    _trys = 0;
                    // In the 26-byte descriptor, offset 24 holds the frame count and offset 25 the
                    // data type, and offsets 7 and 15 hold 8-byte times in the layout
                    // Signalling.mapToClass reads. The count byte is signed, so a value above 127
                    // becomes negative: the receive loop then runs zero times and isLostPacket
                    // reports noData.
                    int entryNum = (int) descSig[24];
                    dataType = descSig[25];
                    Log.e("cardio", "entryNum>>" + entryNum);
                    _totalEntryNum = entryNum;
                    byte[] localStartTime = ByteUtils.getSubBytes(descSig, 7, 8);
                    byte[] localEndTime = ByteUtils.getSubBytes(descSig, 15, 8);
                    long reqStartTime = ByteUtils.byte2long(localStartTime);
                    long reqEndTime = ByteUtils.byte2long(localEndTime);
                    // _isFirstRequest is never set back to true, so only the very first empty
                    // descriptor is skipped silently.
                    if (entryNum == 0) {
                        if (!_isFirstRequest) { // 再以前没数据请求了
                            requestNoData();
                            return;
                        } else {
                            _isFirstRequest = false;
                            return;
                        }
                    }

                    // The acknowledgment echoes the times the server wrote into the descriptor,
                    // not the times that were requested.
                    sendConfirmData(reqStartTime, reqEndTime, PhoneServBtMsg.CLIENT_ACCEPT);
                    // Each recvData call waits for one datagram; a timed-out or rejected frame is
                    // simply absent, so _trafficRespList can end up shorter than entryNum.
                    for (int i = 0; i < entryNum; i++) {
                        recvData();
                    }

                    isLostPacket(reqStartTime, reqEndTime, cmd);

                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only socket errors, or a null socket or server, become timeOut; any other exception
            // ends the run with no callback.
            if (e instanceof SocketException || _sendReqSocket == null || _server == null) { // 发送失败抛出的socketexception，按超时处理。
                requestTimeOut();
            }
        } finally {
            ObjPools.freeDatagramPacket(sigPacket);
        }
    }

    /**
     * 接收服务端返回来的描述信息
     */
    private byte[] recvDescriptData() {
        // The buffer has a fixed 26 bytes: a longer datagram is cut off, and a shorter one leaves
        // zeros at offsets 24 and 25, which read as count 0 and type 0.
        byte[] recvData = new byte[26];
        DatagramPacket recvPacket = ObjPools.getDatagramPacket(recvData,
                recvData.length);
        try {

            _sendReqSocket.receive(recvPacket);
        } catch (Exception e) {
            // A timeout or any receive error returns null, which the caller treats as a reason to
            // resend.
            return null;
        } finally {
            ObjPools.freeDatagramPacket(recvPacket);
        }
        return recvData;
    }

    /**
     * 发送确认信息
     */
    private void sendConfirmData(final long timeStart, final long timeEnd, byte confirmCmd) {
        // The packet uses the current _seq and company. A send failure is only logged, so the
        // caller goes on receiving even if the server never saw the acknowledgment.
        PhoneServBtMsg.Signalling sig = new PhoneServBtMsg.Signalling();
        sig.btMac = _btDevMac;
        sig.seq = _seq;
        sig.timeStart = timeStart;
        sig.timeEnd = timeEnd;
        sig.cmd = confirmCmd;
        sig.company = company;

        byte[] sendData = PhoneServBtMsg.Signalling.toData(sig);

        DatagramPacket confirmpacket = ObjPools.getDatagramPacket(sendData, sendData.length, _server, _port);
        try {
            _sendReqSocket.send(confirmpacket);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ObjPools.freeDatagramPacket(confirmpacket);
        }
    }

    /**** 接收数据 ***/
    private void recvData() {
        // The pool may have no buffer, in which case a fresh 2048-byte array is used; it goes back
        // to the pool in finally, after parsePacket has finished with it.
        byte[] buff = ObjPools.get2kByte();
        if(buff==null) buff = new byte[2048];
        DatagramPacket recvPacket = ObjPools.getDatagramPacket(buff, buff.length);
        try {
            _sendReqSocket.receive(recvPacket);

            parsePacket(buff);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjPools.free2kByte(buff);
            ObjPools.freeDatagramPacket(recvPacket);
        }
    }

    /**
     * 解析接受到的数据帧
     */
    private void parsePacket(byte[] recvData) {
        PhoneServBtMsg.TrafficResp resp = PhoneServBtMsg.TrafficResp.mapToClass(recvData);
        int size = resp.cardioSectionDataList.size();
        // A frame whose header count differs from the number of sections parsed is dropped, and
        // its num is not recorded, so retrans treats it as missing.
        if (resp.traffRespHdr.count != size) {
            resp.cardioSectionDataList.clear();
        } else {
            _trafficRespList.add(resp); // 将数据添加进list中
            _numList.add(resp.traffRespHdr.num);
        }
    }

    /**
     * 判断丢不丢包，及是否需要重传
     */
    private void isLostPacket(long startTime, long endTime, byte cmd) {
        // Any non-empty set of frames, even fewer than the descriptor announced, is confirmed with
        // CLIENT_COMPLETE_RECV and decoded; only an empty set reports noData.
        if (_trafficRespList.size() == 0) {
            requestNoData();  // 本轮请求返回的帧长度为0
        } else {
            sendConfirmData(startTime, endTime, PhoneServBtMsg.CLIENT_COMPLETE_RECV);
            try {
                parseSleepingData(_trafficRespList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送重传请求
     */
    private void retrans() {
    	// For each frame number from 1 to _totalEntryNum that is absent from _numList, this sends
    	// CLIENT_RETRANS with _seq set to that number minus 1 and waits for one datagram. Example:
    	// with 3 frames and nums [1, 3], it asks once with _seq 1.
    	int length = _totalEntryNum + 1;
		for (byte i = 1; i < length ; i++) {
			if (!_numList.contains(i)) {
				_seq = (byte)(i-1);
				sendConfirmData(0L, 0L, PhoneServBtMsg.CLIENT_RETRANS);
				recvData();
			}
		}
		_retransCount++;
        isLostPacket(0, 0, PhoneServBtMsg.REQ_CURRENT_DATA);
    }

    private List<Integer>  _pointList;

    /**
     * Frames are walked in arrival order and each frame's sections in time order, and the points
     * of every section are appended into one list. temp's top two bits select gzip when they equal
     * 1: temp 0x4123 gives (0x4123 & 0xC000) >> 14 = 1.
     */
    private void parseSleepingData(List<PhoneServBtMsg.TrafficResp> trafficRespList) throws Exception {
        int trafficRespLen = 0;
        if (trafficRespList != null) {
            trafficRespLen = trafficRespList.size();
        }
        // A copy is handed to success(). _pointList is cleared and refilled by the next
        // decode.
        _pointList.clear();
        for (int i = 0; i < trafficRespLen; i++) {
            PhoneServBtMsg.TrafficResp trafficResp = trafficRespList.get(i);
            List<PhoneServBtMsg.CardioSectionData> cardioSectionDataList = trafficResp.cardioSectionDataList;
            for (int j = 0; j < cardioSectionDataList.size(); j++) {
                PhoneServBtMsg.CardioSectionData cardioSectionData = cardioSectionDataList.get(j);
                byte[] tempData = cardioSectionData.temp;
                short temp =  ByteUtils.byte2short(tempData);
                int isGZip = (temp & 0xC000) >> 14; // 取temp的高两位 如果是1，代表是gzip
                byte[] resData = cardioSectionData.btData;
                if (isGZip == 1) {
                    resData = ByteUtils.unGZip(resData, resData.length);
                }
                obtainPoint(dataType, resData);
            }
        }
        requestSuccess(new ArrayList<>(_pointList));
    }

    /**
     * 获取点 转换成Int 保存在 _pointList里面
     */
    private void obtainPoint(int dataType, byte[] resData) {
        // Unknown data types add no points. In the 2-byte format a trailing odd byte is ignored,
        // and a 24-byte section gives 12 points.
        int size =   resData.length;
        switch (dataType) {
            case 0:
            case DATA_TYPE_OLD_200HZ:
                for (int k = 0; k + 1 < size; k = k + 2) {
                    byte[] oneData = new byte[] {resData[k], resData[k + 1]};
                    int data = ByteUtils.twoByte2int(oneData);
                    _pointList.add(data);
                }
                break;
            case DATA_TYPE_NEW_50HZ:
                // Each 3 bytes give two points: byte 0 is paired with getLow4 of byte 1, and byte
                // 2 with getHeight4 of byte 1; 24 bytes give 16 points.
                for (int k = 0; k + 2 < size;  k = k + 3) {
                    byte[] encryptedData = new byte[] {resData[k], resData[k + 1], resData[k + 2]};
                    byte  low4 = (byte)ByteUtils.getLow4(encryptedData[1]);
                    byte height4 = (byte)ByteUtils.getHeight4(encryptedData[1]);
                    byte[] firstData = new byte[] {encryptedData[0], low4};
                    byte[] twoData = new byte[] {encryptedData[2], height4};
                    int pointerOne = ByteUtils.twoByte2int(firstData);
                    int pointerTwo = ByteUtils.twoByte2int(twoData);
                    _pointList.add(pointerOne);
                    _pointList.add(pointerTwo);
                }
                break;
            case DATA_TYPE_NEW_200HZ:
                // The unpacking is the same as for 50 Hz, but the stride is 12, so only the first
                // 3 of every 12 bytes are read: 24 bytes give k = 0 and 12, which is 4 points.
                for (int k = 0; k + 2 < size;  k = k + 12) {
                    byte[] encryptedData = new byte[] {resData[k], resData[k + 1], resData[k + 2]};
                    byte low4 = (byte)ByteUtils.getLow4(encryptedData[1]);
                    byte height4 = (byte)ByteUtils.getHeight4(encryptedData[1]);
                    byte[] firstData = new byte[] {encryptedData[0], low4};
                    byte[] twoData = new byte[] {encryptedData[2], height4};
                    int pointerOne = ByteUtils.twoByte2int(firstData);
                    int pointerTwo = ByteUtils.twoByte2int(twoData);

                    _pointList.add(pointerOne);
                    _pointList.add(pointerTwo);
                }
                break;
        }
    }

    public boolean isRequest() { // 当isRequest等于true的时候，表示正在请求中。否则，未请求中
        return scheduledFuture != null && !scheduledFuture.isCancelled();
    }

    public int getDataType() {  // 返回的数据类型
        return dataType;
    }

    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            // Per-round state is cleared first, so frames from one round never mix with the next.
            // A _cmd other than REQ_CURRENT_DATA makes every run do nothing.
            _trafficRespList.clear();
            _numList.clear();
            _retransCount = 0;
            _totalEntryNum = 0;
            if (_cmd == PhoneServBtMsg.REQ_CURRENT_DATA) {
                reqCurrentData();
            }
        }

        /**
         * 请求事件前几分钟数据，按时间切片逐段请求
         *
         * @param isRetrans 1 重传，0不重传
         */
        private void reqHistoryData(long startTime, long endTime, int isRetrans) {
            if (isRetrans == IS_RETRANS) {
                getDataByTimeSilice(startTime, endTime, PhoneServBtMsg.REQ_HISTORY_DATA);
            } else {
                // Splits the range into 4000 ms slices requested in turn, each starting 1 ms after
                // the previous end. Example: 0 to 10000 gives reqNumber 3 (2 plus a 2000 ms
                // remainder), so the slices are 0–4000, 4001–8001 and 8002–10000; a zero-length
                // range requests nothing.
                long timDiff = endTime -startTime;
                int reqNumber = (int)(timDiff/(1000L * REQ_TIME_INTERVAL));

                if (timDiff % (1000L * REQ_TIME_INTERVAL)!=0){
                    reqNumber++;
                }
                long startStilce =startTime;
                long endSlice = 0 ;
                for (int i = 0; i < reqNumber; i++) {
                    if (i>0 && i<reqNumber -1) {
                        startStilce = endSlice+1;
                        endSlice = startStilce+1000L * REQ_TIME_INTERVAL;
                    } else if( i == 0 ) {
                        if (timDiff<1000L * REQ_TIME_INTERVAL) {
                            endSlice = endTime;
                        } else {
                            endSlice = startStilce+1000L * REQ_TIME_INTERVAL;
                        }
                    }else{
                        startStilce = endSlice+1;
                        endSlice = endTime;
                    }
                    getDataByTimeSilice(startStilce, endSlice, PhoneServBtMsg.REQ_HISTORY_DATA);
                }
                
            }
        }

        /**
         * 请求当前心电数据
         */
        private void reqCurrentData() {
            // The window is the 4000 ms ending two minutes before now; for example, now =
            // 1,000,000 ms gives 876,000 to 880,000.
            long endTime = System.currentTimeMillis()-2*60*1000;
            long startTime = endTime - 1000L * REQ_TIME_INTERVAL;
            getDataByTimeSilice(startTime, endTime, PhoneServBtMsg.REQ_CURRENT_DATA);
        }
    }

    public void setRequestCallBack(@NonNull RequestCallBack requestCallBack) { // 跟外界交互的回调函数
        this._requestCallBack = requestCallBack;
    }

    private void requestTimeOut() { // 连接超时的回调
        // Callbacks run later on the main thread while the worker carries on; a callback that is
        // null when the posted Runnable runs is skipped.
        _mainHander.post(new Runnable() {
            @Override
            public void run() {
                if (_requestCallBack != null) {
                    _requestCallBack.timeOut();
                }
            }
        });
    }

    private void requestNoData() { // 服务器无响应数据
        _mainHander.post(new Runnable() {
            @Override
            public void run() {
                if (_requestCallBack != null) {
                    _requestCallBack.noData();
                }
            }
        });
    }

    /**
     * The list passed in is a new ArrayList, so the next decode clearing _pointList does not
     * change what success receives.
     */
    private void requestSuccess(final List<Integer> pointList) {
        _mainHander.post(new Runnable() {
            @Override
            public void run() {
                if (_requestCallBack != null) {
                    _requestCallBack.success(pointList, dataType);
                }
            }
        });
    }

    public void release() {
        // A run still in progress then fails on send, which is reported as timeOut.
        _executorService.shutdownNow();
        if (_sendReqSocket != null && _sendReqSocket.isBound()) {
            _sendReqSocket.close();
        }
    }
}

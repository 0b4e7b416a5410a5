/*
 * Sends a list of files to the connected peer over an IOTC session, one file after another. For
 * each request, run() serializes it into a P2PCmd and hands it to sendFile(). sendFile() first
 * calls negotiateTransFile(), which writes the command and reads the peer's reply to get either a
 * file ID or a negative code. With a usable ID, the native sender pushes the data on the same
 * channel while a SendingProgressThread polls the shared TransFileState and posts progress. One
 * more session read then takes in the peer's acknowledgment. MyApp._isSendingNow stays raised for
 * the whole run, and results reach the UI through EventBus.
 */
package com.hc.common.p2p;

import android.content.Context;

import com.hc.common.YfQksJni;
import com.hc.event.SendFileEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.util.JacksonUtil;
import com.tutk.IOTC.IOTCAPIs;
import com.wf.global.MyApp;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * P2P文件发送：
 * 先在协商通道上向对端发送文件发送请求并等待应答，
 * 对端同意后再发送文件数据，同时另起线程将发送进度通知到界面，
 * 发送完毕后在该通道上读取对端的确认信令。
 */
public class TransFileThread extends Thread {
    /**
     * Value of the reply's bCanBeAccept field that negotiateTransFile() treats as already done: it
     * posts 100% progress and a completion event, then returns -7 instead of a file ID.
     */
    private static final String RECV_FILE_OK = "2";
    private static final int DEFAULT_CHECK_POINT = 100;    // TODO 校验点
    /**
     * Written into each request's chunkLen and also passed to the native sender, so both sides
     * work with the same chunk size.
     */
    private static final int FILE_CHUNK_SIZE = 1370;
    /**
     * Capacity of both receive buffers and the maximum length asked of every IOTC_Session_Read
     * call.
     */
    private static final int MAXSIZE_RECVBUF = 1024;

    /**
     * Receives the peer's acknowledgment after each file's data has been sent, and is reused for
     * every file.
     */
    private byte[] _cmdSureRecv = new byte[MAXSIZE_RECVBUF]; // 命令缓冲区
    private ArrayList<P2PCmd.TransFileReq> _transFileReqList;
    private ClientTunnelService _clientTunnelService;
    /**
     * These event objects are created once and changed before each post, so subscribers get the
     * same instance for every file.
     */
    private SendFileEvent.TransFileProgress _transFileProgress = null;
    private SendFileEvent.SimpleFileSendCompleteEvent _simpleFileSendCompleteEvent = null;
    private SendFileEvent.TransFileFailed _transFileFailed = null;
    /**
     * IOTC channel for every write and read in this transfer: 5 for recordings and 1 otherwise,
     * chosen in the constructor.
     */
    private int _channelId = -1;

    /**
     * 构造函数
     *
     * @param context          上下文Context
     * @param transFileReqList 文件发送请求列表
     * @param isRecord         是否为录像文件（决定所用的通道）
     */
    public TransFileThread(Context context, ArrayList<P2PCmd.TransFileReq> transFileReqList, boolean isRecord) {
        _transFileReqList = transFileReqList;
        _clientTunnelService = ClientTunnelService.getClientInst(context);
        _transFileProgress = new SendFileEvent.TransFileProgress();
        _simpleFileSendCompleteEvent = new SendFileEvent.SimpleFileSendCompleteEvent();
        _transFileFailed = new SendFileEvent.TransFileFailed();
        if(isRecord){
            _channelId = 5;
        }else {
            _channelId = 1;
        }
    }

    /**
     * 开始依次发送请求列表中的文件
     */
    @Override
    public void run() {
        // Every return below sets the flag back to false before leaving, including the exception
        // path.
        MyApp._isSendingNow = true;
        // A single P2PCmd is reused for all files; cmd and msgBody are overwritten for each
        // request.
        P2PCmd p2pCmd = new P2PCmd();
        try {
            for (P2PCmd.TransFileReq req : _transFileReqList) {
                // 在发送文件之前先发送文件发送请求命令。
                p2pCmd.setCmd(P2PCmd.TransFileReq.class.getSimpleName());

                // 准备命令内容
                req.setChunkLen(String.valueOf(FILE_CHUNK_SIZE));
                req.setCheckPoint(String.valueOf(DEFAULT_CHECK_POINT));
                // msgBody holds the request as a JSON string, and the whole P2PCmd is serialized
                // again, so the peer gets JSON nested inside a string field. The caller's request
                // objects are changed in place by the setters above.
                p2pCmd.msgBody = JacksonUtil.obj2Json(req);

                String jsonCmd = JacksonUtil.obj2Json(p2pCmd);

                int sendFileRet;
                // Name and size are stored here; negotiateTransFile() adds the path only when the
                // peer reports the file as already accepted.
                _simpleFileSendCompleteEvent.setFileName(req.getFileName());
                _simpleFileSendCompleteEvent.setFileSize(req.getSize());
                sendFileRet = sendFile(jsonCmd, req.getOrigPath());
                // 对于有些错误，我们视而不见
                if (sendFileRet >= 0 || sendFileRet == -7) {
                    // 继续下一个文件发送
                } else {
                    // A -5 (unparsable reply, or -5 from the native sender) is reported and the
                    // loop moves on. Any other negative, such as -2 or -3, is reported and ends
                    // the whole batch.
                    if(sendFileRet == -5){
                        _transFileFailed.setFailErr(sendFileRet);
                        _transFileFailed.setFilePath(req.getOrigPath());
                        EventBus.getDefault().post(_transFileFailed);
                    }else {
                        _transFileFailed.setFailErr(sendFileRet);
                        _transFileFailed.setFilePath(req.getOrigPath());
                        EventBus.getDefault().post(_transFileFailed);
                        // 如果一个文件发送失败了，跳出这里，不再发送下一个文件。
                        MyApp._isSendingNow = false;
                        return;

                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from the peer's file ID, drops the
            // remaining files without posting a failure event.
            e.printStackTrace();
            MyApp._isSendingNow = false;
            return;
        }
        MyApp._isSendingNow = false;
    }

    /**
     * 执行文件发送
     *
     * @param jsonCmd Json格式的命令
     * @param path    文件的绝对路径（如 /1/2/3/a.c）
     * @return <0 发送失败；否则为底层文件发送的结果
     */
    public int sendFile(String jsonCmd, final String path) throws IOException {
        // A non-negative result is the file ID the peer assigned; -2, -3, -5 and -7 come from
        // negotiation.
        int ret = negotiateTransFile(jsonCmd, path);
        switch (ret) {
            // 协商失败或对端已有该文件时不发送
            case -7:
            case -5:
            case -3:
            case -2:
            case -1:
                break;
            // Any value not listed above, including other negatives, reaches the native sender as
            // the file ID.
            default:
                final TransFileState tfs = new TransFileState();
                // The progress thread starts before the blocking native call so that it can sample
                // TransFileState while the native code fills it in.
                SendingProgressThread sendingThread = new SendingProgressThread(tfs, path);
                sendingThread.start();
                int sentRet = YfQksJni.sendFileData(_channelId, path, FILE_CHUNK_SIZE, ret, tfs);
                // Handing over the result lets the progress thread post its last value (100 if
                // positive, the code itself if negative) and stop.
                sendingThread.setSentRet(sentRet);
                // On -5 the acknowledgment read is skipped. Otherwise a single read with a 10 s
                // timeout takes in the peer's reply, so it is not mistaken for the answer to the
                // next file's request.
                if (sentRet == -5) {
                    ret = sentRet;
                } else {
                    IOTCAPIs.IOTC_Session_Read(_clientTunnelService.getIOTCSessionID(), _cmdSureRecv, MAXSIZE_RECVBUF, 10000, _channelId);
                    ret = sentRet;
                }
                break;
        }
        return ret;
    }

    /**
     * 内部类：用于记录文件传输的包数
     */
    public static class TransFileState {
        /**
         * Filled in by the native sender; the progress thread treats totalPkt == 0 as having
         * nothing to report yet.
         */
        int totalPkt;
        int sentPkt;
    }

    /**
     * 发送进度情况的线程
     */
    class SendingProgressThread extends Thread {
        private TransFileState _tfs = null;
        private String _path = null;
        /**
         * Written by the sending thread and read here, hence volatile; 0 means the native call has
         * not returned.
         */
        private volatile int _sentRet = 0;

        public SendingProgressThread(TransFileState tfs, final String path) {
            _tfs = tfs;
            _path = path;
        }

        public void setSentRet(int sentRet) {
            _sentRet = sentRet;
        }

        @Override
        public void run() {
            super.run();
            int fileProgress = 0;
            while (true) {
                try {
                    // While no packet count is known and the send is still running, progress stays
                    // 0 and is posted again every second.
                    if (_tfs.totalPkt == 0 && _sentRet == 0) {
                        Thread.sleep(1000);
                    } else {
                        if (_sentRet < 0) {
                            fileProgress = _sentRet;
                            break;
                        } else if (_sentRet > 0) {
                            fileProgress = 100;
                            break;
                        } else {
                            // Integer percentage: 37 of 148 packets gives 3700 / 148 = 25.
                            fileProgress = _tfs.sentPkt * 100 / _tfs.totalPkt;
                            Thread.sleep(1000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends polling after one last post from the finally block.
                    break;
                } finally {
                    // 每轮都向界面汇报一次进度
                    SendFileEvent.TransFileProgress transFileProgress = new SendFileEvent.TransFileProgress();
                    // This runs on every pass, including the one that breaks, so the final 100 or
                    // error code is posted before the thread ends.
                    transFileProgress.setProgress(fileProgress);
                    transFileProgress.setFilePath(_path);
                    EventBus.getDefault().post(transFileProgress);
                }
            }
        }
    }

    /*
     * ****************** 私有工具 ****************************
     */

    /**
     * 与对端协商是否可以发送文件，并且获取对端分配的文件ID。
     *
     * @param jsonCmd 致对端的Json命令
     * @param path    文件发送路径
     * @return <0 表示这次发送文件发生了异常或无需发送；否则为对端返回的文件ID
     */
    private int negotiateTransFile(String jsonCmd, final String path) {
        // Fresh buffer for each call; its unused zero bytes are removed by trim() before parsing.
        byte[] cmdRecvBuf = new byte[MAXSIZE_RECVBUF];
        int ret;

        // 向对端发送发送文件请求（等待对端回复）
        ret = IOTCAPIs.IOTC_Session_Write_Reliable(_clientTunnelService.getIOTCSessionID(), jsonCmd.getBytes(), jsonCmd.getBytes().length, _channelId, 1000);
        if (ret < 0) {
            return -2;
        }
        // 接收对端发回来的文件请求应答
        ret = IOTCAPIs.IOTC_Session_Read(_clientTunnelService.getIOTCSessionID(), cmdRecvBuf, MAXSIZE_RECVBUF, 5000, _channelId);
        if (ret < 0) {
            return -3;
        }

        String cmdRecvStr = new String(cmdRecvBuf).trim();
        P2PCmd p2pCmd;
        P2PCmd.TransFileResp respCmd;
        try {
            // The reply is nested like the request, with msgBody holding a TransFileResp as JSON.
            // A parse failure or a null bCanBeAccept lands in the catch and gives -5.
            p2pCmd = JacksonUtil.json2Obj(cmdRecvStr, P2PCmd.class);
            respCmd = JacksonUtil.json2Obj(p2pCmd.msgBody, P2PCmd.TransFileResp.class);

            if (respCmd.getbCanBeAccept().equals(RECV_FILE_OK)) {
                // 也算传输成功
                _transFileProgress.setProgress(100);
                _transFileProgress.setFilePath(path);
                EventBus.getDefault().post(_transFileProgress);

                // 发出发送成功事件
                _simpleFileSendCompleteEvent.setFilePath(path);
                EventBus.getDefault().post(_simpleFileSendCompleteEvent);
                return -7;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }

        // fileId is parsed outside the try, so a missing or non-numeric ID throws up through
        // sendFile() to run().
        return Integer.parseInt(respCmd.getFileId());
    }
}

package com.hc.common.p2p;

import android.content.Context;
import android.content.Intent;

import com.hc.domain.TransFileChunkHeader;
import com.hc.iaparam.P2PCmd;
import com.hc.iaparam.P2PCmd.TransFileReq;
import com.hc.util.ByteUtils;
import com.hc.util.JacksonUtil;
import com.tutk.IOTC.IOTCAPIs;

import java.util.Arrays;

public class MediaFeedbackTunnelThread extends Thread {

	private Context _activityContext = null;

	private final static int MAX_CMD_LEN = 1024;
	private final static int BUFFER_MAX_IOTC = 1380;

	private byte[] _recvBuf = new byte[MAX_CMD_LEN];
	private byte[] _recvFileBuf = new byte[BUFFER_MAX_IOTC];
	private byte[] _recvFullFile = null;

	private int _sessionChannelID = -1;
	private int _sessionId = -1;

	private int _recvPos = 0; // 文件数组的下标位置
	private int _recvAllFileLen = 0; // 当前文件长度
	private int _tryCount = 0;

	private final static int FILE_CHUNK_SIZE = BUFFER_MAX_IOTC - 10; // 文件分块大小
	private int _checkPoint = 0;
	private int _fileChunksCnt = 0; // 文件拆包的个数

	private byte[] _batchRecvedFlags;
	private byte[] _lastBatchRecvedFlags;
	private int _lastBatchChunks = 0;

	private int _pkgSeq = 0;

	public MediaFeedbackTunnelThread(Context activity, int sessionId, int channelId) {
		_activityContext = activity;
		_sessionId = sessionId;
		_sessionChannelID = channelId;
	}

	@Override
	public void run() {
		do {
			int nRead = IOTCAPIs.IOTC_Session_Read(_sessionId, _recvBuf, MAX_CMD_LEN, 2000, _sessionChannelID);
			if (nRead > 0) {
				handleCmd(_recvBuf, nRead);
			}

			if (Thread.currentThread().isInterrupted()) {
				break;
			}

		} while (true);
	}

	/**
	 * 解析命令
	 */
	private void handleCmd(byte[] cmd, int buffLen) {

		String strCmd = new String(ByteUtils.getSubBytes(cmd, 0, buffLen)).trim();
		try {
			P2PCmd p2pcmd = (P2PCmd) JacksonUtil.json2Obj(strCmd, P2PCmd.class);
			if (p2pcmd.cmd.equalsIgnoreCase(TransFileReq.class.getSimpleName())) {
				receiveFile(p2pcmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收截屏结果并广播
	 */
	private void receiveFile(P2PCmd p2pCmd) {

		TransFileReq transFileReq;
		try {
			transFileReq = (TransFileReq) JacksonUtil.json2Obj(p2pCmd.msgBody, TransFileReq.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		int fileLen = Integer.parseInt(transFileReq.getSize());
		int checkPoint = Integer.parseInt(transFileReq.getCheckPoint());
		if (fileLen < 0 || checkPoint <= 0) {
			return;
		}

		byte[] fullFile;
		try {
			fullFile = new byte[fileLen];
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}

		_recvPos = 0;
		_recvAllFileLen = fileLen;
		_checkPoint = checkPoint;
		_recvFullFile = fullFile;

		_fileChunksCnt = _recvAllFileLen / FILE_CHUNK_SIZE;
		if (_recvAllFileLen % FILE_CHUNK_SIZE > 0) { // 有多余的包
			_fileChunksCnt++;
		}

		_lastBatchChunks = _fileChunksCnt % _checkPoint;

		_batchRecvedFlags = new byte[_checkPoint];
		_lastBatchRecvedFlags = new byte[_lastBatchChunks];

		// 默认为1，收到文件包清零
		Arrays.fill(_batchRecvedFlags, (byte) 1);
		Arrays.fill(_lastBatchRecvedFlags, (byte) 1);

		do {

			int readRet = IOTCAPIs.IOTC_Session_Read(_sessionId, _recvFileBuf, BUFFER_MAX_IOTC, 500, _sessionChannelID);

			if (readRet > 0) {
				_tryCount = 0;
				recvFileChunk(readRet);
			} else {
				_tryCount++;

			}

			if (_tryCount > 3) { // 数据传送致命错误...
				Intent intent = new Intent();
				intent.setAction("recv_screenshot_complete");
				intent.putExtra("recv_screenshot_len", _recvAllFileLen);
				intent.putExtra("recv_screenshot", _recvFullFile);
				_activityContext.sendBroadcast(intent);
				break;
			}

			if (_pkgSeq == _fileChunksCnt - 1) {
				Intent intent = new Intent();
				intent.setAction("recv_screenshot_complete");
				intent.putExtra("recv_screenshot_len", _recvAllFileLen);
				intent.putExtra("recv_screenshot", _recvFullFile);
				_activityContext.sendBroadcast(intent);
				break;
			}

			if (Thread.currentThread().isInterrupted()) { // 线程被手动interrupt
				break;
			}
		} while (true);

	}

	/**
	 * 接收文件数据包
	 */
	private void recvFileChunk(int readLen) {
		int fileChunkLen = 0;
		try {
			fileChunkLen = readLen - 10;

			TransFileChunkHeader chunkHeader = new TransFileChunkHeader(_recvFileBuf);
			int chunkSeq = chunkHeader.getSeq(); // 数据包序号
			_pkgSeq = chunkSeq;

			if (chunkSeq >= _fileChunksCnt - _lastBatchChunks) { // 最后一批的数据包序号
				_lastBatchRecvedFlags[chunkSeq % _checkPoint] = 0;
			} else {
				_batchRecvedFlags[chunkSeq % _checkPoint] = 0;
			}

			System.out.println("数据包序号：" + chunkSeq);

			if (_recvAllFileLen - _recvPos < FILE_CHUNK_SIZE) {
				System.arraycopy(_recvFileBuf, 10, _recvFullFile, _recvPos, _recvAllFileLen - _recvPos);
			} else {
				System.arraycopy(_recvFileBuf, 10, _recvFullFile, _recvPos, fileChunkLen);
			}

			_recvPos += fileChunkLen;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

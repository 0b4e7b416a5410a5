package com.hc.common.p2p;

import android.content.Context;

import com.google.gson.Gson;
import com.hc.common.ObjPools;
import com.hc.iaparam.P2PCmd;
import com.hc.iaparam.P2PCmd.GetRemoteFileListResp.FileItem;
import com.hc.iaparam.P2PCmd.MediaCtrlReq;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.AutoScreenShotCmd;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.DeleteFile;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ScreenShotCmd;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowCardioView;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowMainView;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowMedia;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowMediaList;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowMediaView;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowNextMedia;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowPrevMedia;
import com.hc.iaparam.P2PCmd.MediaCtrlReq.ShowSettingView;
import com.hc.iaparam.P2PCmd.TransFileReq;
import com.hc.util.JacksonUtil;
import com.tutk.IOTC.IOTCAPIs;

import java.util.ArrayList;

public class MediaCtrlThread extends Thread {

	/**
	 * 是否为远程文件控制命令
	 */
	private boolean isRemoteFileCtrlCmd = false;
	private ArrayList<FileItem> _fileItemList;
	private AutoScreenShotCmd _autoScreenShotCmd;
	private ScreenShotCmd _screenShotCmd;
	private TransFileReq _transFileReq;
	private String _mediaCtrlCmd;
	private ClientTunnelService _clientTunnelService;
	private Gson _gson = ObjPools.getGson();
	private FileItem _remoteFileItem;
	private ArrayList<String> _fileNameList;

	public MediaCtrlThread(Context activity, String remoteCtrlCmd) {
		this._mediaCtrlCmd = remoteCtrlCmd;
		_clientTunnelService = ClientTunnelService.getClientInst(activity);
	}

	// 远程文件列表
	public MediaCtrlThread(Context activity, ArrayList<FileItem> dels, String mediaCmd) {
		this._fileItemList = dels;
		this._mediaCtrlCmd = mediaCmd;
		_fileNameList = new ArrayList<String>();
		_clientTunnelService = ClientTunnelService.getClientInst(activity);
		isRemoteFileCtrlCmd = true;
	}

	// 删除文件...
	public MediaCtrlThread(ArrayList<String> delFiles, Context activity, String delStringData) {
		this._fileNameList = delFiles;
		this._mediaCtrlCmd = delStringData;
		_clientTunnelService = ClientTunnelService.getClientInst(activity);
	}

	@Override
	public void run() {
		if (_mediaCtrlCmd != null) {
			if (AutoScreenShotCmd.class.getSimpleName().equals(_mediaCtrlCmd)) {
				SendScreenShotCmd(true);
			} else if (ScreenShotCmd.class.getSimpleName().equals(_mediaCtrlCmd)) {
				SendScreenShotCmd(false);
			} else if (ShowMediaList.class.getSimpleName().equals(_mediaCtrlCmd)) {
				sendMediaListCtrlCmd();
			} else if (ShowMedia.class.getSimpleName().equals(_mediaCtrlCmd)) {
				sendMediaCtrlCmd();
			} else if (ShowNextMedia.class.getSimpleName().equals(_mediaCtrlCmd)
							|| ShowPrevMedia.class.getSimpleName().equals(_mediaCtrlCmd)) {
				sendCtrlCmd();
			} else if (DeleteFile.class.getSimpleName().equals(_mediaCtrlCmd)) {
				sendDelFileCmd();
			} else {
				sendCtrlCmd();
			}
		}
	}

	private void sendDelFileCmd() {
		P2PCmd cmd = new P2PCmd();
		DeleteFile delCmd = new DeleteFile();
		delCmd.setDelFileList(_fileNameList);
		cmd.setCmd(P2PCmd.MediaCtrlReq.class.getSimpleName());
		MediaCtrlReq mediaReq = new MediaCtrlReq();
		mediaReq.setCmd(_mediaCtrlCmd);
		mediaReq.messageBody = _gson.toJson(delCmd);
		cmd.msgBody = JacksonUtil.obj2Json(mediaReq);
		String p2pStr = JacksonUtil.obj2Json(cmd);
		try {
			sendCmd(p2pStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendCtrlCmd() {
		P2PCmd p2pCmd = new P2PCmd();
		p2pCmd.setCmd(MediaCtrlReq.class.getSimpleName());

		MediaCtrlReq mediaCtrlReq = new MediaCtrlReq();
		mediaCtrlReq.setCmd(_mediaCtrlCmd);

		if (ShowMediaView.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowMediaView.class.getSimpleName();

		} else if (ShowCardioView.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowCardioView.class.getSimpleName();

		} else if (ShowSettingView.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowSettingView.class.getSimpleName();

		} else if (ShowMainView.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowMainView.class.getSimpleName();

		} else if (ShowNextMedia.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowNextMedia.class.getSimpleName();

		} else if (ShowPrevMedia.class.getSimpleName().equals(_mediaCtrlCmd)) {

			mediaCtrlReq.messageBody = ShowPrevMedia.class.getSimpleName();

		}
		p2pCmd.msgBody = JacksonUtil.obj2Json(mediaCtrlReq);
		String p2pStr = JacksonUtil.obj2Json(p2pCmd);
		try {
			sendCmd(p2pStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendMediaListCtrlCmd() {
		P2PCmd p2pCmd = new P2PCmd();
		if (_fileNameList != null) {
			_fileNameList.clear();
		}
		ShowMediaList showMediaList = new ShowMediaList();

		for (int i = 0; i < _fileItemList.size(); i++) {
			_fileNameList.add(_fileItemList.get(i).getFileName());
		}
		showMediaList.setFileList(_fileNameList);

		p2pCmd.setCmd(MediaCtrlReq.class.getSimpleName());

		MediaCtrlReq mediaCtrlReq = new MediaCtrlReq();
		mediaCtrlReq.setCmd(_mediaCtrlCmd);
		mediaCtrlReq.messageBody = _gson.toJson(showMediaList);
		p2pCmd.msgBody = JacksonUtil.obj2Json(mediaCtrlReq);
		String p2pStr = JacksonUtil.obj2Json(p2pCmd);
		try {
			sendCmd(p2pStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截图广播和手机截图命令
	 * 
	 * @param _isAutoScreenShot
	 */
	private void SendScreenShotCmd(boolean _isAutoScreenShot) {
		P2PCmd p2pCmd = new P2PCmd();

		p2pCmd.setCmd(MediaCtrlReq.class.getSimpleName());

		MediaCtrlReq mediaCtrlReq = new MediaCtrlReq();
		mediaCtrlReq.setCmd(_mediaCtrlCmd);
		if (!_isAutoScreenShot) {
			_screenShotCmd = new ScreenShotCmd();
			mediaCtrlReq.messageBody = JacksonUtil.obj2Json(_screenShotCmd);
		} else {
			_autoScreenShotCmd = new AutoScreenShotCmd();
			mediaCtrlReq.messageBody = JacksonUtil.obj2Json(_autoScreenShotCmd);
		}

		p2pCmd.msgBody = JacksonUtil.obj2Json(mediaCtrlReq);
		String p2pStr = JacksonUtil.obj2Json(p2pCmd);
		try {
			sendCmd(p2pStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放媒体文件
	 */
	private void sendMediaCtrlCmd() {

		P2PCmd p2pCmd = new P2PCmd();

		ShowMedia showMedia = new ShowMedia();
		if (!isRemoteFileCtrlCmd) {
			showMedia.setFile(_transFileReq.fileName);
		} else {
			showMedia.setFile(_remoteFileItem.fileName);
		}

		p2pCmd.setCmd(MediaCtrlReq.class.getSimpleName());

		MediaCtrlReq mediaCtrlReq = new MediaCtrlReq();
		mediaCtrlReq.setCmd(_mediaCtrlCmd);

		mediaCtrlReq.messageBody = JacksonUtil.obj2Json(showMedia);

		p2pCmd.msgBody = JacksonUtil.obj2Json(mediaCtrlReq);
		String p2pStr = JacksonUtil.obj2Json(p2pCmd);
		try {
			sendCmd(p2pStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送命令，写入失败时返回-2
	 */
	private int sendCmd(String cmd) throws Exception {

		int ret = IOTCAPIs.IOTC_Session_Write_Reliable(_clientTunnelService.getIOTCSessionID(), cmd.getBytes(), cmd.getBytes().length, 3, 1000);
		return ret < 0 ? -2 : 0;
	}
}

package com.wf.data;

/**
 * IPC 版本号回复
 */
public class IPCVerReqEvent {

	private String _IPCVer;

	public IPCVerReqEvent(String IPCVer) {
		this._IPCVer = IPCVer;
	}

	public String get_IPCVer() {
		return _IPCVer;
	}
}

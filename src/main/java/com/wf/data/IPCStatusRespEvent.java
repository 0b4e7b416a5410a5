package com.wf.data;

/**
 * IPC 状态回复，状态值见 IPCCtrlCmdUtil
 */
public class IPCStatusRespEvent {

	private int IPCStatus;

	public IPCStatusRespEvent(int IPCStatus) {
		this.IPCStatus = IPCStatus;
	}

	public int getIPCStatus() {
		return IPCStatus;
	}
}

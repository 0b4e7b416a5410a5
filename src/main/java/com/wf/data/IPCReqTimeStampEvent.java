package com.wf.data;

/**
 * IPC 请求时间戳，携带要回发给 IPC 的时间戳命令
 */
public class IPCReqTimeStampEvent {

	private byte[] timeStamp;

	public IPCReqTimeStampEvent(byte[] timeStamp) {
		this.timeStamp = timeStamp;
	}

	public byte[] getTimeStamp() {
		return timeStamp;
	}
}

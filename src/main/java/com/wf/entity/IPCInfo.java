/*
 * Mutable bean holding an IPC identifier and version string; both start null, and toString prints
 * unset values as "null".
 */
package com.wf.entity;

/**
 * 
 * IPC信息类
 */
public class IPCInfo {
	/**IPC ID*/
	private String IPC_ID = null;
	/**IPC 版本号*/
	private String IPC_Ver = null;
	public IPCInfo() {
		super();
	}
	public IPCInfo(String iPC_ID, String iPC_Ver) {
		super();
		IPC_ID = iPC_ID;
		IPC_Ver = iPC_Ver;
	}
	public String getIPC_ID() {
		return IPC_ID;
	}
	public void setIPC_ID(String iPC_ID) {
		IPC_ID = iPC_ID;
	}
	public String getIPC_Ver() {
		return IPC_Ver;
	}
	public void setIPC_Ver(String iPC_Ver) {
		IPC_Ver = iPC_Ver;
	}
	@Override
	public String toString() {
		return "IPCInfo [IPC_ID=" + IPC_ID + ", IPC_Ver=" + IPC_Ver + "]";
	}
}

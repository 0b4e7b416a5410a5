package com.wf.data;

import com.wf.entity.BTDeviceInfo;

import java.util.ArrayList;

/**
 * IPC 上报的蓝牙设备列表
 */
public class BTDevListUpdateEvent {

	private boolean exitDevice;
	private ArrayList<BTDeviceInfo> btDevice;

	public BTDevListUpdateEvent(boolean exitDevice, ArrayList<BTDeviceInfo> btDevice) {
		this.exitDevice = exitDevice;
		this.btDevice = btDevice;
	}

	/** 是否存在设备 */
	public boolean isExitDevice() {
		return exitDevice;
	}

	public ArrayList<BTDeviceInfo> getBTDevice() {
		return btDevice;
	}
}

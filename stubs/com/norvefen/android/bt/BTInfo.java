/*
 * Stand-in for the Norvefen Bluetooth meter SDK's device description
 * (com.norvefen.android.bt.BTInfo): address, name and kind of the meter a connection talks to.
 */
package com.norvefen.android.bt;

public class BTInfo {

	private Object customBlueToothChatService;
	private String deviceAddress;
	private String deviceName;
	private int type;

	/** A transport of the caller's own; null lets the connection use its default one. */
	public void setCustomBlueToothChatService(Object service) {
		this.customBlueToothChatService = service;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getType() {
		return type;
	}
}

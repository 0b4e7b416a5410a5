/*
 * Holds the name, connection state, type and MAC address of a Bluetooth device, with the MAC kept
 * both as text and as raw bytes. All fields start null and are set by the full constructor or the
 * setters.
 */
package com.wf.entity;

import java.util.Arrays;

/**
 * 
 * 蓝牙设备信息类
 */
public class BTDeviceInfo {
	/**蓝牙设备名称*/
	private String devName = null;
	/**蓝牙设备连接状态*/
	private String devConnState = null;
	/**蓝牙设备类型*/
	private String devType = null;
	/**蓝牙设备Mac地址*/
	private String devMac = null;
	/**
	 * Raw byte form of the MAC, separate from devMac; nothing here keeps the two in step.
	 */
	private byte[] devMac_Bytes = null;
	public BTDeviceInfo() {
		super();
	}
	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getDevMac_Bytes and toString.
	 */
	public BTDeviceInfo(String devName, String devConnState, String devType,
			String devMac, byte[] devMac_Bytes) {
		super();
		this.devName = devName;
		this.devConnState = devConnState;
		this.devType = devType;
		this.devMac = devMac;
		this.devMac_Bytes = devMac_Bytes;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getDevConnState() {
		return devConnState;
	}
	public void setDevConnState(String devConnState) {
		this.devConnState = devConnState;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		this.devType = devType;
	}
	public String getDevMac() {
		return devMac;
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	public byte[] getDevMac_Bytes() {
		return devMac_Bytes;
	}
	public void setDevMac_Bytes(byte[] devMac_Bytes) {
		this.devMac_Bytes = devMac_Bytes;
	}
	@Override
	public String toString() {
		// Arrays.toString prints the MAC bytes as signed decimals, so 0xAB appears as -85, and it
		// prints "null" when no array is set.
		return "BTDeviceInfo [devName=" + devName + ", devConnState="
				+ devConnState + ", devType=" + devType + ", devMac=" + devMac
				+ ", devMac_Bytes=" + Arrays.toString(devMac_Bytes) + "]";
	}
	
}

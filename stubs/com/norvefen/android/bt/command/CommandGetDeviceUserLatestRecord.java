/*
 * Stand-in for the Norvefen Bluetooth meter SDK command CommandGetDeviceUserLatestRecord
 * (com.norvefen.android.bt.command): reads the newest stored record of one user zone.
 */
package com.norvefen.android.bt.command;

public class CommandGetDeviceUserLatestRecord extends BlueToothCommand {

	private String userZone;

	public void setUserZone(String userZone) {
		this.userZone = userZone;
	}

	public String getUserZone() {
		return userZone;
	}
}

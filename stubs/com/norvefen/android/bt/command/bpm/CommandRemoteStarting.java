/*
 * Stand-in for the Norvefen Bluetooth meter SDK command CommandRemoteStarting
 * (com.norvefen.android.bt.command.bpm): starts a blood-pressure measurement from the phone and
 * waits (up to its timeout) for the final reading.
 */
package com.norvefen.android.bt.command.bpm;

import com.norvefen.android.bt.command.BlueToothCommand;

public class CommandRemoteStarting extends BlueToothCommand {

	public CommandRemoteStarting() {
		setTimeout(2 * 60 * 1000);
	}
}

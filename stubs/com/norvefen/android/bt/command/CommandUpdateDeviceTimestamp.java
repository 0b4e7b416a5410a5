/*
 * Stand-in for the Norvefen Bluetooth meter SDK command CommandUpdateDeviceTimestamp
 * (com.norvefen.android.bt.command.CommandUpdateDeviceTimestamp). Sets the meter's clock to the phone's time.
 */
package com.norvefen.android.bt.command;

public class CommandUpdateDeviceTimestamp extends BlueToothCommand {
}

/*
 * Stand-in for the Norvefen Bluetooth meter SDK command CommandDetectDevice
 * (com.norvefen.android.bt.command.CommandDetectDevice). Asks the meter what it is; the meter answers with its battery status.
 */
package com.norvefen.android.bt.command;

public class CommandDetectDevice extends BlueToothCommand {
}

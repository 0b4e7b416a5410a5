/*
 * Stand-in for the Norvefen Bluetooth meter SDK: the common part of the commands sent over a
 * BlueToothDeviceConnection. A command carries the handler its answer goes to; its toString is
 * its kind, so two commands of one kind compare equal by toString.
 */
package com.norvefen.android.bt.command;

import com.norvefen.android.bt.handler.BlueToothCommandCallbackHandler;

public abstract class BlueToothCommand {

	private BlueToothCommandCallbackHandler callBackHandler;
	private int timeout = 10 * 1000;

	public void setCallBackHandler(BlueToothCommandCallbackHandler handler) {
		this.callBackHandler = handler;
	}

	public BlueToothCommandCallbackHandler getCallBackHandler() {
		return callBackHandler;
	}

	/** How long the meter may take to answer, in ms. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}

/*
 * Wraps a single BleWrapper reference, which is null until set, so it can be handed on as one
 * object.
 */
package com.hc.event;

import com.hc.common.bluetooth.BleWrapper;

public class BlueParamsEvent {

	private BleWrapper _bleWrapper = null;

	public BleWrapper get_bleWrapper() {
		return _bleWrapper;
	}

	public void set_bleWrapper(BleWrapper _bleWrapper) {
		this._bleWrapper = _bleWrapper;
	}

	

}

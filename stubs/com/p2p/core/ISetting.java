/*
 * Stand-in for the Gwell camera P2P SDK's device-data listener interface (com.p2p.core). The
 * app hands its implementation (com.wf.SettingListener) to P2PHandler.p2pInit; P2PHandler calls
 * it on the main thread with the outcome of vSendDataToURAT and with the data a device sends
 * back from its serial (UART) port.
 */
package com.p2p.core;

public interface ISetting {

	/** Outcome of vSendDataToURAT: P2PHandler.SEND_OK, or SEND_DEVICE_OFFLINE / SEND_PASSWORD_ERROR. */
	void vRetSendDataToURAT(String deviceId, int result);

	/** Bytes the device deviceId sent from its UART. */
	void vRetURATData(String deviceId, byte[] data, int length);
}

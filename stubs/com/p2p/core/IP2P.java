/*
 * Stand-in for the Gwell camera P2P SDK's call listener interface (com.p2p.core). The app hands
 * its implementation (com.wf.P2PListener) to P2PHandler.p2pInit; P2PHandler calls it, on the
 * main thread, as a call to a camera goes on.
 */
package com.p2p.core;

public interface IP2P {

	/** A call or monitor session was placed (isOutCall) to the device callId. */
	void vCalling(boolean isOutCall, String callId, int type);

	/** The device took the call; media can be opened with openAudioAndStartPlaying. */
	void vAccept();

	/** Video and audio of the accepted call are flowing. */
	void vConnectReady();

	/** The call ended or could not be made; reason is one of P2PHandler.REJECT_*. */
	void vReject(int reason);
}

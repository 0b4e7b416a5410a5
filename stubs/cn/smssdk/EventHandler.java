/*
 * Stand-in for the SMS verification SDK's callback (cn.smssdk.EventHandler). SMSSDK calls
 * afterEvent on every registered handler with the event (SMSSDK.EVENT_*), the result
 * (SMSSDK.RESULT_*) and the data: on success event-specific, on failure a Throwable whose message
 * is a JSON object with a numeric "status" and a "detail" text.
 */
package cn.smssdk;

public abstract class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}

	/** Called by the owner when it stops listening; nothing to release here. */
	public void onUnregister() {
	}
}

/*
 * Stand-in for the SMS verification SDK's send hook (cn.smssdk.OnSendMessageHandler): asked
 * before a code is sent; returning true keeps the SDK from sending it.
 */
package cn.smssdk;

public interface OnSendMessageHandler {

	boolean onSendMessage(String country, String phone);
}

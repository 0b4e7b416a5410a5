/*
 * Stores a numeric error and a text message, and formats both into one display string.
 */
package com.hc.event;

/**
 * TUTK的各种错误消息
 */
public class TutkErrEvent {
	private int tutkErr = 0;
	private String errCode = null;
	
	public void setErr(String errInfo, int err) {
		tutkErr = err;
		errCode = errInfo;
	}//of setErr
	
	/**
	 * Joins the message and the number. For example, after setErr("timeout", 3) it returns
	 * "错误信息：timeout : 3". Before setErr it yields "null" and 0.
	 */
	public String getTutkErr() {
		return "错误信息："+ errCode + " : " + tutkErr;
	}//of getTutkErr
}

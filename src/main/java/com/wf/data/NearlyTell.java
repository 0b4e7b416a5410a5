package com.wf.data;

/**
 * 一条通话记录
 */
public class NearlyTell {

	/** 本机账号（三方ID） */
	public String activeUser;
	/** 对方ID */
	public String tellId;
	/** 时间（毫秒字符串） */
	public String tellTime;
	/** 0 被动未接，1 被动接听，2 主动未接，3 主动接听 */
	public int tellState;
}

package com.wf.entity;

/**
 * 摄像机平台账号信息
 */
public class Account {

	/** 未登录时的账号ID */
	public static final String NO_ACCOUNT = "0517401";

	/** 账号ID（三方ID） */
	public String three_number = NO_ACCOUNT;
	public String phone = "";
	public String email = "";
	public String sessionId = "";
	public String rCode1 = "";
	public String rCode2 = "";
	public String countryCode = "";
}

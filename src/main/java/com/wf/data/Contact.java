package com.wf.data;

import java.io.Serializable;

/**
 * 摄像机（联系人）信息，经 Intent 以 "contact" 传递
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 摄像机ID */
	public String contactId;
	/** 摄像机名称 */
	public String contactName;
	/** 摄像机密码 */
	public String contactPassword;
	/** 设备类型 */
	public int contactType;
}

package com.wf.global;

/**
 * 摄像机模块公共数据
 */
public class NpcCommon {

	/** 当前登录的摄像机平台账号ID */
	public static String mThreeNum = "";
}

package com.wf.global;

/**
 * 摄像机模块配置
 */
public class AppConfig {

	/** 呼叫/监控时请求的视频模式 */
	public static int VideoMode = 0;
}

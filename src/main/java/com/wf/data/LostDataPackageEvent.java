package com.wf.data;

/**
 * 发往 IPC 的数据丢包
 */
public class LostDataPackageEvent {
}

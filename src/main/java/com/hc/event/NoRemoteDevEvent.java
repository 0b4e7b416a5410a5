package com.hc.event;

/**
 * 未添加远程设备的事件
 */
public class NoRemoteDevEvent {}

package com.hc.event;

/**
 * 连接服务器失败
 */
public class SessionConnectFailEvent {}

package com.hc.event;

/**
 * 微信或QQ单点登录成功事件
 */
public class SSOEvent {}

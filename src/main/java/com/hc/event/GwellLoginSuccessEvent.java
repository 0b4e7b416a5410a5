package com.hc.event;

/**
 * Gwell登录成功消息
 */
public class GwellLoginSuccessEvent {}

package com.hc.event;

/**
 * 加载设备数据
 */
public class SearchDevDataEvent {}

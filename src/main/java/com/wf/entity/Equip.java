package com.wf.entity;

/**
 * 网关下的设备
 */
public class Equip {
}

package com.hc.event;

/**
 * 固件升级相关事件
 */
public class FmUpgradeEvent {

}

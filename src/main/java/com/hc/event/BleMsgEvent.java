package com.hc.event;

/**
 * 蓝牙相关的事件
 */
public class BleMsgEvent {

    /**
     * 蓝牙界面返回
     */
    public static class BtBackEvent {
    }

    /**
     * 关闭蓝牙界面
     */
    public static class BtCloseEvent {
    }
}

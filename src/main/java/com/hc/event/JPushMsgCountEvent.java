package com.hc.event;

/**
 * JPush消息通知未读消息个数
 */
public class JPushMsgCountEvent {

}

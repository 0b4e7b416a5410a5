package com.hc.event;

/**
 * 用户信息相关的事件
 */
public class UserinfoEvent {

    /**
     * 用户头像已更新
     */
    public static class UserIconEvent {

        private String iconUrl;

        public UserIconEvent(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}

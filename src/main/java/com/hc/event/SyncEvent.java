package com.hc.event;

/**
 * 同步用户数据的结果(服务器应答)
 */
public class SyncEvent {

    private String result;

    public SyncEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}

package com.hc.event;

/**
 * TUTK连接结果
 */
public class TUTKConnectEvent {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}

package com.hc.event;

/**
 * 通话结果
 */
public class CallEvent {

    private String result;

    public CallEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}

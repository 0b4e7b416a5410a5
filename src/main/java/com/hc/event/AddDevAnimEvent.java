package com.hc.event;

/**
 * 添加设备动画的步骤
 */
public class AddDevAnimEvent {

    private int step;

    public AddDevAnimEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}

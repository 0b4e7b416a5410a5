package com.hc.event;

/**
 * 智能床垫相关的事件
 */
public class SmbEvent {

    /**
     * 报告日历选择的时间段改变了
     */
    public static class CalendarChangeEvent {

        private long startTime;
        private long endTime;

        public CalendarChangeEvent(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}

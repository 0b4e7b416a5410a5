package com.hc.event;

/**
 * 倒计时(剩余秒数)
 */
public class CountdownEvent {

    private int second;

    public CountdownEvent(int second) {
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    /**
     * 引导页倒计时, tClass is the activity to open when it ends.
     */
    public static class GuideActivityEvent {

        private int second;
        private Class<?> tClass;

        public GuideActivityEvent(int second, Class<?> tClass) {
            this.second = second;
            this.tClass = tClass;
        }

        public int getSecond() {
            return second;
        }

        public Class<?> gettClass() {
            return tClass;
        }
    }
}

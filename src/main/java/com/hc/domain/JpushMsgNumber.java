/*
 * Holds two message counts in one lazily created shared instance. getJpushMsgNumber must be used
 * to reach it because the constructor is private.
 */
package com.hc.domain;

public class JpushMsgNumber {
    private int centerMsgCount;
    private int alarmMsgCount;
    private static JpushMsgNumber _jpushMsgNumber;



    private JpushMsgNumber(){

    }
    /**
     * The method is synchronized so two threads cannot each create an instance, but the count
     * getters and setters are not synchronized.
     */
    public static synchronized JpushMsgNumber getJpushMsgNumber(){
        if(_jpushMsgNumber == null){
            _jpushMsgNumber = new JpushMsgNumber();
        }
        return _jpushMsgNumber;
    }

    public int getCenterMsgCount() {
        return centerMsgCount;
    }

    public void setCenterMsgCount(int centerMsgCount) {
        this.centerMsgCount = centerMsgCount;
    }

    public int getAlarmMsgCount() {
        return alarmMsgCount;
    }

    public void setAlarmMsgCount(int alarmMsgCount) {
        this.alarmMsgCount = alarmMsgCount;
    }
}

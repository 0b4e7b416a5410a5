/*
 * Holds an AlarmSetting in the outer event. The nested result event holds an alarm key, its value
 * and a result as three Strings stored as given, so what a result string means is settled outside
 * this class.
 */
package com.hc.event;

import com.hc.domain.AlarmSetting;

public class DevAlarmSettingEvent {

    /**
     * 构造报警阈值设置的实体类
     */
    private AlarmSetting alarmSetting;

    /**
     * Leaves alarmSetting null until setAlarmSetting is called.
     */
    public DevAlarmSettingEvent() {
    }

    public DevAlarmSettingEvent(AlarmSetting alarmSetting) {
        this.alarmSetting = alarmSetting;
    }

    public AlarmSetting getAlarmSetting() {
        return alarmSetting;
    }

    public void setAlarmSetting(AlarmSetting alarmSetting) {
        this.alarmSetting = alarmSetting;
    }

    public static class DevAlarmSettingResultEvent {
        /**
         *  报警关键字
         */
        private String alarmKey;
        /**
         * 报警关键字的值
         */
        private String alarmValue;
        /**
         * 操作结果
         */
        private String result;

        public DevAlarmSettingResultEvent() {
        }

        /**
         * Argument order is key, value, result. All three are Strings, so a swap compiles and goes
         * unnoticed.
         */
        public DevAlarmSettingResultEvent(String alarmKey, String alarmValue, String result) {
            this.alarmKey = alarmKey;
            this.alarmValue = alarmValue;
            this.result = result;
        }

        public String getAlarmKey() {
            return alarmKey;
        }

        public void setAlarmKey(String alarmKey) {
            this.alarmKey = alarmKey;
        }

        public String getAlarmValue() {
            return alarmValue;
        }

        public void setAlarmValue(String alarmValue) {
            this.alarmValue = alarmValue;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

}

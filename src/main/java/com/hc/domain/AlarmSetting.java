/*
 * Models per-device alarm settings as xUtils table entities keyed by device ID, with a byte array
 * for alarm time periods and one nested subclass per device type. createObj maps a device type's
 * simple class name to a subclass name and instantiates that subclass by reflection. Adding a
 * device type therefore needs both a nested subclass and a map entry.
 */
package com.hc.domain;

import com.hc.util.EcsStringUtils;

import java.util.HashMap;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 告警设置
 */
public abstract class AlarmSetting {

    public static final String TBL_NAME = "AlarmSetting";
    /**
     * A nested class has the binary name Outer$Inner, so the trailing $ lets createObj build
     * "AlarmSetting$MattressAlarmSetting" for Class.forName.
     */
    public static final String PACKAGE = TBL_NAME + "$";
    public static final String DEV_ID = "devId";
    public static final String ALARM_TIME_QUANTUM = "alarmTimeQuantum";

    /**
     * isId with autoGen false makes devId a primary key that xUtils does not generate, so it must
     * be set before saving.
     */
    @Column(name = DEV_ID, isId = true, autoGen = false)
    public String devId;

    @Column(name = ALARM_TIME_QUANTUM)
    public byte[] alarmTimeQuantum;

    /**
     * Keys are device simple class names and values are subclass simple names; for Device.Mattress
     * the key is "Mattress" and the value is "MattressAlarmSetting".
     */
    private static HashMap<String, String> _alarmTypeMap = new HashMap<String, String>() {
        {
            put(Device.Mattress.class.getSimpleName(), MattressAlarmSetting.class.getSimpleName());
        }
    };

    /**
     * Returns null for any devType without a map entry, for a blank mapped name, or when loading
     * or instantiating the class throws, so callers must check for null. Example: "Mattress"
     * resolves to com.hc.domain.AlarmSetting$MattressAlarmSetting, which yields a new instance
     * with default field values.
     */
    public static AlarmSetting createObj(final String devType) {
        AlarmSetting out;
        try {
            String t = _alarmTypeMap.get(devType);
            if (EcsStringUtils.isNullorWhiteSpace(t)) {
                out = null;
            } else {
                // 嵌套类需要带包名的完整类名
                Class<?> cl = Class.forName(AlarmSetting.class.getPackage().getName() + "." + PACKAGE + t);
                // The cast holds because every map value names an AlarmSetting subclass with a
                // public no-argument constructor; any exception is caught below and turned into
                // null.
                out = (AlarmSetting) cl.newInstance();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            out = null;
        }
        return out;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public byte[] getAlarmTimeQuantum() {
        return alarmTimeQuantum;
    }

    public void setAlarmTimeQuantum(byte[] alarmTimeQuantum) {
        this.alarmTimeQuantum = alarmTimeQuantum;
    }

    @Table(name = "MattressAlarmSetting")
    public static class MattressAlarmSetting extends AlarmSetting {
        public static final String ALARM_TYPE_ON_LINE = "onLine";
        public static final String ALARM_TYPE_OFF_LINE = "offLine";
        public static final String ALARM_TYPE_GO_TO_BED = "goToBed";
        public static final String ALARM_TYPE_OFF_BED = "offBed";
        public static final String ALARM_TYPE_TURN_OVER = "turnOver";
        public static final String ALARM_TYPE_OFF_BED_UNBACK = "offBedUnback";

        public static final String OFF_BED_ALARM_TIME = "offBedAlarmTime";

        @Column(name = ALARM_TYPE_ON_LINE)
        private boolean onLine;
        @Column(name = ALARM_TYPE_OFF_LINE)
        private boolean offLine;
        @Column(name = ALARM_TYPE_GO_TO_BED)
        private boolean goToBed;
        @Column(name = ALARM_TYPE_OFF_BED)
        private boolean offBed;
        @Column(name = ALARM_TYPE_TURN_OVER)
        private boolean turnOver;
        @Column(name = ALARM_TYPE_OFF_BED_UNBACK)
        private boolean offBedUnback;
        /**
         * Unlike the private switch fields, this column field is public, so it can be read and
         * written directly as well as through its accessors.
         */
        @Column(name = OFF_BED_ALARM_TIME)
        public int offBedAlarmTime;

        public boolean isOnLine() {
            return onLine;
        }

        public void setOnLine(boolean onLine) {
            this.onLine = onLine;
        }

        public boolean isOffLine() {
            return offLine;
        }

        public void setOffLine(boolean offLine) {
            this.offLine = offLine;
        }

        public boolean isGoToBed() {
            return goToBed;
        }

        public void setGoToBed(boolean goToBed) {
            this.goToBed = goToBed;
        }

        public boolean isOffBed() {
            return offBed;
        }

        public void setOffBed(boolean offBed) {
            this.offBed = offBed;
        }

        public boolean isTurnOver() {
            return turnOver;
        }

        public void setTurnOver(boolean turnOver) {
            this.turnOver = turnOver;
        }

        public boolean isOffBedUnback() {
            return offBedUnback;
        }

        public void setOffBedUnback(boolean offBedUnback) {
            this.offBedUnback = offBedUnback;
        }

        public int getOffBedAlarmTime() {
            return offBedAlarmTime;
        }

        public void setOffBedAlarmTime(int offBedAlarmTime) {
            this.offBedAlarmTime = offBedAlarmTime;
        }
    }
}

/*
 * Models one health reading as a row: a device id and type, a string value, and two long
 * timestamps, with constants naming the table, its columns and a Chinese label for each kind of
 * reading. Two nested classes carry the raw fields of a scale reading and of a systolic, diastolic
 * and pulse reading, each with its own key strings. A third nested class, DisplayHealthData, is a
 * Parcelable copy used for display: it has its own table name, drops uploadTime and adds an
 * isNearBleData flag. The flag travels only through the parcel, not through a column.
 */
package com.hc.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthData {
    // 表名
    public static final String TBL_NAME = "HealthData";

    // 字段
    public static final String DEV_ID = "devId";
    /**
     * Each column string is spelled exactly like the field it names (devId, devType, value,
     * recordTime, uploadTime), so a rename on one side must be made on the other.
     */
    public static final String DEV_TYPE = "devType";
    public static final String VALUE = "value";
    public static final String RECORD_TIME = "recordTime";
    public static final String UPLOAD_TIME = "uploadTime";

    // 功能
    public static final String FUNC_WEIGHT = "体重";
    public static final String FUNC_PULSE = "脉搏";
    public static final String FUNC_SYSTOLIC = "收缩压";
    public static final String FUNC_DIASTOLIC = "舒张压";
    public static final String FUNC_WATER = "水含量";
    public static final String FUNC_BMI = "体质指数";
    public static final String FUNC_BONE_MASS = "骨质含量";
    public static final String FUNC_FAT = "脂肪含量";
    public static final String FUNC_MUSCLE = "肌肉比例";
    public static final String FUNC_VISCERAL_FAT = "内脏脂肪量";
    public static final String FUNC_BMR = "新陈代谢率";
    public static final String FUNC_ELECTRIC_RESISTANCE = "人体电阻值";
    public static final String FUNC_DUMP_POWER = "体脂秤电量";
    public static final String FUNC_WEIGHT_EVALUATE = "体重评估";


    public String devId;

    public String devType;

    /**
     * Every kind of reading shares this one String, so numbers such as a weight must be formatted
     * into it and parsed back out by callers.
     */
    public String value;

    public long recordTime;

    public long uploadTime;

    /**
     * Leaves the strings null and both times 0 until the setters fill them.
     */
    public HealthData() {

    }

    /**
     * Assigns each argument as given, with no checks, so null ids or a zero time are stored
     * unchanged.
     */
    public HealthData(String devId, String devType, String value, long recordTime, long uploadTime) {
        this.devId = devId;
        this.devType = devType;
        this.value = value;
        this.recordTime = recordTime;
        this.uploadTime = uploadTime;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Mixes field types: weightEvaluate and dumpPower are signed bytes (-128 to 127), weight is a
     * float, electricResistance is an int, and the remaining seven values are Strings.
     */
    public static class BLEScaleData {
        public static final String WEIGHT_EVALUATE = "weightEvaluate";
        public static final String WEIGHT = "weight";
        public static final String WATER = "water";
        public static final String BMI = "bmi";
        public static final String BONE_MASS = "boneMass";
        public static final String FAT = "fat";
        public static final String MUSCLE = "muscle";
        public static final String VISCERAL_FAT = "visceralFat";
        public static final String BMR = "bmr";
        public static final String ELECTRIC_RESISTANCE = "electricResistance";
        public static final String DUMP_POWER = "dumpPower";

        public byte weightEvaluate;

        public float weight;

        public String water;

        public String bmi;

        public String boneMass;

        public String fat;

        public String muscle;

        public String visceralFat;

        public String bmr;

        public int electricResistance;

        public byte dumpPower;

        public BLEScaleData() {

        }

        /**
         * Sets only the four numeric fields; water, bmi, boneMass, fat, muscle, visceralFat and
         * bmr stay null until their setters are called.
         */
        public BLEScaleData(byte weightEvaluate, float weight, int electricResistance, byte dumpPower) {
            this.weightEvaluate = weightEvaluate;
            this.weight = weight;
            this.electricResistance = electricResistance;
            this.dumpPower = dumpPower;
        }

        public byte getWeightEvaluate() {
            return weightEvaluate;
        }

        public void setWeightEvaluate(byte weightEvaluate) {
            this.weightEvaluate = weightEvaluate;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public String getWater() {
            return water;
        }

        public void setWater(String water) {
            this.water = water;
        }

        public String getBmi() {
            return bmi;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public String getBoneMass() {
            return boneMass;
        }

        public void setBoneMass(String boneMass) {
            this.boneMass = boneMass;
        }

        public String getFat() {
            return fat;
        }

        public void setFat(String fat) {
            this.fat = fat;
        }

        public String getMuscle() {
            return muscle;
        }

        public void setMuscle(String muscle) {
            this.muscle = muscle;
        }

        public String getVisceralFat() {
            return visceralFat;
        }

        public void setVisceralFat(String visceralFat) {
            this.visceralFat = visceralFat;
        }

        public String getBmr() {
            return bmr;
        }

        public void setBmr(String bmr) {
            this.bmr = bmr;
        }

        public int getElectricResistance() {
            return electricResistance;
        }

        public void setElectricResistance(int electricResistance) {
            this.electricResistance = electricResistance;
        }

        public byte getDumpPower() {
            return dumpPower;
        }

        public void setDumpPower(byte dumpPower) {
            this.dumpPower = dumpPower;
        }
    }

    /**
     * Holds three int readings, each with the key string declared above it; the no-arg constructor
     * leaves all three at 0.
     */
    public static class HamnatodynamometerData {
        public static final String SYSTOLIC = "systolic";
        public static final String DIASTOLIC = "diastolic";
        public static final String PULSE = "pulse";

        public int systolic;

        public int diastolic;

        public int pulse;

        public HamnatodynamometerData() {

        }

        public HamnatodynamometerData(int systolic, int diastolic, int pulse) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
        }

        public int getSystolic() {
            return systolic;
        }

        public void setSystolic(int systolic) {
            this.systolic = systolic;
        }

        public int getDiastolic() {
            return diastolic;
        }

        public void setDiastolic(int diastolic) {
            this.diastolic = diastolic;
        }

        public int getPulse() {
            return pulse;
        }

        public void setPulse(int pulse) {
            this.pulse = pulse;
        }
    }

    /**
     * Implements Android's Parcelable so an instance can be put into an Intent or Bundle, and
     * reuses the column names of the outer class under its own table name. It has no uploadTime,
     * and no column constant exists for isNearBleData.
     */
    public static class DisplayHealthData implements Parcelable {
        // 表名
        public static final String TBL_NAME = "DisplayHealthData";

        // 字段
        public static final String DEV_ID = "devId";
        public static final String DEV_TYPE = "devType";
        public static final String VALUE = "value";
        public static final String RECORD_TIME = "recordTime";


        public String devId;

        public String devType;

        public String value;

        public long recordTime;

        /**
         * Defaults to false, including after the four-argument constructor; only the setter or a
         * parcel sets it.
         */
        public boolean isNearBleData;


        public DisplayHealthData() {

        }

        public DisplayHealthData(String devId, String devType, String value, long recordTime) {
            this.devId = devId;
            this.devType = devType;
            this.value = value;
            this.recordTime = recordTime;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public long getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        public boolean getIsNearBleData() {
            return isNearBleData;
        }

        public void setIsNearBleData(boolean isNearBleData) {
            this.isNearBleData = isNearBleData;
        }

        /**
         * Android requires this static CREATOR to rebuild instances. createFromParcel delegates to
         * the private constructor, and newArray returns an array whose slots are all null.
         */
        public static final Parcelable.Creator<DisplayHealthData> CREATOR = new Creator<DisplayHealthData>() {

            @Override
            public DisplayHealthData[] newArray(int size) {
                return new DisplayHealthData[size];
            }

            @Override
            public DisplayHealthData createFromParcel(Parcel in) {
                return new DisplayHealthData(in);
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes: three strings, one long, then the
         * boolean array. Changing the order on one side shifts every later value.
         */
        private DisplayHealthData(Parcel in) {
            devId = in.readString();
            devType = in.readString();
            value = in.readString();
            recordTime = in.readLong();
            // The flag arrives as a one-element array. If the array is null or empty the flag
            // keeps its false default; a written {true} gives val[0] = true.
            boolean[] val = in.createBooleanArray();
            if (val != null && val.length > 0) {
                isNearBleData = val[0];
            }
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(devId);
            out.writeString(devType);
            out.writeString(value);
            out.writeLong(recordTime);
            // Wraps the single flag in a one-element array to match createBooleanArray on the
            // reading side.
            out.writeBooleanArray(new boolean[] { isNearBleData });
        }

    }
}

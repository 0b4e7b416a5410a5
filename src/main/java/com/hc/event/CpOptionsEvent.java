/*
 * Groups the event objects for operations on cared-for persons. The outer class pairs an operation
 * code with a list of ConcernPerson. The static nested classes each carry one of the following: a
 * single value (gender, height, age or name), a DisplayHealthData under one of three class names,
 * a query target with a flag, or an ECSParam result with its BgsRetCode; two carry nothing. Every
 * holder stores the references it receives and performs no checks, so receivers tell the holders
 * apart by class and must handle null or 0 for anything left unset.
 */
package com.hc.event;

import com.hc.domain.ConcernPerson;
import com.hc.domain.HealthData;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;

import java.util.ArrayList;

public class CpOptionsEvent {

    /**
     * The tens digit names the operation (1 add, 2 delete, 3 modify) and the units digit the
     * outcome (0 error, 1 success). For example, 21 means a delete succeeded and 30 means a modify
     * failed.
     */
    public static final int ADD_ERROR = 10;
    public static final int ADD_SUCCESS = 11;

    public static final int DEL_ERROR = 20;
    public static final int DEL_SUCCESS = 21;

    public static final int MODIFY_ERROR = 30;
    public static final int MODIFY_SUCCESS = 31;

    /**
     * 操作类型(增加 = 10,11/删除 = 20,21/修改 = 30,31)
     */
    private int opt;


    /**
     * 被监护人数据集合
     */
    private ArrayList<ConcernPerson> cpList;

    public CpOptionsEvent() {

    }

    /**
     * Leaves opt at 0, which matches none of the constants above, so a receiver that switches on
     * getOpt sees neither success nor error.
     */
    public CpOptionsEvent(ArrayList<ConcernPerson> cpList) {
        this.cpList = cpList;
    }

    public CpOptionsEvent(int opt, ArrayList<ConcernPerson> cpList) {
        this.opt = opt;
        this.cpList = cpList;
    }

    public int getOpt() {
        return opt;
    }

    /**
     * Accepts any int; nothing limits opt to the six constants.
     */
    public void setOpt(int opt) {
        this.opt = opt;
    }

    public ArrayList<ConcernPerson> getCpList() {
        return cpList;
    }

    public void setCpList(ArrayList<ConcernPerson> cpList) {
        this.cpList = cpList;
    }

    /**
     * 传递MainActivity的被监护人列表数据
     */
    public static class MainActCpListEvent {
        private ArrayList<ConcernPerson> cpList;

        public MainActCpListEvent() {

        }

        public MainActCpListEvent(ArrayList<ConcernPerson> cpList) {
            this.cpList = cpList;
        }

        public ArrayList<ConcernPerson> getCpList() {
            return cpList;
        }

        public void setCpList(ArrayList<ConcernPerson> cpList) {
            this.cpList = cpList;
        }
    }


    /**
     * 获取被监护人的性别参数
     */
    public static class ReturnCpGenderEvent {

        /**
         * The no-argument constructor leaves this at 0, the same as a real 0, so the receiver
         * cannot tell the two apart. The same holds for cpHeight and cpAge below.
         */
        private int cpGender;

        public ReturnCpGenderEvent() {

        }

        public ReturnCpGenderEvent(int cpGender) {
            this.cpGender = cpGender;
        }

        public int getCpGender() {
            return cpGender;
        }

        public void setCpGender(int cpGender) {
            this.cpGender = cpGender;
        }
    }

    /**
     * 获取被监护人的身高参数
     */
    public static class ReturnCpHeightEvent {

        private int cpHeight;

        public ReturnCpHeightEvent() {

        }

        public ReturnCpHeightEvent(int cpHeight) {
            this.cpHeight = cpHeight;
        }

        public int getCpHeight() {
            return cpHeight;
        }

        public void setCpHeight(int cpHeight) {
            this.cpHeight = cpHeight;
        }
    }

    /**
     * 获取被监护人的年龄参数
     */
    public static class ReturnCpAgeEvent {
        private int cpAge;

        public ReturnCpAgeEvent() {

        }

        public ReturnCpAgeEvent(int cpAge) {
            this.cpAge = cpAge;
        }

        public int getCpAge() {
            return cpAge;
        }

        public void setCpAge(int cpAge) {
            this.cpAge = cpAge;
        }
    }

    /**
     * 获取被监护人的姓名
     */
    public static class ReturnCpNameEvent {
        /**
         * Null when the object is built with the no-argument constructor.
         */
        private String cpName;

        public ReturnCpNameEvent() {

        }

        public ReturnCpNameEvent(String cpName) {
            this.cpName = cpName;
        }

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }
    }


    /**
     * CpMattressDataEvent, CpBLEScaleDataEvent and CpHamnatodynamometerDataEvent have identical
     * fields and methods. Only the class tells a receiver which of the three the DisplayHealthData
     * belongs to.
     */
    public static class CpMattressDataEvent {
        private HealthData.DisplayHealthData displayHealthData;

        public CpMattressDataEvent() {

        }

        public CpMattressDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    public static class CpBLEScaleDataEvent {
        private HealthData.DisplayHealthData displayHealthData;

        public CpBLEScaleDataEvent() {

        }

        public CpBLEScaleDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    /**
     * Unlike its three neighbours, this class has no fields, so it can only signal and carries no
     * DisplayHealthData.
     */
    public static class CpBloodGlucoseMeterDataEvent {

    }

    public static class CpHamnatodynamometerDataEvent {
        private HealthData.DisplayHealthData displayHealthData;

        public CpHamnatodynamometerDataEvent() {

        }

        public CpHamnatodynamometerDataEvent(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }

        public HealthData.DisplayHealthData getDisplayHealthData() {
            return displayHealthData;
        }

        public void setDisplayHealthData(HealthData.DisplayHealthData displayHealthData) {
            this.displayHealthData = displayHealthData;
        }
    }

    public static class CpHealthDataEvent {
        /**
         * Both fields are public, and the getters and setters read and write these same fields, so
         * direct access and the accessors are interchangeable.
         */
        public String target;

        public boolean isEnforce;

        public CpHealthDataEvent() {

        }

        public CpHealthDataEvent(String target, boolean isEnforce) {
            this.target = target;
            this.isEnforce = isEnforce;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public boolean getIsEnforce() {
            return isEnforce;
        }

        public void setIsEnforce(boolean isEnforce) {
            this.isEnforce = isEnforce;
        }
    }

    /**
     * 被监护人操作结果
     */
    public static class CpOptResultEvent {

        /**
         * The operation details and the return code are separate references, and either may be
         * null depending on which constructor built the event.
         */
        private ECSParam.SetUserConcernPerson cpOptInfo;
        private BgsRetCode bgsRetCode;

        public CpOptResultEvent() {

        }

        /**
         * Leaves bgsRetCode null, so getBgsRetCode must be checked before use whenever this
         * constructor was used.
         */
        public CpOptResultEvent(ECSParam.SetUserConcernPerson cpOptInfo) {
            this.cpOptInfo = cpOptInfo;
        }

        public CpOptResultEvent(ECSParam.SetUserConcernPerson cpOptInfo, BgsRetCode bgsRetCode) {
            this.cpOptInfo = cpOptInfo;
            this.bgsRetCode = bgsRetCode;
        }

        public ECSParam.SetUserConcernPerson getCpOptInfo() {
            return cpOptInfo;
        }

        public void setCpOptInfo(ECSParam.SetUserConcernPerson cpOptInfo) {
            this.cpOptInfo = cpOptInfo;
        }

        public BgsRetCode getBgsRetCode() {
            return bgsRetCode;
        }

        public void setBgsRetCode(BgsRetCode bgsRetCode) {
            this.bgsRetCode = bgsRetCode;
        }
    }


    /**
     * 被监护人绑定设备成功
     */
    public static class BindSuccessEvent {

    }
}

/*
 * Holds device data in event objects. The outer class carries an int action, an int position, a
 * list of strings and a ConcernPerson. The nested classes carry, in turn, a list of
 * DisplayHealthData tagged with an int, an empty-data signal tagged with an int, and an
 * ECSParam.SleepBriefReport. Each constructor fills only the fields it takes, and the rest stay 0
 * or null.
 */
package com.hc.event;

import com.hc.domain.ConcernPerson;
import com.hc.domain.HealthData;
import com.hc.iaparam.ECSParam;

import java.util.ArrayList;
import java.util.List;

public class DevDataEvent {

    private int action;
    private int location; // ---- 记载当前的位置

    /**
     * 存放绑定设备传递的数据表集合
     */
    private List<String> devDataList;

    private ConcernPerson concerPerson;

    public int getAction() {
        return action;
    }

    public DevDataEvent() {
    }

    /**
     * Argument order is action then location, both ints, so swapping them compiles and goes
     * unnoticed.
     */
    public DevDataEvent(int action, int location, List<String> devDataList, ConcernPerson concerPerson) {
        this.action = action;
        this.location = location;
        this.devDataList = devDataList;
        this.concerPerson = concerPerson;
    }

    /**
     * Leaves location at 0 and devDataList and concerPerson null, so receivers of an action-only
     * event must not dereference them.
     */
    public DevDataEvent(int action) {
        this.action = action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public List<String> getDevDataList() {
        return devDataList;
    }

    public void setDevDataList(List<String> devDataList) {
        this.devDataList = devDataList;
    }

    public ConcernPerson getConcerPerson() {
        return concerPerson;
    }

    public void setConcerPerson(ConcernPerson concerPerson) {
        this.concerPerson = concerPerson;
    }

    public static class DevDataListEvent {

        /**
         * getHashCode and setHashCode read and write only this field. They do not override
         * Object.hashCode, so this value plays no part in hashing or comparing the event itself.
         */
        private int hashCode;
        private ArrayList<HealthData.DisplayHealthData> dataList;

        public DevDataListEvent() {

        }

        /**
         * Each of the three partial constructors leaves the other field at its default: 0 for
         * hashCode and null for dataList.
         */
        public DevDataListEvent(ArrayList<HealthData.DisplayHealthData> dataList) {
            this.dataList = dataList;
        }

        public DevDataListEvent(int hashCode) {
            this.hashCode = hashCode;
        }

        public DevDataListEvent(int hashCode, ArrayList<HealthData.DisplayHealthData> dataList) {
            this.hashCode = hashCode;
            this.dataList = dataList;
        }

        public int getHashCode() {
            return hashCode;
        }

        public void setHashCode(int hashCode) {
            this.hashCode = hashCode;
        }

        public ArrayList<HealthData.DisplayHealthData> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<HealthData.DisplayHealthData> dataList) {
            this.dataList = dataList;
        }
    }

    /**
     * 无数据被获取到
     */
    public static class EmptyDataEvent {
        /**
         * 活动hashCode值
         */
        private int actHashCode;

        public EmptyDataEvent() {

        }

        public EmptyDataEvent(int actHashCode) {
            this.actHashCode = actHashCode;
        }

        public int getActHashCode() {
            return actHashCode;
        }

        public void setActHashCode(int actHashCode) {
            this.actHashCode = actHashCode;
        }
    }


    /**
     * 获得睡眠简要报告数据
     */
    public static class SleepBriefReportEvent {
        /**
         * Null when the object is built with the no-argument constructor, until
         * setSleepBriefReport is called.
         */
        private ECSParam.SleepBriefReport sleepBriefReport;

        public SleepBriefReportEvent() {

        }

        public SleepBriefReportEvent(ECSParam.SleepBriefReport sleepBriefReport) {
            this.sleepBriefReport = sleepBriefReport;
        }

        public ECSParam.SleepBriefReport getSleepBriefReport() {
            return sleepBriefReport;
        }

        public void setSleepBriefReport(ECSParam.SleepBriefReport sleepBriefReport) {
            this.sleepBriefReport = sleepBriefReport;
        }
    }
}

/*
 * Groups three push-message data holders: a record paired with its operator, a priority value and
 * a clear-type string. Each only stores and returns what it is given, with no checks on values.
 */
package com.hc.event;

import com.hc.domain.PushMsgRecord;

public class JPushEvent {

    /**
     * 存储到JPUSH数据库消息
     */
    public static class JpushMsgRecordEvent {

        private String operator;    //操作者

        private PushMsgRecord pushMsgRecord;

        /**
         * Leaves both operator and pushMsgRecord null until their setters are called.
         */
        public JpushMsgRecordEvent() {
        }

        public JpushMsgRecordEvent(String operator, PushMsgRecord pushMsgRecord) {
            this.operator = operator;
            this.pushMsgRecord = pushMsgRecord;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public PushMsgRecord getPushMsgRecord() {
            return pushMsgRecord;
        }

        public void setPushMsgRecord(PushMsgRecord pushMsgRecord) {
            this.pushMsgRecord = pushMsgRecord;
        }

    }

    /**
     * 处理SMB的推送消息事件
     */
    public static class MainSmbJpushMsgEvent{

        /**
         * An int with no range check; whatever the creator passes is kept as is.
         */
        private int msgPriority;        //消息优先级

        public MainSmbJpushMsgEvent(int msgPriority) {
            this.msgPriority = msgPriority;
        }

        public int getMsgPriority() {
            return msgPriority;
        }

        public void setMsgPriority(int msgPriority) {
            this.msgPriority = msgPriority;
        }

    }

    /**
     * 清除SMB全部、报警推送消息事件
     */
    public static class ClearMainSmbJpushMsgEvent{

        /**
         * These two strings are the intended values of clearMsgType. The constructor accepts any
         * string, and nothing here checks it against them.
         */
        public static final String TYPE_ALL_MSG = "all_msg";        //SMB全部消息
        public static final String TYPE_ALARM_MSG = "alarm_msg";    //SMB报警消息

        private String clearMsgType;

        public ClearMainSmbJpushMsgEvent(String clearMsgType) {
            this.clearMsgType = clearMsgType;
        }

        public String getClearMsgType() {
            return clearMsgType;
        }

        public void setClearMsgType(String clearMsgType) {
            this.clearMsgType = clearMsgType;
        }
    }
}

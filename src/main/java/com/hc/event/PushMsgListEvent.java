/*
 * Holds a list of push message records, null with the no-arg constructor and stored by reference
 * otherwise.
 */
package com.hc.event;

import com.hc.domain.PushMsgRecord;

import java.util.ArrayList;

public class PushMsgListEvent {

    private ArrayList<PushMsgRecord> msgList;

    public PushMsgListEvent() {
    }

    public PushMsgListEvent(ArrayList<PushMsgRecord> msgList) {
        this.msgList = msgList;
    }

    public ArrayList<PushMsgRecord> getMsgList() {
        return msgList;
    }

    public void setMsgList(ArrayList<PushMsgRecord> msgList) {
        this.msgList = msgList;
    }

}

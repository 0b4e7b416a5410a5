/*
 * Maps an incoming message id to the acknowledgement command id of the group it belongs to. Each
 * group is a window of 1000 ids just below a base constant from MsgSection. getACKCmd tests the
 * windows one by one in a fixed order and returns the first base whose window holds the id, or -1
 * when none does. The class keeps no state.
 */
package com.wf.utils;

import com.p2p.core.global.Constants.MsgSection;

public class FishAckUtils {
    // get ack cmd according to receive data
    public static int getACKCmd(int msgId) {
        // Window test: base-1000 <= msgId < base. For a base B, ids B-1000 through B-1 map to B,
        // while B itself fails here and is passed on to the later branches.
        if(msgId < MsgSection.MSG_ID_FISHEYE_SETTING_WORKMODE_DEFULT
                && msgId >= MsgSection.MSG_ID_FISHEYE_SETTING_WORKMODE_DEFULT-1000 ){
            // The base constant is returned, not msgId, so every id within a window yields the
            // same acknowledgement command.
            return MsgSection.MSG_ID_FISHEYE_SETTING_WORKMODE_DEFULT;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SETTING_IPC_WORKMODE
                && msgId >= MsgSection.MSG_ID_FISHEYE_SETTING_IPC_WORKMODE-1000) {
            // Branches are tried from top to bottom, so if two windows overlap, the earlier branch
            // wins for the ids they share.
            return MsgSection.MSG_ID_FISHEYE_SETTING_IPC_WORKMODE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SETTING_SENSOR_WORKMODE
                && msgId >= MsgSection.MSG_ID_FISHEYE_SETTING_SENSOR_WORKMODE-1000) {
            return MsgSection.MSG_ID_FISHEYE_SETTING_SENSOR_WORKMODE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SETTING_SCHEDULE_WORKMODE
                && msgId >= MsgSection.MSG_ID_FISHEYE_SETTING_SCHEDULE_WORKMODE-1000) {
            return MsgSection.MSG_ID_FISHEYE_SETTING_SCHEDULE_WORKMODE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_DELETE_SCHEDULE
                && msgId >= MsgSection.MSG_ID_FISHEYE_DELETE_SCHEDULE-1000) {
            return MsgSection.MSG_ID_FISHEYE_DELETE_SCHEDULE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_GET_CURRENTWORKMODE
                && msgId >= MsgSection.MSG_ID_FISHEYE_GET_CURRENTWORKMODE-1000) {
            return MsgSection.MSG_ID_FISHEYE_GET_CURRENTWORKMODE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_GET_SENSORWORKMODE
                && msgId >= MsgSection.MSG_ID_FISHEYE_GET_SENSORWORKMODE-1000) {
            return MsgSection.MSG_ID_FISHEYE_GET_SENSORWORKMODE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_WORKMODE_SCHEDULE
                && msgId >= MsgSection.MSG_ID_FISHEYE_WORKMODE_SCHEDULE-1000) {
            return MsgSection.MSG_ID_FISHEYE_WORKMODE_SCHEDULE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SETTING_ALL_SENSOR_SWITCH
                && msgId >= MsgSection.MSG_ID_FISHEYE_SETTING_ALL_SENSOR_SWITCH-1000) {
            return MsgSection.MSG_ID_FISHEYE_SETTING_ALL_SENSOR_SWITCH;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SET_LOW_VOL_TIMEINTERVAL
                && msgId >= MsgSection.MSG_ID_FISHEYE_SET_LOW_VOL_TIMEINTERVAL-1000) {
            return MsgSection.MSG_ID_FISHEYE_SET_LOW_VOL_TIMEINTERVAL;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_GET_LOW_VOL_TIMEINTERVAL
                && msgId >= MsgSection.MSG_ID_FISHEYE_GET_LOW_VOL_TIMEINTERVAL-1000) {
            return MsgSection.MSG_ID_FISHEYE_GET_LOW_VOL_TIMEINTERVAL;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_DELETE_ONE_CONTROLER
                && msgId >= MsgSection.MSG_ID_FISHEYE_DELETE_ONE_CONTROLER-1000) {
            // Example: if a base were 5000, msgId 4000 and 4999 would both return 5000, while 3999
            // and 5000 would fall outside this window.
            return MsgSection.MSG_ID_FISHEYE_DELETE_ONE_CONTROLER;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_DELETE_ONE_SENSOR
                && msgId >= MsgSection.MSG_ID_FISHEYE_DELETE_ONE_SENSOR-1000) {
            return MsgSection.MSG_ID_FISHEYE_DELETE_ONE_SENSOR;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_CHANGE_CONTROLER_NAME
                && msgId >= MsgSection.MSG_ID_FISHEYE_CHANGE_CONTROLER_NAME-1000) {
            return MsgSection.MSG_ID_FISHEYE_CHANGE_CONTROLER_NAME;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_CHANGE_SENSOR_NAME
                && msgId >= MsgSection.MSG_ID_FISHEYE_CHANGE_SENSOR_NAME-1000) {
            return MsgSection.MSG_ID_FISHEYE_CHANGE_SENSOR_NAME;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_INTO_LEARN_STATE
                && msgId >= MsgSection.MSG_ID_FISHEYE_INTO_LEARN_STATE-1000) {
            return MsgSection.MSG_ID_FISHEYE_INTO_LEARN_STATE;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_TURN_SENSOR
                && msgId >= MsgSection.MSG_ID_FISHEYE_TURN_SENSOR-1000) {
            return MsgSection.MSG_ID_FISHEYE_TURN_SENSOR;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_SHARE_TO_MEMBER
                && msgId >= MsgSection.MSG_ID_FISHEYE_SHARE_TO_MEMBER-1000) {
            // Each check subtracts 1000 from the base in int arithmetic, so every window is
            // exactly 1000 ids wide whatever its base value.
            return MsgSection.MSG_ID_FISHEYE_SHARE_TO_MEMBER;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_GOT_SHARE_MESG
                && msgId >= MsgSection.MSG_ID_FISHEYE_GOT_SHARE_MESG-1000) {
            return MsgSection.MSG_ID_FISHEYE_GOT_SHARE_MESG;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_DEV_RECV_MEMBER_FEEDBACK
                && msgId >= MsgSection.MSG_ID_FISHEYE_DEV_RECV_MEMBER_FEEDBACK-1000) {
            return MsgSection.MSG_ID_FISHEYE_DEV_RECV_MEMBER_FEEDBACK;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_ADMIN_DELETE_ONE_MEMBER
                && msgId >= MsgSection.MSG_ID_FISHEYE_ADMIN_DELETE_ONE_MEMBER-1000) {
            return MsgSection.MSG_ID_FISHEYE_ADMIN_DELETE_ONE_MEMBER;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_DELETE_DEV
                && msgId >= MsgSection.MSG_ID_FISHEYE_DELETE_DEV-1000) {
            return MsgSection.MSG_ID_FISHEYE_DELETE_DEV;
        }else if(msgId < MsgSection.MSG_ID_FISHEYE_GET_MEMBER_LIST
                && msgId >= MsgSection.MSG_ID_FISHEYE_GET_MEMBER_LIST-1000) {
            // This is the last window checked; an id that also lies in an earlier overlapping
            // window never reaches here.
            return MsgSection.MSG_ID_FISHEYE_GET_MEMBER_LIST;
        }else{
            // Reached for any id outside all windows, including each base value that does not lie
            // inside another group's window; callers get -1 rather than an exception.
            return -1;
        }
    }

}

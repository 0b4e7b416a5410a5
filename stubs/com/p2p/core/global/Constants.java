/*
 * Stand-in for the Gwell camera P2P SDK's message-id sections (com.p2p.core.global.Constants
 * .MsgSection). Each constant K heads a section: the ids of requests of that kind are taken
 * from [K - 1000, K), so the sections are 1000 apart and do not overlap.
 */
package com.p2p.core.global;

public class Constants {

	public static class MsgSection {
		public static final int MSG_ID_FISHEYE_SETTING_WORKMODE_DEFULT = 10000;
		public static final int MSG_ID_FISHEYE_SETTING_IPC_WORKMODE = 11000;
		public static final int MSG_ID_FISHEYE_SETTING_SENSOR_WORKMODE = 12000;
		public static final int MSG_ID_FISHEYE_SETTING_SCHEDULE_WORKMODE = 13000;
		public static final int MSG_ID_FISHEYE_DELETE_SCHEDULE = 14000;
		public static final int MSG_ID_FISHEYE_GET_CURRENTWORKMODE = 15000;
		public static final int MSG_ID_FISHEYE_GET_SENSORWORKMODE = 16000;
		public static final int MSG_ID_FISHEYE_WORKMODE_SCHEDULE = 17000;
		public static final int MSG_ID_FISHEYE_SETTING_ALL_SENSOR_SWITCH = 18000;
		public static final int MSG_ID_FISHEYE_SET_LOW_VOL_TIMEINTERVAL = 19000;
		public static final int MSG_ID_FISHEYE_GET_LOW_VOL_TIMEINTERVAL = 20000;
		public static final int MSG_ID_FISHEYE_DELETE_ONE_CONTROLER = 21000;
		public static final int MSG_ID_FISHEYE_DELETE_ONE_SENSOR = 22000;
		public static final int MSG_ID_FISHEYE_CHANGE_CONTROLER_NAME = 23000;
		public static final int MSG_ID_FISHEYE_CHANGE_SENSOR_NAME = 24000;
		public static final int MSG_ID_FISHEYE_INTO_LEARN_STATE = 25000;
		public static final int MSG_ID_FISHEYE_TURN_SENSOR = 26000;
		public static final int MSG_ID_FISHEYE_SHARE_TO_MEMBER = 27000;
		public static final int MSG_ID_FISHEYE_GOT_SHARE_MESG = 28000;
		public static final int MSG_ID_FISHEYE_DEV_RECV_MEMBER_FEEDBACK = 29000;
		public static final int MSG_ID_FISHEYE_ADMIN_DELETE_ONE_MEMBER = 30000;
		public static final int MSG_ID_FISHEYE_DELETE_DEV = 31000;
		public static final int MSG_ID_FISHEYE_GET_MEMBER_LIST = 32000;
	}
}

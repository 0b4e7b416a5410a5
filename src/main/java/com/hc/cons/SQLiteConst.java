/*
 * Holds the SQLite database name and schema version, plus the column names and CREATE TABLE
 * statements for the push-message cache table and the concern-person table. The statements are
 * joined from the column constants at class load, so renaming a column constant changes both the
 * name used in queries and the schema that gets created.
 */
package com.hc.cons;

public class SQLiteConst {

    public static final int DATABASE_VERSION = 4;
    public static final String DB_NAME = "Qinkeshi.db";

    // 用户推送的消息缓存表
    public static final String TABLE_PMSG = "PushMsgTable";
    /**
     * KEY_ID and KEY_INDEX_ID share the text "_id", so either constant names the same row-id
     * column.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_INDEX_ID = "_id";
    public static final String KEY_JPUSH_MSG_ID = "jpushMsgId";       // 极光推送服务器返回的推送消息ID
    public static final String KEY_JPUSH_MSG_UID = "uid";
    public static final String KEY_JPUSH_MSG_USERNAME = "userName";
    public static final String KEY_JPUSH_MSG_DEV_TYPE = "devType";
    public static final String KEY_JPUSH_MSG_DEV_ID = "devId";
    public static final String KEY_JPUSH_MSG_CONTENT = "content";
    public static final String KEY_JPUSH_MSG_TIME = "time";
    public static final String KEY_JPUSH_MSG_PRIORITY = "priority";
    public static final String KEY_JPUSH_MSG_JPUSH_REGID = "jpushRegId";
    public static final String KEY_JPUSH_MSG_WAY_VIEW = "wayView";
    /**
     * With AUTOINCREMENT, inserts leave _id out and SQLite assigns a value larger than any this
     * table has used before.
     */
    public static final String CREATE_PMSG_TABLE = "create table " + TABLE_PMSG + "("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_JPUSH_MSG_ID + " text,"
            + KEY_JPUSH_MSG_UID + " text,"
            + KEY_JPUSH_MSG_USERNAME + " text,"
            + KEY_JPUSH_MSG_DEV_TYPE + " text,"
            + KEY_JPUSH_MSG_DEV_ID + " text,"
            + KEY_JPUSH_MSG_CONTENT + " text,"
            + KEY_JPUSH_MSG_TIME + ","
            + "text" + ","
            + KEY_JPUSH_MSG_PRIORITY + " integer,"
            + KEY_JPUSH_MSG_JPUSH_REGID + " text,"
            + KEY_JPUSH_MSG_WAY_VIEW + " integer"
            + ")";


    // 关心人列表
    public static final String TABLE_CP = "CPTable";
    /**
     * These repeat the text of KEY_JPUSH_MSG_UID and KEY_JPUSH_MSG_DEV_ID, so both tables use the
     * same column names, uid and devId.
     */
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_DEV_ID = "devId";
    public static final String KEY_CP_ID = "cid";
    public static final String KEY_CP_NAME = "concernPersonName";
    public static final String CREATE_CP_TABLE = "create table " + TABLE_CP + "("
            + KEY_ID + " Integer primary key autoincrement,"
            + KEY_CP_ID + " text,"
            + KEY_USER_ID + " text,"
            + KEY_DEV_ID + " text,"
            + KEY_CP_NAME + " text"
            + ");";

}

package com.wf.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据：通话记录
 */
public class DataManager {

	private static final String DB_NAME = "wfvisio.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_NEARLY_TELL = "nearly_tell";

	public static synchronized void insertNearlyTell(Context context, NearlyTell nearlyTell) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("activeUser", nearlyTell.activeUser);
			values.put("tellId", nearlyTell.tellId);
			values.put("tellTime", nearlyTell.tellTime);
			values.put("tellState", nearlyTell.tellState);
			db.insert(TABLE_NEARLY_TELL, null, values);
		} finally {
			db.close();
		}
	}

	static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEARLY_TELL
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, activeUser TEXT, tellId TEXT,"
					+ " tellTime TEXT, tellState INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

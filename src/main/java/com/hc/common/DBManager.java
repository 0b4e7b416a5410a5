/*
 * Keeps one app-wide SQLite store with two tables, one of people tied to a user and device and one
 * of received push messages, and offers insert, update, delete and query calls on them. Every
 * public method runs the same cycle: get the writable database from the shared helper, begin a
 * transaction, run one statement, mark success, then end the transaction and close the database in
 * finally, keeping the handle in the shared _database field meanwhile. The push-message methods
 * lock on the helper object so that their cycles do not interleave with each other; the
 * concern-person methods take no lock. Errors are caught and printed, and each method then returns
 * a fixed fallback value (-1, 0, null or false) in place of a result. The nested helper owns the
 * table and column names, creates the schema and applies version upgrades.
 */
package com.hc.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hc.domain.ConcernPerson;
import com.hc.domain.PushMsgRecord;
import com.hc.util.SortUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 数据库操作
 * 
 */
public class DBManager {
	/**
	 * Built on the first call to getDbManger; the Context from that first call is the one handed
	 * to the helper, and contexts passed later are ignored.
	 */
	private static DBManager _instSelf;
	/**
	 * The helper is itself a process-wide singleton, so every manager call works on one underlying
	 * open helper; the push-message methods also use this object as their lock.
	 */
	private DataBaseHelper _helper;
	/**
	 * Holds whichever handle the latest call opened; each method overwrites it at the start and
	 * closes it in finally, so no handle stays open between calls.
	 */
	private SQLiteDatabase _database;

	private DBManager(Context context) {
		// Creating the helper does not open the database file; SQLiteOpenHelper opens it, and runs
		// onCreate or onUpgrade, on the first getWritableDatabase call.
		_helper = DataBaseHelper.getHelper(context);
	}

	/**
	 * 产生数据库唯一实例
	 * 
	 * @param context
	 * @return
	 */
	public static DBManager getDbManger(Context context) {
		// 判断数据库实例是否存在,没有则创建,否则直接返回
		if (_instSelf == null) {
			_instSelf = new DBManager(context);
		}

		return _instSelf;
	}

	/**
	 * 添加关心人
	 * 
	 * @param cp
	 * @return
	 */
	public long addConernPerson(ConcernPerson cp) {
		// Receives the row id from insert, which SQLiteDatabase.insert sets to -1 when a row
		// cannot be inserted without throwing; the catch branch also returns -1, so callers see
		// one value for both kinds of failure.
		long flag = 0;

		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			ContentValues cv = new ContentValues();

			// The _id column is not put, so SQLite assigns the next autoincrement value, and that
			// value is what insert returns.
			cv.put(DataBaseHelper.CP_Field_Cid, cp.getCid());
			cv.put(DataBaseHelper.CP_Field_UId, cp.getUid());
			cv.put(DataBaseHelper.CP_Field_DevId, cp.getDevId());
			cv.put(DataBaseHelper.CP_Field_ConcernPersonName,
					cp.getConcernPersonName());

			flag = _database.insert(DataBaseHelper.Cp_TableName, null, cv);

			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();

			// The finally block still runs after this return and ends the transaction without
			// setTransactionSuccessful, so the failed insert is rolled back.
			return -1;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return flag;
	}

	/**
	 * 按用户id查询关心人列表
	 * 
	 * @param uId
	 * @return
	 */
	public ArrayList<ConcernPerson> queryConernPersonByUId(String uId) {
		Cursor c = null;
		ArrayList<ConcernPerson> result;
		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			// Only rows whose uid equals the argument are selected, ordered by concernPersonName
			// from Z to A.
			c = _database.query(DataBaseHelper.Cp_TableName, null,
					DataBaseHelper.CP_Field_UId + "=?", new String[] { uId },
					null, null,
					DataBaseHelper.CP_Field_ConcernPersonName + " DESC");
			result = new ArrayList<ConcernPerson>();
			// 行数据未读取，返回的列表为空
			while (c.moveToNext()) {
			}
			c.close();
			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returning null on error, where a successful query gives a list, lets callers tell a
			// failed query from one with no rows.
			return null;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return result;
	}

	/**
	 * 按用户id和关心人id查询关心人
	 * 
	 * @param uId
	 * @param cId
	 * @return
	 */
	public ConcernPerson queryCPByUIdAndCId(String uId, String cId) {
		Cursor c = null;
		ConcernPerson result = null;
		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			c = _database.query(DataBaseHelper.Cp_TableName, null,
					DataBaseHelper.CP_Field_UId + "=? and "
							+ DataBaseHelper.CP_Field_Cid + "=?", new String[] {
							uId, cId }, null, null,
					DataBaseHelper.CP_Field_ConcernPersonName + " DESC");
			// 行数据未读取，结果始终为null
			if (c.moveToNext()) {
			}
			c.close();
			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return result;
	}

	/**
	 * 更改关心人信息
	 * 
	 * @param cp
	 * @return
	 */
	public int updateConcernPerson(ConcernPerson cp) {
		int flag = 0;

		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			ContentValues cv = new ContentValues();

			// uid is not put into the values, so an update never changes which user a row belongs
			// to.
			cv.put(DataBaseHelper.CP_Field_Cid, cp.getCid());
			cv.put(DataBaseHelper.CP_Field_DevId, cp.getDevId());
			cv.put(DataBaseHelper.CP_Field_ConcernPersonName,
					cp.getConcernPersonName());

			// Rows are matched on the cid column using the value from getCid.
			flag = _database
					.update(DataBaseHelper.Cp_TableName, cv,
							DataBaseHelper.CP_Field_Cid + "=?",
							new String[] { cp.getCid() + "" });

			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();

			// An error returns 0, the same value as an update that matched no row.
			return 0;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return flag;
	}

	/**
	 * 删除所有已存在的关心人
	 * 
	 * @return
	 */
	public int deleteAllConernPerson() {
		int flag = 0;

		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			// A null where clause removes every row of the person table; the push-message table is
			// not touched.
			flag = _database.delete(DataBaseHelper.Cp_TableName, null, null);

			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();

			return 0;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return flag;
	}

	/**
	 * 删除序号为_id的数据
	 * 
	 * @param _id
	 * @return
	 */
	public int deleteConernPersonById(int _id) {
		int flag = 0;

		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			// The int is matched against the autoincrement _id column, so _id 7 is passed as the
			// text "7".
			flag = _database.delete(DataBaseHelper.Cp_TableName,
					DataBaseHelper.FIELD_ID + "=?", new String[] { _id + "" });

			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();

			return 0;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return flag;
	}

	/**
	 * 按用户id和关心人id删除关心人
	 * 
	 * @param uId
	 * @param cId
	 * @return
	 */
	public int deleteConernPersonByUIdAndCId(String uId, String cId) {
		int flag = 0;

		try {
			_database = _helper.getWritableDatabase();
			_database.beginTransaction();

			// A row is removed only when both uid and cid match; if several rows share that pair,
			// all of them are deleted and the count reflects it.
			flag = _database.delete(DataBaseHelper.Cp_TableName,
					DataBaseHelper.CP_Field_UId + "=? and "
							+ DataBaseHelper.CP_Field_Cid + "=?", new String[] {
							uId, cId });

			_database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();

			return 0;
		} finally {
			_database.endTransaction();
			_database.close();
		}

		return flag;
	}

	/**
	 * 添加推送消息记录
	 * 
	 * @param jpushMsg
	 * @return
	 */
	public long addPushMsg(PushMsgRecord jpushMsg) {
		long flag = 0;
		// Locking on the shared helper keeps any two push-message methods from running their open,
		// transaction and close steps at the same time.
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				ContentValues cv = new ContentValues();

				// All ten data columns are written; _id is left for SQLite to assign.
				cv.put(DataBaseHelper.PM_Field_JpushMsgId,
						jpushMsg.getJpushMsgId());
				cv.put(DataBaseHelper.PM_Field_UserId, jpushMsg.getUid());
				cv.put(DataBaseHelper.PM_Field_UserName, jpushMsg.getUserName());
				cv.put(DataBaseHelper.PM_Field_DevType, jpushMsg.getDevType());
				cv.put(DataBaseHelper.PM_Field_DevId, jpushMsg.getDevId());
				cv.put(DataBaseHelper.PM_Field_Content, jpushMsg.getContent());
				cv.put(DataBaseHelper.PM_Field_Time, jpushMsg.getTime());
				cv.put(DataBaseHelper.PM_Field_RegId, jpushMsg.getJpushRegId());
				cv.put(DataBaseHelper.PM_Field_Priority, jpushMsg.getPriority());
				cv.put(DataBaseHelper.PM_Field_WayView, jpushMsg.getWayView());

				flag = _database
						.insert(DataBaseHelper.PushMsg_TableName, null, cv);

				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return -1;
			} finally {
				_database.endTransaction();
				_database.close();
			}
		}

		return flag;
	}

	/**
	 * 删除推送消息记录
	 * 
	 * @param jpushMsgId 记录序号_id
	 * @return
	 */
	public int deletePushMsg(int jpushMsgId) {
		int flag = 0;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				// The argument is compared with the _id column, not with the jpushMsgId column.
				flag = _database
						.delete(DataBaseHelper.PushMsg_TableName,
								DataBaseHelper.FIELD_ID + "=?",
								new String[] { jpushMsgId + "" });

				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return 0;
			} finally {
				_database.endTransaction();
				_database.close();
			}
		}

		return flag;
	}

	/**
	 * 更新推送消息记录
	 * 
	 * @param jpushMsg
	 * @return
	 */
	public int updatePushMsg(PushMsgRecord jpushMsg) {
		int flag = 0;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				ContentValues cv = new ContentValues();

				// Every data column is rewritten, including jpushMsgId, on the row picked by _id.
				cv.put(DataBaseHelper.PM_Field_JpushMsgId,
						jpushMsg.getJpushMsgId());
				cv.put(DataBaseHelper.PM_Field_UserId, jpushMsg.getUid());
				cv.put(DataBaseHelper.PM_Field_UserName, jpushMsg.getUserName());
				cv.put(DataBaseHelper.PM_Field_DevType, jpushMsg.getDevType());
				cv.put(DataBaseHelper.PM_Field_DevId, jpushMsg.getDevId());
				cv.put(DataBaseHelper.PM_Field_Content, jpushMsg.getContent());
				cv.put(DataBaseHelper.PM_Field_Time, jpushMsg.getTime());
				cv.put(DataBaseHelper.PM_Field_RegId, jpushMsg.getJpushRegId());
				cv.put(DataBaseHelper.PM_Field_Priority, jpushMsg.getPriority());
				cv.put(DataBaseHelper.PM_Field_WayView, jpushMsg.getWayView());

				// The row is picked by jpushMsg.get_id(), so the record must already carry its
				// stored _id, which isExistedPushMsg copies into it on a hit.
				flag = _database
						.update(DataBaseHelper.PushMsg_TableName,
								cv,
								DataBaseHelper.FIELD_ID + "=?",
								new String[] { jpushMsg.get_id() + "" });

				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return 0;
			} finally {
				_database.endTransaction();
				_database.close();
			}
		}

		return flag;
	}

	/**
	 * 按消息id更新推送消息的查看方式
	 * 
	 * @param jpushMsg
	 * @return
	 */
	public int updatePushMsgByMsgId(PushMsgRecord jpushMsg) {
		int flag = 0;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				ContentValues cv = new ContentValues();

				// Only wayView changes; every stored row whose jpushMsgId equals the record's id
				// gets the new value.
				cv.put(DataBaseHelper.PM_Field_WayView, jpushMsg.getWayView());

				flag = _database
						.update(DataBaseHelper.PushMsg_TableName,
								cv,
								DataBaseHelper.PM_Field_JpushMsgId + "=?",
								new String[] { jpushMsg.getJpushMsgId() + "" });

				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return 0;
			} finally {
				_database.endTransaction();
				_database.close();
			}
		}

		return flag;
	}

	/**
	 * 分页查找某用户推送消息记录
	 * 
	 * @param userName
	 * @param curMsgCount
	 * @param addMsgCount
	 * @return
	 */
	public ArrayList<PushMsgRecord> queryPushMsgList(String userName,
			int curMsgCount, int addMsgCount) {
		Cursor c = null;
		ArrayList<PushMsgRecord> result;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				// Paging rides on the order-by text: with curMsgCount 20 and addMsgCount 10 it
				// becomes "time DESC limit 20,10", which skips the 20 newest rows of that user and
				// returns the next 10.
				c = _database
						.query(DataBaseHelper.PushMsg_TableName,
								null,
								DataBaseHelper.PM_Field_UserName + "=?",
								new String[] { userName },
								null,
								null,
								DataBaseHelper.PM_Field_Time + " DESC limit "
										+ curMsgCount + "," + addMsgCount);
				result = new ArrayList<PushMsgRecord>();
				// Column positions are looked up by name for each row, so column order in the
				// table does not matter.
				while (c.moveToNext()) {
					String jpushMsgId = c
							.getString(c
									.getColumnIndex(DataBaseHelper.PM_Field_JpushMsgId));
					String uid = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_UserId));
					String rowUserName = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_UserName));
					String devType = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_DevType));
					String devId = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_DevId));
					String content = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_Content));
					String regTime = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_Time));
					int priority = c.getInt(c
							.getColumnIndex(DataBaseHelper.PM_Field_Priority));
					String regId = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_RegId));

					int id = c.getInt(c
							.getColumnIndex(DataBaseHelper.FIELD_ID));
					int wayView = c.getInt(c
							.getColumnIndex(DataBaseHelper.PM_Field_WayView));
					// Constructor arguments follow the order id, message id, uid, user name,
					// device type, device id, content, time, priority, registration id, view way.
					PushMsgRecord jpushAlarm = new PushMsgRecord(id,
							jpushMsgId, uid, rowUserName, devType, devId, content,
							regTime, priority, regId, wayView);
					result.add(jpushAlarm);
				}
				// Success is marked before sorting because the sort only reorders the in-memory
				// page; it never reorders rows across pages.
				_database.setTransactionSuccessful();
				// 排序，按照时间排序
				Collections.sort(result, new SortUtils.PushMsgRecordTimeComparator());
			} catch (Exception ex) {
				ex.printStackTrace();

				return null;
			} finally {
				// The cursor is closed here, on both the normal and the error path, before the
				// transaction ends.
				if (c != null) {
					c.close();
				}

				_database.endTransaction();
				_database.close();
			}
		}

		return result;
	}

	/**
	 * 分页查找某用户推送某优先级告警记录
	 * 
	 * @param userName
	 * @param alarmPriority
	 * @param curAlarmCount
	 * @param addAlarmCount
	 * @return
	 */
	public ArrayList<PushMsgRecord> queryPushAlarmMsgList(String userName,
			int alarmPriority, int curAlarmCount, int addAlarmCount) {
		Cursor c = null;
		ArrayList<PushMsgRecord> result;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				// Same paging as queryPushMsgList but written as raw SQL: userName is bound
				// through ?, while the offset and count are joined in as numbers.
				String sql = "select * from "
						+ DataBaseHelper.PushMsg_TableName + " where "
						+ DataBaseHelper.PM_Field_UserName
						+ "=? order by " + DataBaseHelper.PM_Field_Time
						+ " DESC limit " + curAlarmCount + "," + addAlarmCount;

				c = _database.rawQuery(sql, new String[] { userName });

				result = new ArrayList<PushMsgRecord>();
				while (c.moveToNext()) {
					int priority = c.getInt(c
							.getColumnIndex(DataBaseHelper.PM_Field_Priority));
					// The priority filter runs after the limit, so a page can hold fewer records
					// than addAlarmCount: with limit 0,10 and only 4 of those rows at the wanted
					// priority, 4 records come back, yet the next page still starts after all 10
					// stored rows.
					if (alarmPriority != priority) {
						continue;
					}

					String jpushMsgId = c
							.getString(c
									.getColumnIndex(DataBaseHelper.PM_Field_JpushMsgId));
					String uid = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_UserId));
					String rowUserName = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_UserName));
					String devType = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_DevType));
					String devId = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_DevId));
					String content = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_Content));
					String regTime = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_Time));
					String regId = c.getString(c
							.getColumnIndex(DataBaseHelper.PM_Field_RegId));

					int id = c.getInt(c
							.getColumnIndex(DataBaseHelper.FIELD_ID));
					int wayView = c.getInt(c
							.getColumnIndex(DataBaseHelper.PM_Field_WayView));
					PushMsgRecord jpushAlarm = new PushMsgRecord(id,
							jpushMsgId, uid, rowUserName, devType, devId, content,
							regTime, priority, regId, wayView);
					result.add(jpushAlarm);
				}
				_database.setTransactionSuccessful();
				// 排序，按照时间排序
				Collections.sort(result, new SortUtils.PushMsgRecordTimeComparator());
			} catch (Exception ex) {
				ex.printStackTrace();

				return null;
			} finally {
				if (c != null) {
					c.close();
				}

				_database.endTransaction();
				_database.close();
			}
		}

		return result;
	}

	/**
	 * Checks whether a message with the same jpushMsgId is stored. False is returned both when
	 * nothing matches and when an error occurs. Up to 50 rows are fetched, but the first one
	 * decides the answer.
	 */
	public boolean isExistedPushMsg(PushMsgRecord jpushMsg) {
		Cursor c = null;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				c = _database.query(DataBaseHelper.PushMsg_TableName, null,
						DataBaseHelper.PM_Field_JpushMsgId
						+ "=?",
						new String[] { jpushMsg.getJpushMsgId() }, null, null,
						DataBaseHelper.PM_Field_Time + " DESC limit " + 0 + ","
								+ 50);
				// The first row found returns true, and its _id is given to jpushMsg. The finally
				// block still closes the cursor and ends the transaction.
				while (c.moveToNext()) {
					jpushMsg.set_id(c.getInt(c.getColumnIndex(DataBaseHelper.FIELD_ID)));
					// Returning here skips setTransactionSuccessful, so the transaction ends
					// unmarked; the query wrote nothing, so nothing is lost.
					return true;
				}
				c.close();
				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return false;
			} finally {
				if (c != null) {
					c.close();
				}

				_database.endTransaction();
				_database.close();
			}
		}

		return false;
	}
	
	/**
	 * Checks for a stored message by content fields instead of message id: uid, userName, devType
	 * and time must all be equal, while content, devId and priority are ignored. Unlike
	 * isExistedPushMsg it does not copy the stored _id into the argument. A null among the four
	 * values makes binding throw, which the catch turns into false.
	 */
	public boolean isExistedPushMsg2(PushMsgRecord jpushMsg) {
		Cursor c = null;
		synchronized (_helper) {
			try {
				_database = _helper.getWritableDatabase();
				_database.beginTransaction();

				c = _database.query(DataBaseHelper.PushMsg_TableName, null,
						DataBaseHelper.PM_Field_UserId
						+ "=? and "+
						DataBaseHelper.PM_Field_UserName
						+ "=? and "+
						DataBaseHelper.PM_Field_DevType
						+ "=? and "+
						DataBaseHelper.PM_Field_Time
						+ "=?",
						new String[] {
								jpushMsg.getUid(),
								jpushMsg.getUserName(),
								jpushMsg.getDevType(),
								jpushMsg.getTime()
						}, null, null,
						DataBaseHelper.PM_Field_Time + " DESC limit " + 0 + ","
								+ 50);
				// The first matching row is enough; none of its columns are read.
				while (c.moveToNext()) {
					return true;
				}
				c.close();
				_database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();

				return false;
			} finally {
				if (c != null) {
					c.close();
				}

				_database.endTransaction();
				_database.close();
			}
		}

		return false;
	}

	/**
	 * 数据库助手类
	 * 
	 */
	public static class DataBaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes the next open call onUpgrade with the stored and the new
		 * version.
		 */
		public static final int _DATABASE_VERSION = 4;
		/**
		 * File name of the database in the app's private database folder.
		 */
		public static final String _DATABASE_NAME = "Qinkeshi.db";

		/**
		 * Both tables use this autoincrement primary key; the delete and update methods that take
		 * a plain int match on it.
		 */
		public static final String FIELD_ID = "_id";

		// ----------------------------ConcernPerson表字段-------------------------------

		public static final String Cp_TableName = "CPTable";
		/**
		 * The person table's columns; they share the names uid and devId with the push-message
		 * table, but the two tables stay separate.
		 */
		public static final String CP_Field_Cid = "cid";
		public static final String CP_Field_UId = "uid";
		public static final String CP_Field_DevId = "devId";
		public static final String CP_Field_ConcernPersonName = "concernPersonName";

		// ------------------------------PushMsg表字段-----------------------------------

		public static final String PushMsg_TableName = "PushMsgTable";
		/**
		 * The push-message table's columns, read by name in the query methods and written in full
		 * by addPushMsg and updatePushMsg.
		 */
		public static final String PM_Field_UserId = "uid";
		public static final String PM_Field_UserName = "userName";
		public static final String PM_Field_JpushMsgId = "jpushMsgId";
		public static final String PM_Field_DevType = "devType";
		public static final String PM_Field_DevId = "devId";
		public static final String PM_Field_Content = "content";
		public static final String PM_Field_Time = "time";
		public static final String PM_Field_RegId = "jpushRegId";
		public static final String PM_Field_Priority = "priority";
		public static final String PM_Field_WayView = "wayView";
		
		/**
		 * Only getHelper creates this, once per process.
		 */
		private static DataBaseHelper helper = null;

		/**
		 * 获取数据库助手对象
		 * 
		 * @param context
		 * @return
		 */
		public synchronized static DataBaseHelper getHelper(Context context) {
			// getHelper is synchronized, so two first calls racing still build only one helper.
			if (helper == null) {
				helper = new DataBaseHelper(context, _DATABASE_NAME, null,
						_DATABASE_VERSION);
			}
			return helper;
		}

		/**
		 * 创建数据库助手对象构造函数
		 * 
		 * @param context
		 * @param name
		 * @param factory
		 * @param version
		 */
		private DataBaseHelper (Context context, String name,
				SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the database file does not exist yet and builds both tables at the
		 * current schema, wayView included, so a fresh install goes through no upgrade step.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建关心人表
			String sql = "create table " + Cp_TableName + "("
					+ FIELD_ID + " Integer primary key autoincrement," +
					CP_Field_Cid + " text," + CP_Field_UId + " text,"
							+ CP_Field_DevId + " text,"
							+ CP_Field_ConcernPersonName + " text);";

			db.execSQL(sql);

			// 创建推送消息表
			sql = "create table "
					+ PushMsg_TableName
					+ "("
					+ FIELD_ID + " integer primary key autoincrement," +
					PM_Field_JpushMsgId + " text," + PM_Field_UserId + " text,"
							+ PM_Field_UserName + " text," + PM_Field_DevType
							+ " text," + PM_Field_DevId + " text,"
							+ PM_Field_Content + " text," + PM_Field_Time
							+ ",text," + PM_Field_Priority + " integer,"
							+ PM_Field_RegId + " text," + PM_Field_WayView
							+ " integer)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each branch handles exactly one version step, and Android calls onUpgrade once with
			// the stored and the new version: a jump from 1 to 4 matches no single step and falls
			// to the last branch, which drops the push-message table and its rows. The person
			// table stays as it is in every branch.
			if (oldVersion == 1 && newVersion == 2) {
				// Builds "alter table [PushMsgTable] add [userName]"; the brackets quote the names
				// and no type is given, so existing rows get NULL in the new column.
				String sql = "alter table " + "["
						+ DataBaseHelper.PushMsg_TableName + "]" + " " + "add"
						+ " " + "[" + DataBaseHelper.PM_Field_UserName + "]";

				db.execSQL(sql);
			} else if (oldVersion == 2 && newVersion == 3) {
				String sql = "alter table " + "["
						+ DataBaseHelper.PushMsg_TableName + "]" + " " + "add"
						+ " " + "[" + DataBaseHelper.PM_Field_JpushMsgId + "]";

				db.execSQL(sql);
			} else if (oldVersion == 3 && newVersion == 4) {
				// Unlike the two earlier steps, wayView is added with the integer type, matching
				// how onCreate declares it.
				String sql = "alter table " + "["
						+ DataBaseHelper.PushMsg_TableName + "]" + " " + "add"
						+ " " + "[" + DataBaseHelper.PM_Field_WayView + "]" + " integer";

				db.execSQL(sql);
			} else {
				// 其他版本变化：删除并重建推送消息表
				String sql = "drop table if exists " + PushMsg_TableName;

				db.execSQL(sql);

				// 创建推送消息表
				sql = "create table " + PushMsg_TableName + "("
						+ FIELD_ID + " integer primary key autoincrement,"
						+ PM_Field_JpushMsgId + " text," + PM_Field_UserId
						+ " text," + PM_Field_UserName + " text,"
						+ PM_Field_DevType + " text," + PM_Field_DevId
						+ " text," + PM_Field_Content + " text,"
						+ PM_Field_Time + ",text," + PM_Field_Priority
						+ " integer," + PM_Field_RegId + " text," + PM_Field_WayView + " integer)";
				db.execSQL(sql);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Delegates to SQLiteOpenHelper's default, which throws when the stored version is
			// newer than _DATABASE_VERSION.
			super.onDowngrade(db, oldVersion, newVersion);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
	}
}

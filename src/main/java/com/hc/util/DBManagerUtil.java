/*
 * Lazily opens one shared xUtils database, QinKeShi_DB.db at version 1, and hands the same
 * DbManager to every caller. getDBInstance builds it on the first call through initDB, and the
 * open listener enables write-ahead logging each time the database opens.
 */
package com.hc.util;

import org.xutils.DbManager;
import org.xutils.x;

public class DBManagerUtil
{


    private static DbManager initDB()
    {
        String DB_NAME = "QinKeShi_DB.db";
        int DB_VERSION = 1;
        // The upgrade listener is empty, so raising DB_VERSION changes no tables by itself.
        DbManager.DaoConfig _daoConfig = new DbManager.DaoConfig().setDbName(DB_NAME).setDbVersion(DB_VERSION).setAllowTransaction(true).setDbUpgradeListener(new DbManager.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion)
            {
            }
        }).setDbOpenListener(new DbManager.DbOpenListener() {

            @Override
            public void onDbOpened(DbManager db)
            {
                db.getDatabase().enableWriteAheadLogging();
            }
        });
        _dbManager = x.getDb(_daoConfig);
        return _dbManager;
    }

    private volatile static DbManager _dbManager = null;

    /**
     * 获取DBManager实例
     * @return
     */
    public static synchronized DbManager getDBInstance()
    {
        // The method is synchronized, so the inner lock and second null check repeat the same
        // guard; only the first caller runs initDB.
        if (_dbManager == null)
        {
            synchronized (DBManagerUtil.class)
            {
                if (_dbManager == null)
                {
                    _dbManager = initDB();
                }
            }
        }
        return _dbManager;
    }
}

/*
 * Implements the sleep day brief report DAO with no storage behind it: insert drops its argument,
 * and delete ignores whatever report it is given.
 */
package com.hc.dao.sleepDayBriefReportDao.impl;

import com.hc.dao.sleepDayBriefReportDao.ISleepDayBriefReportDao;
import com.yf.smblib.domain.SleepDayBriefReport;

/**
 * 睡眠日简要报告Dao
 */
public class SleepDayBriefReportDaoImpl implements ISleepDayBriefReportDao {

    /**
     * 插入睡眠日简要报告（空实现）
     */
    @Override
    public void insertSleepDayBriefReport(SleepDayBriefReport SleepDayBriefReport) {
    }

    /**
     * 删除睡眠日简要报告（空实现）
     *
     * @return 始终为 false
     */
    @Override
    public boolean deleteSleepDayBriefReport(SleepDayBriefReport SleepDayBriefReport) {
        return false;
    }

}

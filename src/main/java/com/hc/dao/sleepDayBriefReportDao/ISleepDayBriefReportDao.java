package com.hc.dao.sleepDayBriefReportDao;

import com.yf.smblib.domain.SleepDayBriefReport;

/**
 * 睡眠日简要报告Dao接口
 */
public interface ISleepDayBriefReportDao {
    /**
     * 插入睡眠日简要报告
     */
    public void insertSleepDayBriefReport(SleepDayBriefReport SleepDayBriefReport);

    /**
     * 删除睡眠日简要报告
     */
    public boolean deleteSleepDayBriefReport(SleepDayBriefReport SleepDayBriefReport);

}

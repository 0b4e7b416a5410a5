/*
 * Turns a list of daily sleep reports over a date range into six chart models (sleep condition,
 * two sleep-time views, and heart, breath and turnover counts) and hands them to lazily created
 * chart handlers. setData stores the range and list, then transformToSmbChartModel rebuilds every
 * model. The init methods create fresh models whose viewports span startTime to endTime,
 * generateAllDayData makes one placeholder report per calendar day in a sorted map, and the loop
 * turns each day's report into one point per model. The turnover viewport is then widened from the
 * largest daily turnover-plus-body-move total. Load methods pass whatever model the last transform
 * built, so they must follow setData.
 */
package com.yf.smblib.smbChart;

import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.TimeQuantum;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SleepTime;
import com.yf.smblib.domain.chartModel.SmbChartViewPort;
import com.yf.smblib.domain.chartModel.SmbSleepCondition;
import com.yf.smblib.domain.chartModel.SmbSleepCount;
import com.yf.smblib.domain.chartModel.SmbSleepTimeDuration;
import com.yf.smblib.smbChartHandler.SleepConditionLineChartHandler;
import com.yf.smblib.smbChartHandler.SleepConditionPieChartHandler;
import com.yf.smblib.smbChartHandler.SleepTimeClassifyColumnChartHandler;
import com.yf.smblib.smbChartHandler.SleepTimeStatColumnChartHandler;
import com.yf.smblib.smbChartHandler.SmbChartLoader;
import com.yf.smblib.smbChartHandler.SmbCountLineChartHandler;
import com.yf.smblib.smbChartHandler.SmbCountMulLineChartHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * @Description 历史数据统计图统一处理
 */

public class SmbHistoryChart {
    /**
     * Each handler is created on first use by its load method and reused after that; every later
     * load passes the current model to the same instance.
     */
    private SmbChartLoader<SmbSleepCondition> sleepConditionPieChartLoader;
    private SmbChartLoader<SmbSleepCondition> sleepConditionLineChartLoader;
    private SmbChartLoader<SleepTime> sleepTimeClassifyColumnChartLoader;
    private SmbChartLoader<SleepTime> sleepTimeStatColumnChartLoader;
    private SmbChartLoader<SmbSleepCount> SmbCountColumnChartLoader;
    private SmbChartLoader<SmbSleepCount> SmbCountLineChartLoader;

    /**
     * Rebuilt from scratch on every transform, so a load after a new setData gets the new data;
     * before the first setData these are null, and a load passes null.
     */
    private SmbSleepCondition sleepCondition = null;
    private SleepTime sleepTimeClassify = null;
    private SleepTime sleepTimeStat = null;
    private SmbSleepCount heartCount;
    private SmbSleepCount breathCount;
    private SmbSleepCount turnOverCount;


    /**
     * Copied in by setData; the init methods read these fields, not the parameters of
     * transformToSmbChartModel, for every viewport's left and right.
     */
    private long startTime;
    private long endTime;

    List<SleepDayBriefReport> sleepDayBriefReportList;

    /**
     * Shared scratch calendar, mutated by generateSleepTimeStatPoint on each call.
     */
    private Calendar calendar = null;

    private SimpleDateFormat simpleDateFormat = null;

    public SmbHistoryChart() {
        calendar = Calendar.getInstance();
        // Default locale and time zone, so day keys and parsed day starts follow the device's
        // local zone; parsing a key yields local midnight of that day.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     *填充数据
     * @param startTime
     * @param endTime
     * @param sleepDayBriefReportList
     */
    public void setData(long startTime, long endTime, List<SleepDayBriefReport> sleepDayBriefReportList) {
        this.sleepDayBriefReportList = sleepDayBriefReportList;
        // The fields must be stored before the transform because the init methods read startTime
        // and endTime from them.
        this.startTime = startTime;
        this.endTime = endTime;
        transformToSmbChartModel(startTime, endTime);
    }

    public void loadSleepConditionPieChart(@NonNull LinearLayout linearLayout) {
        // Creates the pie handler on first use, then passes the current sleepCondition, which
        // setData must already have built.
        if (sleepConditionPieChartLoader == null) sleepConditionPieChartLoader = new SleepConditionPieChartHandler();
        sleepConditionPieChartLoader.loadView(sleepCondition, linearLayout);
    }

    public void loadSleepConditionLineChart(@NonNull LinearLayout linearLayout) {
        if (sleepConditionLineChartLoader == null)
            sleepConditionLineChartLoader = new SleepConditionLineChartHandler();
        sleepConditionLineChartLoader.loadView(sleepCondition, linearLayout);
    }

    public void loadSleepTimeClassifyColumnChart(@NonNull LinearLayout linearLayout) {
        if (sleepTimeClassifyColumnChartLoader == null)
            sleepTimeClassifyColumnChartLoader = new SleepTimeClassifyColumnChartHandler();
        sleepTimeClassifyColumnChartLoader.loadView(sleepTimeClassify, linearLayout);
    }

    public void loadSleepTimeStatColumnChart(@NonNull LinearLayout linearLayout) {
        if (sleepTimeStatColumnChartLoader == null)
        sleepTimeStatColumnChartLoader = new SleepTimeStatColumnChartHandler();
        sleepTimeStatColumnChartLoader.loadView(sleepTimeStat, linearLayout);
    }

    public void loadHeartRateColumnChart(@NonNull LinearLayout linearLayout) {
        if (SmbCountColumnChartLoader == null)
        SmbCountColumnChartLoader = new SmbCountMulLineChartHandler();
        SmbCountColumnChartLoader.loadView(heartCount, linearLayout);
    }

    public void loadTurnOverLineChart(@NonNull LinearLayout linearLayout) {
        if (SmbCountLineChartLoader == null)
        SmbCountLineChartLoader = new SmbCountLineChartHandler();
        // The plotted value is turnover plus body-move per day; its axis top was already adjusted
        // by reInitTurnOverCount during the transform.
        SmbCountLineChartLoader.loadView(turnOverCount, linearLayout);
    }

    public void transformToSmbChartModel(long startTime,long endTime) {
        //初始化睡眠时数据对象
        initSleepCondition();
        initSleepTimeClassify();
        initSleepTimeStat();

        //初始化呼吸、心率、翻身
        initBreathCount();
        initHeartCount();
        initTurnOverCount();

        // With a null list every day keeps its default placeholder report, so each chart still
        // gets one point per day in the range.
        if (sleepDayBriefReportList == null) {
            sleepDayBriefReportList = new ArrayList<>();
        }
        List<Point<Long,String>> sleepConditionPointList = new ArrayList<>();
        List<Point<Long,SmbSleepTimeDuration>> sleepTimeDurationPointList = new ArrayList<>();
        List<Point<Long,SmbSleepTimeDuration>> sleepTimeStatPointList = new ArrayList<>();
        List<Point<Long,SmbSleepCount.Range>> heartCountPointList = new ArrayList<>();
        List<Point<Long,SmbSleepCount.Range>> breathCountPointList = new ArrayList<>();
        List<Point<Long,SmbSleepCount.Range>> turnOverCountPointList = new ArrayList<>();

        long occurTime = System.currentTimeMillis();
        Point<Long,String> sleepConditionPoint = null;
        Point<Long,SmbSleepTimeDuration> sleepTimeDurationPoint = null;
        Point<Long,SmbSleepTimeDuration> sleepTimeStatPoint = null;
        Point<Long,SmbSleepCount.Range> heartCountPoint = null;
        Point<Long,SmbSleepCount.Range> breathCountPoint = null;
        Point<Long,SmbSleepCount.Range> turnOverCountPoint = null;
        SleepDayBriefReport sleepDayBriefReport = null;

        // Every day in the range gets a key even without a report, which keeps the x axis
        // continuous with one point per day.
        Map<String,SleepDayBriefReport> allDataMap = this.generateAllDayData(startTime,endTime);
        Set<String> keys = allDataMap.keySet();
        for (SleepDayBriefReport report: sleepDayBriefReportList) {
            // A report replaces the placeholder under its date string only when the map already
            // holds a value that equals it.
            if (allDataMap.containsValue(report)) {
                allDataMap.put(report.getDateString(),report);
            }
        }

        int max = 0;
        // Keys come from a TreeMap of yyyy-MM-dd strings, whose lexical order is also
        // chronological, so points are added oldest first.
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (key.equals("2017-02-19")){
                System.out.println();
            }
            sleepDayBriefReport = allDataMap.get(key);
            try {
                // On a ParseException the stack trace is printed and occurTime keeps the previous
                // day's value, or the current time on the first day.
                occurTime = simpleDateFormat.parse(sleepDayBriefReport.getDateString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Tracks the largest daily turnover-plus-body-move sum, the same value
            // generateTurnOverCountPoint plots, so the axis chosen after the loop covers every
            // point.
            if (sleepDayBriefReport.getTurnOverFrequency() + sleepDayBriefReport.getBodyMoveFrequency() > max) {
                max = sleepDayBriefReport.getTurnOverFrequency() + sleepDayBriefReport.getBodyMoveFrequency();
            }
            //生成点数据
            sleepConditionPoint = generateSleepConditionPoint(sleepDayBriefReport,occurTime);
            sleepTimeDurationPoint = generateSleepTimeClassifyPoint(sleepDayBriefReport,occurTime);
            sleepTimeStatPoint = generateSleepTimeStatPoint(sleepDayBriefReport,occurTime);
            heartCountPoint = generateHeartCountPoint(sleepDayBriefReport,occurTime);
            breathCountPoint = generateBreathCountPoint(sleepDayBriefReport,occurTime);
            turnOverCountPoint = generateTurnOverCountPoint(sleepDayBriefReport,occurTime);

            sleepConditionPointList.add(sleepConditionPoint);
            sleepTimeDurationPointList.add(sleepTimeDurationPoint);
            sleepTimeStatPointList.add(sleepTimeStatPoint);
            heartCountPointList.add(heartCountPoint);
            breathCountPointList.add(breathCountPoint);
            turnOverCountPointList.add(turnOverCountPoint);
    }

        // Must run after initTurnOverCount has created the viewport and after the loop has found
        // max; it changes only top and yStep.
        reInitTurnOverCount(max);

        // Each list holds exactly one point per day key, in the same order across all six models.
        sleepCondition.setPointList(sleepConditionPointList);
        sleepTimeClassify.setPointList(sleepTimeDurationPointList);
        sleepTimeStat.setPointList(sleepTimeStatPointList);
        heartCount.setPointList(heartCountPointList);
        breathCount.setPointList(breathCountPointList);
        turnOverCount.setPointList(turnOverCountPointList);
    }

/**
 * @param startTime 起始日期(包含时分秒的那种)
 * @param endTime   结束日期(同上)
 *                  return 日期对应报告的Map集合，集合内容为整天日期(yyyy-MM-dd)对应的对象
 * @todo 生成整段时间日对象Map
 */
    private Map<String, SleepDayBriefReport> generateAllDayData(long startTime, long endTime) {
        Map<String, SleepDayBriefReport> allDataMap = new TreeMap<>();
        SleepDayBriefReport sleepDayBriefReport = null;
        long day = 24 * 3600 * 1000;
        int totalDay = (int) ((endTime - startTime) / day) + 1;

        for (int i = 0; i < totalDay; i++) {
            sleepDayBriefReport = new SleepDayBriefReport();
            sleepDayBriefReport.setDateString(simpleDateFormat.format(new Date(startTime + i * day)));
            allDataMap.put(sleepDayBriefReport.getDateString(), sleepDayBriefReport);
        }
        return allDataMap;
    }

    private Point<Long,SmbSleepCount.Range> generateTurnOverCountPoint(SleepDayBriefReport sleepDayBriefReport, long occurTime) {
        Point<Long,SmbSleepCount.Range> turnOverCountPoint = new Point<>();
        turnOverCountPoint.setX(occurTime);
        // The y value is a single-value range holding turnover plus body-move frequency.
        turnOverCountPoint.setY(new SmbSleepCount.Range(sleepDayBriefReport.getTurnOverFrequency() + sleepDayBriefReport.getBodyMoveFrequency()));
        return turnOverCountPoint;
    }

    private Point<Long,SmbSleepCount.Range> generateBreathCountPoint(SleepDayBriefReport sleepDayBriefReport, long occurTime) {
        Point<Long,SmbSleepCount.Range> breathCountPoint = new Point<>();
        breathCountPoint.setX(occurTime);
        // Range takes the maximum first, then the minimum.
        breathCountPoint.setY(new SmbSleepCount.Range(sleepDayBriefReport.getMaxBreathRate(),sleepDayBriefReport.getMinBreathRate()));
        return breathCountPoint;
    }

    private Point<Long,SmbSleepCount.Range> generateHeartCountPoint(SleepDayBriefReport sleepDayBriefReport, long occurTime) {
        Point<Long,SmbSleepCount.Range> heartCountPoint = new Point<>();
        heartCountPoint.setX(occurTime);
        // The heart range adds the average as a third value after max and min.
        heartCountPoint.setY(new SmbSleepCount.Range(sleepDayBriefReport.getMaxHeartRate(),sleepDayBriefReport.getMinHeartRate(), sleepDayBriefReport.getAvgHeartRate()));
        return heartCountPoint;
    }

    /**
     * 生成睡眠状态评价点
     * @param sleepDayBriefReport 报告日对象
     * @return 返回睡眠状态点对象
     */
    public Point<Long,String> generateSleepConditionPoint(SleepDayBriefReport sleepDayBriefReport,long occurTime) {
        Point<Long,String> sleepConditionPoint = new Point<>();
        sleepConditionPoint.setX(occurTime);
        sleepConditionPoint.setY(sleepDayBriefReport.getEvalution());
        return sleepConditionPoint;
    }

    /**
     * 生成睡眠时间段点
     * @param sleepDayBriefReport 报告日对象
     * @return 返回睡眠阶段点对象
     */
    public Point<Long,SmbSleepTimeDuration> generateSleepTimeClassifyPoint(SleepDayBriefReport sleepDayBriefReport,long occurTime) {

        Point<Long,SmbSleepTimeDuration> sleepTimeDurationPoint = new Point<>();
        SmbSleepTimeDuration sleepTimeDuration = null;
        sleepTimeDurationPoint.setX(occurTime);
        sleepTimeDuration = new SmbSleepTimeDuration();
        sleepTimeDuration.setDeepSleepTime(sleepDayBriefReport.getDeepSleepTime());
        sleepTimeDuration.setLightSleepTime(sleepDayBriefReport.getLightSleepTime());
        sleepTimeDuration.setTimeQuantumList(sleepDayBriefReport.getSleepIntervalList());
        sleepTimeDurationPoint.setY(sleepTimeDuration);
        return sleepTimeDurationPoint;
    }

    /**
     * Moves x to noon of the previous calendar day. For occurTime at local midnight on the 10th,
     * the hour becomes 12 and DATE drops to the 9th, giving 12:00 on the 9th; on the 1st, the
     * lenient calendar rolls back to the last day of the previous month. Minutes and seconds are
     * not reset, so they come from occurTime, which is zero for parsed day starts.
     */
    public Point<Long,SmbSleepTimeDuration> generateSleepTimeStatPoint(SleepDayBriefReport sleepDayBriefReport,long occurTime) {
        calendar.setTimeInMillis(occurTime);
        calendar.set(Calendar.HOUR_OF_DAY,12);
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE) - 1);
        Point<Long,SmbSleepTimeDuration> sleepTimeDurationPoint = new Point<>();
        SmbSleepTimeDuration sleepTimeDuration = null;
        List<TimeQuantum> timeQuantumList = sleepDayBriefReport.getSleepIntervalList();
        sleepTimeDurationPoint.setX(calendar.getTimeInMillis());
        sleepTimeDuration = new SmbSleepTimeDuration();
        sleepTimeDuration.setTimeQuantumList(timeQuantumList);
        sleepTimeDuration.setDeepSleepTime(sleepDayBriefReport.getDeepSleepTime());
        sleepTimeDuration.setLightSleepTime(sleepDayBriefReport.getLightSleepTime());
        sleepTimeDurationPoint.setY(sleepTimeDuration);
        return sleepTimeDurationPoint;
    }

    /**
     * Reads the startTime and endTime fields, so the range reflects the last setData.
     */
    public void initSleepCondition() {
        sleepCondition = new SmbSleepCondition();
        sleepCondition.setStartTime(startTime);
        sleepCondition.setEndTime(endTime);
    }

    public void initSleepTimeClassify() {
        sleepTimeClassify = new SleepTime();
        //16h
        SmbChartViewPort<Long, Long> smbChartViewPort = new SmbChartViewPort<>();
        smbChartViewPort.left = startTime;
        smbChartViewPort.right = endTime;
        smbChartViewPort.bottom = 0L;
        // 16 hours in milliseconds, 1000 × 3600 × 16 = 57,600,000, so the y axis spans durations
        // from zero up to 16 hours.
        smbChartViewPort.top = 1000L * 3600 * 16;
        smbChartViewPort.xStep = 24;
        smbChartViewPort.yStep = 2;
        sleepTimeClassify.setExtreme(new SmbSleepCount.Range(6, 8));
        sleepTimeClassify.setSmbChartViewPort(smbChartViewPort);
    }

    public void initSleepTimeStat() {
        sleepTimeStat = new SleepTime();
        sleepTimeStat.setExtreme(new SmbSleepCount.Range(24, 5));
        //24h
        SmbChartViewPort<Long, Long> smbChartViewPort = new SmbChartViewPort<>();
        smbChartViewPort.left = startTime;
        smbChartViewPort.right = endTime;
        smbChartViewPort.bottom = 0L;
        // 24 hours in milliseconds, 86,400,000, so one full day fits on the y axis.
        smbChartViewPort.top = 1000L * 3600 * 24;
        smbChartViewPort.xStep = 24;
        smbChartViewPort.yStep = 2;
        sleepTimeStat.setSmbChartViewPort(smbChartViewPort);
    }

    public void initHeartCount() {
        heartCount = new SmbSleepCount();
        // The extreme range is given max first, 100 then 60, the same order the heart points use;
        // the axis runs from 0 to 160 in steps of 20.
        heartCount.setExtreme(new SmbSleepCount.Range(100, 60));
        SmbChartViewPort<Long, Integer> smbChartViewPort = new SmbChartViewPort<>();
        smbChartViewPort.left = startTime;
        smbChartViewPort.right = endTime;
        smbChartViewPort.top = 160;
        smbChartViewPort.bottom = 0;
        smbChartViewPort.xStep = 24;
        smbChartViewPort.yStep = 20;
        heartCount.setSmbChartViewPort(smbChartViewPort);
    }

    public void initBreathCount() {
        breathCount = new SmbSleepCount();
        // Extremes are 20 then 10 in max-then-min order, on an axis from 0 to 30 in steps of 10.
        breathCount.setExtreme(new SmbSleepCount.Range(20, 10));
        SmbChartViewPort<Long, Integer> smbChartViewPort = new SmbChartViewPort<>();
        smbChartViewPort.left = startTime;
        smbChartViewPort.right = endTime;
        smbChartViewPort.top = 30;
        smbChartViewPort.bottom = 0;
        smbChartViewPort.xStep = 24;
        smbChartViewPort.yStep = 10;
        breathCount.setSmbChartViewPort(smbChartViewPort);
    }

    public void initTurnOverCount() {
        turnOverCount = new SmbSleepCount();
        turnOverCount.setExtreme(new SmbSleepCount.Range(140));
        SmbChartViewPort<Long, Integer> smbChartViewPort = new SmbChartViewPort<>();
        smbChartViewPort.left = startTime;
        smbChartViewPort.right = endTime;
        // These are the default turnover axis values; reInitTurnOverCount may raise both top and
        // yStep once the points are built.
        smbChartViewPort.top = 360;
        smbChartViewPort.bottom = 0;
        smbChartViewPort.yStep = 80;
        smbChartViewPort.xStep = 24;
        turnOverCount.setSmbChartViewPort(smbChartViewPort);
    }

    /**
     * Mutates the viewport that initTurnOverCount created, so it relies on that method having run;
     * before the first transform turnOverCount is null.
     */
    public void reInitTurnOverCount(int max) {
        // Only four bands change the axis. For example, a max of 650 gives a top of 800 in steps
        // of 200. A max of 360 or less keeps the default top of 360 and step of 80. Above 1200
        // the top rounds up to a multiple of 500 in steps of 500.
        if (max > 360 && max <= 400) {
            turnOverCount.getSmbChartViewPort().yStep = 100;
            turnOverCount.getSmbChartViewPort().top = 400;
        } else if (max > 400 && max <= 800) {
            turnOverCount.getSmbChartViewPort().yStep = 200;
            turnOverCount.getSmbChartViewPort().top = 800;
        } else if (max > 800 && max <= 1200) {
            turnOverCount.getSmbChartViewPort().yStep = 300;
            turnOverCount.getSmbChartViewPort().top = 1200;
        } else if (max > 1200) {
            turnOverCount.getSmbChartViewPort().yStep = 500;
            // With integer division, a max of 1300 gives 1799 / 500 = 3 and a top of 1500, while
            // an exact 1500 also stays 1500.
            turnOverCount.getSmbChartViewPort().top = ((max + 499) / 500) * 500;
        }
    }


}

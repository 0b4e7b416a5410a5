/*
 * Shows a sleep report screen that swaps between a real-time view and day, week and month report
 * fragments, and keeps the date range those reports cover. The radio group picks the fragment,
 * sets the title and calls managementCalendar to align the stored range to that report type. The
 * previous and next arrows and the calendar popup then move or reselect the range. Each move
 * rewrites the range label, posts a CalendarChangeEvent on the default EventBus and calls getData
 * on the visible report fragment. The range bounds are static fields exposed through static
 * getters, so every instance of the activity shares one set of ranges. The real-time fragment
 * reports device state back through a listener that changes the title.
 */
package com.hc.activity.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.activity.MainFragmentController;
import com.hc.event.FinishEvent;
import com.hc.event.SmbEvent;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.CalendarUtils;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.calendar.Model;
import com.jakewharton.rxbinding.view.RxView;
import com.wf.utils.T;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Acts as its own listener for tab changes, view clicks and calendar popup callbacks, so all range
 * handling stays in this activity.
 */
public class SleepReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CalendarUtils.CalenarListener {

    @FindView(R.id.tv_light_sleep)
    private TextView tv_light_sleep;
    @FindView(R.id.tv_deep_sleep)
    private TextView tv_deep_sleep;
    @FindView(R.id.tv_record_time)
    private TextView tv_record_time;
    @FindView(R.id.ll_report_bottom)
    LinearLayout ll_report_bottom;
    private PopupWindow maskPopupWindow;

    /**
     * The title bar is written by the tab switch and by the device-state callbacks, so whichever
     * runs last decides the visible title.
     */
    private TitleBuilderUtil _titleBuilderUtil;
    ImageView im_mask;

    @FindView(R.id.rg_report)
    RadioGroup rg_report;
    /**
     * 控制 实时数据 日报表 周报表 月报表 Fragment 间的切换
     */
    private MainFragmentController _mainFragmentController;
    /**
     * 实时数据; 日报表;周报表;月报表;
     */
    public static final int CUR_FRAGMENT_REAL_TIME = 0;
    /**
     * Each constant is both the index of its fragment in the list passed to MainFragmentController
     * and the value kept in curFragmentFlag; the casts after getFragment(curFragmentFlag) depend
     * on the two matching.
     */
    public static final int CUR_FRAGMENT_DAY_REPORT = 1;
    public static final int CUR_FRAGMENT_WEEK_REPORT = 2;
    public static final int CUR_FRAGMENT_MONTH_REPORT = 3;

    /**
     * -1 means no report tab has been chosen yet, so every switch on this flag falls through
     * without touching any range.
     */
    private int curFragmentFlag = -1;

    /**
     * Range bounds are epoch milliseconds. The day, week and month ranges are kept separately, so
     * switching tabs returns to each report's last range.
     */
    private static long _dayStartTime;
    private static long _dayEndTime;
    private static long _weekStartTime;
    private static long _weekEndTime;
    private static long _monthStartTime;
    private static long _monthEndTime;
    /**
     * Captured when the activity object is created and never advanced in this class; the
     * next-range guards and the OK check compare against it as "now".
     */
    private Calendar _curCalendar = Calendar.getInstance();
    /**
     * 24 * 3600 * 1000 = 86,400,000, which fits in an int; multiplying it by 7 gives 604,800,000,
     * which also fits. Steps built on it are fixed millisecond offsets, not calendar days.
     */
    private static final int ONE_DAY_TIME_IN_MILLS = 24 * 3600 * 1000;
    /**
     * Used with long millis directly, which DateFormat.format(Object) accepts as a Number.
     */
    private SimpleDateFormat _dateFormat;
    private CalendarUtils _calendarUtils;
    @FindView(R.id.iv_last_day)
    private ImageView iv_last_day;
    @FindView(R.id.iv_next_day)
    private ImageView iv_next_day;
    @FindView(R.id.calendar)
    LinearLayout ll_calendar;
    /**
     * Holds the last device-state text, so returning to the real-time tab can restore it as the
     * title.
     */
    private String _devState;

    /**
     * Static, so these return the shared range without needing a reference to the activity.
     */
    public static long getWeekStartTime() {
        return _weekStartTime;
    }

    public static long getWeekEndTime() {
        return _weekEndTime;
    }

    public static long getMonthStartTime() {
        return _monthStartTime;
    }

    public static long getMonthEndTime() {
        return _monthEndTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_sleep_report);
        // 初始化标题栏
        _titleBuilderUtil = new TitleBuilderUtil(this).setCustomTextView(getResources().getString(R.string.sleep_report)).setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this).setRightImageView(R.drawable.img_home).setRightOnclickListener(this);
        // Starts as offline until the real-time fragment reports another state through
        // devStateChangeListener.
        _devState = getResources().getString(R.string.dev_off_line);
        // 初始化 简单数据 格式化时间格式器
        initSimpleDateFormat();
        // The same extras bundle is handed to all four fragments.
        Bundle bundle = getIntent().getExtras();
        // -----------------------------------------------初始化 各个 Fragment
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        // 日报表 fragment
        SmbDayReportFragment smbDayReportFragment = new SmbDayReportFragment();
        smbDayReportFragment.setArguments(bundle);
        // 周报表 fragment
        SmbWeekReportFragment smbWeekReportFragment = new SmbWeekReportFragment();
        smbWeekReportFragment.setArguments(bundle);
        // 月报表 fragment
        SmbMonthReportFragment smbMonthReportFragment = new SmbMonthReportFragment();
        smbMonthReportFragment.setArguments(bundle);
        SmbRealTimeDataFragment smbRealTimeDataFragment = new SmbRealTimeDataFragment();
        smbRealTimeDataFragment.setArguments(bundle);

        // Only the real-time fragment receives the device-state listener.
        smbRealTimeDataFragment.setDevStateChangeListener(devStateChangeListener);

        // Inserting in index order 0 to 3 makes each position equal its CUR_FRAGMENT_ constant.
        fragmentList.add(CUR_FRAGMENT_REAL_TIME, smbRealTimeDataFragment);
        fragmentList.add(CUR_FRAGMENT_DAY_REPORT, smbDayReportFragment);
        fragmentList.add(CUR_FRAGMENT_WEEK_REPORT, smbWeekReportFragment);
        fragmentList.add(CUR_FRAGMENT_MONTH_REPORT, smbMonthReportFragment);
        // ------------------------------------------------ 将 Fragment 添加到 管理器中
        _mainFragmentController = MainFragmentController.getInstance(getSupportFragmentManager(), R.id.fl_report, fragmentList);
        // 设置监听器
        rg_report.setOnCheckedChangeListener(this);
        // 默认显示 实时数据界面
        _mainFragmentController.showFragment(0);

        // The popup calendar reports date taps, scrolls and OK presses back through onClickDate,
        // scroll and onClickOk.
        _calendarUtils = new CalendarUtils(this);
        _calendarUtils.setCalendarListener(this);


        // The range label toggles the calendar popup, and the two arrows step the range back or
        // forward.
        tv_record_time.setOnClickListener(this);
        iv_last_day.setOnClickListener(this);
        iv_next_day.setOnClickListener(this);

        // curFragmentFlag is still -1 here, so the managementCalendar call inside initTime matches
        // no case and only the raw start and end values are stored.
        initTime();
        // Hidden because the real-time view, shown first, has no date range.
        ll_calendar.setVisibility(View.GONE);

    }

    /** 初始化 日期格式化器 */
    public void initSimpleDateFormat() {
        // Chinese locales get a date-only numeric pattern. Every other locale gets an English
        // month name plus time of day, so those labels include the noon time of each bound.
        Locale local = AppUtils.languageType(getApplicationContext());
        if (local.equals(Locale.CHINA) || local.equals(Locale.TAIWAN)) {// 如果是 中文简体/中文繁体
            _dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        } else {
            _dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
        }
    }

    /**
     * The body is empty and super is not called, so nothing, including fragment manager state, is
     * written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each report case shows its fragment, sets the title, shows the date bar, records the
        // flag and only then calls managementCalendar, which needs the new flag to know which
        // range to align.
        switch (checkedId) {
            //实时数据
            case R.id.btn_smb_real_time:
                // Restores the stored device state as the title instead of a report name.
                _mainFragmentController.showFragment(CUR_FRAGMENT_REAL_TIME);
                //设置顶部标题
                _titleBuilderUtil.setCustomTextView(_devState);
                ll_calendar.setVisibility(View.GONE);
                curFragmentFlag = CUR_FRAGMENT_REAL_TIME;
                break;
            //日表
            case R.id.btn_day_report:
                _mainFragmentController.showFragment(CUR_FRAGMENT_DAY_REPORT);
                //设置顶部标题
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.day_report));
                ll_calendar.setVisibility(View.VISIBLE);
                curFragmentFlag = CUR_FRAGMENT_DAY_REPORT;
                // Re-aligns the day range from its own start, so the hour becomes 12 while minutes
                // and seconds are kept.
                managementCalendar(new Date(_dayStartTime));
                _calendarUtils.setModel(Model.DAY);

                break;
            //周报表
            case R.id.rb_week_report:
                _mainFragmentController.showFragment(CUR_FRAGMENT_WEEK_REPORT);
                //设置顶部标题
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.week_report));
                ll_calendar.setVisibility(View.VISIBLE);
                curFragmentFlag = CUR_FRAGMENT_WEEK_REPORT;
                // The week start is first copied from the day start by initTime, so the first week
                // shown is the Sunday-to-Saturday week containing that day.
                managementCalendar(new Date(_weekStartTime));
                _calendarUtils.setModel(Model.WEEK);
                break;
            //月报表
            case R.id.rb_month_report:
                _mainFragmentController.showFragment(CUR_FRAGMENT_MONTH_REPORT);
                //设置顶部标题
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.month_report));
                ll_calendar.setVisibility(View.VISIBLE);
                curFragmentFlag = CUR_FRAGMENT_MONTH_REPORT;
                // Aligned from the month start, so the first month shown is the one containing the
                // initial day, spanning its 1st to its last day.
                managementCalendar(new Date(_monthStartTime));
                _calendarUtils.setModel(Model.MONTH);

                break;
            default:
                break;
        }
    }

    public static long getDayStartTime() {
        return _dayStartTime;
    }

    public static long getDayEndTime() {
        return _dayEndTime;
    }

    /**
     * AppUtils.obtainSmbDataSearchTime supplies index 0 as the day start and index 1 as the day
     * end. Week and month starts borrow the day start so their tabs open on the period containing
     * that day. Their end values stay untouched until managementCalendar runs for that tab.
     */
    private void initTime() {
        long[] times = AppUtils.obtainSmbDataSearchTime();
        _dayStartTime = times[0];
        _dayEndTime = times[1];
        _weekStartTime = _dayStartTime;
        _monthStartTime = _dayStartTime;
        managementCalendar(new Date(_dayStartTime));
    }


    @Override
    public void onClick(View v) {
        // A new click stream is built on every onClick. startWith(null) makes the switch below run
        // for the click that triggered this call, and throttleFirst lets through at most one
        // emission per second.
        RxView.clicks(v).startWith((Void) null).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                switch (v.getId()) {
                    case R.id.iv_last_day:
                        // 判断 当前显示的 报表 是 日表 周表 月表 中的 哪一种
                        switch (curFragmentFlag) {
                            // 如果 显示的是 日表
                            case CUR_FRAGMENT_DAY_REPORT:
                                // Steps back one day: the old start becomes the end. For example,
                                // a range of noon D to noon D+1 becomes noon D-1 to noon D.
                                _dayEndTime = _dayStartTime;
                                _dayStartTime -= ONE_DAY_TIME_IN_MILLS;
                                // 设置时间显示
                                tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—" + _dateFormat.format(_dayEndTime));
                                // 发送事件出去 更新时间
                                EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_dayStartTime, _dayEndTime));
                                // 改变 日表界面 的 数据
                                SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                smbDayReportFragment.getData();
                                break;
                            // 如果 当前显示的 周表
                            case CUR_FRAGMENT_WEEK_REPORT:
                                // With a Sunday-noon start, the new end is the Saturday noon just
                                // before it and the new start is the Sunday six days before that.
                                // This keeps the Sunday-to-Saturday shape that managementCalendar
                                // builds.
                                _weekEndTime = _weekStartTime - ONE_DAY_TIME_IN_MILLS;
                                _weekStartTime -= 7 * ONE_DAY_TIME_IN_MILLS;
                                // 设置时间显示
                                tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—" + _dateFormat.format(_weekEndTime));
                                // 发送事件出去 更新时间
                                EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_weekStartTime, _weekEndTime));
                                // 改变 周表界面 的 数据
                                SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                smbWeekReportFragment.getData();
                                break;
                            // 如果 当前显示的 是月表
                            case CUR_FRAGMENT_MONTH_REPORT:
                                // The new end is the day before the old start, which is the last
                                // day of the previous month. The new start is the old start moved
                                // back one calendar month, so a range from the 1st to the 31st
                                // becomes the previous month's 1st to its last day.
                                _monthEndTime = _monthStartTime - ONE_DAY_TIME_IN_MILLS;

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(_monthStartTime);
                                calendar.add(Calendar.MONTH, -1);
                                _monthStartTime = calendar.getTimeInMillis();
                                // 设置时间显示
                                tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—" + _dateFormat.format(_monthEndTime));
                                // 发送事件出去 更新时间
                                EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_monthStartTime, _monthEndTime));
                                // 改变 月表界面 的 数据
                                SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                smbMonthReportFragment.getData();
                                break;
                            default:
                                break;
                        }
                        break;
                    case R.id.tv_record_time:

                        // Tapping the label while the popup is open closes it. Opening it first
                        // shows the popup and then points it at the start of the active range; on
                        // the real-time tab no date is set.
                        if (_calendarUtils.isShow()) {
                            _calendarUtils.dissPopuWindow();
                        } else {
                            _calendarUtils.showPopuWindow(ll_report_bottom);
                            switch (curFragmentFlag) {
                                case CUR_FRAGMENT_DAY_REPORT:
                                    _calendarUtils.setCurCalendar(new Date(_dayStartTime));
                                    break;
                                case CUR_FRAGMENT_WEEK_REPORT:
                                    _calendarUtils.setCurCalendar(new Date(_weekStartTime));
                                    break;
                                case CUR_FRAGMENT_MONTH_REPORT:
                                    _calendarUtils.setCurCalendar(new Date(_monthStartTime));
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;
                    case R.id.iv_next_day:

                        switch (curFragmentFlag) {
                            case CUR_FRAGMENT_DAY_REPORT:
                                // The day can move forward only if its new start would not pass
                                // now; otherwise a "no report" toast is shown and nothing changes.
                                if (_dayStartTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                                    T.showShort(getApplicationContext(), R.string.no_report);
                                } else {
                                    _dayStartTime += ONE_DAY_TIME_IN_MILLS;
                                    _dayEndTime += ONE_DAY_TIME_IN_MILLS;
                                    // 设置时间显示
                                    tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—" + _dateFormat.format(_dayEndTime));
                                    // 发送事件出去 更新时间
                                    EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_dayStartTime, _dayEndTime));

                                    // 改变 日表界面 的 数据
                                    SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                    smbDayReportFragment.getData();
                                }
                                break;
                            case CUR_FRAGMENT_WEEK_REPORT:
                                // The week guard tests the day after the current end. The forward
                                // step is a fixed 7 × 24 hours on both bounds.
                                if (_weekEndTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                                    T.showShort(getApplicationContext(), R.string.no_report);
                                } else {
                                    _weekStartTime += 7 * ONE_DAY_TIME_IN_MILLS;
                                    _weekEndTime += 7 * ONE_DAY_TIME_IN_MILLS;
                                    // 设置时间显示
                                    tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—" + _dateFormat.format(_weekEndTime));
                                    // 发送事件出去 更新时间
                                    EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_weekStartTime, _weekEndTime));
                                    // 改变 周表界面 的 数据
                                    SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                    smbWeekReportFragment.getData();
                                }
                                break;
                            case CUR_FRAGMENT_MONTH_REPORT:
                                // Same guard as the week, using the day after the month end.
                                if (_monthEndTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                                    T.showShort(getApplicationContext(), R.string.no_report);
                                } else {
                                    // The next month starts the day after the current end. Its end
                                    // is one calendar month later minus a day: with an old end on
                                    // the 31st, the start is the next 1st at noon, one month later
                                    // is the following 1st, and the end is the day before that.
                                    _monthStartTime = _monthEndTime + ONE_DAY_TIME_IN_MILLS;
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(_monthStartTime);
                                    calendar.add(Calendar.MONTH, 1);
                                    _monthEndTime = calendar.getTimeInMillis() - ONE_DAY_TIME_IN_MILLS;

                                    // 设置时间显示
                                    tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—" + _dateFormat.format(_monthEndTime));
                                    // 发送事件出去 更新时间
                                    EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_monthStartTime, _monthEndTime));

                                    // 改变 月表界面 的 数据
                                    SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                                    smbMonthReportFragment.getData();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // The title bar's left image goes back by finishing the activity. The right
                    // image posts a go-back-home FinishEvent for whichever screens listen for it.
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                        break;
                }
            }
        });
    }

    /**
     * Compares year, then month, then day, ignoring time of day. The popup's button is enabled
     * when the selected day is today or earlier; for example, a later day in the current month
     * disables it.
     */
    public void setButtonEnable(Calendar curCalendar, Calendar curSelectCalendar) {
        int currentYear = curCalendar.get(Calendar.YEAR);
        int currentMonth = curCalendar.get(Calendar.MONTH);
        int curDay = curCalendar.get(Calendar.DATE);
        int curSelectYear = curSelectCalendar.get(Calendar.YEAR);
        int curSelectMouth = curSelectCalendar.get(Calendar.MONTH);
        int curSelectDay = curSelectCalendar.get(Calendar.DATE);
        //当前选择日期 不晚于 当前日期
        if (curSelectYear < currentYear || (currentYear == curSelectYear && curSelectMouth < currentMonth || (currentYear == curSelectYear && currentMonth == curSelectMouth && curSelectDay <= curDay))) {
            _calendarUtils.setButtonEnable(true);
        } else {
            _calendarUtils.setButtonEnable(false);
        }
    }

    /**
     * A tapped date immediately re-aligns the active range to that date, before OK is pressed,
     * then updates the button state.
     */
    @Override
    public void onClickDate(Date curSelectDate) {
        Calendar curSelectCalendar = Calendar.getInstance();
        curSelectCalendar.setTime(curSelectDate);
        managementCalendar(curSelectDate);
        setButtonEnable(_curCalendar, curSelectCalendar);
    }

    /**
     * Scrolling the calendar re-aligns the range and button state the same way a tap does.
     */
    @Override
    public void scroll(Date date) {
        Calendar curSelectCalendar = Calendar.getInstance();
        curSelectCalendar.setTime(date);
        managementCalendar(date);
        setButtonEnable(_curCalendar, curSelectCalendar);
    }


    /**
     * The range was already set by onClickDate or scroll, so OK only checks it and reloads. The
     * check uses the day range whatever the tab. If the day start is more than 86,400,000 ms after
     * now, the ranges are reset from AppUtils, which re-aligns the active tab, and a "no report"
     * toast is shown. Otherwise changeView reloads the visible report.
     */
    @Override
    public void onClickOk(Date selectDate) {
        Calendar _dayCalendar = Calendar.getInstance();
        _dayCalendar.setTimeInMillis(_dayStartTime);
        if (_dayCalendar.getTimeInMillis() - _curCalendar.getTimeInMillis() > (ONE_DAY_TIME_IN_MILLS)) {
            initTime();
            T.showShort(getApplicationContext(), R.string.no_report);
        } else {
            changeView();
        }
    }

    /**
     * 修改显示 数据
     */
    private void changeView() {
        // 改变 不同界面的 数据
        switch (curFragmentFlag) {
            // 如果 当前是 日表 界面
            case CUR_FRAGMENT_DAY_REPORT:
                // Only the three report flags reload data; the real-time tab and the unset flag of
                // -1 do nothing.
                SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                smbDayReportFragment.getData();
                break;
            // 如果 当前是 周表 界面
            case CUR_FRAGMENT_WEEK_REPORT:
                SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                smbWeekReportFragment.getData();
                break;
            // 如果 当前是 月表 界面
            case CUR_FRAGMENT_MONTH_REPORT:
                SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                smbMonthReportFragment.getData();
                break;
        }
    }

    /**
     * 根据 给出的时间 管理 界面数据 （日-周-月）
     */
    private void managementCalendar(Date date) {
        // The clone keeps the time zone of _curCalendar, and its week starts on Sunday. Fixing the hour at 12
        // puts every range boundary at noon, so a day range runs from noon to noon of the next
        // day.
        Calendar curSelect = (Calendar) _curCalendar.clone();
        curSelect.setFirstDayOfWeek(Calendar.SUNDAY);
        curSelect.setTime(date);
        // Minutes, seconds and milliseconds still come from the given date, so bounds are noon
        // only when the date has no minutes or seconds.
        curSelect.set(Calendar.HOUR_OF_DAY, 12);
        // 判断 当前显示的 报表 是 日表 周表 月表 中的 哪一种
        switch (curFragmentFlag) {
            case CUR_FRAGMENT_DAY_REPORT:
                // The day range is a fixed 24 hours from noon of the chosen day.
                _dayStartTime = curSelect.getTimeInMillis();
                _dayEndTime = _dayStartTime
                        + ONE_DAY_TIME_IN_MILLS;
                tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—" + _dateFormat.format(_dayEndTime));
                break;
            case CUR_FRAGMENT_WEEK_REPORT:
                // Reading Saturday's millis before setting Sunday commits the first change. With
                // Sunday as the first day of the week, both days fall in the same week, so the end
                // is the Saturday after the start. For example, a Wednesday gives the Sunday three
                // days earlier and the Saturday three days later.
                curSelect.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                _weekEndTime = curSelect.getTimeInMillis();
                curSelect.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                _weekStartTime = curSelect.getTimeInMillis();
                tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—" + _dateFormat.format(_weekEndTime));
                break;
            case CUR_FRAGMENT_MONTH_REPORT:
                // getActualMaximum gives this month's length, such as 30 or 28, so the end is that
                // last day at noon. Setting the date to 1 afterwards gives the start.
                curSelect.set(Calendar.DATE, curSelect.getActualMaximum(Calendar.DATE));
                _monthEndTime = curSelect.getTimeInMillis();
                curSelect.set(Calendar.DATE, 1);
                _monthStartTime = curSelect.getTimeInMillis();
                tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—" + _dateFormat.format(_monthEndTime));
                break;
        }
    }

    /**
     * Callbacks the real-time fragment uses to report whether the device is online, offline or
     * unbound.
     */
    public interface DevStateChangeListener {
        void devOnline();

        void devOffLine();

        void devUnBind();
    }

    /**
     * 接收 设备 在线 离线 解绑 状态
     */
    DevStateChangeListener devStateChangeListener = new DevStateChangeListener() {
        // Each callback stores its text in _devState and writes it to the title at once, even when
        // a report tab is showing.
        @Override
        public void devOnline() {
            _devState = getString(R.string.dev_online);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_online));
        }

        @Override
        public void devOffLine() {
            _devState = getString(R.string.dev_off_line);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_off_line));
        }

        @Override
        public void devUnBind() {
            _devState = getString(R.string.dev_unbind);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_unbind));
        }
    };
}

package com.hc.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.sleep.SleepReportActivity;
import com.hc.activity.sleep.SmbRealTimeDataFragment;
import com.hc.adapter.DayReportExpandableListAdapter;
import com.hc.sleepmgr.R;
import com.hc.util.DateUtils;
import com.hc.view.calendar.CompactCalendarView;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChart.SmbHistoryChart;
import com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import chartsLib.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** The rules the sleep report rests on: time ranges, counts, evaluations, states and failures. */
@RunWith(FreshAppRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SleepReportRulesTest extends WithEcsServer {

    /** Durations print as hours:minutes, hours not wrapped at a day, seconds dropped. */
    @Test
    public void durationsPrintAsHoursAndMinutes() {
        assertEquals("00:00", DateUtils.obtainTimeString(0));
        assertEquals("01:02", DateUtils.obtainTimeString(3_723_000L));
        assertEquals("08:30", DateUtils.obtainTimeString(30_600_000L));
        assertEquals("25:00", DateUtils.obtainTimeString(90_000_000L));
    }

    /** The day report's detail: evaluation words, missing figures as "- -", summed counts. */
    @Test
    public void dayDetailConvertsEvaluationsAndMissingFigures() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SleepDayBriefReport r = new SleepDayBriefReport();
        r.setEvalution("优");
        r.setDeepSleepTime(-1);
        r.setLightSleepTime(5 * SleepData.HOUR);
        r.setBodyMoveFrequency(23);
        r.setTurnOverFrequency(11);
        r.setOffBedFrequency(-1);
        r.setMaxHeartRate(-1);
        View detail = detail(a, r);
        assertEquals(a.getString(R.string.smb_evaluation_excellent), text(detail, R.id.tv_sleep_quality));
        assertEquals("- -", text(detail, R.id.tv_deep_sleep_time));
        assertEquals("05:00", text(detail, R.id.tv_light_sleep_time));
        assertEquals("05:00", text(detail, R.id.tv_sleep_duration));
        assertEquals("- -", text(detail, R.id.tv_off_bed_times));
        assertEquals("34", text(detail, R.id.tv_body_move_count));
        assertEquals("11", text(detail, R.id.tv_turn_over_count));
        assertEquals("- -", text(detail, R.id.tv_maximum_heart_rate));

        String[][] words = {{"良好", a.getString(R.string.good)}, {"一般", a.getString(R.string.average)},
                {"差", a.getString(R.string.bad)}, {"良", "--"}, {null, "- -"}};
        for (String[] w : words) {
            r.setEvalution(w[0]);
            assertEquals(String.valueOf(w[0]), w[1], text(detail(a, r), R.id.tv_sleep_quality));
        }
    }

    /** Week and month reports count the nights per rating of the days in range only. */
    @Test
    public void historyPieCountsRatingsOfDaysInRange() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 1, 12, 0, 0);
        long weekStart = c.getTimeInMillis();
        long weekEnd = weekStart + 6 * 24 * SleepData.HOUR;
        List<SleepDayBriefReport> reports = new ArrayList<>();
        String[] ratings = {"优", "良好", "一般", "一般", "好", null};
        for (int i = 0; i < ratings.length; i++) {
            SleepDayBriefReport r = new SleepDayBriefReport();
            r.setDateString(day.format(weekStart + i * 24 * SleepData.HOUR));
            r.setEvalution(ratings[i]);
            reports.add(r);
        }
        SleepDayBriefReport outside = new SleepDayBriefReport();
        outside.setDateString("2026-03-09");
        outside.setEvalution("差");
        reports.add(outside);

        PieChartView week = pie(a, weekStart, weekEnd, reports);
        assertEquals(a.getString(com.yf.smblib.R.string.smb_chart_week_sleep_condition), week.getPieChartData().getCenterText1());
        assertEquals("优：1天 | 良：1天", week.getPieChartData().getCenterText2());
        assertEquals("中：2天 | 差：0天", ((chartsLib.model.PieChartData) week.getPieChartData()).getCenterText3());

        c.set(2026, Calendar.MARCH, 31, 12, 0, 0);
        PieChartView month = pie(a, weekStart, c.getTimeInMillis(), reports);
        assertEquals(a.getString(com.yf.smblib.R.string.smb_chart_month_sleep_condition), month.getPieChartData().getCenterText1());
        assertEquals("中：2天 | 差：1天", ((chartsLib.model.PieChartData) month.getPieChartData()).getCenterText3());
    }

    /** The week's heart chart draws a min line that starts on a later day than max and avg. */
    @Test
    public void heartChartMinLineMayStartOnLaterDay() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<SleepDayBriefReport> reports = new ArrayList<>();
        for (int min : new int[]{0, 50, 55}) {
            SleepDayBriefReport r = marchDay(reports.size() + 1);
            r.setMaxHeartRate(90);
            r.setAvgHeartRate(70);
            r.setMinHeartRate(min);
            reports.add(r);
        }
        LinearLayout box = new LinearLayout(a);
        marchWeek(reports).loadHeartRateColumnChart(box);
        List<lecho.lib.hellocharts.model.Line> lines = ((LineChartView) SleepReportJobsTest.firstOf(box, LineChartView.class)).getLineChartData().getLines();
        // max, min, avg; the min line joins the second and third day
        assertEquals(3, lines.size());
        assertEquals(2, lines.get(1).getValues().size());
    }

    /** The turn-over chart's axis reaches a day's turn-overs plus body moves above 1500. */
    @Test
    public void turnOverAxisFitsLargeDailyCount() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SleepDayBriefReport r = marchDay(2);
        r.setTurnOverFrequency(1000);
        r.setBodyMoveFrequency(700);
        LinearLayout box = new LinearLayout(a);
        marchWeek(Arrays.asList(r)).loadTurnOverLineChart(box);
        LineChartView chart = (LineChartView) SleepReportJobsTest.firstOf(box, LineChartView.class);
        assertTrue(String.valueOf(chart.getMaximumViewport().top), chart.getMaximumViewport().top >= 1700);
    }

    /** Without a mattress id the report says the device is not bound and offers no live wave. */
    @Test
    public void noMattressShowsUnbound() {
        SleepReportActivity report = SleepData.openReport(server, "{}", null);

        assertTrue(AppDriver.visibleTexts(report.getWindow().getDecorView()).contains(report.getString(R.string.dev_unbind)));
        assertFalse(report.findViewById(R.id.obtain_cardio).isEnabled());
    }

    /** A mattress with no recent minute is offline: the title says so and the live wave is off. */
    @Test
    public void mattressWithoutMinutesIsOffline() {
        String data = "{\"devices\":[{\"devId\":\"A0000000000078\",\"type\":\"Mattress\",\"owner\":\"" + SleepData.PHONE + "\"}]}";
        SleepReportActivity report = SleepData.openReport(server, data, "A0000000000078");
        SleepData.await(() -> AppDriver.visibleTexts(report.getWindow().getDecorView())
                .contains(report.getString(R.string.dev_off_line)), 5000);

        assertTrue(AppDriver.visibleTexts(report.getWindow().getDecorView()).contains(report.getString(R.string.dev_off_line)));
        assertFalse(report.findViewById(R.id.obtain_cardio).isEnabled());
    }

    /** The live wave keeps asking through three failed answers and stops at the fourth. */
    @Test
    public void liveWaveStopsAfterRepeatedFailures() {
        SleepReportActivity report = SleepData.openReport(server, SleepData.night(SleepData.MATTRESS), SleepData.MATTRESS);
        TextView obtain = (TextView) report.findViewById(R.id.obtain_cardio);
        SmbRealTimeDataFragment live = null;
        for (android.support.v4.app.Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmbRealTimeDataFragment) live = (SmbRealTimeDataFragment) f;
        }
        SleepData.await(() -> ((TextView) report.findViewById(R.id.tv_heartRate)).getText().length() > 0, 3000);
        obtain.performClick();
        assertEquals(report.getString(R.string.stop), obtain.getText().toString());

        // the answers FetcherRequest hands on: a timeout, no data, a timeout
        live.timeOut();
        live.noData();
        live.timeOut();
        assertEquals(report.getString(R.string.stop), obtain.getText().toString());
        live.timeOut();
        assertEquals(report.getString(R.string.obtain_cardio), obtain.getText().toString());
        assertEquals(report.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
    }

    /** A day picked in the calendar becomes the noon-to-noon day range; later days cannot be confirmed. */
    @Test
    public void calendarPicksNoonToNoonDayAndRefusesLaterDays() {
        SleepReportActivity report = SleepData.openReport(server, SleepData.night(SleepData.MATTRESS), SleepData.MATTRESS);
        SleepData.tap(report.findViewById(R.id.btn_day_report));
        SleepData.tap(report.findViewById(R.id.tv_record_time));
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        CompactCalendarView calendar = (CompactCalendarView) content.findViewById(R.id.compactcalendar_view);
        Button ok = (Button) content.findViewById(R.id.btn_ok);

        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(SleepReportActivity.getDayStartTime());
        first.set(Calendar.DAY_OF_MONTH, 1);
        tapDay(calendar, first);
        assertTrue(ok.isEnabled());
        first.set(Calendar.HOUR_OF_DAY, 12);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTimeInMillis(), SleepReportActivity.getDayStartTime());
        assertEquals(first.getTimeInMillis() + 24 * SleepData.HOUR, SleepReportActivity.getDayEndTime());
        ok.performClick();
        assertFalse(popup.isShowing());

        Calendar now = Calendar.getInstance();
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        Calendar lastMonthLaterDay = (Calendar) now.clone();
        lastMonthLaterDay.add(Calendar.MONTH, -1);
        lastMonthLaterDay.set(Calendar.DAY_OF_MONTH, lastMonthLaterDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        report.setButtonEnable(now, tomorrow);
        assertFalse(ok.isEnabled());
        report.setButtonEnable(now, now);
        assertTrue(ok.isEnabled());
        report.setButtonEnable(now, lastMonthLaterDay);
        assertTrue(ok.isEnabled());
    }

    private static View detail(Activity a, SleepDayBriefReport r) {
        DayReportExpandableListAdapter adapter = new DayReportExpandableListAdapter(a,
                Arrays.asList("0", "1", "2", "3"), r, new SmbSleepDurationPieChartHandler(),
                new SleepTimePieDuration(), new SmbDayChart(a));
        return adapter.getRealChildView(1, 0, true, null, new FrameLayout(a));
    }

    private static PieChartView pie(Activity a, long start, long end, List<SleepDayBriefReport> reports) {
        SmbHistoryChart chart = new SmbHistoryChart();
        chart.setData(start, end, reports);
        LinearLayout box = new LinearLayout(a);
        chart.loadSleepConditionPieChart(box);
        return (PieChartView) SleepReportJobsTest.firstOf(box, PieChartView.class);
    }

    private static SleepDayBriefReport marchDay(int day) {
        SleepDayBriefReport r = new SleepDayBriefReport();
        r.setDateString("2026-03-0" + day);
        return r;
    }

    /** The chart of the week from 2026-03-01 noon. */
    private static SmbHistoryChart marchWeek(List<SleepDayBriefReport> reports) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 1, 12, 0, 0);
        SmbHistoryChart chart = new SmbHistoryChart();
        chart.setData(c.getTimeInMillis(), c.getTimeInMillis() + 6 * 24 * SleepData.HOUR, reports);
        return chart;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the day's cell of the month the calendar shows (title row, weekday row, six weeks). */
    private static void tapDay(CompactCalendarView v, Calendar day) {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 720, 560);
        }
        Calendar firstOfMonth = (Calendar) day.clone();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        int offset = (firstOfMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        int index = offset + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = (index % 7 + 0.5f) * v.getWidth() / 7f;
        float y = (index / 7 + 2 + 0.5f) * v.getHeight() / 8f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.runFor(100);
    }
}

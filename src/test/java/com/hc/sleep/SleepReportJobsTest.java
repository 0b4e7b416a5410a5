package com.hc.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hc.AppDriver;
import com.hc.FreshAppRunner;
import com.hc.WithEcsServer;
import com.hc.activity.sleep.SleepReportActivity;
import com.hc.sleepmgr.R;
import com.yf.smblib.widget.ELGView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/** F1-F3: the sleep report opened from the care person's sleep ring on the home page. */
@RunWith(FreshAppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SleepReportJobsTest extends WithEcsServer {

    @Test
    public void realTimeShowsLatestMinuteAndLiveWave() throws Exception {
        SleepReportActivity report = SleepData.openReportFromHome(server, SleepData.night(SleepData.MATTRESS));
        List<String> texts = AppDriver.visibleTexts(report.getWindow().getDecorView());

        assertTrue(texts.toString(), texts.contains(report.getString(R.string.dev_online)));
        assertEquals(report.getString(R.string.heartRateText) + 71, text(report, R.id.tv_heartRate));
        assertEquals(report.getString(R.string.breathRateText) + 18, text(report, R.id.tv_breathRate));

        TextView obtain = (TextView) report.findViewById(R.id.obtain_cardio);
        assertEquals(report.getString(R.string.obtain_cardio), obtain.getText().toString());
        obtain.performClick();
        ELGView wave = (ELGView) SleepData.find(report, R.id.elgView);
        assertTrue("the live wave draws the samples answered over UDP",
                SleepData.await(() -> !points(wave).isEmpty(), 6000));
        assertTrue(points(wave).toString(), points(wave).get(0) >= 1500 && points(wave).get(0) < 3500);
        assertEquals(report.getString(R.string.stop), obtain.getText().toString());
        AppDriver.savePng(report, new File("target/sleep/real-time.png"));

        obtain.performClick();
        assertEquals(report.getString(R.string.obtain_cardio), obtain.getText().toString());
    }

    @Test
    public void dayReportShowsNightWithChartsAndEvaluation() throws Exception {
        SleepReportActivity report = SleepData.openReport(server, SleepData.night(SleepData.MATTRESS), SleepData.MATTRESS);

        SleepData.tap(report.findViewById(R.id.btn_day_report));
        SleepData.await(() -> AppDriver.visibleTexts(report.getWindow().getDecorView()).contains("08:30"), 5000);

        List<String> texts = AppDriver.visibleTexts(report.getWindow().getDecorView());
        // evaluation 良好, 3 h deep + 5.5 h light, the in-bed interval 22:00-07:00
        assertTrue(texts.toString(), texts.contains(report.getString(R.string.good)));
        assertTrue(texts.toString(), texts.contains("03:00") && texts.contains("05:30") && texts.contains("08:30"));
        assertTrue(texts.toString(), texts.contains("22:00") && texts.contains("07:00"));

        ExpandableListView list = (ExpandableListView) SleepData.find(report, R.id.expand_list_day_report);
        list.setSelection(0);
        AppDriver.runFor(300);
        AppDriver.savePng(report, new File("target/sleep/day-report.png"));
        // the sleep-duration pie: no one 12:00-22:00, in bed 22:00-07:00, no one 07:00-12:00
        PieChartView pie = (PieChartView) firstOf(list, PieChartView.class);
        pie.getPieChartData().finish();
        List<SliceValue> slices = pie.getPieChartData().getValues();
        assertEquals(3, slices.size());
        // (the report window keeps the milliseconds of the moment it was taken: AppUtils)
        assertEquals(10 * SleepData.HOUR, slices.get(0).getValue(), 1000);
        assertEquals(9 * SleepData.HOUR, slices.get(1).getValue(), 1000);
        assertEquals(5 * SleepData.HOUR, slices.get(2).getValue(), 1000);
        list.expandGroup(2);
        list.expandGroup(3);
        list.setSelectedGroup(2);
        AppDriver.runFor(300);
        AppDriver.savePng(report, new File("target/sleep/day-report-charts.png"));
    }

    @Test
    public void dayNavigationShowsNoDataDayAndRefusesFutureDay() {
        SleepReportActivity report = SleepData.openReport(server, SleepData.night(SleepData.MATTRESS), SleepData.MATTRESS);
        SleepData.tap(report.findViewById(R.id.btn_day_report));
        SleepData.await(() -> shows(report, report.getString(R.string.good)), 5000);
        String night = text(report, R.id.tv_record_time);

        // the day before: nothing recorded, so the report says so and shows no figures
        ShadowToast.reset();
        SleepData.tap(report.findViewById(R.id.iv_last_day));
        SleepData.await(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        AppDriver.runFor(200);

        assertEquals(SleepReportActivity.getDayStartTime() + 24 * SleepData.HOUR, SleepReportActivity.getDayEndTime());
        assertEquals(report.getString(R.string.no_report), ShadowToast.getTextOfLatestToast());
        List<String> texts = AppDriver.visibleTexts(report.getWindow().getDecorView());
        assertFalse(texts.toString(), texts.contains(report.getString(R.string.good)));
        assertTrue(texts.toString(), texts.contains("- -"));

        SleepData.tap(report.findViewById(R.id.iv_next_day));
        assertEquals(night, text(report, R.id.tv_record_time));
        assertTrue(SleepData.await(() -> shows(report, report.getString(R.string.good)), 5000));
        // forward until the next day would start after now: that step is refused (taps are taken
        // at most once a second)
        long start;
        do {
            AppDriver.runFor(1050);
            start = SleepReportActivity.getDayStartTime();
            ShadowToast.reset();
            report.findViewById(R.id.iv_next_day).performClick();
        } while (SleepReportActivity.getDayStartTime() != start);
        assertTrue(start <= System.currentTimeMillis());
        assertEquals(report.getString(R.string.no_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekAndMonthReportsCountTheNight() {
        SleepReportActivity report = SleepData.openReport(server, SleepData.night(SleepData.MATTRESS), SleepData.MATTRESS);

        SleepData.tap(report.findViewById(R.id.rb_week_report));
        AppDriver.runFor(1500);
        PieChartView weekPie = (PieChartView) firstOf(report.getWindow().getDecorView(), PieChartView.class);
        assertNotNull(weekPie);
        // one night rated 良好 in the week
        assertEquals("优：0天 | 良：1天", weekPie.getPieChartData().getCenterText2());
        assertTrue(SleepReportActivity.getWeekStartTime() <= SleepReportActivity.getDayStartTime());
        assertTrue(SleepReportActivity.getDayStartTime() <= SleepReportActivity.getWeekEndTime());

        SleepData.tap(report.findViewById(R.id.rb_month_report));
        AppDriver.runFor(1500);
        PieChartView monthPie = (PieChartView) firstOf(report.getWindow().getDecorView(), PieChartView.class);
        assertEquals(report.getString(com.yf.smblib.R.string.smb_chart_month_sleep_condition),
                monthPie.getPieChartData().getCenterText1());
        assertEquals("优：0天 | 良：1天", monthPie.getPieChartData().getCenterText2());
    }

    static boolean shows(SleepReportActivity a, String text) {
        return AppDriver.visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    static String text(SleepReportActivity a, int id) {
        return ((TextView) SleepData.find(a, id)).getText().toString();
    }

    static View firstOf(View v, Class<?> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstOf(g.getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Integer> points(ELGView wave) {
        try {
            Field f = ELGView.class.getDeclaredField("points");
            f.setAccessible(true);
            return (List<Integer>) f.get(wave);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Shows one day's sleep report for a mattress device: a per-minute chart, a sleep-duration pie and
 * an expandable list of report groups. When the view is created it reads the "device_id" argument,
 * sets up the chart and the group titles, shows a loading dialog and starts a background task.
 * That task fetches the per-minute records and the day's brief report for the day range held by
 * SleepReportActivity, and turns the report's sleep intervals into alternating pie segments. On
 * the main thread the result goes to the chart and to a new DayReportExpandableListAdapter, and
 * then the dialog is dismissed. The records, the pie data and the chart are fields shared by the
 * task and the UI code.
 */
package com.hc.activity.sleep;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.DayReportExpandableListAdapter;
import com.hc.common.ECSService;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.ByteUtils;
import com.hc.util.JacksonUtil;
import com.wf.widget.NormalDialog;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.TimeQuantum;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChartHandler.SmbPerDayChartHandler;
import com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler;
import com.yf.smblib.utils.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SmbDayReportFragment extends BaseFragment{

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, computed in int arithmetic, which fits; it places the pie
     * window's start exactly one day before its end.
     */
    public static final long ONE_DAY_TIMEINMILLIS = 24 * 3600 * 1000;

    public static final String COLOR_NO_BODY = "#C0C0C0";          // 无人-灰色
    public static final String COLOR_IN_BED = "#2dc54c";            // 在床上-绿色

    private ExpandableListView expand_list_day_report;
    private SmbSleepDurationPieChartHandler smbSleepDurationChartHandler = null;
    private List<String> _groupList = new ArrayList<>();
    private String _mattressId = null;

    private SleepTimePieDuration pieSleepDuration = null;                             //饼图总时间长度数据集合
    private List<SleepTimePieDuration.SleepDuration> sleepDurations = new ArrayList<>();  //饼图数据集合

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SmbDayChart smbDayChart = null;
    /**
     * Set by the background task from getSmbDate and read in onPostExecute to draw the day chart;
     * it is null when that fetch fails.
     */
    private List<SMBPerMinuteRecord> records = null;

    private NormalDialog _normalDialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_day_report_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        dateFormat.setTimeZone(TimeZone.getDefault());
        // _mattressId is read before initVariable, which ends by starting the load that sends the
        // id to the server.
        getArgument();
        initVariable(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not stay open after the fragment is destroyed.
        _normalDialog.dismiss();
    }

    /**
     * 获取参数
     */
    public void getArgument() {
        _mattressId = getArguments().getString("device_id");
    }


    /**
     * The order of the titles added to _groupList here sets the order of the groups on screen, and
     * onPostExecute expands groups 0 and 1, the first two titles.
     */
    private void initVariable(View view) {
        //初始化加载对话框
        _normalDialog = new NormalDialog(getActivity());
        pieSleepDuration = new SleepTimePieDuration();
        sleepDurations = new ArrayList<>();
        //曲线图
        smbDayChart = new SmbDayChart(getContext());
        smbDayChart = new SmbDayChart(getContext());
        //设置其他颜色等
        smbDayChart.setBodyMoveColor(getContext().getResources().getColor(com.yf.smblib.R.color.turn_over))        // 翻身颜色设置
        .setInbedColor(getContext().getResources().getColor(com.yf.smblib.R.color.in_bed))                             // 在床颜色设置
        .setNobodyColor(getContext().getResources().getColor(com.yf.smblib.R.color.no_body))                           //无人的灰色
        .setHeartRateExtremeCircleColor(getContext().getResources().getColor(com.yf.smblib.R.color.minHeartRate)     // 最大，最小心跳圆圈的颜色
                ,getContext().getResources().getColor(R.color.maxHeartRate))
        .setSmbClickListener(new SmbClickListener() {                                             // 点击了图片，如果有点击，才生效
                    // The chart passes the touched time and the state value at that point; the
                    // switch picks one of four toast messages from the state.
                    @Override
                    public void onClick(long time, int value) {
                        // Values other than the four states show no toast.
                        switch (value) {
                            case SmbPerDayChartHandler.NO_BODY:
                                com.yf.smblib.utils.T.showShort(getContext().getApplicationContext(), getString(R.string.smb_state_no_boby));
                                break;
                            case SmbPerDayChartHandler.IN_BED:
                                com.yf.smblib.utils.T.showShort(getContext().getApplicationContext(), getString(R.string.smb_state_in_bed));
                                break;
                            case SmbPerDayChartHandler.BODY_MOVE:
                                com.yf.smblib.utils.T.showShort(getContext().getApplicationContext(), getString(R.string.smb_state_body_move));
                                break;
                            case SmbPerDayChartHandler.DEV_OFF_LINE:
                                com.yf.smblib.utils.T.showShort(getContext().getApplicationContext(), getString(R.string.smb_state_dev_off_line));
                                break;
                            default:
                                break;
                        }

                    }
        });
        smbSleepDurationChartHandler = new SmbSleepDurationPieChartHandler();
        _mattressId = getArguments().getString("device_id");
        _groupList.clear();
        _groupList.add(getResources().getString(R.string.sleep_statistics));
        _groupList.add(getResources().getString(R.string.sleep_night_quality_statistics));
        _groupList.add(getResources().getString(R.string.sleep_heart_rate));
        _groupList.add(getResources().getString(R.string.sleep_event));
        expand_list_day_report = (ExpandableListView) view.findViewById(R.id.expand_list_day_report);
        // Passing null removes the default group and child indicator drawables.
        expand_list_day_report.setGroupIndicator(null);
        expand_list_day_report.setChildIndicator(null);
        getData();
    }

    /**
     * 获取图表中曲线的数据原型
     * @param devId 设备的ID
     * @param startTime 开始的时间
     * @param endTime 结束的时间
     * @return
     */
    public List<SMBPerMinuteRecord> getSmbDate(String devId , String startTime, String endTime){
        // Returns null in three cases: the response bytes are null or empty, the return code is
        // null or "fail", or the JSON does not parse. Callers must handle null. The request is
        // blocking network I/O, so the method is called from doInBackground.
        List<SMBPerMinuteRecord> records = null;
        byte[] contentByte = ECSService.getNewSmbPerMinuteRecord(LoginActivity.getSessionId(),devId, startTime, endTime);
        String returnString = null;
        if (null == contentByte || contentByte.length == 0) {
            return records;
        }
        // The body arrives gzip-compressed; it is unzipped and then decoded with the platform
        // default charset before the return code is parsed.
        returnString = new String(ByteUtils.unGZip(contentByte, contentByte.length));
        BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(returnString);
        if (bgsRetCode == null || "fail".equals(bgsRetCode.getRetCode())) {
            return records;
        }
        try {
            records = JacksonUtil.json2List(bgsRetCode.getRetValue(), SMBPerMinuteRecord.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return records;
    }

    /**
     * 根据数据生成屏蔽时间段
     *
     * @param sleepBriefReport
     * @return
     */
    public List<TimeMask> generateTimeMask(SleepDayBriefReport sleepBriefReport) {
        // With no report, or with a bed or wake time of 0, no masks are built and null goes to the
        // chart.
        if (sleepBriefReport == null || sleepBriefReport.getBedTime() == 0 || sleepBriefReport.getWakeUpTime() == 0) {
            return null;
        }
        // Builds two masks that shade the day outside the night: one from day start to bed time
        // and one from wake time to day end. The right mask copies the left mask's color so both
        // look the same.
        List<TimeMask> timeMaskList = new ArrayList<>();
        TimeMask timeMaskLeft = new TimeMask();
        timeMaskLeft.setColor(Color.parseColor("#0F000000"));
        timeMaskLeft.setMaskStartTime(SleepReportActivity.getDayStartTime());
        timeMaskLeft.setMaskEndTime(sleepBriefReport.getBedTime());

        TimeMask timeMaskRight = new TimeMask();
        timeMaskRight.setColor(timeMaskLeft.getColor());
        timeMaskRight.setMaskStartTime(sleepBriefReport.getWakeUpTime());
        timeMaskRight.setMaskEndTime(SleepReportActivity.getDayEndTime());

        timeMaskList.add(timeMaskLeft);
        timeMaskList.add(timeMaskRight);
        return timeMaskList;

    }

    /**
     * 加载数据
     */
    public void getData() {
        // The dialog is shown before the task starts; onPostExecute dismisses it whether loading
        // succeeded or not.
        _normalDialog.showLoadingDialog2();
        new GetSleepDayReportTask().execute();
    }


    /**
     * doInBackground makes two requests (per-minute records, then the brief report) and builds the
     * pie segments. onPostExecute runs on the main thread and renders the result.
     */
    class GetSleepDayReportTask extends AsyncTask<Void, Void, SleepDayBriefReport> {

        @Override
        protected SleepDayBriefReport doInBackground(Void... params) {

            // Empties the pie's previous segment list so a repeated load does not add to old
            // segments.
            if (pieSleepDuration.getSleepDurationList() != null && pieSleepDuration.getSleepDurationList().size() != 0) {
                pieSleepDuration.getSleepDurationList().clear();
            }
            // The day's start and end are sent as decimal millisecond strings.
            records = getSmbDate(_mattressId,String.valueOf(SleepReportActivity.getDayStartTime()),String.valueOf(SleepReportActivity.getDayEndTime()));  //去获取每分钟的图表数据
            ECSParam.GetSleepBriefReport getSleepBriefReport = new ECSParam.GetSleepBriefReport(_mattressId, SleepReportActivity.getDayStartTime(), SleepReportActivity.getDayEndTime());
            String result = ECSService.getSleepBriefReport(LoginActivity.getSessionId(),JacksonUtil.obj2Json(getSleepBriefReport));
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            // A failed brief report returns null even when records loaded; onPostExecute then
            // shows the "no report" toast but still draws the records.
            if (bgsRetCode == null || "fail".equals(bgsRetCode.getRetCode())) {
                return null;
            }

            SleepDayBriefReport sleepDayBriefReport = (SleepDayBriefReport) JacksonUtil.json2Obj(bgsRetCode.getRetValue(), SleepDayBriefReport.class);
            if (sleepDayBriefReport == null) {
                return null;
            }

            List<TimeQuantum> timeQuantaList = sleepDayBriefReport.getSleepIntervalList();
            // With no sleep intervals the report is returned without any pie segments being built.
            if (timeQuantaList == null || timeQuantaList.size() == 0) {
                return sleepDayBriefReport;
            }

            try {
                // The pie window ends at the day end time after CalendarHelper.setCalendarToNoon
                // and starts 86,400,000 ms earlier. If this throws, the stack trace is printed and
                // the window times stay as they were.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(SleepReportActivity.getDayEndTime());
                CalendarHelper.setCalendarToNoon(calendar);
                pieSleepDuration.setEndTime(calendar.getTimeInMillis());
                pieSleepDuration.setStartTime(pieSleepDuration.getEndTime() - ONE_DAY_TIMEINMILLIS);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Each interval adds a gray no-body segment from the previous end to its in-bed time,
            // then a green segment from in-bed to off-bed time. Example: one interval in at 23:00
            // and out at 07:00 gives [start, 23:00] gray, [23:00, 07:00] green and, after the
            // loop, [07:00, end] gray. n intervals make 2n+1 segments, and they fill the window
            // without gaps only when the intervals come in time order.
            long previousEndTime = pieSleepDuration.getStartTime();
            SleepTimePieDuration.SleepDuration sleepDuration_noBody = null;
            SleepTimePieDuration.SleepDuration sleepDuration_inBed = null;

            int size = timeQuantaList.size();
            for (int i = 0; i < size; i++) {
                sleepDuration_noBody = new SleepTimePieDuration.SleepDuration();
                sleepDuration_noBody.startTime = previousEndTime;
                sleepDuration_noBody.endTime = timeQuantaList.get(i).getInBedTime();
                sleepDuration_noBody.pieColor = Color.parseColor(COLOR_NO_BODY);

                sleepDuration_inBed = new SleepTimePieDuration.SleepDuration();
                sleepDuration_inBed.startTime = sleepDuration_noBody.endTime;
                sleepDuration_inBed.endTime = timeQuantaList.get(i).getOffBedTime();
                sleepDuration_inBed.pieColor = Color.parseColor(COLOR_IN_BED);

                // Chaining the next gray segment to this off-bed time keeps the segments
                // continuous.
                previousEndTime = sleepDuration_inBed.endTime;

                sleepDurations.add(sleepDuration_noBody);
                sleepDurations.add(sleepDuration_inBed);

            }

            // A final gray segment covers the time from the last off-bed time to the window end.
            SleepTimePieDuration.SleepDuration sleepDuration_end = new SleepTimePieDuration.SleepDuration();
            sleepDuration_end.startTime = previousEndTime;
            sleepDuration_end.endTime = pieSleepDuration.getEndTime();
            sleepDuration_end.pieColor = Color.parseColor(COLOR_NO_BODY);
            sleepDurations.add(sleepDuration_end);

            pieSleepDuration.setSleepDurationList(sleepDurations);

            return sleepDayBriefReport;
        }

        @Override
        protected void onPostExecute(SleepDayBriefReport sleepDayBriefReport) {
            try {
                // A null result is replaced by an empty report, so the chart and the list still
                // render, with default values.
                if (sleepDayBriefReport == null) {
                    sleepDayBriefReport = new SleepDayBriefReport();
                    com.wf.utils.T.showShort(getActivity(), getResources().getString(R.string.no_report));
                }

                /**
                 * 加载新的数据到图片中
                 */
                smbDayChart.setTimeMaskList(generateTimeMask(sleepDayBriefReport));
                // The minimum and maximum heart-rate markers are set only when both rates are
                // positive.
                if (sleepDayBriefReport.getMinHeartRate() > 0 && sleepDayBriefReport.getMaxHeartRate() > 0) {
                    smbDayChart.setHeartRateExtreme(sleepDayBriefReport.getMinHeartRate() >= 0 ? sleepDayBriefReport.getMinHeartRate() : 0, sleepDayBriefReport.getMaxHeartRate() >= 0 ? sleepDayBriefReport.getMaxHeartRate(): 0);
                }
                // A one-minute step, matching the per-minute records.
                smbDayChart.changeView(records, SleepReportActivity.getDayStartTime(),SleepReportActivity.getDayEndTime(), SmbPerDayChartHandler.ONE_MINUTE);

                // A new adapter is built on each load from the group titles, the report, the pie
                // handler, the pie data and the chart; groups 0 and 1 are then expanded with
                // animation.
                DayReportExpandableListAdapter dayReportAdapter = new DayReportExpandableListAdapter(getActivity(), _groupList, sleepDayBriefReport, smbSleepDurationChartHandler, pieSleepDuration,smbDayChart);
                expand_list_day_report.setAdapter(dayReportAdapter);
                expand_list_day_report.expandGroup(0,true);
                expand_list_day_report.expandGroup(1,true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dismiss is outside the try, so the dialog closes even if rendering throws.
            _normalDialog.dismiss();
        }
    }
}

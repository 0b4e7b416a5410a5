/*
 * Shows one device's per-minute sleep-monitor records for the day selected in SleepReportActivity,
 * together with the minimum and maximum heart rate. onCreateView binds the views, draws an empty
 * chart, reads device_id from the arguments and starts a ReqHistroySmbDataThread; each
 * CalendarChangeEvent starts a new one. That thread stores a sleep brief report in the fragment's
 * heart-rate fields, then fetches and unzips the record list and sends it to DetailHandler.
 * DetailHandler runs on the main thread and redraws the chart, masking the time outside the sleep
 * period. A request interrupted by a newer one posts no records, and onDestroy detaches the
 * handler so later messages are ignored.
 */
package com.hc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.activity.sleep.SleepReportActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.event.SmbEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.AppUtils;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.JacksonUtil;
import com.hc.util.SharedPreUtil;
import com.wf.widget.NormalDialog;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChartHandler.SmbPerDayChartHandler;
import com.yf.smblib.utils.ByteUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CardioDetailFragment extends BaseFragment {
    private String _devId;
    private DetailHandler _datailHandler;

    /**
     * Message codes for DetailHandler: OBTAIN_SUSS carries the record list in obj, while NO_DEV
     * carries nothing and only resets the chart.
     */
    private static final int OBTAIN_SUSS = 1;
    /**
     * One minute in milliseconds, passed to changeView as the spacing between chart samples.
     */
    private static final long ONE_MINUTE_INTERVAL = 60 * 1000;
    private static final int NO_DEV = 2;

    @FindView(R.id.tv_max_heart_rate)
    TextView tv_max_heart_rate;
    @FindView(R.id.tv_min_heart_rate)
    TextView tv_min_heart_rate;
    @FindView(R.id.ll_heart)
    LinearLayout ll_heart;
    @FindView(R.id.ll_event)
    private LinearLayout ll_event;

    private NormalDialog _normalDialog;

    /**
     * The latest request thread; updateSmbData interrupts the previous one before replacing this
     * reference.
     */
    private ReqHistroySmbDataThread _reqHistroySmbDataThread;


    private SmbDayChart smbDayChart;
    /**
     * Written by the request thread in getSleepBriefReport and read by DetailHandler on the main
     * thread. They are reset to 0 and null at the start of each request, so a failed report leaves
     * them cleared.
     */
    private int maxHeartRate, minHeartRate;
    private ECSParam.SleepBriefReport sleepBriefReport;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cardio_detail_fragment, container, false);
        initView(view);
        initChart();
        EventBus.getDefault().register(this);
        // The fragment must be created with arguments. An empty id only shows a toast here; the
        // request thread then sends NO_DEV and the chart stays empty.
        _devId = getArguments().getString("device_id");
        if (TextUtils.isEmpty(_devId)) {
            com.wf.utils.T.showShort(getActivity().getApplicationContext(), R.string.no_device_bound);
        }
        // Handler and dialog must exist before updateSmbData runs, because the dialog is shown
        // there and the request thread posts to the handler.
        _datailHandler = new DetailHandler(this);
        _normalDialog = new NormalDialog(getActivity());
        tv_min_heart_rate.setPadding(0, 0, 0, 0);
        tv_max_heart_rate.setPadding(0, 0, 0, 0);
        updateSmbData();
        showMask();
        return view;
    }

    /**
     * 显示遮罩
     */
    public void showMask() {
        // The guide overlay appears only once, because the preference flag is set right after it
        // is first shown.
        boolean readFlag = SharedPreUtil.getInstance(getContext()).getBoolean("smbHistoryDataChart");
        if (!readFlag) {
            AppUtils.showMask(getActivity(), R.drawable.smb_history_data_chart_mask);
            SharedPreUtil.getInstance(getActivity()).putBoolean("smbHistoryDataChart", true);
        }
    }


    public void initChart() {
        smbDayChart = new SmbDayChart(getContext());
        // The chart draws into the bound ll_event and ll_heart layouts, so initView must run
        // before initChart.
        smbDayChart.setEventViewGroup(ll_event)
                .setHeartRateViewGroup(ll_heart)
                .setBodyMoveColor(getContext().getResources().getColor(com.yf.smblib.R.color.turn_over))
                .setInbedColor(getContext().getResources().getColor(com.yf.smblib.R.color.in_bed))
                .setNobodyColor(getContext().getResources().getColor(com.yf.smblib.R.color.no_body))
                .setHeartRateExtremeCircleColor(getContext().getResources().getColor(com.yf.smblib.R.color.minHeartRate), getContext().getResources().getColor(R.color.maxHeartRate))
                .setSmbClickListener(new SmbClickListener() {
                    @Override
                    public void onClick(long time, int value) {
                        // Tapping the chart shows a toast naming the state of the tapped minute;
                        // any other value shows nothing.
                        switch (value) {
                            case SmbPerDayChartHandler.IN_BED:
                                com.yf.smblib.utils.T.showShort(CardioDetailFragment.this.getContext().getApplicationContext(), CardioDetailFragment.this.getString(R.string.smb_state_in_bed));
                                break;
                            case SmbPerDayChartHandler.BODY_MOVE:
                                com.yf.smblib.utils.T.showShort(CardioDetailFragment.this.getContext().getApplicationContext(), CardioDetailFragment.this.getString(R.string.smb_state_body_move));
                                break;
                            case SmbPerDayChartHandler.NO_BODY:
                                com.yf.smblib.utils.T.showShort(CardioDetailFragment.this.getContext().getApplicationContext(), CardioDetailFragment.this.getString(R.string.smb_state_no_boby));
                                break;
                            case SmbPerDayChartHandler.DEV_OFF_LINE:
                                com.yf.smblib.utils.T.showShort(CardioDetailFragment.this.getContext().getApplicationContext(), CardioDetailFragment.this.getString(R.string.smb_state_dev_off_line));
                                break;
                            default:
                                break;

                        }
                    }
                });


        // Draws the current day's range with no records until the request delivers data.
        smbDayChart.changeView(null, SleepReportActivity.getDayStartTime(), SleepReportActivity.getDayEndTime(), ONE_MINUTE_INTERVAL);
    }

    private void dissmiss() {
        // Dismisses only while the dialog exists and is showing, so repeated calls from both
        // message types are harmless.
        if (_normalDialog != null && _normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
    }

    /*更新数据*/
    public void updateSmbData() {
        // The loading dialog is shown only on the main thread and only if it is not already
        // showing; called from another thread, the request restarts with no dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) { //UI线程
            if (null != _normalDialog.dialog && !_normalDialog.dialog.isShowing())
                _normalDialog.showLoadingDialog2();
        }
        // The old thread is not waited for; its own isInterrupted checks stop it from posting
        // records or overwriting the report fields.
        if (_reqHistroySmbDataThread != null && _reqHistroySmbDataThread.isAlive()) {
            _reqHistroySmbDataThread.interrupt();
        }
        _reqHistroySmbDataThread = null;
        _reqHistroySmbDataThread = new ReqHistroySmbDataThread(this);
        _reqHistroySmbDataThread.start();
    }

    /**
     * A calendar change restarts loading, because the request reads the day range from
     * SleepReportActivity when it runs.
     */
    public void onEventMainThread(SmbEvent.CalendarChangeEvent calendarChangeEvent) {
        updateSmbData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Messages still queued or posted later by a running request find no fragment and are
        // dropped, instead of reading resources of a detached fragment.
        if (_datailHandler != null) {
            _datailHandler._cardioDetailFragment = null;
        }
    }

    /**
     * Created on the main thread in onCreateView with the default constructor, so handleMessage
     * updates views on that thread. It holds the fragment directly, and once onDestroy clears the
     * reference, every message is ignored.
     */
    public static class DetailHandler extends Handler {
        public CardioDetailFragment _cardioDetailFragment;

        public DetailHandler(CardioDetailFragment cardioDetailFragment) {
            SoftReference<CardioDetailFragment> cardioDetailFragmentWeakReference = new SoftReference<>(cardioDetailFragment);
            _cardioDetailFragment = cardioDetailFragmentWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (_cardioDetailFragment != null) {
                switch (msg.what) {

                    case OBTAIN_SUSS:
                        _cardioDetailFragment.dissmiss();
                        List<SMBPerMinuteRecord> smbPerMinuteRecordList = (List<SMBPerMinuteRecord>) msg.obj;
                        // The extremes are marked on the chart only when the maximum is nonzero
                        // and the report has both a bed time and a wake-up time. The text labels
                        // are set in every case and show 0 when no report arrived.
                        if (_cardioDetailFragment.maxHeartRate != 0 && _cardioDetailFragment.sleepBriefReport != null && _cardioDetailFragment.sleepBriefReport.getBedTime() != 0 && _cardioDetailFragment.sleepBriefReport.getWakeUpTime() != 0) {
                            _cardioDetailFragment.smbDayChart.setHeartRateExtreme(_cardioDetailFragment.minHeartRate, _cardioDetailFragment.maxHeartRate);
                        }

                        _cardioDetailFragment.tv_min_heart_rate.setText(String.valueOf(_cardioDetailFragment.getString(R.string.min) + _cardioDetailFragment.getString(R.string.colon) + _cardioDetailFragment.minHeartRate));
                        _cardioDetailFragment.tv_max_heart_rate.setText(String.valueOf(_cardioDetailFragment.getString(R.string.max) + _cardioDetailFragment.getString(R.string.colon) + _cardioDetailFragment.maxHeartRate));
                        // Null when there is no complete report; the chart receives the null list
                        // as it is.
                        List<TimeMask> timeMaskList = generateTimeMask(_cardioDetailFragment.sleepBriefReport);

                        // Masks are set before changeView, so the redraw with the day's records
                        // already includes them.
                        _cardioDetailFragment.smbDayChart.setTimeMaskList(timeMaskList)
                                .changeView(smbPerMinuteRecordList, SleepReportActivity.getDayStartTime(), SleepReportActivity.getDayEndTime(), ONE_MINUTE_INTERVAL);
                        break;
                    case NO_DEV:
                        _cardioDetailFragment.dissmiss();
                        // No device: close the dialog and redraw the day with no records.
                        _cardioDetailFragment.smbDayChart.changeView(null, SleepReportActivity.getDayStartTime(), SleepReportActivity.getDayEndTime(), ONE_MINUTE_INTERVAL);
                        break;
                    default:
                        break;
                }

            }

        }

        /**
         * 生成睡眠数据时间标记
         */
        public List<TimeMask> generateTimeMask(ECSParam.SleepBriefReport sleepBriefReport) {
            // Shades the day outside the sleep period with two masks, one from day start to bed
            // time and one from wake-up time to day end. With bed time B and wake-up time W, only
            // B to W stays unshaded. Returns null when the report is missing or either time is 0.
            List<TimeMask> timeMaskList = null;
            if (sleepBriefReport != null && sleepBriefReport.getBedTime() != 0 && sleepBriefReport.getWakeUpTime() != 0) {
                timeMaskList = new ArrayList<>();
                TimeMask timeMaskLeft = new TimeMask();
                timeMaskLeft.setColor(Color.parseColor("#0F000000"));//设置遮罩颜色
                timeMaskLeft.setMaskStartTime(SleepReportActivity.getDayStartTime());//设置遮罩开始时间
                timeMaskLeft.setMaskEndTime(sleepBriefReport.getBedTime());//设置遮罩结束时间

                TimeMask timeMaskRight = new TimeMask();
                timeMaskRight.setColor(timeMaskLeft.getColor());//设置遮罩颜色
                timeMaskRight.setMaskStartTime(sleepBriefReport.getWakeUpTime());//设置遮罩开始时间
                timeMaskRight.setMaskEndTime(SleepReportActivity.getDayEndTime());//设置遮罩结束时间
                timeMaskList.add(timeMaskLeft);
                timeMaskList.add(timeMaskRight);
            }

            return timeMaskList;
        }
    }

    /**
     * Background request for one day's data. It reads the device id and writes the report fields
     * straight on the fragment, then reports to DetailHandler with NO_DEV or OBTAIN_SUSS.
     */
    public static class ReqHistroySmbDataThread extends Thread {

        private CardioDetailFragment _cardioDetailFragment;

        public ReqHistroySmbDataThread(CardioDetailFragment cardioDetailFragment) {
            SoftReference<CardioDetailFragment> cardioDetailFragmentWeakReference = new SoftReference<>(cardioDetailFragment);
            _cardioDetailFragment = cardioDetailFragmentWeakReference.get();
        }

        @Override
        public void run() {
            // With no fragment or an empty device id, NO_DEV is sent so the dialog closes and an
            // empty chart is drawn.
            if (_cardioDetailFragment == null || TextUtils.isEmpty(_cardioDetailFragment._devId)) {//设备id为空
                if (_cardioDetailFragment != null)
                    _cardioDetailFragment._datailHandler.sendEmptyMessage(NO_DEV);
            } else {
                Message message = Message.obtain();
                // The day range goes to the record request as strings, while getSleepBriefReport
                // reads the same range again as numbers.
                String startTime = String.valueOf(SleepReportActivity.getDayStartTime());
                String endTime = String.valueOf(SleepReportActivity.getDayEndTime());

                // The brief report is fetched first, so the heart-rate fields are set before the
                // OBTAIN_SUSS message that reads them is sent.
                getSleepBriefReport(_cardioDetailFragment._devId);
                List<SMBPerMinuteRecord> smbList = getSmbDate(_cardioDetailFragment._devId, startTime, endTime);
                // A request replaced by a newer one (interrupted in updateSmbData) posts nothing,
                // so an older day cannot overwrite the newer one.
                if (isInterrupted()) {
                    return;
                }
                message.what = OBTAIN_SUSS;
                message.obj = smbList;
                _cardioDetailFragment._datailHandler.sendMessage(message);
            }

        }

        /**获取睡眠简报（含最大、最小心率）*/
        public void getSleepBriefReport(String devId) {
            // Cleared first, so a failed or empty report never leaves a previous day's values
            // behind.
            _cardioDetailFragment.sleepBriefReport = null;
            _cardioDetailFragment.maxHeartRate = 0;
            _cardioDetailFragment.minHeartRate = 0;
            ECSParam.GetSleepBriefReport getSleepBriefReport = new ECSParam.GetSleepBriefReport(devId,
                    SleepReportActivity.getDayStartTime(),
                    SleepReportActivity.getDayEndTime());
            String result = ECSService.getSleepBriefReport(LoginActivity
                            .getSessionId(),
                    JacksonUtil.obj2Json(getSleepBriefReport));
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            if (bgsRetCode != null) {
                String retCode = bgsRetCode.getRetCode();
                // Only a success code with a non-blank value is parsed; any other reply keeps the
                // cleared values.
                if ("success".equals(retCode)) {
                    String retValue = bgsRetCode.getRetValue();
                    if (!EcsStringUtils.isNullorWhiteSpace(retValue)) {
                        ECSParam.SleepBriefReport sleepBriefReport = GsonUtil
                                .json2Obj(retValue, ECSParam.SleepBriefReport.class);
                        // A replaced request leaves the fields to the newer one.
                        if (sleepBriefReport != null && !isInterrupted()) {
                            _cardioDetailFragment.maxHeartRate = sleepBriefReport.getMaxHeartRate();
                            _cardioDetailFragment.minHeartRate = sleepBriefReport.getMinHeartRate();
                            _cardioDetailFragment.sleepBriefReport = sleepBriefReport;
                        }
                    }
                }
            }
        }

        public List<SMBPerMinuteRecord> getSmbDate(String devId, String startTime, String endTime) {
            // The body is decompressed with ByteUtils.unGZip and decoded with the platform default
            // charset; null or empty bytes give a null list.
            byte[] result = ECSService.getNewSmbPerMinuteRecord(LoginActivity.getSessionId(), devId, startTime, endTime);
            List<SMBPerMinuteRecord> smbList = null;
            if (result != null && result.length != 0) {
                String stringResult = new String(ByteUtils.unGZip(result, result.length));
                BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(stringResult);
                if (bgsRetCode != null) {
                    String retCode = bgsRetCode.getRetCode();
                    // Any code other than fail is treated as data. A parse error is printed and
                    // leaves the list null, which the chart then draws as no records.
                    if (!"fail".equals(retCode)) {
                        smbList = null;
                        try {
                            smbList = JacksonUtil.json2List(bgsRetCode.getRetValue(), SMBPerMinuteRecord.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
            return smbList;
        }

    }
}

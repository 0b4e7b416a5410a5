/*
 * Shows one day's sleep summary for a mattress device, and reloads it on pull-to-refresh or on a
 * calendar change event. Each load starts an ObtainSleepBriefReport thread that queries
 * ECSService, parses the reply and posts a SleepBriefReportEvent through EventBus.
 * onEventMainThread then either fills the views or resets them to placeholders. The fragment and
 * its threads share _obtainSleepBriefReport, and a thread's result is posted only while that
 * thread is still stored there.
 */
package com.hc.activity.sleep;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hc.activity.BaseFragment;
import com.hc.activity.um.LoginActivity;
import com.hc.common.ECSService;
import com.hc.event.DevDataEvent.SleepBriefReportEvent;
import com.hc.event.SmbEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.EcsStringUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.JacksonUtil;
import com.hc.view.PullRefreshLayout.PullRefreshLayout;
import com.hc.view.RoundProgressBar;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SmbDailyReportFrag extends BaseFragment {
	/**
	 * Read from the host activity's "device_id" extra, and read directly by the fetch thread.
	 */
	private String _mattressId;
	private NormalDialog _dialog;

	@FindView(R.id.tv_time_to_sleep)
	private TextView tv_time_to_sleep;

	@FindView(R.id.bar1)
	private RoundProgressBar bar1;

	@FindView(R.id.tv_time_to_get_up)
	private TextView tv_time_to_get_up;

	@FindView(R.id.tv_deep_sleep)
	private TextView tv_deep_sleep;

	@FindView(R.id.tv_light_sleep)
	private TextView tv_light_sleep;

	@FindView(R.id.tv_bedtime)
	private TextView tv_bedtime;

	@FindView(R.id.tv_sleep_evalution)
	private TextView tv_sleep_evalution;

	@FindView(R.id.tv_maximum_heart_rate)
	private TextView tv_maximum_heart_rate;

	@FindView(R.id.tv_minimum_heart_rate)
	private TextView tv_minimum_heart_rate;

	@FindView(R.id.tv_wakefulness_time)
	private TextView tv_wakefulness_time;

	@FindView(R.id.tv_count_of_get_up)
	private TextView tv_count_of_get_up;

	@FindView(R.id.tv_count_of_turn_over)
	private TextView tv_count_of_turn_over;

	@FindView(R.id.tv_count_of_body_move)
	private TextView tv_count_of_body_move;

	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;

	/**
	 * The latest fetch thread. getSleepBriefReport writes it under the fragment's lock, and
	 * postResult compares against it under the same lock.
	 */
	private ObtainSleepBriefReport _obtainSleepBriefReport;

	// 时间日期显示设定为只显示到小时+分钟
	private SimpleDateFormat _dateFormat1 = new SimpleDateFormat("HH:mm",
			Locale.CHINA);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sleep_brief_report_frag,
				container, false);
		_mattressId = getActivity().getIntent().getStringExtra("device_id");
		// A blank id only triggers a toast and loading still goes ahead. For a null or empty id
		// the fetch thread posts an empty event, which resets the views.
		if (EcsStringUtils.isNullorWhiteSpace(_mattressId)) {
			T.showShort(getActivity().getApplicationContext(),
					R.string.no_device_bound);
		}
		// initView runs before initWidget, which dereferences bar1 and refresh_layout.
		initView(view);
		initWidget();
		// Register before starting the fetch so the result event cannot arrive before the
		// subscriber exists. This pairs with unregister in onDestroyView.
		EventBus.getDefault().register(this);
		getSleepBriefReport();
		return view;
	}

	/**
	 * True between onResume and onPause. Result toasts are shown only then, so a fetch that
	 * finishes in the background updates the views silently.
	 */
	private boolean isResume = false;

	@Override
	public void onResume() {

		super.onResume();
		isResume = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	private void initWidget() {
		bar1.setTitle("--");
		_dialog = new NormalDialog(getActivity());
		bar1.setCurrentValues(0);
		// 设置下拉刷新的监听
		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		refresh_layout.setDurations(1000,0);
		// Pull-to-refresh reruns the same load as onCreateView.
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getSleepBriefReport();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Must run after initWidget, because _dialog is created there. The loading dialog is shown
	 * only when the caller is on the main thread and the dialog is not already visible.
	 */
	private void getSleepBriefReport() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (_dialog.dialog != null && !_dialog.dialog.isShowing()) {
				_dialog.showLoadingDialog2();
			}
		}
		// The old thread is interrupted but not waited for. run() never checks the interrupt flag,
		// but a thread that is no longer the current fetch posts nothing.
		if (_obtainSleepBriefReport != null && _obtainSleepBriefReport.isAlive()) {
			_obtainSleepBriefReport.interrupt();
			_obtainSleepBriefReport = null;
		}
		ObtainSleepBriefReport obtainSleepBriefReport = new ObtainSleepBriefReport(SmbDailyReportFrag.this);
		// postResult locks the same monitor, so its check of the current thread and this swap
		// cannot interleave.
		synchronized (this) {
			_obtainSleepBriefReport = obtainSleepBriefReport;
		}
		obtainSleepBriefReport.start();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. A null report, or a report whose bed, deep, light
	 * and wake-up times are all zero, resets every view. Any other report fills the views, showing
	 * "--" wherever a timestamp is 0.
	 */
	public void onEventMainThread(SleepBriefReportEvent event) {

		// The loading dialog is dismissed for every outcome, not only for success.
		if (_dialog.dialog != null && _dialog.dialog.isShowing()) {
			_dialog.dismiss();
		}
		ECSParam.SleepBriefReport sleepBriefReport = event.getSleepBriefReport();
		if (sleepBriefReport == null) {
			reSetData();
			if (isResume){
				T.showShort(getActivity().getApplicationContext(),
						R.string.err_obtain_data);
			}
		}
		else if (sleepBriefReport.getBedTime()==0 &&sleepBriefReport.getDeepSleepTime() == 0 &&
				sleepBriefReport.getLightSleepTime() == 0 && sleepBriefReport.getWakeUpTime() == 0){
			
			if (isResume){
				T.showShort(getActivity().getApplicationContext(),
						R.string.no_report);}
			reSetData();
		}
		else  {

			if(sleepBriefReport.getBedTime() != 0){
				// SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so
				// the timestamp prints as HH:mm.
				tv_time_to_sleep.setText(_dateFormat1.format(sleepBriefReport
						.getBedTime())+"");
			}else {
				tv_time_to_sleep.setText("--");
			}

			if(sleepBriefReport.getWakeUpTime() != 0){
				tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport
						.getWakeUpTime())+"");
			}else {
				tv_time_to_get_up.setText("--");
			}

			long deep_sleep = sleepBriefReport.getDeepSleepTime();
			tv_deep_sleep.setText(obtainTimeString(deep_sleep));
			long light_sleep = sleepBriefReport.getLightSleepTime();
			tv_light_sleep.setText(obtainTimeString(light_sleep));
			// The field shows the fall-asleep time, so the guard checks it.
			if (sleepBriefReport.getFallAsleepTime()==0) {
				tv_bedtime.setText("");
			} else {
				tv_bedtime.setText(_dateFormat1.format(sleepBriefReport.getFallAsleepTime()));
			}

			tv_sleep_evalution.setText(smbEvaluationConvert(sleepBriefReport.getEvalution()));
			if (sleepBriefReport.getAwakeTime()!=0) {
				tv_wakefulness_time.setText(_dateFormat1.format(sleepBriefReport.getAwakeTime()));
			}else {
				tv_wakefulness_time.setText("--");
			}

			// 圆形进度条显示深睡时长占总睡眠时长的百分比
			int currentValue = (int) (100 * (float) deep_sleep
					/ (float) (deep_sleep + light_sleep));
			bar1.setCurrentValues(currentValue);
			// The title shows total sleep. For example, 16,200,000 ms becomes "04:30".
			bar1.setTitle(obtainTimeString(deep_sleep + light_sleep));

			// A nonzero wake-up time fills the counts and heart rates and allows the success
			// toast. Without it, the get-up field reflects the last state and the numeric fields
			// go back to "--".
			if (sleepBriefReport.getWakeUpTime()!= 0) {
				tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport
						.getWakeUpTime()));
				tv_count_of_get_up.setText(String.valueOf(sleepBriefReport
						.getOffBedFrequency()));
				tv_count_of_turn_over.setText(String
						.valueOf(sleepBriefReport.getTurnOverFrequency()));
				tv_count_of_body_move.setText(String
						.valueOf(sleepBriefReport.getBodyMoveFrequency()));
				tv_maximum_heart_rate.setText(String
						.valueOf(sleepBriefReport.getMaxHeartRate()));
				tv_minimum_heart_rate.setText(String
						.valueOf(sleepBriefReport.getMinHeartRate()));
				if (isResume) {
					T.showShort(getActivity().getApplicationContext(),
							R.string.obtain_data_success);
				}

			} else {
				// 尚无起床时间时，根据最后的状态显示相应文字
				if (TextUtils.isEmpty(sleepBriefReport.getLastState())) {
					tv_time_to_get_up.setText("--");
				} else {
					// The isEmpty check above also keeps null out of this switch, which would
					// throw NullPointerException on a null string. In this branch the wake-up time
					// is 0, so the text set earlier is "--", and the default case keeps it.
					switch (sleepBriefReport.getLastState()) {
						case "stillSleep":
							tv_time_to_get_up.setText(getString(R.string.state_sleeping));
							break;

						case "weakUp":
							tv_time_to_get_up.setText("--");
							break;
						case "offLine":
							// Shows the HH:mm of the last event followed by the offline label.
							tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport.getLastEventOccTime())
									+ getString(R.string.state_dev_off_line));
							break;
						default:
							break;
					}
				}
				reSetNumberData();
			}

		}
	}


	/**
	 * Clears only the heart rates and the counters. The times and the progress bar keep their
	 * values.
	 */
	public void reSetNumberData() {

		tv_maximum_heart_rate.setText("--");
		tv_minimum_heart_rate.setText("--");
		tv_count_of_get_up.setText("--");
		tv_count_of_turn_over.setText("--");
		tv_count_of_body_move.setText("--");
	}

	// 将所有显示数据重置为 "--"
	public void reSetData() {

		tv_time_to_sleep.setText("--");
		tv_time_to_get_up.setText("--");
		tv_deep_sleep.setText("--");
		tv_light_sleep.setText("--");
		tv_sleep_evalution.setText("--");
		tv_maximum_heart_rate.setText("--");
		tv_minimum_heart_rate.setText("--");
		tv_wakefulness_time.setText("--");
		tv_bedtime.setText("--");
		tv_count_of_get_up.setText("--");
		tv_count_of_turn_over.setText("--");
		tv_count_of_body_move.setText("--");
		// The bar title uses "--:--" rather than "--", which matches the HH:mm shape that
		// obtainTimeString produces.
		bar1.setCurrentValues(0);
		bar1.setTitle("--:--");

	}

	/**
	 * Treats time as milliseconds and pads the hours and minutes to at least two digits. Example:
	 * 5,400,000 gives hour 1 and minutes 1,800,000 / 60,000 = 30, so "01:30". 90,000,000 gives
	 * "25:00", because the hours are not wrapped at 24.
	 */
	public String obtainTimeString(long time) {
		StringBuilder hour = new StringBuilder(String.valueOf(time / 3600000));
		if (hour.length() == 1) {
			hour.insert(0, "0");
		}
		StringBuilder min = new StringBuilder(String.valueOf(time % 3600000 / 60000));
		if (min.length() == 1) {
			min.insert(0, "0");
			return hour.append(":").append(min.toString()).toString();
		}
		return hour.append(":").append(min.toString()).toString();
	}

	/**
	 * A calendar change reloads the report. The day it covers is taken from SleepReportActivity's
	 * start and end times when the thread runs.
	 */
	public void onEventMainThread(
			SmbEvent.CalendarChangeEvent calendarChangeEvent) {
		getSleepBriefReport();
	}

	/**
	 * Maps the four evaluation labels in the report to localized resource strings. Any other
	 * value, including null, becomes "--".
	 */
	public String smbEvaluationConvert(String evaluation) {
		if ("优".equals(evaluation)) {
			return getString(R.string.smb_evaluation_excellent);
		} else if ("良好".equals(evaluation)) {
			return getString(R.string.good);
		} else if ("一般".equals(evaluation)) {
			return getString(R.string.average);
		} else if ("差".equals(evaluation)) {
			return getString(R.string.bad);
		} else {
			return "--";
		}

	}

	// 后台线程获取睡眠简报，结果通过 EventBus 发送

	public static class ObtainSleepBriefReport extends Thread {
		/**
		 * The fragment whose mattress id this thread reads, and whose monitor postResult locks. It
		 * is set once, in the constructor.
		 */
		SmbDailyReportFrag _sleepBriefReportFrag;

		public ObtainSleepBriefReport(
				SmbDailyReportFrag sleepBriefReportFrag) {
			SoftReference<SmbDailyReportFrag> softReference = new SoftReference<SmbDailyReportFrag>(
					sleepBriefReportFrag);
			_sleepBriefReportFrag = softReference.get();
		}

		/**
		 * Every failure path posts an empty SleepBriefReportEvent, which the fragment treats as a
		 * failed fetch. Only a success reply with a non-blank value that parses carries a report.
		 * Any other retCode also posts an empty event. A thread that is no longer the fragment's
		 * current fetch posts nothing.
		 */
		public void run() {
			// A null fragment or empty id skips the request entirely.
			if (_sleepBriefReportFrag == null
					|| TextUtils.isEmpty(_sleepBriefReportFrag._mattressId)) {
				EventBus.getDefault().post(new SleepBriefReportEvent());
				return;
			}

			// The request covers this mattress for the day between SleepReportActivity's start and
			// end times, serialized to JSON with Jackson.
			ECSParam.GetSleepBriefReport param = new ECSParam.GetSleepBriefReport(
					_sleepBriefReportFrag._mattressId,
					SleepReportActivity.getDayStartTime(),
					SleepReportActivity.getDayEndTime());
			// Runs on this background thread with the session id from LoginActivity. The returned
			// string is decoded below.
			String bgsRet = ECSService.getSleepBriefReport(
					LoginActivity.getSessionId(), JacksonUtil.obj2Json(param));
			try {
				// Any exception thrown while decoding the reply, here or in json2Obj, lands in the
				// catch block and becomes an empty event.
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(bgsRet);
				if (bgsRetCode == null) {
					postResult(new SleepBriefReportEvent());
					return;
				}
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					postResult(new SleepBriefReportEvent());
				} else if ("success".equals(retCode)) {
					String retValue = bgsRetCode.getRetValue();
					if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
						postResult(new SleepBriefReportEvent());
					} else {
						ECSParam.SleepBriefReport sleepBriefReport = GsonUtil
								.json2Obj(retValue,
										ECSParam.SleepBriefReport.class);
						if (sleepBriefReport == null) {
							postResult(
									new SleepBriefReportEvent());
						} else {
							postResult(
									new SleepBriefReportEvent(
											sleepBriefReport));
						}
					}
				} else {
					postResult(new SleepBriefReportEvent());
				}
			} catch (Exception e) {
				e.printStackTrace();
				postResult(new SleepBriefReportEvent());
			}

		}

		/**
		 * Checks and posts while holding the fragment's monitor. If getSleepBriefReport has
		 * already stored a newer thread, this result is dropped.
		 */
		private void postResult(SleepBriefReportEvent event) {
			synchronized (_sleepBriefReportFrag) {
				if (_sleepBriefReportFrag._obtainSleepBriefReport == this) {
					EventBus.getDefault().post(event);
				}
			}
		}

	}

}

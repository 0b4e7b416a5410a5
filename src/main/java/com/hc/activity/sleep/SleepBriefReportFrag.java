/*
 * Shows one day's sleep summary for the bed device whose id arrives as the host activity's
 * "device_id" extra. Each request, whether from view creation, pull-to-refresh or a
 * calendar-change event, starts a fresh worker thread. That thread calls the remote service for
 * the day range held by SleepReportActivity and posts a SleepBriefReportEvent through EventBus,
 * empty on any failure. The main-thread handler closes the loading dialog and either fills the
 * text fields, progress ring and state line or resets them to "--". Toasts appear only while the
 * fragment is resumed.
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
import com.hc.event.DevDataEvent;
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

/**
 * 睡眠简要报告
 */
public class SleepBriefReportFrag extends BaseFragment {
	@FindView(R.id.tv_time_to_sleep)
	private TextView tv_time_to_sleep; // 入睡时间
	@FindView(R.id.tv_time_to_get_up)
	private TextView tv_time_to_get_up; // 起床时间
	@FindView(R.id.tv_deep_sleep)
	private TextView tv_deep_sleep;// 深度睡眠
	@FindView(R.id.tv_light_sleep)
	private TextView tv_light_sleep; // 浅睡
	@FindView(R.id.tv_sleep_evalution)
	private TextView tv_sleep_evalution; // 睡眠评价
	@FindView(R.id.tv_maximum_heart_rate)
	private TextView tv_maximum_heart_rate; // 最高心率
	@FindView(R.id.tv_minimum_heart_rate)
	private TextView tv_minimum_heart_rate; // 最低心率
	@FindView(R.id.tv_wakefulness_time)
	private TextView tv_wakefulness_time; // 清醒时间
	@FindView(R.id.tv_bedtime)
	private TextView tv_bedtime; // 卧床时间
	@FindView(R.id.tv_count_of_get_up)
	private TextView tv_count_of_get_up; // 起床次数
	@FindView(R.id.tv_count_of_turn_over)
	private TextView tv_count_of_turn_over; // 翻身次数
	@FindView(R.id.tv_count_of_body_move)
	private TextView tv_count_of_body_move; // 体动次数


	@FindView(R.id.bar1)
	private RoundProgressBar bar1;

	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;

	/**
	 * Formats epoch-millisecond timestamps as 24-hour hour:minute. It is only used inside the
	 * main-thread event handler, so the one shared instance is never touched by the worker thread.
	 */
	private SimpleDateFormat _dateFormat1 = new SimpleDateFormat("HH:mm",
			Locale.CHINA);
	private String _mattressId; // 床垫ID
	private NormalDialog _dialog;
	private ObtainSleepBriefReport _obtainSleepBriefReport; // 获取睡眠概要报告线程
	/**
	 * Set in onResume and cleared in onPause; it gates every toast, so a result arriving while the
	 * page is in the background updates the views silently.
	 */
	private boolean isResume = false; // 判断当前页面是否处于前台显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sleep_brief_report_frag,
				container, false);
		_mattressId = this.getActivity().getIntent()
				.getStringExtra("device_id");

		// A blank id still lets setup and the first request run: the worker then posts an empty
		// event, which resets every field to "--".
		if (EcsStringUtils.isNullorWhiteSpace(_mattressId)) {
			T.showShort(this.getActivity()
					.getApplicationContext(), R.string.no_device_bound);
		}

		initView(view);
		// initWidget creates _dialog, so it must run before getSleepBriefReport, which reads
		// _dialog.dialog.
		initWidget();
		// Events are received from view creation until onDestroyView, where the fragment unregisters.
		EventBus.getDefault().register(this);

		getSleepBriefReport();
		return view;
	}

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

		refresh_layout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
		refresh_layout.setDurations(1000, 0);
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull re-requests the same day; the previous worker, if still running, is
				// interrupted by getSleepBriefReport.
				getSleepBriefReport();
			}

			@Override
			public void onComplete() {
			}
		});
	}

	// 获取睡眠概要报告
	private void getSleepBriefReport() {
		// The loading dialog is only shown when called on the main thread; both event handlers and
		// the refresh listener reach this method there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// 显示加载对话框
			if (_dialog.dialog != null && !_dialog.dialog.isShowing()) {
				_dialog.showLoadingDialog2();
			}
		}

		// Only the newest request thread is kept. An interrupted request still finishes its call
		// but posts nothing, so an older day cannot overwrite the newer one.
		if (_obtainSleepBriefReport != null && _obtainSleepBriefReport.isAlive()) {
			_obtainSleepBriefReport.interrupt();
			_obtainSleepBriefReport = null;
		}

		// The new thread reads the mattress id and the day range when it runs, not when it is
		// created.
		_obtainSleepBriefReport = new ObtainSleepBriefReport(this);
		_obtainSleepBriefReport.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	// 获取当前页面数据
	public void onEventMainThread(DevDataEvent.SleepBriefReportEvent event) {
		// 关闭加载Dialog
		if (_dialog.dialog != null && _dialog.dialog.isShowing()) {
			_dialog.dismiss();
		}

		// A null report covers every failure path in the worker: missing id, interruption-free
		// errors, a non-success retCode, empty retValue, a parse failure or an exception.
		ECSParam.SleepBriefReport sleepBriefReport = event
				.getSleepBriefReport();
		if (sleepBriefReport == null) {
			reSetData();
			if (isResume)
				T.showShort(this.getActivity()
						.getApplicationContext(), R.string.err_obtain_data);
		} else {
			// All four values at zero is treated as "no report for this day" rather than as an
			// error.
			if (sleepBriefReport.getBedTime() == 0
					&& sleepBriefReport.getDeepSleepTime() == 0
					&& sleepBriefReport.getLightSleepTime() == 0
					&& sleepBriefReport.getWakeUpTime() == 0) {

				if (isResume)
					T.showShort(this.getActivity()
							.getApplicationContext(), R.string.no_report);
				reSetData();

			} else {
				// 入睡时间
				if (sleepBriefReport.getBedTime() != 0) {
					tv_time_to_sleep.setText(_dateFormat1.format(sleepBriefReport
							.getBedTime()));
				} else {
					tv_time_to_sleep.setText("--");
				}

				// 起床时间
				if (sleepBriefReport.getWakeUpTime() != 0) {
					tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport
							.getWakeUpTime()));
				} else {
					tv_time_to_get_up.setText("--");
				}

				// 取得深睡时间（毫秒）
				long deep_sleep = sleepBriefReport.getDeepSleepTime();
				tv_deep_sleep.setText(obtainTimeString(deep_sleep));

				// 取得浅睡时间（毫秒）
				long light_sleep = sleepBriefReport.getLightSleepTime();
				tv_light_sleep.setText(obtainTimeString(light_sleep));

				// 卧床时间
				if (sleepBriefReport.getFallAsleepTime() == 0) {
					// A zero here leaves the field blank, whereas the other time fields show "--".
					tv_bedtime.setText("");
				} else {
					tv_bedtime.setText(_dateFormat1.format(sleepBriefReport
							.getFallAsleepTime()));
				}

				// 睡眠评价
				tv_sleep_evalution.setText(smbEvaluationConvert(sleepBriefReport
						.getEvalution()));

				// 清醒时间
				if (sleepBriefReport.getAwakeTime() != 0) {
					tv_wakefulness_time
							.setText(_dateFormat1.format(sleepBriefReport
									.getAwakeTime()));
				} else {
					tv_wakefulness_time.setText("--");
				}

				// 深睡占整个睡眠过程的百分比
				int currentValue = (int) (100f * deep_sleep
						/ (deep_sleep + light_sleep));
				// Deep sleep as a whole percentage of deep plus light. Example: 3,600,000 ms deep
				// and 5,400,000 ms light give 100 × 3.6e6 / 9e6 = 40. If both are zero, the float
				// division gives NaN, which the int cast turns into 0.
				bar1.setCurrentValues(currentValue);
				// The ring title is total deep plus light sleep, so 9,000,000 ms shows "02:30".
				bar1.setTitle(obtainTimeString(deep_sleep + light_sleep));

				tv_count_of_get_up.setText(String.valueOf(sleepBriefReport
						.getOffBedFrequency()));
				tv_count_of_turn_over.setText(String.valueOf(sleepBriefReport
						.getTurnOverFrequency()));
				tv_count_of_body_move.setText(String.valueOf(sleepBriefReport
						.getBodyMoveFrequency()));

				tv_maximum_heart_rate.setText(String.valueOf(sleepBriefReport
						.getMaxHeartRate()));
				tv_minimum_heart_rate.setText(String.valueOf(sleepBriefReport
						.getMinHeartRate()));
				if (isResume)
					T.showShort(this.getActivity()
							.getApplicationContext(),
							R.string.obtain_data_success);

				// The last state overrides the wake-up text set above. "stillSleep" shows the
				// sleeping label, "weakUp" shows the wake-up time or "--", and "offLine" shows the
				// last event time followed by the offline label. Any other non-empty value keeps
				// the earlier text.
				if (TextUtils.isEmpty(sleepBriefReport.getLastState())) {
					tv_time_to_get_up.setText("--");
				} else {
					switch (sleepBriefReport.getLastState()) {
						case "stillSleep":
							tv_time_to_get_up.setText(getString(R.string.state_sleeping));
							break;
						case "weakUp":
							if (sleepBriefReport.getWakeUpTime() != 0) {
								tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport
										.getWakeUpTime()));
							} else {
								tv_time_to_get_up.setText("--");
								reSetNumberData();
							}
							break;
						case "offLine":
							tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport
									.getLastEventOccTime())
									+ getString(R.string.state_dev_off_line));
							break;
					}
				}
				// Without a wake-up time, the heart rates and counts written above are replaced
				// with "--", whatever the last state.
				if (sleepBriefReport.getWakeUpTime() == 0){
					reSetNumberData();
				}
			}
		}
	}

	/**
	 * Clears only the heart-rate and count fields; times, evaluation and the progress ring keep
	 * their values.
	 */
	public void reSetNumberData(){
		tv_maximum_heart_rate.setText("--");
		tv_minimum_heart_rate.setText("--");
		tv_count_of_get_up.setText("--");
		tv_count_of_turn_over.setText("--");
		tv_count_of_body_move.setText("--");
	}

	/**
	 * Used for a missing or all-zero report. The ring title becomes "--:--" here, while initWidget
	 * starts it at "--".
	 */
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
		bar1.setCurrentValues(0);
		bar1.setTitle("--:--");
	}

	/**
	 * 获取用毫秒表示的时间 并转化为 “小时：分钟”的形式
	 */
	public String obtainTimeString(long time) {
		// Whole hours, zero-padded to two digits. Example: 5,400,000 ms gives 5,400,000 /
		// 3,600,000 = 1, shown as "01". The remainder 1,800,000 / 60,000 gives 30 minutes, so the
		// result is "01:30". Padding only adds to single digits, so 100 hours prints "100".
		StringBuilder hour = new StringBuilder(String.valueOf(time
				/ (60 * 60 * 1000)));
		if (hour.length() == 1) {
			hour.insert(0, "0");
		}
		// Seconds left over after the whole minutes are dropped, not rounded.
		StringBuilder min = new StringBuilder(String.valueOf(time
				% (60 * 60 * 1000) / (60 * 1000)));
		if (min.length() == 1) {
			min.insert(0, "0");
		}
		return hour.append(":").append(min.toString()).toString();
	}

	// 日历主动更改数据，重新获取数据
	public void onEventMainThread(SmbEvent.CalendarChangeEvent calendarChangeEvent) {
		// The new day range is read from SleepReportActivity by the worker, so this handler only
		// needs to restart the request.
		getSleepBriefReport();
	}

	/**
	 * 睡眠质量评估
	 */
	public String smbEvaluationConvert(String evaluation) {
		// Calling equals on the literals makes a null evaluation fall through, like any unmatched
		// label, to "--".
		String retData = "--";

		if ("优".equals(evaluation)) {
			retData = getString(R.string.smb_evaluation_excellent);
		} else if ("良好".equals(evaluation)) {
			retData = getString(R.string.good);
		} else if ("一般".equals(evaluation)) {
			retData = getString(R.string.average);
		} else if ("差".equals(evaluation)) {
			retData = getString(R.string.bad);
		}
		return retData;
	}

	/**
	 * 获取睡眠概要报告
	 */
	public static class ObtainSleepBriefReport extends Thread {
		/**
		 * Holds the fragment obtained when the thread was built; run reads its mattress id from
		 * here.
		 */
		SleepBriefReportFrag _sleepBriefReportFrag;

		public ObtainSleepBriefReport(
				SleepBriefReportFrag sleepBriefReportFrag) {
			SoftReference<SleepBriefReportFrag> sr = new SoftReference<>(
					sleepBriefReportFrag);
			_sleepBriefReportFrag = sr.get();
		}

		@Override
		public void run() {
			// Posting an empty event here still lets the handler close the loading dialog and
			// reset the fields.
			if (_sleepBriefReportFrag == null
					|| TextUtils.isEmpty(_sleepBriefReportFrag._mattressId)) {
				EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
				return;
			}

			ECSParam.GetSleepBriefReport getSleepBriefReport = new ECSParam.GetSleepBriefReport(
					_sleepBriefReportFrag._mattressId,
					SleepReportActivity.getDayStartTime(),
					SleepReportActivity.getDayEndTime());
			// A blocking network call; it runs on this worker thread so the main thread is not
			// held up.
			String result = ECSService.getSleepBriefReport(
					LoginActivity.getSessionId(),
					JacksonUtil.obj2Json(getSleepBriefReport));
			// Checked only after the call returns, so an interrupt cannot cut the request short,
			// only discard its result.
			if (isInterrupted()) {
				return;
			}
			try {
				// Turns the raw response into a retCode/retValue pair; a null result means it
				// could not be read.
				BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
				if (bgsRetCode == null) {
					EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
					return;
				} else {
					// Any retCode other than "success" is reported as a failure, so the loading
					// dialog still closes.
					String retCode = bgsRetCode.getRetCode();
					// 获取数据失败或没找到
					if (!"success".equals(retCode)) {
						EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
						return;
					} else if ("success".equals(retCode)) {
						// ret_value需要客户端自己解析
						String retValue = bgsRetCode.getRetValue();
						// A success with a blank payload is reported the same way as a failure.
						if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
							EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
							return;
						}

						// The payload is itself JSON and is parsed separately from the outer
						// response into the report object.
						ECSParam.SleepBriefReport sleepBriefReport = GsonUtil.json2Obj(
								retValue, ECSParam.SleepBriefReport.class);
						if (sleepBriefReport == null) {
							EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
							return;
						} else {
							// Only this path carries data; every other exit posts the no-argument
							// event.
							EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent(sleepBriefReport));
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
				return;
			}
		}
	}
}

/*
 * Shows and edits the alarm push settings of one mattress device: six on/off switches, a daily
 * alarm time window chosen on four cyclic wheels, and an "off bed, not back" delay set on a marked
 * seek bar. On every resume and every network state event, getDevAlarmSetting loads the settings
 * on an io thread, from the server when a network is present and from the local database
 * otherwise, and refreshView copies them into the widgets on the main thread. Each user change
 * starts an UpdateDevAlarmSettingThread that sends one key and value to the server, updates the
 * cached row on success and posts a result event. onEventMainThread then closes the loading
 * dialog, re-enables the seek bar and, on failure, puts the touched control back. While the
 * loading dialog shows, onClick ignores every tap, so only one change at a time is in flight.
 */
package com.hc.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hc.activity.BaseActivity;
import com.hc.activity.um.LoginActivity;
import com.hc.adapter.TimeSelectWheelViewAdapter;
import com.hc.common.DeviceManager;
import com.hc.common.ECSService;
import com.hc.common.ObjPools;
import com.hc.domain.AlarmSetting;
import com.hc.event.DevAlarmSettingEvent;
import com.hc.event.FinishEvent;
import com.hc.event.NetStateChangeEvent;
import com.hc.iaparam.BgsRetCode;
import com.hc.iaparam.ECSParam;
import com.hc.sleepmgr.R;
import com.hc.util.DBManagerUtil;
import com.hc.util.DrawableUtils;
import com.hc.util.FindView;
import com.hc.util.GsonUtil;
import com.hc.util.InternetHelper;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.UISwitchButton;
import com.hc.view.markseekbar.MarkSeekBar;
import com.hc.view.wheelview.OnWheelChangedListener;
import com.hc.view.wheelview.OnWheelScrollListener;
import com.hc.view.wheelview.WheelView;
import com.wf.global.MyApp;
import com.wf.utils.T;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 手机APP软硬件设置-床垫-床垫设置页面
 */
public class MattressAlarmSettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private Context _context;
    /**
     * Device type and id come from the launching intent. Both go into every server request, and
     * _devId is also the key for the cached database row.
     */
    private String _devType;
    private String _devId;
    /**
     * Loading dialog shown while an update is in flight. onClick returns early while it is
     * visible, and the result handler dismisses it.
     */
    private NormalDialog _dialog;
    /**
     * Holds the load subscription. It is cleared in onPause so that a late load result is not
     * delivered to the views after the screen is paused.
     */
    private CompositeSubscription _compositeSubscription;
    /**
     * WheelView 显示内容的数据集合
     */
    private ArrayList<Integer> _beginHourList = new ArrayList<>();
    /**
     * initData fills the hour lists with 0..23 and the minute lists with 0..59. Because each index
     * equals its value, a wheel's getCurrentItem is the hour or minute itself.
     */
    private ArrayList<Integer> _beginMinuteList = new ArrayList<>();
    private ArrayList<Integer> _endHourList = new ArrayList<>();
    private ArrayList<Integer> _endMinuteList = new ArrayList<>();

    /**
     * Values sent for the six switch keys. The result handler compares the sent value against
     * these to know which way to undo a failed toggle.
     */
    private static final String ALARM_OFF = "0";
    private static final String ALARM_ON = "1";
    /**
     * Gson解析器
     */
    private Gson _gson = ObjPools.getGson();

    @FindView(R.id.ll_on_line)
    private LinearLayout ll_on_line;
    @FindView(R.id.chkbtn_on_line)
    private UISwitchButton chkbtn_on_line;

    @FindView(R.id.ll_off_line)
    private LinearLayout ll_off_line;
    @FindView(R.id.chkbtn_off_line)
    private UISwitchButton chkbtn_off_line;

    @FindView(R.id.ll_go_to_bed)
    private LinearLayout ll_go_to_bed;
    @FindView(R.id.chkbtn_go_to_bed)
    private UISwitchButton chkbtn_go_to_bed;

    @FindView(R.id.ll_off_bed)
    private LinearLayout ll_off_bed;
    @FindView(R.id.chkbtn_off_bed)
    private UISwitchButton chkbtn_off_bed;

    @FindView(R.id.ll_turn_over)
    private LinearLayout ll_turn_over;
    @FindView(R.id.chkbtn_turn_over)
    private UISwitchButton chkbtn_turn_over;

    @FindView(R.id.ll_off_bed_unback)
    private LinearLayout ll_off_bed_unback;
    @FindView(R.id.chkbtn_off_bed_unback)
    private UISwitchButton chkbtn_off_bed_unback;

    /**
     * Maps the server's alarm key names to their switches, so the result handler can find the
     * switch from the event's key. Keys with no switch, such as offBedAlarmTime and
     * alarmTimeQuantum, give null.
     */
    private HashMap<String, UISwitchButton> _chkbtnMap = new HashMap<>();

    @FindView(R.id.tv_apply)
    private TextView tv_apply;

    @FindView(R.id.begin_hour)
    private WheelView begin_hour;
    @FindView(R.id.begin_minute)
    private WheelView begin_minute;
    @FindView(R.id.end_hour)
    private WheelView end_hour;
    @FindView(R.id.end_minute)
    private WheelView end_minute;

    /**
     * The adapters are kept so that the wheel listeners can move each adapter's highlighted index.
     */
    private TimeSelectWheelViewAdapter _beginHourAdapter;
    private TimeSelectWheelViewAdapter _beginMinuteAdapter;
    private TimeSelectWheelViewAdapter _endHourAdapter;
    private TimeSelectWheelViewAdapter _endMinuteAdapter;

    @FindView(R.id.time_text)
    private TextView time_text;

    @FindView(R.id.markseekbar_time)
    private MarkSeekBar markseekbar_time;

    /**
     * Last accepted delay in minutes, that is the raw bar progress plus the bar's progress offset.
     * onProgressChanged limits each move to within 10 of this value.
     */
    private int _oldProgress;
    /**
     * Raw bar progress at the start of a drag, kept so that a failed update can put the bar back
     * where the drag began.
     */
    private int _startTouchProgress;

    @FindView(R.id.tv_unback_alarm_time)
    private TextView tv_unback_alarm_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mattress_alarm_setting);

        _context = this;
        _devType = getIntent().getStringExtra("device_type");
        _devId = getIntent().getStringExtra("device_id");
        _compositeSubscription = new CompositeSubscription();
        // initData must run before initWidget because the wheel adapters are built from the filled
        // lists. initChkbtnMap reads the switch fields, so those must already be bound.
        initData();
        initWidget();
        initChkbtnMap();
    }

    private void initData() {
        // Fills all four lists. The hour lists get 24 entries and the minute lists get 60.
        for (int i = 0; i < 24; i++) {
            _beginHourList.add(i);
            _endHourList.add(i);
        }
        for (int i = 0; i < 60; i++) {
            _beginMinuteList.add(i);
            _endMinuteList.add(i);
        }
    }

    private void initWidget() {
        _dialog = new NormalDialog(_context);
        new TitleBuilderUtil(this, R.id.mattress_alarm_setting_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(DeviceManager.getCNDevType(_devType) + " " + getResources().getString(R.string.alarm_set))
                .setLeftOnclickListener(this)
                .setRightImageView(R.drawable.img_home)
                .setRightOnclickListener(this);

        ll_on_line.setOnClickListener(this);
        ll_off_line.setOnClickListener(this);
        ll_go_to_bed.setOnClickListener(this);
        ll_off_bed.setOnClickListener(this);
        ll_turn_over.setOnClickListener(this);
        ll_off_bed_unback.setOnClickListener(this);

        tv_apply.setOnTouchListener(this);
        tv_apply.setOnClickListener(this);

        // The wheels start at the current time. They keep it only until refreshView sets the
        // stored window.
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        _beginHourAdapter = new TimeSelectWheelViewAdapter(_context, _beginHourList, curHour);
        begin_hour.setViewAdapter(_beginHourAdapter);
        begin_hour.setCurrentItem(curHour);
        // Cyclic wheels wrap around, so scrolling past 23 reaches 0 again.
        begin_hour.setCyclic(true);
        begin_hour.addChangingListener(_onWheelChangedListener);
        begin_hour.addScrollingListener(_onWheelScrollListener);

        int curMinute = calendar.get(Calendar.MINUTE);
        _beginMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _beginMinuteList, curMinute);
        begin_minute.setViewAdapter(_beginMinuteAdapter);
        begin_minute.setCurrentItem(curMinute);
        begin_minute.setCyclic(true);
        begin_minute.addChangingListener(_onWheelChangedListener);
        begin_minute.addScrollingListener(_onWheelScrollListener);

        _endHourAdapter = new TimeSelectWheelViewAdapter(_context, _endHourList, curHour);
        end_hour.setViewAdapter(_endHourAdapter);
        end_hour.setCurrentItem(curHour);
        end_hour.setCyclic(true);
        end_hour.addChangingListener(_onWheelChangedListener);
        end_hour.addScrollingListener(_onWheelScrollListener);

        _endMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _endMinuteList, curMinute);
        end_minute.setViewAdapter(_endMinuteAdapter);
        end_minute.setCurrentItem(curMinute);
        end_minute.setCyclic(true);
        end_minute.addChangingListener(_onWheelChangedListener);
        end_minute.addScrollingListener(_onWheelScrollListener);

        //SeekBar
        markseekbar_time.setTextSize(DrawableUtils.dpToPx(15.0F, getResources()));
        markseekbar_time.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        markseekbar_time.setMyPadding(10,10,10,0);
        markseekbar_time.setImageOffset(0,0);
        markseekbar_time.setMarksOffsetLeftRight(5);
        // Marks at 30, 60 and 90 on the delay bar.
        markseekbar_time.addMark(30);
        markseekbar_time.addMark(60);
        markseekbar_time.addMark(90);
        markseekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value sent is the raw progress plus the offset. For example, with an offset
                // of 5, a raw progress of 25 sends "30".
                int value = seekBar.getProgress() + ((MarkSeekBar) seekBar).getProgressOffset();
                // _oldProgress is used for the label because onProgressChanged keeps it equal to
                // the last accepted value.
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
                // The bar stays disabled until the result event for offBedAlarmTime re-enables it.
                markseekbar_time.setEnabled(false);
                _dialog.showLoadingDialog2();
                new UpdateDevAlarmSettingThread(MattressAlarmSettingActivity.this,
                        "offBedAlarmTime", value + "").start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the raw start position and seeds _oldProgress with the offset-adjusted
                // value, which is the base for the 10-minute limit.
                _startTouchProgress = seekBar.getProgress();
                _oldProgress = _startTouchProgress
                        + ((MarkSeekBar) seekBar).getProgressOffset();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int progressOffset = ((MarkSeekBar) seekBar).getProgressOffset();
                // A single step that moves more than 10 minutes from the last accepted value is
                // snapped back. For example, with _oldProgress 30 and offset 0, a jump to 45
                // exceeds 40, so the bar returns to raw 30. A move to 38 is accepted, and
                // _oldProgress becomes 38.
                if (progress + progressOffset > _oldProgress + 10 || progress + progressOffset < _oldProgress - 10) {
                    seekBar.setProgress(_oldProgress - progressOffset);
                } else {
                    seekBar.setProgress(progress);
                    _oldProgress = progress + progressOffset;
                }
            }
        });
    }

    /**
     * Finds every view the adapter reports whose text equals the given item text and sets it to
     * size 24. All other views are set to 14. The match is by displayed text, not by index.
     */
    public void setTextviewSize(String curriteItemText, TimeSelectWheelViewAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(24);
            } else {
                textvew.setTextSize(14);
            }
        }
    }

    /**
     * Keys match the alarmKey strings that onClick sends and that come back in result events.
     */
    private void initChkbtnMap() {
        _chkbtnMap.put("onLine", chkbtn_on_line);
        _chkbtnMap.put("offLine", chkbtn_off_line);
        _chkbtnMap.put("goToBed", chkbtn_go_to_bed);
        _chkbtnMap.put("offBed", chkbtn_off_bed);
        _chkbtnMap.put("turnOver", chkbtn_turn_over);
        _chkbtnMap.put("offBedUnback", chkbtn_off_bed_unback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere show up when returning to this
        // screen.
        getDevAlarmSetting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() unsubscribes the pending load but leaves the composite usable for the add made
        // on the next resume.
        _compositeSubscription.clear();
    }

    /**
     * 获取设备的推送设置
     */
    private void getDevAlarmSetting() {
        // The emitted empty string carries no data. It only triggers the map step on the io
        // scheduler.
        Subscription subsription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public AlarmSetting.MattressAlarmSetting call(String s) {
                        AlarmSetting.MattressAlarmSetting mattressAlarmSetting = null;
                        try {
                            // With no network, the cached row is used instead of calling the
                            // server.
                            int state = getNetState(MyApp.app);
                            if (state == InternetHelper.NET_NONE) {
                                mattressAlarmSetting = getLocalMattressAlarmSetting();
                            } else {
                                String rs = ECSService.getDevAlarmSetting(LoginActivity.getSessionId(), _devType, _devId);
                                BgsRetCode brc = BgsRetCode.toBgsRetCode(rs);
                                // A response that does not parse falls back to the cached row.
                                if (brc == null) {
                                    mattressAlarmSetting = getLocalMattressAlarmSetting();
                                } else {
                                    String retCode = brc.getRetCode();

                                    // Any return code other than "success", or any exception,
                                    // leaves the result null. refreshView then changes nothing, so
                                    // the widgets keep their current state.
                                    if ("success".equals(retCode)) {
                                        mattressAlarmSetting = GsonUtil.json2Obj(brc.getRetValue(), AlarmSetting.MattressAlarmSetting.class);
                                        if (mattressAlarmSetting != null) {
                                            // The device id is set before saving so that
                                            // getLocalMattressAlarmSetting's devId query can find
                                            // this row later.
                                            mattressAlarmSetting.setDevId(_devId);
                                            DBManagerUtil.getDBInstance().saveOrUpdate(mattressAlarmSetting);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mattressAlarmSetting = null;
                        }
                        return mattressAlarmSetting;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public void call(AlarmSetting.MattressAlarmSetting mattressAlarmSetting) {
                        refreshView(mattressAlarmSetting);
                    }
                });
        _compositeSubscription.add(subsription);
    }

    /**
     * Returns the first cached row for this device. It returns null when there is no row or when
     * the query throws DbException.
     */
    private AlarmSetting.MattressAlarmSetting getLocalMattressAlarmSetting() {
        AlarmSetting.MattressAlarmSetting mattressAlarmSetting = null;
        try {
            mattressAlarmSetting = DBManagerUtil.getDBInstance().selector(AlarmSetting.MattressAlarmSetting.class).where("devId", "=", _devId)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mattressAlarmSetting;
    }

    private void refreshView(AlarmSetting.MattressAlarmSetting mattressAlarmSetting) {
        if (mattressAlarmSetting != null) {
            // The array order is begin hour, begin minute, end hour, end minute. This is the same
            // order tv_apply sends and updateLocalMattressAlarmSetting stores.
            int beginHour = mattressAlarmSetting.getAlarmTimeQuantum()[0];
            int beginMinute = mattressAlarmSetting.getAlarmTimeQuantum()[1];
            int endHour = mattressAlarmSetting.getAlarmTimeQuantum()[2];
            int endMinute = mattressAlarmSetting.getAlarmTimeQuantum()[3];

            chkbtn_on_line.setChecked(mattressAlarmSetting.isOnLine());
            chkbtn_off_line.setChecked(mattressAlarmSetting.isOffLine());
            chkbtn_go_to_bed.setChecked(mattressAlarmSetting.isGoToBed());
            chkbtn_off_bed.setChecked(mattressAlarmSetting.isOffBed());
            chkbtn_turn_over.setChecked(mattressAlarmSetting.isTurnOver());
            chkbtn_off_bed_unback.setChecked(mattressAlarmSetting.isOffBedUnback());

            // Because the wheel lists start at 0, setting the item index selects that hour or
            // minute directly.
            begin_hour.setCurrentItem(beginHour);
            begin_minute.setCurrentItem(beginMinute);
            end_hour.setCurrentItem(endHour);
            end_minute.setCurrentItem(endMinute);
            // An equal start and end means the whole day, so 8:00 to 8:00 shows the 24-hour text.
            // Otherwise the window is shown zero-padded, for example 08:05~22:30.
            if (beginHour == endHour && beginMinute == endMinute) {
                time_text.setText(R.string.hours_24);
            } else {
                time_text.setText(getFormatTime(beginHour) + ":" + getFormatTime(beginMinute) + "~" + getFormatTime(endHour) + ":"
                        + getFormatTime(endMinute));
            }
            // Stored values below 5 are set as raw progress with no offset subtracted. Larger
            // values have the offset subtracted first, so that the raw progress plus the offset
            // gives back the stored minutes.
            if (mattressAlarmSetting.getOffBedAlarmTime() < 5) {
                _oldProgress = mattressAlarmSetting.getOffBedAlarmTime();
                markseekbar_time.setProgress(_oldProgress);
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
            } else {
                _oldProgress = mattressAlarmSetting.getOffBedAlarmTime();
                markseekbar_time.setProgress(_oldProgress - markseekbar_time.getProgressOffset());
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // A visible loading dialog means an update is in flight. Ignoring taps here keeps one
        // change pending at a time.
        if (_dialog.dialog != null && _dialog.isShowing()) {
            return;
        }
        UISwitchButton chkbtn;
        boolean wasChecked;
        String alarmStatus;
        switch (v.getId()) {
            // The title bar's left image closes this screen. The right image posts a FinishEvent
            // with the go-home code.
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                break;
            // Each switch row follows the same steps: send the opposite of the switch's current
            // state, then flip the switch at once. If the server fails, the result handler flips
            // it back using the value that was sent.
            case R.id.ll_on_line:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("onLine");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "onLine", alarmStatus).start();
                // The switch flips before the server answers. It changes back only if a fail event
                // arrives for this key.
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.ll_off_line:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("offLine");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "offLine", alarmStatus).start();
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.ll_go_to_bed:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("goToBed");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "goToBed", alarmStatus).start();
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.ll_off_bed:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("offBed");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "offBed", alarmStatus).start();
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.ll_turn_over:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("turnOver");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "turnOver", alarmStatus).start();
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.ll_off_bed_unback:
                _dialog.showLoadingDialog2();
                chkbtn = _chkbtnMap.get("offBedUnback");
                wasChecked = chkbtn.isChecked();
                if (wasChecked) {
                    alarmStatus = ALARM_OFF;
                } else {
                    alarmStatus = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "offBedUnback", alarmStatus).start();
                chkbtn.setChecked(!wasChecked);
                break;
            case R.id.tv_apply:
                _dialog.showLoadingDialog2();
                // The wheel indexes are the values themselves. The window is sent unpadded as
                // "h:m:h:m", for example "7:5:22:30", and is split on ':' again when the result
                // arrives and when the cache is updated.
                int beginHour = begin_hour.getCurrentItem();
                int beginMinute = begin_minute.getCurrentItem();
                int endHour = end_hour.getCurrentItem();
                int endMinute = end_minute.getCurrentItem();
                alarmStatus = beginHour + ":" + beginMinute + ":" + endHour + ":" + endMinute;
                new UpdateDevAlarmSettingThread(MattressAlarmSettingActivity.this, "alarmTimeQuantum", alarmStatus).start();
                break;
        }
    }

    /**
     * Pads 0..9 to two digits, so 7 becomes "07". Other values are left as they are.
     */
    private String getFormatTime(int time) {
        return time >= 0 && time <= 9 ? "0" + time : "" + time;
    }

    /**
     * Pads one-character strings, so "5" becomes "05". This handles the unpadded parts of a sent
     * time window.
     */
    private String getFormatTime(String time) {
        return time.length() == 1 ? "0" + time : time;
    }

    /**
     * Redraws every control from the setting carried by the event. The cast expects the mattress
     * type of setting.
     */
    public void onEventMainThread(DevAlarmSettingEvent event) {
        AlarmSetting.MattressAlarmSetting mattressAlarmSetting = (AlarmSetting.MattressAlarmSetting) event.getAlarmSetting();
        refreshView(mattressAlarmSetting);
    }

    /**
     * Handles the outcome of one UpdateDevAlarmSettingThread. It always closes the dialog and
     * re-enables the bar, then acts on the key and the result.
     */
    public void onEventMainThread(DevAlarmSettingEvent.DevAlarmSettingResultEvent event) {
        if (_dialog.dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        if (!markseekbar_time.isEnabled()) {
        	markseekbar_time.setEnabled(true);
        }
        String alarmKey = event.getAlarmKey();
        // This is null for offBedAlarmTime and alarmTimeQuantum. The null checks below depend on
        // that.
        UISwitchButton chkbtn = _chkbtnMap.get(alarmKey);
        if ("success".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_success));
            if(alarmKey.equals("alarmTimeQuantum")) { //更新触发时间
                String alarmValues = event.getAlarmValue();
                String[] _timeQuantum = alarmValues.split(":");

                // The parts are compared as strings, which works because both the start and end
                // parts come unpadded from the same sent value.
                if(_timeQuantum[0].equals(_timeQuantum[2]) && _timeQuantum[1].equals(_timeQuantum[3])) {
                    time_text.setText(R.string.hours_24);
                } else {
                    time_text.setText(getFormatTime(_timeQuantum[0]) + ":" + getFormatTime(_timeQuantum[1])
                            + "~" + getFormatTime(_timeQuantum[2]) + ":" + getFormatTime(_timeQuantum[3]));
                }
            }
        } else if ("fail".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_fail));
            // The sent value was the opposite of the switch's earlier state. So a failed "0" means
            // the switch was on and is set back to on, and a failed "1" sets it back to off.
            if (chkbtn != null && event.getAlarmValue().equals(ALARM_OFF)) {
                chkbtn.setChecked(true);
            } else if (chkbtn != null && event.getAlarmValue().equals(ALARM_ON)) {
                chkbtn.setChecked(false);
            }
            if (alarmKey.equals("offBedAlarmTime")) {
                // On failure the bar returns to the raw progress captured at touch start. The
                // accepted value adds the progress offset to it.
                _oldProgress = _startTouchProgress + markseekbar_time.getProgressOffset();
                markseekbar_time.setProgress(_startTouchProgress);
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
            }
        }
    }

    @Override
    public void onEventMainThread(NetStateChangeEvent netStateChangeEvent) {
        super.onEventMainThread(netStateChangeEvent);
        // A network change reloads the settings. For example, regaining the network switches the
        // source from the local cache to the server.
        getDevAlarmSetting();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks the apply button slightly while it is pressed and restores it on release.
        // Returning false lets the click still reach onClick.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tv_apply.setScaleX(0.95f);
                tv_apply.setScaleY(0.95f);
                break;
            case MotionEvent.ACTION_UP:
                tv_apply.setScaleX(1.0f);
                tv_apply.setScaleY(1.0f);
                break;
        }
        return false;
    }

    /**
     * 更新床垫推送设置的线程
     */
    class UpdateDevAlarmSettingThread extends Thread {

        /**
         * The activity whose _devType, _devId and _gson build the request.
         */
        private MattressAlarmSettingActivity act;
        private String alarmKey;
        private String alarmValue;

        public UpdateDevAlarmSettingThread(MattressAlarmSettingActivity activity, String alarmKey, String alarmValue) {
            SoftReference<MattressAlarmSettingActivity> softReference = new SoftReference<>(activity);
            act = softReference.get();
            this.alarmKey = alarmKey;
            this.alarmValue = alarmValue;
        }

        @Override
        public void run() {
            super.run();
            // Each request carries exactly one key and value pair. The pair is serialized with the
            // activity's shared Gson instance.
            ECSParam.UpdateDevAlarmSetting alarmSetting = new ECSParam.UpdateDevAlarmSetting(act._devType, act._devId, alarmKey, alarmValue);
            String json = act._gson.toJson(alarmSetting);
            // A blocking network call, which is why this runs on its own thread rather than the
            // main thread.
            String rs = ECSService.updateDevAlarmSetting(LoginActivity.getSessionId(), json);
            BgsRetCode brc = null;
            try {
                brc = BgsRetCode.toBgsRetCode(rs);
                // Each outcome posts exactly one result event. An unparsable response, a
                // non-success code and any exception all post "fail" with the same key and value.
                if (brc == null) {
                    EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                } else {
                    String retCode = brc.getRetCode();
                    if ("success".equals(retCode)) {
                        // The cached row is updated before the success event is posted. If this
                        // update throws, the catch below posts a fail event.
                        updateLocalMattressAlarmSetting();
                        EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "success"));
                    } else {
                        EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                    }
                }
            } catch (Exception e) {
                EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                e.printStackTrace();
            }
        }

        /**
         * Changes only the field for this key in the cached row and saves it again. When no row is
         * cached for the device, nothing is written.
         */
        private void updateLocalMattressAlarmSetting() throws Exception {
            AlarmSetting.MattressAlarmSetting mattressAlarmSetting = DBManagerUtil.getDBInstance().selector(AlarmSetting.MattressAlarmSetting.class).where("devId", "=", act._devId).findFirst();
            if (mattressAlarmSetting == null) {
                return;
            }
            switch (alarmKey) {
                case "onLine":
                    mattressAlarmSetting.setOnLine(alarmValue.equals(ALARM_ON));
                    break;
                case "offLine":
                    mattressAlarmSetting.setOffLine(alarmValue.equals(ALARM_ON));
                    break;
                case "goToBed":
                    mattressAlarmSetting.setGoToBed(alarmValue.equals(ALARM_ON));
                    break;
                case "offBed":
                    mattressAlarmSetting.setOffBed(alarmValue.equals(ALARM_ON));
                    break;
                case "turnOver":
                    mattressAlarmSetting.setTurnOver(alarmValue.equals(ALARM_ON));
                    break;
                case "offBedUnback":
                    mattressAlarmSetting.setOffBedUnback(alarmValue.equals(ALARM_ON));
                    break;
                case "offBedAlarmTime":
                    // The minutes string sent from the seek bar, for example "30", is parsed back
                    // to an integer.
                    mattressAlarmSetting.setOffBedAlarmTime(Integer.valueOf(alarmValue));
                    break;
                case "alarmTimeQuantum":
                    String[] timeQuantumValue = alarmValue.split(":");
                    // Each part of "h:m:h:m" fits in a byte, since minutes go up to 59, and is
                    // stored in the same four-slot order that refreshView reads.
                    mattressAlarmSetting.setAlarmTimeQuantum(new byte[]{Byte.valueOf(timeQuantumValue[0]), Byte.valueOf(timeQuantumValue[1])
                    , Byte.valueOf(timeQuantumValue[2]), Byte.valueOf(timeQuantumValue[3])});
                    break;
            }
            DBManagerUtil.getDBInstance().saveOrUpdate(mattressAlarmSetting);
        }
    }

    /**
     * When a wheel's value changes, its adapter's current index is moved to the new item. The
     * adapter is then set again so the wheel redraws with the new highlight.
     */
    private OnWheelChangedListener _onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.begin_hour:
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
            }
        }
    };

    private OnWheelScrollListener _onWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // Repeats the index update once scrolling stops, so the highlight matches the final item
        // where the wheel settles.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (wheel.getId()) {
                case R.id.begin_hour:

                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
            }
        }
    };
}

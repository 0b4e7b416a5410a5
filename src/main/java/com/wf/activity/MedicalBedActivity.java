/*
 * Remote control screen for a medical bed: it turns button presses into one-byte command codes and
 * sends each one through P2PHandler to the device named by the contact's ID and password. The
 * contact and the bed MAC come from the launching intent. A press scales the button and starts the
 * bed animation. Once the long press fires, the code is stored in _key and a Handler runnable
 * resends it every 800 ms. Releasing or cancelling the touch removes the runnable, sends the stop
 * code 0x00 once and shows the stopped status. The turn-over lock button uses a plain click and
 * sends 0x16 once.
 */
package com.wf.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.sleepmgr.R;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.data.Contact;
import com.wf.data.LostDataPackageEvent;
import com.wf.global.MedicalBedCode;
import com.wf.utils.T;

/**
 * 医护床Activity
 */
public class MedicalBedActivity extends BaseActivity {
	
	private ImageView back_btn_medical;
	private TextView tv_bed_status;
	private ImageView imgv_bed_run;
	private AnimationDrawable _aniDraw;
	private Contact _IPCContact;
	private String _IPC_ID;
	private String _IPC_PWD;
	/**
	 * Every path shown sets this to false. The repeating runnable reads it on each tick together
	 * with _key.
	 */
	private boolean _isCtrlCmd = false; /*true:智能控制命令，false:普通控制命令*/
	/**
	 * Last command code chosen. The runnable resends it, and the packet-loss handler checks it. A
	 * release sends the literal 0x00, so this keeps the last movement or lock code afterwards.
	 */
	private byte _key;

	private LinearLayout btn_overall_rise; /*全身升*/
	private LinearLayout btn_back_rise; /*背部升*/
	private LinearLayout btn_back_decline; /*背部降*/
	private LinearLayout btn_leg_rise; /*腿部升*/
	private LinearLayout btn_leg_decline; /*腿部降*/
	private LinearLayout btn_overall_decline; /*全身降*/
	private LinearLayout btn_turn_left; /*转身左*/
	private LinearLayout btn_turn_right; /*转身右*/
	private Button btn_turn_over_lock; /*翻身锁定*/
	private LinearLayout btn_cpr; /*CPR*/
	
	/**
	 * One-byte payload buffer reused for every send. Each send overwrites index 0 before framing.
	 */
	private byte[] _medicalBedCtrlCmd = new byte[1];
	/**
	 * Stays null if the intent carries no "devMac" extra. It is passed unchanged into every framed
	 * command.
	 */
	private byte[] _devMac_Bytes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed);
		// Needs a "contact" extra. Without it the cast yields null and reading contactId on the
		// next line throws.
		_IPCContact = (Contact) getIntent().getSerializableExtra("contact");
		_IPC_ID = _IPCContact.contactId;
		_IPC_PWD = _IPCContact.contactPassword;

		obtainDevMac(); /*获取设备MAC*/
		// Widgets must be looked up before the listener setup below, because those methods
		// dereference the button fields.
		initWidget(); /*初始化控件*/
		// 按钮的监听事件
		buttonClickEvent();
		buttonLongClickEvent();
		buttonTouchEvent();
	}
	
	@Override
	public int getActivityId() {
		return 68;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels any pending resend so the bed stops getting the held command once the screen is
		// no longer visible.
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * 事件总线处理函数
	 * @param lostEvent 丢包事件
	 */
	public void onEventMainThread(LostDataPackageEvent lostEvent) {
		// A loss warning appears only while the last chosen code is the lock command 0x16, which
		// is sent once instead of being repeated.
		if (_key == (byte) 0x16) {
			T.showShort(getApplicationContext(), R.string.net_poor_instruction_send_failed);
		}
	}
	
	/**
	 * 获取设备MAC
	 */
	private void obtainDevMac() {
		_devMac_Bytes = getIntent().getByteArrayExtra("devMac");
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		btn_overall_rise = (LinearLayout) findViewById(R.id.btn_overall_rise);
		btn_back_rise = (LinearLayout) findViewById(R.id.btn_back_rise);
		btn_back_decline = (LinearLayout) findViewById(R.id.btn_back_decline);
		btn_leg_rise = (LinearLayout) findViewById(R.id.btn_leg_rise);
		btn_leg_decline = (LinearLayout) findViewById(R.id.btn_leg_decline);
		btn_turn_left = (LinearLayout) findViewById(R.id.btn_turn_left);
		btn_turn_right = (LinearLayout) findViewById(R.id.btn_turn_right);
		btn_cpr = (LinearLayout) findViewById(R.id.btn_cpr);
		btn_turn_over_lock = (Button) findViewById(R.id.btn_turn_over_lock);
		btn_overall_decline = (LinearLayout) findViewById(R.id.btn_overall_decline);
		tv_bed_status = (TextView) findViewById(R.id.tv_bed_status);
		back_btn_medical = (ImageView) findViewById(R.id.back_btn_medical);
		imgv_bed_run = (ImageView) findViewById(R.id.imgv_bed_run);
		// The bed image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		_aniDraw = (AnimationDrawable) imgv_bed_run.getBackground();
	}

	/**
	 * 按钮的点击事件
	 */
	private void buttonClickEvent() {
		btn_turn_over_lock.setOnClickListener(clickListener);
		back_btn_medical.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nId = v.getId();
			switch (nId) {
			case R.id.btn_turn_over_lock: /*翻身锁定*/
				// The lock is a one-shot command: it is sent directly, and the repeating runnable
				// is not posted.
				_isCtrlCmd = false;
				_key = (byte) 0x16;
				sendBedCtrlCmd(_isCtrlCmd, _key);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按钮的长按事件
	 */
	private void buttonLongClickEvent() {
		btn_overall_rise.setOnLongClickListener(longClickListener);
		btn_overall_decline.setOnLongClickListener(longClickListener);
		btn_back_rise.setOnLongClickListener(longClickListener);
		btn_back_decline.setOnLongClickListener(longClickListener);
		btn_leg_rise.setOnLongClickListener(longClickListener);
		btn_leg_decline.setOnLongClickListener(longClickListener);
		btn_turn_left.setOnLongClickListener(longClickListener);
		btn_turn_right.setOnLongClickListener(longClickListener);
		btn_cpr.setOnLongClickListener(longClickListener);
	}

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			dispatchButton(v);
			// Returning false does not consume the long click. The touch listener still sees the
			// later UP or CANCEL that stops the repeat.
			return false;
		}
	};

	/**
	 * 按钮的触摸事件
	 */
	private void buttonTouchEvent() {
		btn_overall_rise.setOnTouchListener(touchListener);
		btn_overall_decline.setOnTouchListener(touchListener);
		btn_back_rise.setOnTouchListener(touchListener);
		btn_back_decline.setOnTouchListener(touchListener);
		btn_leg_rise.setOnTouchListener(touchListener);
		btn_leg_decline.setOnTouchListener(touchListener);
		btn_turn_left.setOnTouchListener(touchListener);
		btn_turn_right.setOnTouchListener(touchListener);
		btn_cpr.setOnTouchListener(touchListener);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN only gives visual feedback; no command is sent until the long press
			// fires. UP and CANCEL do the same thing, so a gesture taken over by a parent view
			// also stops the bed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_aniDraw.start(); // 开启动画
				action(v, 0.97f);
				break;
			case MotionEvent.ACTION_UP:
				_aniDraw.stop(); // 结束动画
				action(v, 1.00f);
				// The pending resend is removed before the stop code goes out, so a queued
				// movement frame cannot arrive after the stop.
				handler.removeCallbacks(runnable); // 结束长按事件,UP
				if (v.getId() != R.id.btn_turn_over_lock) {
					sendBedCtrlCmd(false, (byte) 0x00);
				}
				tv_bed_status.setText(getResources().getString(R.string.bed_stop));
				break;
			case MotionEvent.ACTION_CANCEL:
				_aniDraw.stop(); // 结束动画
				action(v, 1.00f);
				handler.removeCallbacks(runnable); // 结束长按事件,CANCEL
				if (v.getId() != R.id.btn_turn_over_lock) {
					sendBedCtrlCmd(false, (byte) 0x00);
				}
				tv_bed_status.setText(getResources().getString(R.string.bed_stop));
				break;
			default:
				break;
			}
			// Returning false lets the view's own touch handling run, which is what detects the
			// long press and calls onLongClick.
			return false;
		}
	};

	/**
	 * 按钮触摸状态事件
	 */
	private void action(View view, float f) {
		// Scales only the touched button: 0.97 while pressed, 1.00 when restored. Views whose IDs
		// are not listed are left unchanged.
		if (view.getId() == R.id.btn_overall_rise) {
			btn_overall_rise.setScaleX(f);
			btn_overall_rise.setScaleY(f);
		} else if (view.getId() == R.id.btn_overall_decline) {
			btn_overall_decline.setScaleX(f);
			btn_overall_decline.setScaleY(f);
		} else if (view.getId() == R.id.btn_back_rise) {
			btn_back_rise.setScaleX(f);
			btn_back_rise.setScaleY(f);
		} else if (view.getId() == R.id.btn_back_decline) {
			btn_back_decline.setScaleX(f);
			btn_back_decline.setScaleY(f);
		} else if (view.getId() == R.id.btn_leg_rise) {
			btn_leg_rise.setScaleX(f);
			btn_leg_rise.setScaleY(f);
		} else if (view.getId() == R.id.btn_leg_decline) {
			btn_leg_decline.setScaleX(f);
			btn_leg_decline.setScaleY(f);
		} else if (view.getId() == R.id.btn_turn_left) {
			btn_turn_left.setScaleX(f);
			btn_turn_left.setScaleY(f);
		} else if (view.getId() == R.id.btn_turn_right) {
			btn_turn_right.setScaleX(f);
			btn_turn_right.setScaleY(f);
		} else if (view.getId() == R.id.btn_cpr) {
			btn_cpr.setScaleX(f);
			btn_cpr.setScaleY(f);
		}
	}

	/**
	 * 分发按钮
	 */
	private void dispatchButton(View v) {
		// Example: a long press on back-rise sets _key to CODE_BACK_RISE and shows that label with
		// "...". The runnable then sends it right away and every 800 ms until release. An unlisted
		// ID leaves _key and the text unchanged but still starts the repeat.
		switch (v.getId()) {
		case R.id.btn_back_rise: /*背部升*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_BACK_RISE;
			tv_bed_status.setText(getResources().getString(R.string.back_rise) + "...");
			break;
		case R.id.btn_back_decline: /*背部降*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_BACK_DECLINE;
			tv_bed_status.setText(getResources().getString(R.string.back_decline) + "...");
			break;
		case R.id.btn_leg_rise: /*腿部升*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_LEG_RISE;
			tv_bed_status.setText(getResources().getString(R.string.leg_rise) + "...");
			break;
		case R.id.btn_leg_decline: /*腿部降*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_LEG_DECLINE;
			tv_bed_status.setText(getResources().getString(R.string.leg_decline) + "...");
			break;
		case R.id.btn_overall_rise: /*全身升*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_OVERALL_RISE;
			tv_bed_status.setText(getResources().getString(R.string.overall_rise) + "...");
			break;
		case R.id.btn_overall_decline: /*全身降*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_OVERALL_DECLINE;
			tv_bed_status.setText(getResources().getString(R.string.overall_decline) + "...");
			break;
		case R.id.btn_turn_left: /*转身左*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_TURN_LEFT;
			tv_bed_status.setText(getResources().getString(R.string.turn_left) + "...");
			break;
		case R.id.btn_turn_right: /*转身右*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_TURN_RIGHT;
			tv_bed_status.setText(getResources().getString(R.string.turn_right) + "...");
			break;
		case R.id.btn_cpr: /*心肺复苏*/
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_CPR;
			tv_bed_status.setText(getResources().getString(R.string.bed_reset) + "...");
			break;
		}
		// Posted with no delay, so the first command goes out on the next pass of the main message
		// loop.
		handler.post(runnable);
	}

	/**
	 * 长按按钮定时器任务
	 */
	private Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			sendBedCtrlCmd(_isCtrlCmd, _key);
			// The runnable reschedules itself to make the repeat. Holding for 2 s after the long
			// press fires gives sends at 0, 800 and 1600 ms, then the stop on release.
			handler.postDelayed(this, 800); /*定时器任务800ms/次*/
		}
	};

	/**
	 * 发送床控制指令
	 * 
	 * @param _isCtrlCmd
	 *            控制指令类型,true:智能控制命令，false:普通控制命令
	 * @param _key
	 *            控制代码
	 */
	private void sendBedCtrlCmd(boolean _isCtrlCmd, byte _key) {
		// The single code byte is written into the shared buffer. unifiedDevCtrlCmd wraps it with
		// the "bed" tag and the MAC bytes.
		_medicalBedCtrlCmd[0] = _key;
		byte[] _mBedCtrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd("bed", _devMac_Bytes, _medicalBedCtrlCmd);
		// The whole framed array is sent, and its length is passed explicitly.
		P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD, _mBedCtrlCmd, _mBedCtrlCmd.length, false);
	}
}

/*
 * Drives a medical bed from a half-screen panel. The motion buttons work by press-and-hold, while
 * the turn-over-lock button is a single click. A long press stores the button's command byte in
 * _key and posts a runnable that resends it every 800 ms. Releasing or cancelling the touch
 * removes that runnable and sends a zero key. Every command goes through sendBedCtrlCmd, which
 * packs the key with the device MAC and sends it through P2PHandler to the IPC named in the
 * fragment arguments.
 */
package com.wf.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hc.activity.BaseFragment;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.data.Contact;
import com.wf.data.LostDataPackageEvent;
import com.wf.global.MedicalBedCode;
import com.wf.utils.T;

public class MedicalBedControlFrag extends BaseFragment {
	private Context _context;
	@FindView(R.id.btn_overall_rise)
	private LinearLayout btn_overall_rise; // 整体升
	@FindView(R.id.btn_overall_decline)
	private LinearLayout btn_overall_decline; // 整体降
	@FindView(R.id.btn_back_rise)
	private LinearLayout btn_back_rise; // 背升
	@FindView(R.id.btn_back_decline)
	private LinearLayout btn_back_decline; // 背降
	@FindView(R.id.btn_leg_rise)
	private LinearLayout btn_leg_rise; // 腿升
	@FindView(R.id.btn_leg_decline)
	private LinearLayout btn_leg_decline; // 腿降
	@FindView(R.id.btn_turn_over_lock)
	private Button btn_turn_over_lock; // 翻身锁
	@FindView(R.id.btn_turn_left)
	private LinearLayout btn_turn_left; // 左翻
	@FindView(R.id.btn_turn_right)
	private LinearLayout btn_turn_right; // 右翻
	@FindView(R.id.btn_cpr)
	private LinearLayout btn_cpr; // cpr

	/**
	 * Taken from the "contact" argument and used only to read the IPC id and password that every
	 * send needs.
	 */
	private Contact _IPCContact;
	private String _IPC_ID;
	private String _IPC_PWD;
	private boolean _isCtrlCmd = false;
	/**
	 * Last command byte chosen by a click or a long press, read by the repeating runnable and the
	 * lost-packet handler; the zero-key stop sends pass 0 directly and leave this value unchanged.
	 */
	private byte _key;
	/**
	 * One-byte buffer reused by every send; sendBedCtrlCmd overwrites index 0 just before building
	 * each packet.
	 */
	private byte[] _medicalBedCtrlCmd = { 0x00 };
	/**
	 * Device MAC from the "devMac" argument, included in every packet.
	 */
	private byte[] _devMac_Bytes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs arguments holding both "contact" and "devMac"; without a bundle or a
		// contact, this method throws before the id and password are read.
		_IPCContact = (Contact) getArguments().getSerializable("contact");
		_devMac_Bytes = getArguments().getByteArray("devMac");
		_IPC_ID = _IPCContact.contactId;
		_IPC_PWD = _IPCContact.contactPassword;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_half_screen_bed,
				container, false);
		// Listener registration comes after initView because every listener below dereferences the
		// @FindView fields.
		initView(view);
		_context = getActivity();
		initWidget(view);
		buttonClickEvent();
		buttonLongClickEvent();
		buttonTouchEvent();
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// 在该页面停止时，移除对handler的回调，停止持续发送指令
		handler.removeCallbacks(runnable);
	}
	
	/**************************************************************************
	 * 
	 * 
	 *                              消息传递
	 * 
	 * 
	 **************************************************************************/

	/*
	 * EventBus监听丢包事件
	 */
	public void onEventMainThread(LostDataPackageEvent lostEvent) {
		// Only a lost packet that follows the turn-over-lock click (key 22) is reported; losses
		// during a hold are not shown, since the hold resends every 800 ms anyway.
		if (_key == 22) { // 床翻身锁
			T.showShort(getActivity().getApplicationContext(), R.string.net_poor_instruction_send_failed);
		}
	}
	
	/**************************************************************************
	 * 
	 * 
	 *                               listener
	 * 
	 * 
	 **************************************************************************/

	/*
	 * 初始化控件
	 */
	private void initWidget(View view) {
	}

	/*
	 * 注册button的点击事件：不支持长按的按钮点击事件
	 */
	private void buttonClickEvent() {
		// The lock gets only a click listener and no touch listener, so it sends one command with
		// no repeat and no zero-key stop after it.
		btn_turn_over_lock.setOnClickListener(clickListener); // 翻身锁
	}

	/*
	 * 注册button的长按点击事件：支持长按的按钮点击事件
	 */
	private void buttonLongClickEvent() {
		// The long press, not the first touch, starts sending, so a short tap on these buttons
		// only scales them and sends the zero key on release.
		btn_overall_rise.setOnLongClickListener(longClickListener); // 整体升
		btn_overall_decline.setOnLongClickListener(longClickListener); // 整体降
		btn_back_rise.setOnLongClickListener(longClickListener); // 背升
		btn_back_decline.setOnLongClickListener(longClickListener); // 背降
		btn_leg_rise.setOnLongClickListener(longClickListener); // 腿升
		btn_leg_decline.setOnLongClickListener(longClickListener); // 腿降
		btn_turn_left.setOnLongClickListener(longClickListener); // 左翻
		btn_turn_right.setOnLongClickListener(longClickListener); // 右翻
		btn_cpr.setOnLongClickListener(longClickListener); // cpr
	}
	
	private void buttonTouchEvent() {
		// onTouch returns false, so the view still handles the press itself and can detect the
		// long click.
		btn_overall_rise.setOnTouchListener(touchListener); // 整体升
		btn_overall_decline.setOnTouchListener(touchListener); // 整体降
		btn_back_rise.setOnTouchListener(touchListener); // 背升
		btn_back_decline.setOnTouchListener(touchListener); // 背降
		btn_leg_rise.setOnTouchListener(touchListener); // 腿升
		btn_leg_decline.setOnTouchListener(touchListener); // 腿降
		btn_turn_left.setOnTouchListener(touchListener); // 左翻
		btn_turn_right.setOnTouchListener(touchListener); // 右翻
		btn_cpr.setOnTouchListener(touchListener); // cpr
	}

	/*
	 * button的点击监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_turn_over_lock: // 翻身锁
				_isCtrlCmd = false;
				_key = 22;
				sendBedCtrlCmd(_isCtrlCmd, _key);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * button的长按监听事件
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			dispatchButton(v);
			// Returning false leaves the long click unconsumed; these layouts have no click
			// listener, so nothing more runs.
			return false;
		}
	};
	
	/*
	 * 设置长按的，按下和抬起的缩放变换
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Example: holding back-rise gives DOWN (scale 0.97), then a long click that sends
			// CODE_BACK_RISE at 0, 800 and 1600 ms; an UP at 2000 ms removes the runnable and
			// sends key 0.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action(v, 0.97f);  //开始动画
				break;
			// Cancel also ends the hold and sends the zero key, without the lock-button check used
			// for UP.
			case MotionEvent.ACTION_CANCEL:
				action(v, 1.0f);  //结束动画
				handler.removeCallbacks(runnable);
				sendBedCtrlCmd(false, (byte)0x00);
				break;
			case MotionEvent.ACTION_UP:            //手指离开
				action(v, 1.0f);  //结束动画
				handler.removeCallbacks(runnable); // 停止长按操作
				if (v.getId() != R.id.btn_turn_over_lock) //按钮是否为翻身锁，为翻身锁时，不发停止指令
					sendBedCtrlCmd(false, (byte)0x00);
				break;
			}
			// Returning false lets the framework's own press and long-click handling see every
			// event.
			return false;
		}
		
	};
	
	/**<pre>
	 * 传入View对象进行缩放变换
	 * @param view 被按下的按钮
	 * @param size 缩放比例
	 */
	private void action(View view,float size){
		// Only the nine hold buttons are scaled; a view with any other id is left unchanged.
		if (view.getId() == R.id.btn_overall_rise) {
			btn_overall_rise.setScaleX(size);
			btn_overall_rise.setScaleY(size);
		} else if (view.getId() == R.id.btn_overall_decline) {
			btn_overall_decline.setScaleX(size);
			btn_overall_decline.setScaleY(size);
		} else if (view.getId() == R.id.btn_back_rise) {
			btn_back_rise.setScaleX(size);
			btn_back_rise.setScaleY(size);
		} else if (view.getId() == R.id.btn_back_decline) {
			btn_back_decline.setScaleX(size);
			btn_back_decline.setScaleY(size);
		} else if (view.getId() == R.id.btn_leg_rise) {
			btn_leg_rise.setScaleX(size);
			btn_leg_rise.setScaleY(size);
		} else if (view.getId() == R.id.btn_leg_decline) {
			btn_leg_decline.setScaleX(size);
			btn_leg_decline.setScaleY(size);
		} else if (view.getId() == R.id.btn_turn_left) {
			btn_turn_left.setScaleX(size);
			btn_turn_left.setScaleY(size);
		} else if (view.getId() == R.id.btn_turn_right) {
			btn_turn_right.setScaleX(size);
			btn_turn_right.setScaleY(size);
		} else if (view.getId() == R.id.btn_cpr) {
			btn_cpr.setScaleX(size);
			btn_cpr.setScaleY(size);
		}
	}

	/*
	 * 长按事件分发
	 */
	private void dispatchButton(View view) {
		// Maps the pressed view to its MedicalBedCode byte; only _key differs between the cases.
		switch (view.getId()) {
		case R.id.btn_back_rise: // 背升
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_BACK_RISE;
			break;

		case R.id.btn_back_decline: // 背降
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_BACK_DECLINE;
			break;

		case R.id.btn_leg_rise: // 腿升
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_LEG_RISE;
			break;

		case R.id.btn_leg_decline: // 腿降
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_LEG_DECLINE;
			break;

		case R.id.btn_overall_rise: // 整体升
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_OVERALL_RISE;
			break;

		case R.id.btn_overall_decline: // 整体降
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_OVERALL_DECLINE;
			break;

		case R.id.btn_turn_left: // 左翻
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_TURN_LEFT;
			break;

		case R.id.btn_turn_right: // 右翻
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_TURN_RIGHT;
			break;

		case R.id.btn_cpr: // cpr
			// 点击事件的发送指令
			_isCtrlCmd = false;
			_key = MedicalBedCode.CODE_CPR;
			break;

		default:
			break;
		}
		// 长按时，发送按键事件
		handler.post(runnable); // 长按时不断发送指令
	}

	/**************************************************************************
	 * 
	 * 
	 *                              数据传递
	 * 
	 * 
	 **************************************************************************/

	/*
	 * 通过handler定时发送床控制命令
	 */
	private Handler handler = new Handler();
	/**
	 * Each run sends the current _key and schedules itself again, so after one post it repeats
	 * until removeCallbacks is called on UP, CANCEL or onStop.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			sendBedCtrlCmd(_isCtrlCmd, _key);
			// Because the next run is queued before returning, the Handler keeps the loop alive on
			// its own.
			handler.postDelayed(this, 800);
		}
	};

	/*
	 * 发送床控制命令
	 */
	private void sendBedCtrlCmd(boolean iscmd, byte key) {
		// 发送透传命令数据
		_medicalBedCtrlCmd[0] = key;
		// The single key byte is wrapped with the "bed" type and the MAC into the full packet.
		byte[] ctrlCmd = IPCCtrlCmdUtil.unifiedDevCtrlCmd(
				"bed", _devMac_Bytes,
				_medicalBedCtrlCmd);
		// The packet is sent to the IPC using the stored id and password, with its own length
		// given as the size.
		P2PHandler.getInstance().vSendDataToURAT(_IPC_ID, _IPC_PWD,
				ctrlCmd, ctrlCmd.length, false);
	}

}

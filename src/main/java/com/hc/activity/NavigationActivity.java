/*
 * Hosts the home navigation with a fragment area, a radio group and two buttons, unless it was
 * launched as an image share. In that case it inflates nothing. The start tab comes from the
 * "location" extra. The radio group can switch to the heal fragment. The buttons open another app
 * screen or the push-message center.
 */
package com.hc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.hc.activity.cpm.CarePersonFragment;
import com.hc.activity.ri.PlayFragment;
import com.hc.event.JPushMsgCountEvent;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.SharedPreUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 导航Activity
 */
public class NavigationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The fragment position now shown: set from the launching intent and updated when the heal tab
	 * is chosen.
	 */
	private int _location;
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String SHARE_IMAGE = "image/";
	// 判断是否是Intent分享的数据
	private boolean recvShareIntent() {
		// Returns true only for a single ACTION_SEND whose MIME type starts with "image/"; a
		// multiple-item share returns false.
		boolean      ret = false;
		Intent       _shareIntent = getIntent();

		if (_shareIntent != null) {
			String action = _shareIntent.getAction(); 
			String type = _shareIntent.getType();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith(SHARE_IMAGE)) {
					ret = true;
				}
			} 
			else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			}
		}

		return ret;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state is passed on, so no fragments are restored beside the ones set up below.
		super.onCreate(null);
		
		// The layout and listeners are set up on any launch that is not an image share.
		// When sharing, no view is inflated and _fragmentController stays null.
		if (!recvShareIntent()) {

			setContentView(R.layout.navigation_activity);		
			initWidget();
			
			btn_telenursing.setOnClickListener(listener);
			rb_setting_message.setOnClickListener(listener);

			// Defaults to the family position when the intent has no "location" extra.
			_location =getIntent().getIntExtra("location", MainActivity.FAMILY_NUMBER);
			_fragmentController.showFragment(_location);
			// The heal button is checked before the listener is attached, so this check does not
			// call showFragment a second time.
			if (_location==MainActivity.HEAL_NUMBER)
				rg_navigation.check(R.id.rb_heal);
			rg_navigation.setOnCheckedChangeListener(this);
		}
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	}
	
	@FindView(R.id.rg_navigation) private RadioGroup rg_navigation;
	@FindView(R.id.rb_setting_message) private Button rb_setting_message;
	@FindView(R.id.btn_telenursing) private Button btn_telenursing;
	private MainFragmentController _fragmentController;
	private ArrayList<Fragment> _fragmentList;

	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_telenursing:
				 Intent i = new Intent(NavigationActivity.this,
						 com.wf.activity.MainActivity.class);
				 i.putExtra("user_enter_old_qks", true);//被老qks拉起
                 startActivity(i);
				
				break;
			case R.id.rb_setting_message:
				// Opens the message center in non-alarm mode, then posts JPushMsgCountEvent so
				// subscribers can update the message count.
				Intent intentMsessageCenter = new Intent(NavigationActivity.this, PushMsgActivity.class);
				intentMsessageCenter.putExtra("is_view_alarm_msg", false);// 是否查看告警消息
				startActivity(intentMsessageCenter);
				EventBus.getDefault().post(new JPushMsgCountEvent());
				break;
			}
		}		
	};
	
	private void initFragment() {
		// The list order sets each fragment's index in the list given to the controller.
		_fragmentList = new ArrayList<Fragment>();
		_fragmentList.add(new PlayFragment());	
		_fragmentList.add(new CarePersonFragment());		
	}
	
	public void initWidget() {
		// The fragment list has to exist before the controller is obtained, because it is passed
		// in here.
		initFragment();
		_fragmentController = MainFragmentController.getInstance(
				getSupportFragmentManager(), R.id.fl_home, _fragmentList);

		SharedPreferences sp = SharedPreUtil.getInstance(getApplicationContext()).getSharedPref();
		// This block only writes log output and changes no state.
		if(null != sp) {
			Log.i("CPActivity", "SharedPreferences:"+ sp);
		} else {
			SharedPreferences.Editor _editor = SharedPreUtil.getInstance(getApplicationContext()).getSharedPref().edit();
			if(null == _editor) {
				Log.i("CPActivity", "_editor:"+ _editor);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Reads the checked id from the group instead of the parameter; only the heal button is
		// handled, and other ids change nothing.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_heal:
			_location=MainActivity.HEAL_NUMBER;
			_fragmentController.showFragment(MainActivity.HEAL_NUMBER);
			break;		
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	};	
}

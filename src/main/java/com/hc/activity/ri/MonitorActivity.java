/*
 * Hosts a MonitorFragment in the fm_monitor container, handing it the launching intent's extras as
 * arguments, and leaves only after two back presses within two seconds, calling the fragment's
 * reject before finishing.
 */
package com.hc.activity.ri;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.hc.sleepmgr.R;
import com.wf.utils.T;

public class MonitorActivity extends FragmentActivity {

	MonitorFragment _monitorFragment;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_monitor);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up instead of being added twice.
		if (savedInstanceState != null) {
			_monitorFragment = (MonitorFragment) fragmentManager
					.findFragmentById(R.id.fm_monitor);
		}
		if (_monitorFragment == null) {
			_monitorFragment = new MonitorFragment();
			Bundle bundle = getIntent().getExtras();
			_monitorFragment.setArguments(bundle);
			FragmentTransaction transition = fragmentManager.beginTransaction();
			transition.add(R.id.fm_monitor, _monitorFragment);
			transition.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press at t=0 only shows the hint, one at 1500 ms exits, and one at 2500 ms shows
			// the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				T.showShort(getApplicationContext(),
						R.string.press_again_monitor);
				exitTime = System.currentTimeMillis();
			} else {
				_monitorFragment.reject();
				finish();
			}
			// Consuming the key stops default back handling from finishing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

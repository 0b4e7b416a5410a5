/*
 * Start screen that opens the main screen or login depending on whether an account is saved, then
 * closes itself.
 */
package com.wf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hc.activity.um.LoginActivity;
import com.wf.entity.Account;
import com.wf.global.AccountPersist;

/**     
 * 加载页，用于判断转向
 */
public class ForwardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account info =AccountPersist.getInstance().getActiveAccountInfo(this);
		
		// With an account but an entry under key 1 already in activity_stack, nothing starts and
		// the screen just closes.
		if ((info!=null)&&!activity_stack.containsKey(1)) {
			
			Log.e("my","forward:MainActivity");
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		} else if (info == null) {
			// No camera account is saved yet: the user signs in first.
			startActivity(new Intent(this, LoginActivity.class));
		}
			finish();

	}

	@Override
	public int getActivityId() {
		return 11;
	}

}

package com.wf.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 摄像机模块的基类Activity。运行中的界面按 getActivityId() 的编号登记在 activity_stack 中。
 */
public abstract class BaseActivity extends com.hc.activity.BaseActivity {

	public static Map<Integer, Activity> activity_stack = new HashMap<Integer, Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_stack.put(getActivityId(), this);
	}

	@Override
	protected void onDestroy() {
		if (activity_stack.get(getActivityId()) == this) {
			activity_stack.remove(getActivityId());
		}
		super.onDestroy();
	}

	/**
	 * 界面编号，主界面为 1
	 */
	public abstract int getActivityId();
}

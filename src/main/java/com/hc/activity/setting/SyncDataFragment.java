/*
 * Inflates the data sync layout for the settings container; once the view exists, onViewCreated
 * passes it to initWidget and then calls clickListener.
 */
package com.hc.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hc.activity.BaseFragment;
import com.hc.sleepmgr.R;

/**
 * @Description: 数据同步Fragment
 * 
 */
public class SyncDataFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		return inflater.inflate(R.layout.data_sync_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWidget(view);
		clickListener();
	}

	private void initWidget(View view) {
	}

	private void clickListener() {

	}

}

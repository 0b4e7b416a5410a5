package com.wf.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hc.sleepmgr.R;

/**
 * 常用对话框：加载中、关于、选项列表。当前显示的对话框保存在 dialog 中。
 */
public class NormalDialog {

	private Context context;
	private String title;
	private String[] listData = new String[0];
	private AdapterView.OnItemClickListener onItemClickListener;

	public Dialog dialog;

	public NormalDialog(Context context) {
		this(context, null, null, null, null);
	}

	/**
	 * title 为加载对话框显示的文字，为空时显示默认的“请稍候”。调用者给出的 content 和按钮文字都为空，不显示。
	 */
	public NormalDialog(Context context, String title, String content, String btn1_str, String btn2_str) {
		this.context = context;
		this.title = title;
	}

	public void setListData(String[] data) {
		this.listData = data;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * 加载对话框
	 */
	public void showLoadingDialog2() {
		showLoading(TextUtils.isEmpty(title) ? context.getString(R.string.wait_moment) : title);
	}

	/**
	 * 绑定设备时的加载对话框
	 */
	public void showAttachLoadingDialog() {
		showLoading(TextUtils.isEmpty(title) ? context.getString(R.string.wait_moment) : title);
	}

	private void showLoading(String text) {
		dismiss();
		int padding = dp(20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setPadding(padding, 0, 0, 0);
		layout.addView(tv);
		dialog = new AlertDialog.Builder(context).setView(layout).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 关于：应用名称与版本号
	 */
	public void showAboutDialog() {
		dismiss();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.setting_aboutus)
				.setMessage(appName + "\n" + context.getString(R.string.app_version_code) + ": " + version)
				.setPositiveButton(R.string.OK, null)
				.create();
		dialog.show();
	}

	/**
	 * 选项列表，每行的文字控件 id 为 R.id.name；点击交给 setOnItemClickListener 设置的监听者
	 */
	public void showSelectorDialog() {
		dismiss();
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, 0, listData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(getContext());
					tv.setId(R.id.name);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(dp(16), dp(14), dp(16), dp(14));
				}
				tv.setText(getItem(position));
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		dialog = new AlertDialog.Builder(context).setView(listView).create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}

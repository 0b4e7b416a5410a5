/*
 * Stand-in for the zbar camera QR scanner screen (com.zbar.lib.CaptureActivity). There is no
 * camera: the "scanned" text is taken from the starting intent's extra "scan_text", else from
 * the system property zbar.scan.text, else typed into the text field this screen shows and
 * confirmed with its OK button. The layout is built in code.
 *
 * What happens with the text depends on the caller's extra "function_type":
 *  2 (remote box id&password) and 3 (data sync): the result goes back to the caller as
 *    result code 1 with the extra "result" (the callers start this screen for a result);
 *  1 (add by QR, started without a result): a device label, the JSON object
 *    {"type":"Mattress","name":"Bed","mac":"0A1B2C3D4E60"} (type = a device class name, mac = 12
 *    hex digits), opens AddDeviceActivity in "auto" mode with that type, name and MAC as a scan
 *    does (MyApp._addDevType = 2, QR add); other text is routed on, with extra "result", to
 *    SettingActivity when it holds the sync prefix "syncUser", to AddRemoteDeviceActivity when
 *    it has the form id&password, and to OtherScannerResultActivity otherwise.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	public static final String EXTRA_FUNCTION_TYPE = "function_type";
	public static final String EXTRA_RESULT = "result";
	/** The stand-in's own input: the text the camera would have decoded. */
	public static final String EXTRA_SCAN_TEXT = "scan_text";
	public static final String PROPERTY_SCAN_TEXT = "zbar.scan.text";
	public static final int RESULT_SCANNED = 1;

	private static final String SYNC_PREFIX = "syncUser";

	private int functionType;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functionType = getIntent().getIntExtra(EXTRA_FUNCTION_TYPE, 1);

		String scanned = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
		if (TextUtils.isEmpty(scanned)) {
			scanned = System.getProperty(PROPERTY_SCAN_TEXT);
		}
		if (!TextUtils.isEmpty(scanned)) {
			onScanned(scanned);
			return;
		}
		setContentView(buildLayout());
	}

	private View buildLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView hint = new TextView(this);
		hint.setText("QR code text:");
		root.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		input = new EditText(this);
		input.setSingleLine(true);
		root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					onScanned(text);
				}
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/** Opens the add screen for a device label; false when the text is no device label. */
	private boolean startDeviceAdd(String text) {
		try {
			org.json.JSONObject label = new org.json.JSONObject(text.trim());
			String type = label.getString("type");
			String mac = label.getString("mac");
			if (!mac.matches("[0-9A-Fa-f]{12}")) {
				return false;
			}
			com.wf.global.MyApp._addDevType = 2;
			Intent next = new Intent();
			next.setClassName(this, "com.hc.activity.dm.AddDeviceActivity");
			next.putExtra("device_add_mode", "auto");
			next.putExtra("device_type", type);
			next.putExtra("bluetooth_name", label.optString("name", type));
			next.putExtra("bluetooth_mac", mac);
			startActivity(next);
			return true;
		} catch (org.json.JSONException e) {
			return false;
		}
	}

	private void onScanned(String text) {
		if (functionType == 1 && startDeviceAdd(text)) {
			finish();
			return;
		}
		if (functionType == 1) {
			String target;
			if (text.contains(SYNC_PREFIX)) {
				target = "com.hc.activity.setting.SettingActivity";
			} else if (text.split("&").length == 2) {
				target = "com.hc.activity.ri.AddRemoteDeviceActivity";
			} else {
				target = "com.hc.activity.OtherScannerResultActivity";
			}
			Intent next = new Intent();
			next.setClassName(this, target);
			next.putExtra(EXTRA_RESULT, text);
			startActivity(next);
		} else {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT, text);
			setResult(RESULT_SCANNED, data);
		}
		finish();
	}
}

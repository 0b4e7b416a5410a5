/*
 * Shows the text of a scanned code that the app does not otherwise handle, taken from the "result"
 * extra. Tapping the title bar's back image closes the screen.
 */
package com.hc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;

/*
 * 其它二维码的扫描结果显示界面
 * */

public class OtherScannerResultActivity extends BaseActivity implements View.OnClickListener {
	@FindView(R.id.tv_result)
	TextView tv_tesult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_scanner_result);

		String scannerResult = getIntent().getExtras().getString("result");
		tv_tesult.setText(scannerResult);
		new TitleBuilderUtil(this)
				.setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this);
	}
	@Override
	public void onClick(View v) {
		// This activity is registered only as the left title image's listener, so any click closes
		// it.
		finish();
	}
}

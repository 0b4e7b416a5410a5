package com.hc.activity;

import android.os.Bundle;
import android.view.View;

import com.hc.sleepmgr.R;
import com.hc.util.TitleBuilderUtil;

/**
 * The settings page of the slide menu: a title bar whose back arrow closes the screen.
 */
public class SlideMenuSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_slide_menu_setting);
        new TitleBuilderUtil(this, R.id.slide_menu_setting_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.views_slide_menu_setting))
                .setLeftOnclickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}

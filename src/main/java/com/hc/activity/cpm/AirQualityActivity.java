/*
 * Shows an air reading passed in as string extras. onCreate parses humidity, temperature and PM
 * into fields, then initWidget fills two round progress bars, their labels and an animated PM
 * counter. A rotation animation loaded in initWidget starts on the background image each time
 * onResume runs, and again whenever the parameters row is tapped. The title's left button finishes
 * the activity through the same shared click listener. initWidget runs in onCreate, which comes
 * before onResume, so the animation is loaded when it is first started.
 */
package com.hc.activity.cpm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;
import com.hc.view.CountNumTextView;
import com.hc.view.RoundProgressBar;

public class AirQualityActivity extends BaseActivity {

    @FindView(R.id.imgv_air_quality_bg)
    private ImageView imgv_air_quality_bg;
    @FindView(R.id.tv_pm)
    private CountNumTextView tv_pm;
    @FindView(R.id.bar_temperature)
    private RoundProgressBar bar_temperature;
    @FindView(R.id.bar_humidity)
    private RoundProgressBar bar_humidity;
    @FindView(R.id.ll_air_quality_params)
    private LinearLayout ll_air_quality_params;
    @FindView(R.id.tv_air_quality)
    private TextView tv_air_quality;
    @FindView(R.id.tv_air_quality_temperature)
    private TextView tv_air_quality_temperature;
    @FindView(R.id.tv_air_quality_humidity)
    private TextView tv_air_quality_humidity;
    @FindView(R.id.air_quality_message)
    private TextView air_quality_message;

    /**
     * Null until initWidget loads it, so nothing may start it before onCreate has finished.
     */
    private Animation _rotatoAnim = null;

    private int humidity = 0;
    private float temperature = 0.0f;
    private float pm = 0.0f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_quality);
        Intent _intent = getIntent();
        // The extra must be present and a whole number: Integer.valueOf throws
        // NumberFormatException for null or for "45.5", and that escapes onCreate.
        humidity = Integer.valueOf(_intent.getStringExtra("humidity"));
        // Float.valueOf accepts decimals such as "23.5", but a missing extra throws
        // NullPointerException here.
        temperature = Float.valueOf(_intent.getStringExtra("temperature"));
        pm = Float.valueOf(_intent.getStringExtra("pm"));
        initWidget();
        simpleClickEvent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        imgv_air_quality_bg.startAnimation(_rotatoAnim);
    }

    /**
     * One listener serves the title's left image and the parameters row, and tells them apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    AirQualityActivity.this.finish();
                    break;
                case R.id.ll_air_quality_params:
                    imgv_air_quality_bg.startAnimation(_rotatoAnim);
                    break;
            }
        }
    };

    private void initWidget() {
        new TitleBuilderUtil(this)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.pm2dot5))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);

        _rotatoAnim = AnimationUtils.loadAnimation(this, R.anim.air_quality_set);

        bar_temperature.setStartAngle(90);
        bar_humidity.setStartAngle(90);

        // Temperature is a float, so it prints with a decimal, for example 23.0°c, while the int
        // humidity prints as 45%.
        tv_air_quality_temperature.setText(temperature + "°c");
        tv_air_quality_humidity.setText(humidity + "%");
        bar_temperature.setCurrentValues(temperature);
        bar_humidity.setCurrentValues(humidity);
        tv_pm.showNumberWithAnimation(pm);
    }

    private void simpleClickEvent() {
        ll_air_quality_params.setOnClickListener(clickListener);
    }
}

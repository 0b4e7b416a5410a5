/*
 * Draws a pie chart of sleep periods with four hour labels around its inner circle. loadView
 * clears the container, reuses or creates the PieChartView, stores the model in
 * sleepTimePieDuration and calls initChartData. initChartData builds the slices through
 * transformChartModel and the labels through initInnerCircleBorderText. It relies on loadView
 * having set context, pieChartView and the model field first. transformChartModel replaces a null
 * model with an empty one, which the label code then fills with a default span starting at today's
 * noon.
 */
package com.yf.smblib.smbChartHandler;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.widget.LinearLayout;

import chartsLib.model.CenterCircleInnerBorderText;
import chartsLib.model.ChartData;
import chartsLib.model.Direction;
import chartsLib.model.PieChartData;
import chartsLib.model.SliceValue;
import chartsLib.view.PieChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.utils.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SmbSleepDurationPieChartHandler extends AbstractSmbChartHandler implements SmbChartLoader<SleepTimePieDuration> {

    PieChartView pieChartView;
    SleepTimePieDuration sleepTimePieDuration;
    @Override
    void initAxis(ChartData chartData) {

    }

    @Override
    void initChartData(){
        PieChartData data = new PieChartData(); // 建立一个空的数据
        data.setSlicesSpacing(0);
        data.setHasCenterCircle(true);
        List<SliceValue> values = transformChartModel();
        data.setValues(values);
        data.setInnerCenterCircleColor(context.getResources().getColor(R.color.center_circle_color));
        data.setCenterCircleScale(0.8f);  // 设置中心圆的比例
        data.setInnerCenterCircleScale(0.15f);
        data.setHasInnerCenterCircle(true);

        // Must run after transformChartModel, which guarantees that sleepTimePieDuration is
        // non-null here.
        initInnerCircleBorderText(sleepTimePieDuration,data);

        pieChartView.setChartRotation(90, true);
        pieChartView.startDataAnimation();
        pieChartView.setChartData(data);
        pieChartView.setInteractive(false);  // 禁止交互
    }

    // 生成 char [4][] 值
    public char[][] generateInnerCircleBorderText(SleepTimePieDuration pieSleepDuration){
        // Each of the four rows is the hour at one quarter of the span, formatted as "HH" plus "h"
        // with one leading zero removed. Example: a start at noon and a 24-hour span give an
        // interval of 6 h, so the rows are "12h", "18h", "0h" (from "00h") and "6h".
        SimpleDateFormat sdfDayMins = new SimpleDateFormat("HH", Locale.getDefault());
        sdfDayMins.setTimeZone(TimeZone.getDefault());

        // A zero start or end is treated as unset. The model itself is changed to start at today's
        // noon in the default time zone, so later reads of the model see these times.
        if(pieSleepDuration.getStartTime() == 0
                || pieSleepDuration.getEndTime() == 0){
            Calendar calendar = Calendar.getInstance();
            CalendarHelper.setCalendarToNoon(calendar);
            pieSleepDuration.setStartTime(calendar.getTimeInMillis());
            pieSleepDuration.setEndTime(pieSleepDuration.getStartTime() + ONE_DAY_TIME_MILLIS);
        }

        // Integer division, so a remainder of under 4 ms is dropped.
        long sameInterval = (pieSleepDuration.getEndTime() - pieSleepDuration.getStartTime()) / 4;

        // The inner arrays of length 4 are replaced in the loop, so each row ends up with the
        // exact length of its label.
        char result[][] = new char[4][4];

        for(int i = 0; i < 4; i++){
            String timeStr = sdfDayMins.format(new Date(pieSleepDuration.getStartTime() + i * sameInterval)) + "h";
            if(timeStr.charAt(0) == '0'){
                result[i] = timeStr.substring(1,timeStr.length()).toCharArray();
            }else{
                result[i] = timeStr.toCharArray();
            }
        }
        return result;
    }

    private void initInnerCircleBorderText(SleepTimePieDuration pieSleepDuration, PieChartData data){
        List<CenterCircleInnerBorderText> innerCircles = new ArrayList<>();
        char[][] tmp = generateInnerCircleBorderText(pieSleepDuration);
        for(int i = 0; i < 4; i++){
            CenterCircleInnerBorderText innerCircle = new CenterCircleInnerBorderText();
            innerCircle.setTextContent(tmp[i]);
            innerCircle.setHasCircle(true);
            innerCircle.setCircleRadius(2);
            innerCircle.setTextSize(12);
            innerCircle.setCircleColor(context.getResources().getColor(R.color.center_circle_color));
            // Labels are placed by index: the start time at the bottom, then left, top and right,
            // following the order of the quarters.
            switch (i){
                case 0:
                    innerCircle.setDirection(Direction.BOTTOM);
                    break;
                case 1:
                    innerCircle.setDirection(Direction.LEFT);
                    break;
                case 2:
                    innerCircle.setDirection(Direction.TOP);
                    break;
                case 3:
                    innerCircle.setDirection(Direction.RIGHT);
                    break;
                default:
                    return;
            }
            innerCircles.add(innerCircle);
        }

        data.setCenterCircleInnerBorderTextList(innerCircles);
    }

    @Override
    List transformChartModel(){
        List<SliceValue> values = new ArrayList<>();  // 初始化数据（Values）列表

        SliceValue sliceValue;

        if(sleepTimePieDuration == null) {
            sleepTimePieDuration = new SleepTimePieDuration();
        }

        List<SleepTimePieDuration.SleepDuration> lists = sleepTimePieDuration.getSleepDurationList();

        // Without sleep periods, a single grey slice fills the pie so the chart is never drawn
        // empty.
        if(lists == null || lists.size() == 0){  // 为空或为0,显示灰色
            sliceValue = new SliceValue();
            sliceValue.setValue(360f);
            sliceValue.setColor(Color.parseColor("#C0C0C0"));
            values.add(sliceValue);
        }else{
            for (SleepTimePieDuration.SleepDuration sleepDuration : lists) {// 初始化数值
                sliceValue = new SliceValue();
                // The slice size is the period's duration in milliseconds, given as a target value
                // rather than a direct value.
                sliceValue.setTarget(sleepDuration.endTime - sleepDuration.startTime);
                sliceValue.setColor(sleepDuration.pieColor);
                values.add(sliceValue);
            }
        }
        return values;
    }

    @Override
    void addLegend(LinearLayout legLayout){

    }

    @Override
    public void loadView(SleepTimePieDuration model, LinearLayout viewContainer) {
        viewContainer.removeAllViews();
        context = viewContainer.getContext();

        boolean isNew = false;

        // A view already attached to a parent can't be added again (Android throws), so a new one
        // is made. The removeAllViews call above has already detached the view if it lived in this
        // container.
        if(pieChartView == null || pieChartView.getParent() != null){
            pieChartView = new PieChartView(context);
            isNew = true;
        }

        addLegend(viewContainer);

        viewContainer.addView(pieChartView);

        // For the same model on a reused view, this only posts a redraw; the chart data is still
        // rebuilt below.
        if(sleepTimePieDuration != null && sleepTimePieDuration.equals(model) && isNew == false){
            ViewCompat.postInvalidateOnAnimation(pieChartView);  //更新图表
        }

        sleepTimePieDuration = model;

        initChartData();
    }
}

/*
 * A thin facade over one SmbPerDayChartHandler for a single day's chart: every getter, setter and
 * load call forwards its arguments unchanged to that handler. Each setter returns this, so
 * configuration can be chained. Callers can supply the event, heart-rate and breath-rate parent
 * containers, state and line colors, heart-rate extremes, time masks, a viewport and a click
 * listener, then push per-minute records through changeView. The load methods hand a parent view
 * to the handler's own loading routines. The handler is the only state held here, so all ordering
 * rules and defaults belong to it.
 */
package com.yf.smblib.smbChart;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.chartModel.SmbChartViewPort;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;
import com.yf.smblib.smbChartHandler.SmbPerDayChartHandler;

import java.util.List;

/**
 * @Description 用于显示天分期数据
 */

public final class SmbDayChart {
    /**
     * Created once in the constructor and never replaced, so every setting made through this
     * facade accumulates on the same handler instance.
     */
    private SmbPerDayChartHandler smbChartHandler;

    /**
     * Integer codes for day-chart states; this class only declares them, and none of its own
     * methods read them.
     */
    public final static int IN_BED = 1;
    public final static int NO_BODY = 0;
    public final static int  BODY_MOVE = 2;
    public final static int DEV_OFF_LINE = 3;

    /**
     * The Context goes straight to the handler, which then holds every setting made afterwards.
     */
    public SmbDayChart(Context context) {
        smbChartHandler = new SmbPerDayChartHandler(context);
    }

    public ViewGroup getEventViewGroup(){
        return smbChartHandler.getEventViewGroup();
    }

    /**
     * 设置事件图父容器(必须)
     * @param eventViewGroup 事件图父容器对象
     * @return 返回当前对象
     */
    public SmbDayChart setEventViewGroup(@NonNull ViewGroup eventViewGroup) {
        smbChartHandler.setEventViewGroup(eventViewGroup);
        return this;
    }

    public ViewGroup getHeartRateViewGroup(){
        return smbChartHandler.getHeartRateViewGroup();
    }

    /**
     * 设置心率图父容器(必须)
     * @param heartRateViewGroup 心率图父容器对象
     * @return 返回当前对象
     */
    public SmbDayChart setHeartRateViewGroup(@NonNull ViewGroup heartRateViewGroup) {
        smbChartHandler.setHeartRateViewGroup(heartRateViewGroup);
        return this;
    }

    public ViewGroup getBreathRateViewGroup(){
        return smbChartHandler.getBreathRateViewGroup();
    }

    /**
     * 设置呼吸图父容器(必须)
     * @param breathRateViewGroup 呼吸图父容器对象
     * @return 返回当前对象
     */
    public SmbDayChart setBreathRateViewGroup(@NonNull ViewGroup breathRateViewGroup) {
        smbChartHandler.setBreathRateViewGroup(breathRateViewGroup);
        return this;
    }

    /**
     * 设置离床状态的颜色
     * @param noBodyColor
     * @return
     */
    public SmbDayChart setNobodyColor(@ColorInt int noBodyColor) {
        smbChartHandler.setNobodyColor(noBodyColor);
        return this;
    }

    /**
     * 设置在床状态的颜色
     * @param inBedColor
     * @return
     */
    public SmbDayChart setInbedColor(@ColorInt int inBedColor) {
        smbChartHandler.setInbedColor(inBedColor);
        return this;
    }

    /**
     * 设置离床但体动状态的颜色
     * @param bodyMoveColor
     * @return
     */
    public SmbDayChart setBodyMoveColor(@ColorInt int bodyMoveColor) {
        smbChartHandler.setBodyMoveColor(bodyMoveColor);
        return this;
    }

    /**
     * 设置设备离线状态的颜色
     * @param devOffLineColor
     * @return
     */
    public SmbDayChart setDevOffLineColor(@ColorInt int devOffLineColor) {
        smbChartHandler.setDevOffLineColor(devOffLineColor);
        return this;
    }

    /**
     * 设置心率折线颜色
     * @param heartLineColor
     * @return
     */
    public SmbDayChart setHeartLineColor(@ColorInt int heartLineColor) {
        smbChartHandler.setHeartLineColor(heartLineColor);
        return this;
    }

    /**
     * 设置呼吸折线颜色
     * @param breathLineColor
     * @return
     */
    public SmbDayChart setBreathLineColor(@ColorInt int breathLineColor) {
        smbChartHandler.setBreathLineColor(breathLineColor);
        return this;
    }

    /**
     * 设置统计图的事件监听监听器
     * @param smbClickListener 事件监听器
     * @return
     */
    public SmbDayChart setSmbClickListener(SmbClickListener smbClickListener) {
        // The listener is passed as given; unlike the view-group setters it carries no @NonNull
        // annotation.
        smbChartHandler.setSmbClickListener(smbClickListener);
        return this;
    }

    /**
     * 更新视图
     * @param smbPerMinuteRecordList
     * @param startTime
     * @param endTime
     * @param intervalTime
     */
    public void changeView(List<SMBPerMinuteRecord> smbPerMinuteRecordList, long startTime, long endTime, long intervalTime) {
        // Forwards the per-minute records together with the start, end and interval values
        // unchanged; unlike the setters it returns nothing, so it ends a chain.
        smbChartHandler.changeView(smbPerMinuteRecordList, startTime, endTime, intervalTime);
    }

    /**
     * 设置心率极值
     * @param minHeartRate
     * @param maxHeartRate
     * @return
     */
    public SmbDayChart setHeartRateExtreme(int minHeartRate,int maxHeartRate) {
        // Both bounds pass through as given; no check is made here that the minimum is below the
        // maximum.
        smbChartHandler.setHeartRateExtreme(minHeartRate, maxHeartRate);
        return this;
    }

    /**
     * 设置心率极值点的颜色
     * @param minHeartRateColor
     * @param maxHeartRateColor
     * @return
     */
    public SmbDayChart setHeartRateExtremeCircleColor(@ColorInt int minHeartRateColor,@ColorInt int maxHeartRateColor) {
        smbChartHandler.setHeartRateExtremeCircleColor(minHeartRateColor, maxHeartRateColor);
        return this;
    }

    /**
     * 设置时间标记
     * @param timeMaskList 时间标记点list
     * @return 返回当前对象
     */
    public SmbDayChart setTimeMaskList(List<TimeMask> timeMaskList) {
        smbChartHandler.setTimeMaskList(timeMaskList);
        return this;
    }

    /**
     * 设置当前视图范围
     * @param smbChartViewPort
     * @return
     */
    public SmbDayChart setCurrentViewport(SmbChartViewPort<Long,Float> smbChartViewPort) {
        // The viewport is typed Long on x and Float on y and is forwarded as is.
        smbChartHandler.setCurrentViewport(smbChartViewPort);
        return this;
    }

    /**
     * 加载事件图
     * @param viewGroup 父视图
     * @return 返回当前对象
     */
    public SmbDayChart loadEventChartView(ViewGroup viewGroup) {
        // Delegates to the handler's column-chart loader for events, while the heart and breath
        // loaders below use its line-chart loaders.
        smbChartHandler.loadEventColumnChartView(viewGroup);
        return this;
    }

    /**
     * 加载心率图
     * @param viewGroup 父视图
     * @return 返回当前对象
     */
    public SmbDayChart loadHeartRateChartView(ViewGroup viewGroup) {
        smbChartHandler.loadHeartRateLineChartView(viewGroup);
        return this;
    }

    /**
     * 加载呼吸图
     * @param viewGroup 父视图
     * @return 返回当前对象
     */
    public SmbDayChart loadBreathRateChartView(ViewGroup viewGroup) {
        smbChartHandler.loadBreathRateLineChartView(viewGroup);
        return this;
    }
}

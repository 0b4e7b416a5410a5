/*
 * Builds a stacked column chart of deep and light sleep per point from a SleepTime model. loadView
 * adds a two-entry legend and a ColumnChartView to the container. For a new model object or view,
 * it then runs initChartData. There, the axes are built from the model's SmbChartViewPort (which
 * sets the shared viewport), and the viewport is widened by half a unit on each side. Each point
 * becomes one column of two subcolumns measured in hours, and lines at the model's extreme max and
 * min are attached to the y axis.
 */
package com.yf.smblib.smbChartHandler;

import android.support.v4.view.ViewCompat;
import android.widget.LinearLayout;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.Axis;
import chartsLib.model.AxisLine;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;
import chartsLib.model.Column;
import chartsLib.model.ColumnChartData;
import chartsLib.model.SubcolumnValue;
import chartsLib.view.ColumnChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SleepTime;
import com.yf.smblib.domain.chartModel.SmbSleepTimeDuration;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介:   深睡、浅睡两段堆叠的柱状图
 */
public class SleepTimeClassifyColumnChartHandler extends AbstractSmbChartHandler implements SmbChartLoader<SleepTime> {


    private ColumnChartView columnChartView;
    private ColumnChartData columnChartData;
    protected SleepTime sleepTime;

    //初始化Chart坐标以及数据点等坐标
    @Override
    void initAxis(ChartData data) {
        //将顶部，右侧坐标轴填充为透明
        initEmptyRightAxis(data);
        //底部轴,长整形
        List<AxisValue> horizontal = generateXAxisValue((Long) sleepTime.getSmbChartViewPort().left, (Long) sleepTime.getSmbChartViewPort().right, sleepTime.getSmbChartViewPort().xStep);
        //左边轴
        List<AxisValue> vertical = generateYAxisValue((Long) sleepTime.getSmbChartViewPort().bottom, (Long) sleepTime.getSmbChartViewPort().top, sleepTime.getSmbChartViewPort().yStep);

        // init x Axis
        Axis xAxis = new Axis();
        xAxis.setShortLine(true);
        xAxis.setHasLines(true);
        // setInitAxisValues works on clones, so calling it before setValues does not blank the
        // labels that setValues receives.
        setInitAxisValues(horizontal,xAxis);
        xAxis.setValues(horizontal);

        //init yAxis
        Axis yAxis = new Axis();
        yAxis.setHasLines(false);
        yAxis.setMaxLabelChars(4);
        yAxis.setValues(vertical);

        data.setAxisXBottom(xAxis);
        data.setAxisYLeft(yAxis);

        //极值线
        List<AxisLine> mList = new ArrayList<>();
        // Both extreme lines are always added, even when a value is zero, and both have blank
        // labels.
        AxisLine axisLine = new AxisLine();
        //最大值
        axisLine.setAxisValue(new AxisValue(sleepTime.getExtreme().max).setLabel(""));
        mList.add(axisLine);
        AxisLine axisLine2 = new AxisLine();
        //最小值
        axisLine2.setAxisValue(new AxisValue(sleepTime.getExtreme().min).setLabel(""));
        mList.add(axisLine2);
        yAxis.setAxisLineList(mList);

    }

    //垂直（左边）Y轴
    public List<AxisValue> generateYAxisValue(long left, long right, int step) {
        // left and right receive the model's bottom and top in milliseconds. Their span becomes
        // whole hours, rounded down; for example, 0 to 43,200,000 gives top 12. The axis always
        // starts at 0.
        int bottom = 0;
        int top = (int) ((right - left) / (1000 * 60 * 60));
        viewport.top = top;
        viewport.bottom = bottom;
        return generateLabelList(bottom, top, step, LABEL_TYPE.HOUR);

    }

    @Override
    void initChartData() {
        columnChartData = new ColumnChartData();
        //初始化坐标轴
        initAxis(columnChartData);
        //数据点的viewport左右较区域一格
        viewport.left -= 0.5f;
        // Widens the x range set by initAxis by half a unit on each side, so 0–30 becomes
        // -0.5–30.5. This leaves room for the columns at both ends.
        viewport.right += 0.5f;
        columnChartView.setMaximumViewport(viewport);
        columnChartView.setCurrentViewport(viewport);
        //初始化数据点
        columnChartData.setColumns(transformChartModel());
        // Stacking puts each column's two subcolumns on top of each other rather than side by
        // side.
        columnChartData.setStacked(true);
        columnChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        // Keeps the fixed viewport instead of letting the chart refit it to the data.
        columnChartView.setViewportCalculationEnabled(false);
        columnChartView.startDataAnimation(1000);
        columnChartView.setChartData(columnChartData);

    }

    //转换为column
    @Override
    List transformChartModel() {
        List<Column> columnList = new ArrayList<>();
        List<Point<Long, SmbSleepTimeDuration>> pointList = sleepTime.getPointList();
        int size = pointList.size();
        // One column per point, in list order. The point's x value is not read, so columns are
        // placed by their index.
        for (int i = 0; i < size; i++) {
            Point<Long, SmbSleepTimeDuration> point = pointList.get(i);
            columnList.add(generateColumn(point));

        }
        return columnList;
    }


    @Override
    void addLegend(LinearLayout baseLegendView) {
        qinKeShiLegendHelper = new QinKeShiLegendHelper(baseLegendView);
        qinKeShiLegendHelper.setLegend_1(R.string.smb_chart_deep_sleep, R.drawable.circle_excellent)
                .setLegend_2(R.string.smb_chart_light_sleep, R.drawable.circle_good);
    }

    //将时间点转换为柱状
    public Column generateColumn(Point<Long, SmbSleepTimeDuration> point) {
        SmbSleepTimeDuration duration = point.getY();
        //设置y，转换为小时为单位,除以1000*60*60
        float deep = duration.getDeepSleepTime() / 3600000f;
        float light = duration.getLightSleepTime() / 3600000f;
        //存储点
        SubcolumnValue deep_stv = new SubcolumnValue();
        deep_stv.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
        deep_stv.setTarget(deep);
        SubcolumnValue light_stv = new SubcolumnValue();
        light_stv.setColor(context.getResources().getColor(R.color.shape_circle_good));
        light_stv.setTarget(light);
        List<SubcolumnValue> subColumnValues = new ArrayList<>();
        // Deep is added first and light second, the same order as the legend entries.
        subColumnValues.add(deep_stv);
        subColumnValues.add(light_stv);
        //存储column
        Column column = new Column();
        column.setValues(subColumnValues);
        return column;
    }


    //加载数据
    @Override
    public void loadView(SleepTime sleepTime, LinearLayout baseChartView) {
        baseChartView.removeAllViews();
        context = baseChartView.getContext();
        boolean init = false;
        // A view still attached somewhere after removeAllViews has another parent, so a new view
        // is created instead.
        if ((columnChartView == null) || (columnChartView.getParent() != null)) {

            columnChartView = new ColumnChartView(context);
            init = true;

        }
        //legend
        addLegend(baseChartView);
        baseChartView.addView(columnChartView);

        // The same model object in a reused view is only redrawn. A new model or a new view
        // rebuilds the axes, viewport and columns.
        if ((this.sleepTime == sleepTime) && !init) {
            //如果使用同一个可以直接拿来
            ViewCompat.postInvalidateOnAnimation(columnChartView);
        } else {
            this.sleepTime = sleepTime;
            initChartData();
        }

    }

}

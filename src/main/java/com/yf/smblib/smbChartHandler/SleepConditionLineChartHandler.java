/*
 * Draws sleep-quality ratings over time as a line chart. loadView puts a legend and a
 * LineChartView into the given container and, unless the same model object is shown again in the
 * same view, runs initChartData. initChartData builds the axes (which fills the shared viewport),
 * fixes the viewport, and turns the model's points into line segments. Each rated point becomes a
 * coloured circle whose height is its rating mapped to 1–4, matching the y-axis labels. Unrated
 * points break the line into separate segments.
 */
package com.yf.smblib.smbChartHandler;

import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.Axis;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;
import chartsLib.model.Line;
import chartsLib.model.LineChartData;
import chartsLib.model.PointValue;
import chartsLib.view.LineChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepCondition;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

public class SleepConditionLineChartHandler extends AbstractSmbChartHandler implements SmbChartLoader<SmbSleepCondition> {

    private LineChartView lineChartView;
    private LineChartData lineChartData;
    private SmbSleepCondition sleepCondition;


    @Override
    void initAxis(ChartData data) {
        initEmptyRightAxis(data);
        //横坐标轴
        List<AxisValue> horizontal = generateXAxisValue(sleepCondition.getStartTime(), sleepCondition.getEndTime(), 24);
        //纵坐标轴
        List<AxisValue> vertical = generateYAxisValue();
        Axis xAxis = new Axis();
        xAxis.setShortLine(true);
        xAxis.setHasLines(true);
        xAxis.setValues(horizontal);
        setInitAxisValues(horizontal,xAxis);
        //init yAxis
        Axis yAxis = new Axis();
        yAxis.setMaxLabelChars(4);
        yAxis.setValues(vertical);
        yAxis.setHasLines(true);
        data.setAxisXBottom(xAxis);
        data.setAxisYLeft(yAxis);

    }

    /**
     * Fixed four-level scale: 差 is 1 and 优 is 4, with a blank label at 0. top is 5 so the best
     * rating does not sit on the chart's edge.
     */
    List<AxisValue> generateYAxisValue() {
        List<AxisValue> mList = new ArrayList<>();
        mList.add(new AxisValue(0).setLabel(""));
        mList.add(new AxisValue(1).setLabel("差"));
        mList.add(new AxisValue(2).setLabel("中"));
        mList.add(new AxisValue(3).setLabel("良"));
        mList.add(new AxisValue(4).setLabel("优"));
        viewport.top = 5;
        viewport.bottom = 0;
        return mList;
    }

    @Override
    void initChartData() {
        // The data object is kept across loads; its axes and lines are rebuilt each time.
        if (lineChartData == null) lineChartData = new LineChartData();
        // Must come before the viewport calls, because initAxis fills the viewport's left, right,
        // top and bottom.
        initAxis(lineChartData);
        lineChartView.setMaximumViewport(viewport);
        lineChartView.setCurrentViewport(viewport);
        lineChartData.setLines(transformChartModel());
        // Stops the chart from refitting the viewport to the data, so the fixed 0–5 range and the
        // time span stay as set.
        lineChartView.setViewportCalculationEnabled(false);
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        lineChartView.startDataAnimation(1000);
        lineChartView.setChartData(lineChartData);

    }

    @Override
    List transformChartModel() {
        List<Line> linesList = new ArrayList<>();
        List<Point<Long, String>> pointList = sleepCondition.getPointList();
        int size = pointList.size();
        // Starts true so the first rated point opens a line. An empty rating sets it again, so the
        // next rated point opens a new segment instead of joining across the gap.
        boolean isFreshLine = true;
        for (int i = 0; i < size; i++) {
            Point<Long, String> point = pointList.get(i);
            if (TextUtils.isEmpty(point.getY())) {
                isFreshLine = true;
                continue;
            }
            //check是否需要新建线段
            if (isFreshLine) {
                //将之前那个点设置为单图
                int mSize = linesList.size();
                // When a new segment starts and the previous one holds only one point, its line
                // and point drawing are switched off, so a lone value is not drawn as a line.
                if (i != 0 && mSize != 0 && linesList.get(mSize - 1).getValues() != null && linesList.get(mSize - 1).getValues().size() == 1) {
                    linesList.get(mSize - 1).setHasPoints(false);
                    linesList.get(mSize - 1).setHasLines(false);
                }
                Line line = new Line();
                line.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
                line.setHasLines(true);
                line.setHasPoints(false);
                line.setStrokeWidth(2);
                line.setValues(new ArrayList<PointValue>());
                linesList.add(line);
                isFreshLine = false;
            }
            //获得了Line
            linesList.get(linesList.size() - 1).getValues().add(
                    generatePointValue(point.getY(), computeX(sleepCondition.getStartTime(), sleepCondition.getEndTime(), point.getX())));
        }
        return linesList;
    }

    @Override
    void addLegend(LinearLayout baseLegendView) {
        qinKeShiLegendHelper = new QinKeShiLegendHelper(baseLegendView);
        qinKeShiLegendHelper.setLegend_1(R.string.smb_chart_excellent, R.drawable.circle_excellent)
                .setLegend_2(R.string.smb_chart_good, R.drawable.circle_good)
                .setLegend_3(R.string.smb_chart_middling, R.drawable.circle_middling)
                .setLegend_4(R.string.smb_chart_bad, R.drawable.circle_bad);

    }

    public PointValue generatePointValue(String sleepCondition, int x) {
        PointValue pointValue = new PointValue();
        // x comes from the caller's computeX over the model's time range; both y and the circle
        // colour follow the rating string.
        pointValue.setTarget(x, getY(sleepCondition));
        pointValue.setHasCircle(true);
        pointValue.setMaxCircleColor(getColor(sleepCondition));
        return pointValue;
    }

    //先按评价分级，再换算为纵坐标
    public int getY(String type){
        // An empty rating returns 0, below every labelled level.
        int y =0;
        if (!TextUtils.isEmpty(type)) {
            // The first switch ranks ratings from best (0) to worst (3), with unknown strings at
            // -1. The second turns rank into axis height: 优 goes from 0 to 4, 差 from 3 to 1, and
            // 一般 from 2 to 2. Unknown ratings fall to the default and land on 3, the 良 row.
            switch (type){
                case "优":
                    y=0;
                    break;
                case "差":
                    y=3;
                    break;
                case "良":
                    y=1;
                    break;
                case "一般":
                    y=2;
                    break;
                default:
                    y=-1;
                    break;
            }
            switch (y) {
                case 0:
                    y=4;
                    break;
                case 1:
                    y=3;
                    break;
                case 2:
                    y=2;
                    break;
                case 3:
                    y=1;
                    break;
                default:
                    y=3;
                    break;
            }
        }
        return y;
    }

    public int getColor(String type) {
        int color;
        // An empty rating gets the null colour. A non-empty unknown rating uses the good colour,
        // matching getY, which places it on the 良 row.
        if (TextUtils.isEmpty(type)) {
            color = context.getResources().getColor(R.color.shape_circle_null);
            return color;
        }
        switch (type) {
            case "优":
                color = context.getResources().getColor(R.color.shape_circle_excellent);
                break;
            case "良":
                color = context.getResources().getColor(R.color.shape_circle_good);
                break;
            case "一般":
                color = context.getResources().getColor(R.color.shape_circle_middling);
                break;
            case "差":
                color = context.getResources().getColor(R.color.shape_circle_bad);
                break;
            default:
                color = context.getResources().getColor(R.color.shape_circle_good);
                break;
        }
        return color;
    }

    @Override
    public void loadView(SmbSleepCondition smbSleepCondition, LinearLayout baseChartView) {
        //每次都清空重新加
        baseChartView.removeAllViews();
        context = baseChartView.getContext();
        //从未初始化时候
        boolean init = false;
        // removeAllViews above detaches a view that was in this container, so a non-null parent
        // here means the view sits in another container. A fresh view is created rather than
        // moving it.
        if ((lineChartView == null) || (lineChartView.getParent() != null)) {
            lineChartView = new LineChartView(context);
            init = true;
        }
        addLegend(baseChartView);
        baseChartView.addView(lineChartView);

        // Identity check: the same model object in a reused view only needs a redraw. A new model
        // or a new view rebuilds all chart data.
        if ((this.sleepCondition == smbSleepCondition) && !init) {
            //如果使用同一个可以直接拿来
            ViewCompat.postInvalidateOnAnimation(lineChartView);
        } else {
            this.sleepCondition = smbSleepCondition;
            initChartData();
        }


    }
}

/*
 * Base class for the sleep chart handlers. It builds the bottom time-axis labels, hides the top
 * and right axes, and declares the steps each chart type must supply. generateXAxisValue sets the
 * shared viewport's left and right as a count of time steps. Subclasses then hand that viewport to
 * their chart view, so axis setup has to run before the viewport is applied. setInitAxisValues
 * thins crowded month-length label lists into a separate initial label list.
 */
package com.yf.smblib.smbChartHandler;

import android.graphics.Color;
import android.widget.LinearLayout;

import chartsLib.model.Axis;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;
import chartsLib.model.Viewport;

import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSmbChartHandler extends SmbChartHandler {
    /**
     * Shared x and y range. The axis builders write into it, and initChartData passes it to the
     * chart view.
     */
    protected Viewport viewport = new Viewport();
    protected QinKeShiLegendHelper qinKeShiLegendHelper;

    List<AxisValue> generateXAxisValue(long startDate,
                                       long endDate, int step) {
        int left = 0;
        //时间步长
        long gap = step * 60 * 60 * 1000L;
        //计算右边界
        int right = (int) ((endDate - startDate) / (gap));
        viewport.left = left;
        viewport.right = right;
        final List<AxisValue> mList;
        //按照月份显示
        if (getLabelType(startDate, endDate) == LABEL_TYPE.MONTH) {
            int stepDays = (int) (step * ONE_HOUR_TIMEMILLIS / ONE_DAY_TIME_MILLIS);
            mList = generateLabelList(left, right, stepDays, LABEL_TYPE.MONTH);
        } else {
            // Moves the shared calendar to the start date before week labels are generated.
            calendar.setTimeInMillis(startDate);
            //XXX 传递的是步长
            int stepDays = (int) (step * ONE_HOUR_TIMEMILLIS / ONE_DAY_TIME_MILLIS);
            mList = generateLabelList(left, right, stepDays, LABEL_TYPE.WEEK);
        }
        return mList;
    }

    protected void setInitAxisValues(List<AxisValue> mList, Axis axis) {
        if ((mList == null) || (mList.size() == 0)) return;
        // Works on clones, so blanking labels here leaves the list passed to setValues with its
        // labels.
        List<AxisValue> values = new ArrayList<>();
        for (AxisValue axisValue : mList) {
            values.add(axisValue.clone());
        }
        int size = values.size();
        int step;
        //横坐标步长
        switch (size) {
            case 31:
                step = 5;
                break;
            case 30:
                step = 3;
                break;
            case 29:
                step = 4;
                break;
            case 28:
                step = 3;
                break;
            default:
                return;
        }
        for (int i = 0; i < size; i++) {
            // Keeps every step-th label plus the last one. With 31 values and step 5, indices 0,
            // 5, 10, 15, 20, 25 and 30 stay labelled.
            if (i != size - 1 && i % step != 0) {
                values.get(i).setLabel("");
            }

        }
        axis.setInitAxisValue(values);

    }

    //顶部与右边的坐标空出来
    void initEmptyRightAxis(ChartData chartData) {
        // The transparent axes still reserve label space (4 characters on the right, 2 on top), so
        // the plot is not drawn to the edge.
        Axis rightAxis = new Axis();
        rightAxis.setTextColor(Color.TRANSPARENT);
        rightAxis.setLineColor(Color.TRANSPARENT);
        rightAxis.setMaxLabelChars(4);
        chartData.setAxisYRight(rightAxis);

        Axis topAxis = new Axis();
        topAxis.setTextColor(Color.TRANSPARENT);
        topAxis.setLineColor(Color.TRANSPARENT);
        topAxis.setMaxLabelChars(2);
        chartData.setAxisXTop(topAxis);
    }


    abstract void addLegend(LinearLayout baseLegendView);

    abstract void initAxis(ChartData data);

    abstract void initChartData();

    abstract List transformChartModel();
}

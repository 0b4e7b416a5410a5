/*
 * Axis setup for count charts drawn from an SmbSleepCount. The left axis gets integer labels over
 * the model's bottom-to-top range, and the bottom axis gets time labels over its left-to-right
 * range. The model's extreme values are marked with lines. A subclass must set smbCount before
 * initAxis runs.
 */
package com.yf.smblib.smbChartHandler;

import chartsLib.model.Axis;
import chartsLib.model.AxisLine;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;

import com.yf.smblib.domain.chartModel.SmbSleepCount;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSmbCountChartHandler extends AbstractSmbChartHandler {
    protected SmbSleepCount smbCount;

    @Override
    void initAxis(ChartData data) {
        // Blanks the top and right axes so they only reserve space.
        initEmptyRightAxis(data);

        //左边轴
        List<AxisValue> vertical = generateLabelList((Integer) smbCount.getSmbChartViewPort().bottom,
                (Integer) smbCount.getSmbChartViewPort().top, smbCount.getSmbChartViewPort().yStep, LABEL_TYPE.INT);

        //底下轴
        List<AxisValue> horizontal = generateXAxisValue((Long) smbCount.getSmbChartViewPort().left, (Long) smbCount.getSmbChartViewPort().right,
                smbCount.getSmbChartViewPort().xStep);

        // generateXAxisValue has already set the viewport's x range; here the y range is copied
        // from the model. bottom and top must be Integer and left and right Long, otherwise the
        // casts throw ClassCastException.
        viewport.bottom = (Integer) smbCount.getSmbChartViewPort().bottom;
        viewport.top = (Integer) smbCount.getSmbChartViewPort().top;

        // init x Axis
        Axis xAxis = new Axis();
        xAxis.setShortLine(true);
        xAxis.setHasLines(true);
        xAxis.setValues(horizontal);
        // Builds the thinned initial labels from a cloned list, so the full labels set just above
        // stay intact.
        setInitAxisValues(horizontal, xAxis);

        //init yAxis
        Axis yAxis = new Axis();
        yAxis.setMaxLabelChars(4);
        yAxis.setValues(vertical);
        yAxis.setHasLines(false);
        data.setAxisXBottom(xAxis);
        data.setAxisYLeft(yAxis);
        setHorizontalExtremeLine(xAxis);
    }

    void setHorizontalExtremeLine(Axis xAxis) {
        List<AxisLine> mList = new ArrayList<>();
        //最大值
        if (smbCount.getExtreme().max != 0) {
            AxisLine axisLine = new AxisLine();
            axisLine.setAxisValue(new AxisValue(smbCount.getExtreme().max).setLabel(""));
            mList.add(axisLine);
        }
        //最小值
        if (smbCount.getExtreme().min != 0) {
            AxisLine axisLine = new AxisLine();
            axisLine.setAxisValue(new AxisValue(smbCount.getExtreme().min).setLabel(""));
            mList.add(axisLine);
        }
        xAxis.setAxisLineList(mList);
    }

}

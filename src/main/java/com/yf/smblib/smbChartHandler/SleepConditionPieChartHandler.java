/*
 * Shows a period's sleep-quality summary as a ring with three lines of centre text. For a new
 * model object or view, loadView places a PieChartView in the container and then calls
 * arrangeSleepCondition followed by initChartData. arrangeSleepCondition counts the ratings and
 * writes the title, the count texts and a colour back onto the model. initChartData reads those
 * values to build a single full slice and the centre text, so the order of the two calls matters.
 */
package com.yf.smblib.smbChartHandler;

import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.ChartData;
import chartsLib.model.PieChartData;
import chartsLib.model.SliceValue;
import chartsLib.view.PieChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SleepConditionPieChartHandler extends AbstractSmbChartHandler implements SmbChartLoader<SmbSleepCondition> {
    private PieChartView pieChartView;
    private PieChartData pieChartData;
    private SmbSleepCondition sleepCondition;

    /**
     * A pie chart has no axes, so there is nothing to set up.
     */
    @Override
    void initAxis(ChartData data) {

    }

    @Override
    void initChartData() {
        // A fresh data object on each load, unlike the line chart, which keeps its own.
        pieChartData = new PieChartData();
        pieChartData.setValues(transformChartModel());
        pieChartData.setHasCenterCircle(true);
        pieChartData.setBottomRectHeightScale(23);
        pieChartData.setCenterCircleScale(0.9f);
        pieChartData.setCenterText1FontSize(15);
        pieChartData.setCenterText2FontSize(10);
        pieChartData.setCenterText3FontSize(10);
        pieChartData.setCenterText1(sleepCondition.getText1());
        pieChartData.setCenterText2(sleepCondition.getText2());
        pieChartData.setCenterText3(sleepCondition.getText3());
        // Touches do not interact with the chart.
        pieChartView.setInteractive(false);
        pieChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        pieChartView.setChartData(pieChartData);
        pieChartView.startDataAnimation();
    }

    //将点convert成text1,2,3
    public void arrangeSleepCondition() {
        List<Point<Long, String>> pointList = sleepCondition.getPointList();
        String text1 = "";
        String text2;
        String text3;
        // Ranges over 8 days get the month title, otherwise the week title.
        if (sleepCondition.getEndTime() - sleepCondition.getStartTime() > 8 * ONE_DAY_TIME_MILLIS) {
            text1 = context.getString(R.string.smb_chart_month_sleep_condition);
        } else {
            text1 = context.getString(R.string.smb_chart_week_sleep_condition);
        }
        // Only the exact strings 优, 良好, 一般 and 差 are counted. Empty ratings and any other string
        // add to no count.
        int you_count = 0;
        int liang_count = 0;
        int yiban_count = 0;
        int cha_count = 0;
        if (pointList != null && pointList.size() != 0) {
            for (Point<Long, String> point : pointList) {
                String content = point.getY();
                if (TextUtils.isEmpty(content)) continue;
                switch (point.getY()) {
                    case "优":
                        you_count++;
                        break;
                    case "良好":
                        liang_count++;
                        break;
                    case "一般":
                        yiban_count++;
                        break;
                    case "差":
                        cha_count++;
                        break;
                }
            }
        }

        // One builder is used for both lines and cleared between them. For example, 3 优 days and 2
        // 良好 days give 优：3天 | 良：2天 for text2.
        StringBuilder stringBuilder = new StringBuilder();
        text2 = stringBuilder.append("优：").append(you_count).append("天 | ").append("良：").append(liang_count).append("天").toString();
        stringBuilder.delete(0, stringBuilder.length());
        text3 = stringBuilder.append("中：").append(yiban_count).append("天 | ").append("差：").append(cha_count).append("天").toString();

        // The results are stored on the model itself; initChartData and transformChartModel read
        // them from there.
        sleepCondition.setText1(text1);
        sleepCondition.setText2(text2);
        sleepCondition.setText3(text3);

        sleepCondition.setColor(getColor(you_count, liang_count, yiban_count, cha_count));

    }

    public int getColor(int you_count, int liang_count, int yiban_count, int cha_count) {
        int color = context.getResources().getColor(R.color.shape_circle_excellent);
        return color;
    }

    @Override
    List transformChartModel() {
        List<SliceValue> sliceValues = new ArrayList<>();
        // A single slice of value 360 in the model's colour, so the chart draws as one whole ring.
        SliceValue sliceValue = new SliceValue(360, sleepCondition.getColor());
        sliceValue.setTarget(new Random().nextInt() * 100);
        sliceValues.add(sliceValue);
        return sliceValues;
    }

    @Override
    void addLegend(LinearLayout baseLegendView) {

    }


    @Override
    public void loadView(SmbSleepCondition smbSleepCondition, LinearLayout baseChartView) {
        baseChartView.removeAllViews();
        context = baseChartView.getContext();
        boolean init = false;
        // A view that still has a parent after removeAllViews belongs to another container, so a
        // new one is made.
        if ((pieChartView == null) || (pieChartView.getParent() != null)) {

            pieChartView = new PieChartView(context);
            init = true;

        }
        baseChartView.addView(pieChartView);
        // The same model object in a reused view is only redrawn; otherwise counts, texts and the
        // slice are rebuilt.
        if ((this.sleepCondition == smbSleepCondition) && !init) {
            //如果使用同一个可以直接拿来
            ViewCompat.postInvalidateOnAnimation(pieChartView);
        } else {
            this.sleepCondition = smbSleepCondition;
            arrangeSleepCondition();
            initChartData();
        }

    }
}

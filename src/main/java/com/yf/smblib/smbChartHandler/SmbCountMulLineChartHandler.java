/*
 * Turns the point list of a sleep count model into three families of chart lines, for the maximum,
 * minimum and average of each point. transformChartModel walks the points in order and passes each
 * positive value to generateLine, which either opens a new Line or appends to the last Line of
 * that family. A point with a non-positive max or avg breaks every family, so the chart shows a
 * gap there. Lines left with a single point then get a coloured circle, and the families are
 * joined in the order max, min, avg. The label_type field is set at the start of
 * transformChartModel and read by generateLine, so generateLine depends on that call order.
 */
package com.yf.smblib.smbChartHandler;

import android.widget.LinearLayout;

import chartsLib.model.Line;
import chartsLib.model.PointValue;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepCount;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

public class SmbCountMulLineChartHandler extends SmbCountLineChartHandler{
    public static final int LINE_TYPE_MAX = 1;
    public static final int LINE_TYPE_AVG = 2;
    public static final int LINE_TYPE_MIN = 3;


    /**
     * Chosen from the viewport's left and right bounds; only its MONTH value changes behaviour in
     * this class.
     */
    SmbChartHandler.LABEL_TYPE label_type;

    @Override
    List transformChartModel(){

        label_type = getLabelType(smbCount.getSmbChartViewPort().left,smbCount.getSmbChartViewPort().right);

        List<Point<Long,SmbSleepCount.Range>> copyList = smbCount.getPointList();
        int len = copyList.size();

        List<Line> all_lines = new ArrayList<>();
        List<Line> max_lines = new ArrayList<>();
        List<Line> min_lines = new ArrayList<>();
        List<Line> avg_lines = new ArrayList<>();

        Point<Long,SmbSleepCount.Range> tmp;
        boolean needInsertNewLine = true;
        boolean needInsertNewMinLine = true;
        for(int i = 0; i < len; i++){
            tmp = copyList.get(i);
            // Such a point is dropped and both flags are raised, so the next valid point opens
            // fresh lines instead of joining across the gap.
            if(tmp.getY().max <= 0 || tmp.getY().avg <= 0){  //剔除无效的点
                needInsertNewLine = true;
                needInsertNewMinLine = true;
                continue;
            }

            if(tmp.getY().max > 0){
                generateLine(needInsertNewLine, max_lines,tmp.getX(),tmp.getY().max, LINE_TYPE_MAX);
            }
            if(tmp.getY().min > 0){
                // The separate min flag covers valid points whose min is not positive. After a
                // gap, if the first valid point has min 0, needInsertNewLine is cleared at the end
                // of that iteration, but needInsertNewMinLine stays true, so the next positive min
                // still opens a new min line.
                generateLine(needInsertNewLine || needInsertNewMinLine, min_lines,tmp.getX(),tmp.getY().min,LINE_TYPE_MIN);
                needInsertNewMinLine = false;
            }
            if(tmp.getY().avg > 0){
                generateLine(needInsertNewLine, avg_lines,tmp.getX(),tmp.getY().avg,LINE_TYPE_AVG);
            }
            // From here on, points append to the lines opened by the first valid point after a
            // gap.
            needInsertNewLine = false;
        }

        // A one-point line has no segment to draw, so without the circle that point would not be
        // visible.
        singlePointAddCircle(max_lines,LINE_TYPE_MAX);
        singlePointAddCircle(min_lines,LINE_TYPE_MIN);
        singlePointAddCircle(avg_lines,LINE_TYPE_AVG);

        all_lines.addAll(max_lines);
        all_lines.addAll(min_lines);
        all_lines.addAll(avg_lines);
        return all_lines;
    }

    // 处理仅有一个点的情况，添加小圆圈
    public void singlePointAddCircle(List<Line> lines,int lineType){
        for(Line line : lines){
            if(line.getValues() != null && line.getValues().size() == 1){
                line.getValues().get(0).setHasCircle(true);  // 仅有一个点的情况，显示带颜色的圆
                line.getValues().get(0).setMaxCircleColor(getColor(lineType));
            }
        }
    }

    /**
     * Precondition: needInsertNewLine must be true on the first call for a given list, otherwise
     * lines.get(lines.size() - 1) fails on the empty list.
     */
    public void generateLine(boolean needInsertNewLine,List<Line> lines,long _x,float y,int lineType){
        boolean need_circle;
        if(label_type == SmbChartHandler.LABEL_TYPE.MONTH){  // 月模式下不显示圆点
            need_circle = false;
        }else{
            need_circle = true;
        }
        if(needInsertNewLine){
            Line line = new Line();
            line.setHasLines(true);
            line.setHasPoints(false);
            line.setStrokeWidth(2);
            line.setValues(new ArrayList<PointValue>());
            lines.add(line);
            // In month mode the line itself carries the type colour; otherwise every line uses the
            // average colour, and the type colour shows only in each point's circle, set below.
            if(!need_circle){  // 线的颜色按线的类型决定
                line.setColor(getColor(lineType));
            }else{
                line.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
            }
        }
        int x_val = computeX(smbCount.getSmbChartViewPort().left,smbCount.getSmbChartViewPort().right, _x);
        PointValue pointValue = generatePointValue(x_val,y,need_circle);
        pointValue.setMaxCircleColor(getColor(lineType));
        lines.get(lines.size() - 1).getValues().add(pointValue);
    }
    /**
     * Returns -1 for any value other than the three LINE_TYPE constants.
     */
    public int getColor(int lineType){
        int ret_color = -1;
        switch (lineType){
            case LINE_TYPE_MAX:
                ret_color = context.getResources().getColor(R.color.shape_circle_bad);
                break;
            case LINE_TYPE_MIN:
                ret_color = context.getResources().getColor(R.color.shape_circle_middling);
                break;
            case LINE_TYPE_AVG:
                ret_color = context.getResources().getColor(R.color.shape_circle_excellent);
                break;
        }
        return ret_color;
    }

    @Override
    void addLegend(LinearLayout legLayout){
        QinKeShiLegendHelper legendGen = new QinKeShiLegendHelper(legLayout);
        legendGen.setLegend_1(R.string.max, R.drawable.circle_bad);
        legendGen.setLegend_2(R.string.min, R.drawable.circle_middling);
        legendGen.setLegend_3(R.string.avg, R.drawable.circle_excellent);
    }

}

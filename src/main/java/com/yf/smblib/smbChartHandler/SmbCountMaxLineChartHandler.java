/*
 * Draws separate max, min and average lines from a sleep count series, reusing the parent's view
 * loading, point placement and point creation. transformChartModel first stores the label type
 * that generateLine reads to decide on circles. It then sends each positive value to its series
 * list, starting new lines after gap points. Lines with a single point get a coloured circle, and
 * the three lists are joined in the order max, min, avg. getColor maps the line-type constants to
 * the colours the legend uses.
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

/**
 * 最大值，最小值，平均值的折线图
 *	
 */
public class SmbCountMaxLineChartHandler extends SmbCountLineChartHandler {

	LABEL_TYPE label_type;
	
	@Override
	List transformChartModel() {
		// This must be set before the loop, because generateLine reads it for every point.
		label_type = getLabelType((Long) smbCount.getSmbChartViewPort().left,(Long) smbCount.getSmbChartViewPort().right);
		List<Point<Long,SmbSleepCount.Range>> pointList = smbCount.getPointList();
		int pointNum = pointList.size();
		
		List<Line> lineList = new ArrayList<Line>();
		List<Line> maxLineList = new ArrayList<Line>();
		List<Line> minLineList = new ArrayList<Line>();
		List<Line> avgLineList = new ArrayList<Line>();
		boolean isNewLine = true;
		for (int i = 0; i < pointNum; i++) {
			Point<Long, SmbSleepCount.Range> point = pointList.get(i);
			// Only a point whose three values are all negative counts as a gap; zeros are plotted
			// nowhere but leave the current lines running.
			if(point.getY().max < 0 && point.getY().min < 0 && point.getY().avg < 0){
				isNewLine = true;
				continue;
			}
			
			// One isNewLine flag serves all three series and is cleared after every non-gap point.
			// A series therefore starts a new line only if it has a positive value at the first
			// point after a gap; otherwise its next value joins its previous line.
			if(point.getY().max > 0){
				generateLine(isNewLine, maxLineList, point.getX(), point.getY().max,LINE_TYPE_MAX);
			}
			if(point.getY().min > 0){
				generateLine(isNewLine, minLineList, point.getX(), point.getY().min,LINE_TYPE_MIN);
			}
			if(point.getY().avg > 0){
				generateLine(isNewLine, avgLineList, point.getX(), point.getY().avg,LINE_TYPE_AVG);
			}
			isNewLine = false;
		}
		// A single-point line shows nothing as a line, so its point gets a circle in the series
		// colour.
		singlePointAddCircle(maxLineList, 1);
		singlePointAddCircle(minLineList, 3);
		singlePointAddCircle(avgLineList, 2);
		lineList.addAll(maxLineList);
		lineList.addAll(minLineList);
		lineList.addAll(avgLineList);
		return lineList;
	}
	
	public void singlePointAddCircle(List<Line> lineList,int lineType){
		for(Line l:lineList){
			if(l.getValues() !=null && l.getValues().size() == 1){
				l.getValues().get(0).setHasCircle(true);
				l.getValues().get(0).setMaxCircleColor(getColor(lineType));
			}
		}
	}
	
	/**
	 * @param isNewLine 如果该值为true的话，则重新添加一条线,为false的话，直接将新的点添加到最后一条线的末尾。
	 * @param lineList 线的列表
	 * @param x
	 * @param y
	 * @param lineType Line的类型，取值为{@link #LINE_TYPE_AVG},{@link #LINE_TYPE_MAX},{@link #LINE_TYPE_MIN}
	 */
	public void generateLine(boolean isNewLine,List<Line> lineList,long x,float y,int lineType) {
		boolean hasCircle = true;
		// MONTH style means a span longer than 8 days.
		if(label_type == LABEL_TYPE.MONTH)// 该坐标系下点的数据太多，隐藏图中的圆点
			hasCircle = false;
		// With isNewLine false and lineList empty, a line is still started, because get(size - 1)
		// on an empty list throws.
		if(isNewLine || lineList.isEmpty()){
			Line line = new Line();
			line.setHasLines(true);
			line.setStrokeWidth(2);
			line.setCubic(true);
			
			List<PointValue> values = new ArrayList<PointValue>();
			line.setValues(values);
			lineList.add(line);
			// Without circles the line itself carries the series colour and its points are hidden.
			// With circles the line uses the excellent colour and each point shows its series
			// colour.
			if(!hasCircle){
				line.setColor(getColor(lineType));
				line.setHasPoints(false);
			}else{
				line.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
			}
		}
		PointValue point = generatePointValue(computeX((Long)smbCount.getSmbChartViewPort().left, (Long)smbCount.getSmbChartViewPort().right, x), y, hasCircle);
		// This replaces the colour generatePointValue chose from the extreme max, so every point
		// shows its series colour.
		point.setMaxCircleColor(getColor(lineType));
		lineList.get(lineList.size() - 1).getValues().add(point);
	}
	
	public int getColor(int lineType){
		// Any type other than 1, 2 or 3 returns -1.
		int color = -1;
		switch (lineType) {
		case 1:
			color = context.getResources().getColor(R.color.shape_circle_bad);
			break;
		case 2:
			color = context.getResources().getColor(R.color.shape_circle_excellent);
			break;
		case 3:
			color = context.getResources().getColor(R.color.shape_circle_middling);
			break;
		}
		return color;
	}
	
	@Override
	void addLegend(LinearLayout legendLayout) {
		QinKeShiLegendHelper helper = new QinKeShiLegendHelper(legendLayout);
		// Legend colours match getColor: max is bad, min is middling and avg is excellent.
		helper.setLegend_1(R.string.max, R.drawable.circle_bad)
		.setLegend_2(R.string.min, R.drawable.circle_middling)
		.setLegend_3(R.string.avg, R.drawable.circle_excellent);
	}
	
	public static final int LINE_TYPE_MAX = 1;
	public static final int LINE_TYPE_AVG = 2;
	public static final int LINE_TYPE_MIN = 3;
}

/*
 * Draws a sleep count series as a line chart of each point's max value, split into separate lines
 * wherever a point's max is zero or less. loadView puts the legend and view into the container and
 * rebuilds chart data only for a new data object or view; otherwise it just redraws.
 * transformChartModel builds the segments, computeX places each point by date, and
 * generatePointValue colours each point by comparing it with the data's extreme max.
 */
package com.yf.smblib.smbChartHandler;

import android.support.v4.view.ViewCompat;
import android.widget.LinearLayout;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.Line;
import chartsLib.model.LineChartData;
import chartsLib.model.PointValue;
import chartsLib.view.LineChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepCount;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

public class SmbCountLineChartHandler extends AbstractSmbCountChartHandler implements SmbChartLoader<SmbSleepCount>{

	LineChartView lineChartView;
	LineChartData lineChartData;
	
	@Override
	void initChartData() {
		lineChartData = new LineChartData();
		initAxis(lineChartData);
		
		// The viewport comes from initAxis, and with automatic calculation turned off it stays as
		// set.
		lineChartView.setMaximumViewport(viewport);
		lineChartView.setCurrentViewport(viewport);
		lineChartData.setLines(transformChartModel());
		lineChartView.setViewportCalculationEnabled(false);
		lineChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
		lineChartView.startDataAnimation(1000);
		lineChartView.setChartData(lineChartData);
		
	}
	@Override
    List transformChartModel() {
    	List<Point<Long,SmbSleepCount.Range>> pointList = smbCount.getPointList();
    	int pointNum = pointList.size();
    	List<Line> lineList = new ArrayList<Line>();
    	boolean isNewLine = true;
    	for(int i=0;i<pointNum ; i++){
    		Point<Long,SmbSleepCount.Range> point = pointList.get(i);
    		// A gap point only sets the flag; e.g. max values 3, 0, 5, 6 produce two lines, [3]
    		// and [5, 6].
    		if(point.getY().max <= 0){//如果点的坐标小于等于0的话，则不添加，那么下一个点的坐标将生成一个新的线
    			isNewLine = true;
    			continue;
    		}
    		if(isNewLine){
    			int listSize = lineList.size();
    			// When a new segment starts, the previous one is hidden completely if it holds
    			// just one point, since a lone point draws no line; in the example, [3] is hidden
    			// once [5, 6] begins.
    			if(i!=0 && listSize!= 0 && lineList.get(listSize - 1).getValues() != null && lineList.get(listSize-1).getValues().size() == 1){
    				lineList.get(listSize-1).setHasPoints(false);
    				lineList.get(listSize-1).setHasLines(false);
    			}
    			Line line = new Line();
    			line.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
    			line.setHasLines(true);
    			line.setHasPoints(false);
    			line.setStrokeWidth(2);
    			List<PointValue> values = new ArrayList<PointValue>();
    			line.setValues(values);
    			lineList.add(line);
    			isNewLine = false;
    		}
    		// x uses the data's viewport left and right as the span, so it is a day-of-week index
    		// for spans up to 8 days and a day-of-month index for longer ones.
    		lineList.get(lineList.size() - 1).getValues().add(
					generatePointValue(computeX((Long) smbCount.getSmbChartViewPort().left, (Long) smbCount.getSmbChartViewPort().right, point.getX()), point.getY().max, true));
    	}
    	return lineList;
    }
	@Override
	void addLegend(LinearLayout legendLayout) {
		QinKeShiLegendHelper helper = new QinKeShiLegendHelper(legendLayout);
		helper.setLegend_1(R.string.smb_chart_normal, R.drawable.circle_excellent)//正常
		.setLegend_2(R.string.smb_chart_exception, R.drawable.circle_bad);//异常
	}
	
	/**
	 * @param x
	 * @param y
	 * @param hasCircle
	 * @return
	 */
	public PointValue generatePointValue(int x,float y,boolean hasCircle) {
		// Negative y is clamped to 0 before it is placed and coloured.
		if(y < 0){
			y = 0;
		}
		PointValue pointValue = new PointValue() ;
    	pointValue.setTarget(x, y);
    	if(hasCircle){
	    	pointValue.setHasCircle(true);
	    	// Only values below the extreme max get the excellent colour; with an extreme max of
	    	// 20, y = 20 or 25 is coloured bad.
	    	pointValue.setMaxCircleColor(context.getResources().getColor(y<smbCount.getExtreme().max?R.color.shape_circle_excellent:R.color.shape_circle_bad));
    	}
    	return pointValue;
    }
	
	/**
	 * 主要的视图加载函数
	 * @param smbCount 数据
	 * @param container 视图的父容器
	 */
	@Override
	public void loadView(SmbSleepCount smbCount,LinearLayout container){
		container.removeAllViews();
		context = container.getContext();
		
		boolean isNewView = false;
		// A view still attached to some parent after removeAllViews is replaced by a fresh one.
		if(lineChartView == null || lineChartView.getParent() != null){
			lineChartView = new LineChartView(context);
			isNewView = true;
		}
		addLegend(container);
		container.addView(lineChartView);
		// The same data object with a reused view only redraws; otherwise all lines are rebuilt.
		if(this.smbCount != smbCount || isNewView){
			this.smbCount = smbCount;
			initChartData();
		}else{// 复用已经布局过的视图
			ViewCompat.postInvalidateOnAnimation(lineChartView);
		}
	}

}

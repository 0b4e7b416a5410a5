/*
 * Draws a sleep count series as floating columns: each point becomes a stacked column whose
 * transparent lower piece lifts a coloured piece so that it spans the point's min to max. loadView
 * puts the legend and a column chart view into the container and rebuilds the data only when the
 * data object or the view is new. initChartData sets up axes and viewport, then fills the chart
 * through transformChartModel and generateSubColumnValue. The colour shows whether the range lies
 * within the data's extreme bounds.
 */
package com.yf.smblib.smbChartHandler;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.widget.LinearLayout;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.model.Column;
import chartsLib.model.ColumnChartData;
import chartsLib.model.SubcolumnValue;
import chartsLib.view.ColumnChartView;

import com.yf.smblib.R;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepCount;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.util.ArrayList;
import java.util.List;

public class SmbCountColumnChartHandler extends AbstractSmbCountChartHandler implements SmbChartLoader<SmbSleepCount>{

	ColumnChartView columnChartView;
	ColumnChartData columnChartData;
	
	@Override
	void initChartData() {
		columnChartData = new ColumnChartData();
		initAxis(columnChartData);

		// Widens the viewport by half a unit on each side, leaving room beyond the first and last
		// x positions set by initAxis.
		viewport.left = viewport.left -0.5f;
		viewport.right = viewport.right + 0.5f;
		columnChartView.setMaximumViewport(viewport);
		columnChartView.setCurrentViewport(viewport);
		columnChartData.setColumns(transformChartModel());
		// Stacking is what lets the transparent piece raise the visible one; without it both
		// pieces would rise from zero.
		columnChartData.setStacked(true);
		// Keeps the viewport set above instead of one recalculated from the data.
		columnChartView.setViewportCalculationEnabled(false);
		columnChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
		columnChartView.startDataAnimation(1000);
		columnChartView.setChartData(columnChartData);
	}
    @Override
    List transformChartModel() {
    	List<Point<Long,SmbSleepCount.Range>> pointList = smbCount.getPointList();
    	int pointNum = pointList.size();
    	List<Column> columnList = new ArrayList<Column>();
    	// Columns are added in list order and the point's x is never read, so each column's
    	// position is its index in the point list.
    	for(int i=0;i<pointNum ; i++){
    		Point<Long,SmbSleepCount.Range> point = pointList.get(i);
    		columnList.add(generateSubColumnValue(point.getY()));
    	}
    	return columnList;
    }
	/**
	 * 添加图例
	 * @param legendLayout
	 */
	@Override
	void addLegend(LinearLayout legendLayout) {
		QinKeShiLegendHelper helper = new QinKeShiLegendHelper(legendLayout);
		helper.setLegend_1(R.string.smb_chart_normal, R.drawable.circle_excellent)//正常
		.setLegend_2(R.string.smb_chart_exception, R.drawable.circle_bad);//异常
	}
	/**
	 * @param range 数据
	 * @return
	 */
	public Column generateSubColumnValue(SmbSleepCount.Range range) {
		
		List<SubcolumnValue> subcolumnValueList = new ArrayList<SubcolumnValue>();
		
		SubcolumnValue countSubcolumValue = new SubcolumnValue();
		// The colour is bad when either end of the range falls outside [extreme min, extreme max].
		// With extremes 5 and 20, a range of 3 to 10 is bad and 6 to 18 is excellent.
		if(range.max > smbCount.getExtreme().max || range.max < smbCount.getExtreme().min
				|| range.min < smbCount.getExtreme().min || range.min > smbCount.getExtreme().max){
			
			countSubcolumValue.setColor(context.getResources().getColor(R.color.shape_circle_bad));

		}else{
			countSubcolumValue.setColor(context.getResources().getColor(R.color.shape_circle_excellent));
		}
		
		// With min 6 and max 18 the stack is 6 transparent then 12 coloured, so the coloured piece
		// spans 6 to 18.
		countSubcolumValue.setTarget(range.max-range.min);
	
		SubcolumnValue invisibleColumValue = new SubcolumnValue();
		invisibleColumValue.setColor(Color.TRANSPARENT);
		// The darken colour is also transparent, so the hidden piece stays invisible in its
		// darkened state too.
		invisibleColumValue.setDarkenColor(Color.TRANSPARENT);
		invisibleColumValue.setTarget(range.min);
		
		subcolumnValueList.add(invisibleColumValue);
		subcolumnValueList.add(countSubcolumValue);
		Column column = new Column();
		column.setValues(subcolumnValueList);
		return column;
	}
	@Override
	public void loadView(SmbSleepCount smbCount,LinearLayout container) {
		container.removeAllViews();
		context = container.getContext();
		
		boolean isNewView = false;
		// After removeAllViews, a view that sat in this container has no parent and is reused. A
		// view still attached elsewhere is replaced, because a view can have only one parent.
		if(columnChartView == null || columnChartView.getParent() != null){
			columnChartView = new ColumnChartView(context);
			isNewView = true;
		}
		// The legend is added before the chart, so it comes first in the container.
		addLegend(container);
		container.addView(columnChartView);
		// This is a reference comparison: the same data object with a reused view only redraws,
		// while a new object or a new view rebuilds all chart data.
		if(this.smbCount != smbCount || isNewView){
			this.smbCount = smbCount;
			initChartData();
		}else{// 复用已经布局过的视图
			ViewCompat.postInvalidateOnAnimation(columnChartView);
		}
	}
	
}

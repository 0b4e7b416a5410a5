/*
 * Builds one stacked column per day for a sleep-time chart, where each column spans 24 hours and
 * alternates transparent gap pieces with coloured sleep pieces. generateYAxisValue sizes the
 * viewport to the hours between two timestamps and labels it, and initAxis adds dashed guide lines
 * inside the sleep-time extreme range. generateColumn passes each day's time quanta to
 * generateSubColumnValueList. All sleep pieces of one day share a colour chosen from that day's
 * total sleep, and addLegend shows the two matching legend entries.
 */
package com.yf.smblib.smbChartHandler;

import android.graphics.Color;
import android.widget.LinearLayout;

import chartsLib.model.Axis;
import chartsLib.model.AxisLine;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;
import chartsLib.model.Column;
import chartsLib.model.SubcolumnValue;

import com.yf.smblib.R;
import com.yf.smblib.domain.TimeQuantum;
import com.yf.smblib.domain.chartModel.Point;
import com.yf.smblib.domain.chartModel.SmbSleepTimeDuration;
import com.yf.smblib.utils.QinKeShiLegendHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SleepTimeStatColumnChartHandler extends SleepTimeClassifyColumnChartHandler {
	
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	
	@Override
	public List<AxisValue> generateYAxisValue(long startTamp, long endTamp,int step) {
		//y坐标点的开始位置和结束位置
		int startPost = 0;
		// Whole hours between the timestamps, with any remainder dropped; a 24-hour range gives
		// 24, so the viewport runs from 0 to 24. With HOUR_OF_DAY labels, position 0 reads 12h and
		// position 12 reads 0h.
		int endPost = (int) ((endTamp -startTamp)/(60*60*1000));
		viewport.top = endPost;
		viewport.bottom = startPost;
		return generateLabelList(startPost,endPost,step,LABEL_TYPE.HOUR_OF_DAY);
	}
	
	@Override
	void initAxis(ChartData chartData) {
		super.initAxis(chartData);
		Axis axis = chartData.getAxisYLeft();
		int valueSize = axis.getValues().size();
		for(int i = 0;i < valueSize; i++){
			// Only y labels strictly between the extreme min and max get a dashed line, so a label
			// equal to either bound gets none.
			if(axis.getValues().get(i).getValue() < sleepTime.getExtreme().max 
					&& axis.getValues().get(i).getValue() > sleepTime.getExtreme().min){
				AxisLine line = new AxisLine();
				line.setAxisValue(new AxisValue(axis.getValues().get(i).getValue()).setLabel("")).setDashed(true);
				axis.getAxisLineList().add(line);
			}
		}
	}
	@Override
	public Column generateColumn(Point<Long,SmbSleepTimeDuration> point) {
		SmbSleepTimeDuration smbSleepTimeDuration = point.getY();
		
		Column column = new Column();
		// A null or empty quantum list yields a column with no values set, so that day is blank.
		if(smbSleepTimeDuration.getTimeQuantumList() !=  null && smbSleepTimeDuration.getTimeQuantumList().size() != 0){
			List<SubcolumnValue> subcolumnValueList = generateSubColumnValueList(smbSleepTimeDuration,point.getX());
			column.setValues(subcolumnValueList);
		}
		return column;
	}
	
	/**
	 * 生成一天的堆叠柱子：透明的间隔片段与睡眠片段交替排列
	 * @param smbSleepTimeDuration 当天的睡眠时间段
	 * @param x 当天的开始时刻
	 * @return
	 */
	public List<SubcolumnValue> generateSubColumnValueList( SmbSleepTimeDuration smbSleepTimeDuration,long x) {
		
		// 每天的开始时刻
		long preEndTime = x;
		// 每天的结束时刻
		long endEndTime = x + 24 * 60 * 60 * 1000;
		
		// Total sleep in hours over every valid entry in the list. For example, 22:00 to 06:30 adds 8.5.
		float totalSleepTime = 0;
		List<SubcolumnValue> subcolumnValueList = new ArrayList<SubcolumnValue>();
		int timeQuantumSize = smbSleepTimeDuration.getTimeQuantumList().size();
		// This first pass only sums durations, so the colour is known before any piece is built.
		// Entries with a zero in-bed or off-bed time are skipped here and in the second loop
		// alike.
		for(int i =0; i< timeQuantumSize; i++){
			if(smbSleepTimeDuration.getTimeQuantumList().get(i).getInBedTime() == 0 ||smbSleepTimeDuration.getTimeQuantumList().get(i).getOffBedTime() == 0){
				continue;
			}
			totalSleepTime += ((float)smbSleepTimeDuration.getTimeQuantumList().get(i).getOffBedTime() - (float)smbSleepTimeDuration.getTimeQuantumList().get(i).getInBedTime())/3600000;
		}
		// Only a total above 4 hours picks the excellent colour; e.g. 22:00 to 02:00 totals
		// exactly 4.0 and is coloured bad.
		int circleColor = context.getResources().getColor(  (totalSleepTime>4 )?R.color.shape_circle_excellent:R.color.shape_circle_bad);
		for (int i = 0; i < timeQuantumSize; i++) {
			if(smbSleepTimeDuration.getTimeQuantumList().get(i).getInBedTime() == 0 ||smbSleepTimeDuration.getTimeQuantumList().get(i).getOffBedTime() == 0){
				//睡眠开始时间和睡眠结束时间有一个等于0，那么这个时间段就是无效的，继续下一个循环
				continue;
			}
			SubcolumnValue invisibleSubcolumnValue = new SubcolumnValue();
			// 每个睡眠数据片段之前的时间偏移量，该片段透明不显示
			// 起始睡眠时间与上一个片段结束时刻的差值除以每个小时的毫秒数，得到该时间差的小时数，就是偏移量
			float sleepDaliyOffset = ((float) smbSleepTimeDuration.getTimeQuantumList().get(i).getInBedTime() - preEndTime) / 3600000;
			invisibleSubcolumnValue.setTarget(sleepDaliyOffset);
			invisibleSubcolumnValue.setColor(Color.TRANSPARENT);

			SubcolumnValue subcolumnValue = new SubcolumnValue();
			// 每个睡眠数据片段需要显示的值(即睡眠时间的时长)
			float sleepDaliyValue = ((float) smbSleepTimeDuration.getTimeQuantumList().get(i).getOffBedTime() - smbSleepTimeDuration.getTimeQuantumList().get(i).getInBedTime())/ 3600000;
			
			subcolumnValue.setTarget(sleepDaliyValue);
			subcolumnValue.setColor(circleColor);

			// The transparent piece goes first, so the stacked sleep piece starts at its in-bed
			// hour above the day's base. For example, with the day starting at x and one entry
			// from x+2h to x+8h, the pieces are 2 transparent, 6 coloured, then a closing 16.
			subcolumnValueList.add(invisibleSubcolumnValue);
			subcolumnValueList.add(subcolumnValue);
			
			System.out.println(sleepDaliyOffset);
			System.out.println(sleepDaliyValue);
			// Each offset is measured from the previous valid entry's off-bed time, so all
			// offsets, durations and the closing gap add up to exactly 24 hours.
			preEndTime = smbSleepTimeDuration.getTimeQuantumList().get(i).getOffBedTime();
		}

		SubcolumnValue invisibleSubcolumnValue = new SubcolumnValue();
		// 最后再加一个透明的片段，填充最后一个睡眠片段到当天结束时刻之间的时间
		float invisibleSubcolumValue = ((float) endEndTime - preEndTime) / 3600000;
		invisibleSubcolumnValue.setValue(invisibleSubcolumValue);
		invisibleSubcolumnValue.setColor(Color.TRANSPARENT);
		
		System.out.println(invisibleSubcolumValue);
		System.out.println("................");
		subcolumnValueList.add(invisibleSubcolumnValue);
		
		return subcolumnValueList;
	}
	/**
	 * 用于添加图例
	 * @param legendLayout
	 */
	@Override
	void addLegend(LinearLayout legendLayout) {
		// Only legend slots 1 and 3 are filled here.
		QinKeShiLegendHelper helper = new QinKeShiLegendHelper(legendLayout);
		helper.setLegend_1(R.string.smb_chart_normal, R.drawable.circle_excellent)//正常
		.setLegend_3(R.string.smb_chart_too_little, R.drawable.circle_bad);//过少
	}
}

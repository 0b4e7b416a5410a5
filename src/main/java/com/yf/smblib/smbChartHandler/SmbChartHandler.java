/*
 * Base class for the chart handlers: it holds the Context used to read string and colour resources
 * and one Calendar shared by label generation and x computation. generateLabelList builds axis
 * labels in one of five styles, getLabelType picks week or month style from a time span, and
 * computeX maps a timestamp to an x index in that style. Both generateLabelList and computeX move
 * the shared Calendar, so each call starts from the date the previous call left behind.
 */
package com.yf.smblib.smbChartHandler;

import android.content.Context;

import chartsLib.model.AxisValue;

import com.yf.smblib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmbChartHandler {
	public static final long ONE_DAY_TIME_MILLIS = 24 * 60 * 60 * 1000;
	public static final long ONE_HOUR_TIMEMILLIS = 60 * 60 *1000;
	
	public Context context;
	protected Calendar calendar = Calendar.getInstance();

	public SmbChartHandler() {
	}

	public SmbChartHandler(Context context) {
		this.context = context;
	}

	/**
	 * @param start 开始的坐标位置
	 * @param stop 结束的坐标位置
	 * @param step 步长
	 * @param labelType 标签类型
	 * @return
	 */
	protected List<AxisValue> generateLabelList(int start,int stop,int step,LABEL_TYPE labelType){
    	
    	List<AxisValue> axisValueList = new ArrayList<AxisValue>();
    	
    	// Week and month labels start from whatever date the shared calendar holds at this moment.
    	int curday = calendar.get(Calendar.DAY_OF_WEEK); // 获取日历当前日期是星期几，星期的表示方法是从1开始，周日用1表示
    	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    	for (int i=start; i <= stop; i += step ) {
    		AxisValue axisValue = new AxisValue(i) ;
    		switch (labelType) {
			case MONTH:
	    		axisValue.setLabel(""+(i+1));
	    		break;
			case WEEK:
	    		// getDayOfWeek reduces curday + i modulo 7; e.g. curday 7 (Saturday) with i = 1
	    		// gives 8, remainder 1, which is Sunday.
	    		axisValue.setLabel( getDayOfWeek(curday + i ) +"(" + dayOfMonth +")");
	    		break;
    		case HOUR_OF_DAY:
    			// Hour labels are shifted by 12 and wrapped at 24, so i = 0 gives "12h" and i = 15
    			// gives "3h".
    			int hourOfDay = (i +12 >= 24)?(i +12 -24):i+12;
    			axisValue.setLabel(String.valueOf(hourOfDay)+"h");
    			break;
    		case HOUR:
    			axisValue.setLabel(String.valueOf(i)+"h");
    			break;
    		case INT:
    			axisValue.setLabel(String.valueOf(i));
    			break;
    		default:
    			break;
			}
    		axisValueList.add(axisValue);
    		// This runs for every label type on every iteration, not once per step. The lenient
    		// Calendar rolls past the month's end, so day 31 plus one becomes day 1 of the next
    		// month.
    		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
    		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    	}
    	return axisValueList;
    }
	/**
	 * 返回对应的周几的文本
	 * @param day
	 * @return
	 */
    protected String getDayOfWeek(int day) {
    	String dayOfWeek = "";
    	// Remainder 1 is Sunday, matching Calendar.DAY_OF_WEEK, which numbers Sunday 1 and
    	// Saturday 7 (remainder 0). A negative day gives a negative remainder and so an empty
    	// string.
    	switch (day % 7) {
		case 0:
			dayOfWeek = context.getString(R.string.smb_chart_saturday);
			break;
		case 1:
			dayOfWeek = context.getString(R.string.smb_chart_sunday);
			break;
		case 2:
			dayOfWeek = context.getString(R.string.smb_chart_monday);
			break;
		case 3:
			dayOfWeek = context.getString(R.string.smb_chart_tuesday);
			break;
		case 4:
			dayOfWeek = context.getString(R.string.smb_chart_wednesday);
			break;
		case 5:
			dayOfWeek = context.getString(R.string.smb_chart_thursday);
			break;
		case 6:
			dayOfWeek = context.getString(R.string.smb_chart_friday);
			break;
		default:
			break;
		}
    	return dayOfWeek;
    }
    /**
     * 根据横坐标的开始时间和结束时间返回坐标标签的类型。
     * 在这里只有两种情况。如果开始时间和结束时间的差不超过8天，则坐标标签为"周\日"，
     * 反之超过8天为月
     * @param startTamp
     * @param endTamp
     * @return
     */
    protected LABEL_TYPE getLabelType(long startTamp,long endTamp){
    	// A span of exactly 8 days is still WEEK; only a longer span is MONTH.
    	return endTamp - startTamp > 8 * ONE_DAY_TIME_MILLIS ? LABEL_TYPE.MONTH:LABEL_TYPE.WEEK;
    }
    
    protected int computeX(long startTamp,long endTamp,long curTamp){
    	int x = 0;
    	// This overwrites the shared calendar's time, and later generateLabelList calls start from
    	// it.
    	calendar.setTimeInMillis(curTamp);
    	if(getLabelType(startTamp, endTamp) == LABEL_TYPE.MONTH){
    		//日期从1开始计算的，需要减一
    		x = calendar.get(Calendar.DATE) -1;
    		
    	}else{
    		//星期从周日开始计算，1，2，3...6分别对应周日，周一，周二....周五
    		x = calendar.get(Calendar.DAY_OF_WEEK) -1;
    	}
    	// For example, the 15th of a month gives x = 14 in MONTH style, and a Saturday gives 6 in
    	// WEEK style.
    	return x;
    }

	protected enum LABEL_TYPE{
		INT,HOUR,WEEK,MONTH,HOUR_OF_DAY
	}
}

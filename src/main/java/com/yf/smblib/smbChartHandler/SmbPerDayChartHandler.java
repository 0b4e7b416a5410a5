/*
 * Turns a day of per-minute sleep-monitor records into three charts: a heart-rate line, a
 * breath-rate line and a row of colored event columns, one column per time slot. The caller
 * attaches container views through the setters, sets extremes, colors and time masks, then calls
 * changeView, which pads the record list in fillEmpty and builds the chart models in
 * convertDataToChartModel. The load methods then put each view into its container and give it the
 * built data. The extremes and the mask list are used during one conversion and cleared at its
 * end, so they must be set again before each changeView.
 */
package com.yf.smblib.smbChartHandler;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.ViewGroup;

import chartsLib.gesture.ContainerScrollType;
import chartsLib.gesture.ZoomType;
import chartsLib.listener.ColumnChartOnValueSelectListener;
import chartsLib.model.Axis;
import chartsLib.model.AxisValue;
import chartsLib.model.ChartData;
import chartsLib.model.Column;
import chartsLib.model.ColumnChartData;
import chartsLib.model.Line;
import chartsLib.model.LineChartData;
import chartsLib.model.Mask;
import chartsLib.model.PointValue;
import chartsLib.model.SubcolumnValue;
import chartsLib.model.ValueShape;
import chartsLib.model.Viewport;
import chartsLib.view.Chart;
import chartsLib.view.ColumnChartView;
import chartsLib.view.LineChartView;

import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.chartModel.SmbChartViewPort;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class SmbPerDayChartHandler {

    /**
     * Milliseconds in a minute; the axis labels and four-hour steps are built from it.
     */
    public static final long ONE_MINUTE = 60 * 1000;

    public final static int MAX_HEART_RATE = 150;

    public final static int MAX_BREATH_RATE = 30;

    /**
     * The four event types also index the colors array, so their values must stay 0 to 3.
     */
    public static final int NO_BODY = 0x00;

    public static final int IN_BED = 0x01;

    public static final int BODY_MOVE = 0x02;

    public static final int DEV_OFF_LINE = 0x03;

    public static final int HEART_LINE_CHART_VIEW = 17;

    public static final int BREATH_LINE_CHART_VIEW = 18;

    public static final int EVENT_COLUMN_CHART_VIEW = 19;
    /**
     * Column colors indexed by event type. The touch listener maps a tapped column back to its
     * type by comparing against these same entries.
     */
    private int[] colors = {Color.parseColor("#cccccc"), Color.parseColor("#2dc54c"), Color.parseColor("#EEEE00"), Color.parseColor("#ffffff")};

    /**
     * Formats the HH:mm label of each event column in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private Context context;

    private SmbClickListener smbClickListener;

    private int heartLineColor = Color.parseColor("#FF5555");

    private int breathLineColor = Color.parseColor("#627af7");

    private long intervalTime;

    /**
     * -1 means no extreme is set; reset() returns all four extremes to -1 after each conversion.
     */
    private int maxHeartRate = -1;

    private int minHeartRate = -1;

    private int maxBreathRate = -1;

    private int minBreathRate = -1;

    private ViewGroup eventViewGroup;

    private ViewGroup heartRateViewGroup;

    private LineChartView heartRateLineChartView;

    private ViewGroup breathRateViewGroup;

    private LineChartView breathRateLineChartView;

    private ColumnChartView eventColumnChartView;

    private LineChartData heartRateLineData = null;

    private LineChartData breathRateLineData = null;

    private LineChartData lineData;

    private ColumnChartData eventData = null;

    private long startTime = 0;

    /**
     * Periods whose extreme points get no circle and which are drawn as mask rectangles on the
     * heart chart. reset() clears this list in place, which also empties the caller's list object.
     */
    private List<TimeMask> timeMaskList;

    @ColorInt
    private int maxHeartRateCircleColor = Color.parseColor("#FF5555");

    @ColorInt
    private int minHeartRateCircleColor = Color.parseColor("#627af7");

    @ColorInt
    private int maxBreathRateCircleColor = Color.parseColor("#FF5555");

    @ColorInt
    private int minBreathRateCircleColor = Color.parseColor("#627af7");

    private float left;
    private float end;

    /**
     * Viewport in milliseconds on X; setCurrentViewport(LineChartView, ...) turns it into slot
     * units.
     */
    private SmbChartViewPort<Long, Float> currentViewport;

    public SmbPerDayChartHandler(Context context) {
        this.context = context;
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Replaces the heart-rate circle color defaults set on the fields above.
        setHeartRateExtremeCircleColor(Color.parseColor("#56A5FA"), Color.parseColor("#FF0000"));
    }

    public ViewGroup getEventViewGroup() {
        return eventViewGroup;
    }

    public SmbPerDayChartHandler setEventViewGroup(@NonNull ViewGroup eventViewGroup) {
        this.eventViewGroup = eventViewGroup;
        // Only the view created here gets horizontal zoom and the tap listener; views the load
        // methods create get neither.
        this.eventColumnChartView = new ColumnChartView(context);
        this.eventViewGroup.addView(eventColumnChartView);
        eventColumnChartView.setZoomType(ZoomType.HORIZONTAL);
        eventColumnChartView.setOnValueTouchListener(new ValueTouchListener());
        return this;
    }

    public ViewGroup getHeartRateViewGroup() {
        return heartRateViewGroup;
    }

    public SmbPerDayChartHandler setHeartRateViewGroup(@NonNull ViewGroup heartRateViewGroup) {
        this.heartRateViewGroup = heartRateViewGroup;
        this.heartRateLineChartView = new LineChartView(context);
        this.heartRateViewGroup.addView(heartRateLineChartView);
        return this;
    }

    public ViewGroup getBreathRateViewGroup() {
        return breathRateViewGroup;
    }

    public SmbPerDayChartHandler setBreathRateViewGroup(@NonNull ViewGroup breathRateViewGroup) {
        this.breathRateViewGroup = breathRateViewGroup;
        this.breathRateLineChartView = new LineChartView(context);
        this.breathRateViewGroup.addView(this.breathRateLineChartView);
        return this;
    }

    public void reset() {
        if (this.timeMaskList != null) {
            this.timeMaskList.clear();
        }
        this.maxHeartRate = -1;
        this.minHeartRate = -1;
        this.maxBreathRate = -1;
        this.minBreathRate = -1;
    }

    /**
     * Entry point for new data. A null list becomes two blank records at startTime and endTime, so
     * the chart still spans the whole range with offline slots between. The given list is changed
     * in place: records are added and their times moved.
     */
    public void changeView(List<SMBPerMinuteRecord> smbPerMinuteRecordList, long startTime, long endTime, long intervalTime) {
        if (smbPerMinuteRecordList == null) {
            smbPerMinuteRecordList = new ArrayList();
            SMBPerMinuteRecord startRecord = new SMBPerMinuteRecord();
            startRecord.setOccurTime(startTime);
            SMBPerMinuteRecord endRecord = new SMBPerMinuteRecord();
            endRecord.setOccurTime(endTime);
            smbPerMinuteRecordList.add(startRecord);
            smbPerMinuteRecordList.add(endRecord);
        }
        this.fillEmpty(smbPerMinuteRecordList, startTime, endTime, intervalTime);
        this.convertDataToChartModel(smbPerMinuteRecordList, startTime, intervalTime);
    }

    /**
     * Makes the list cover exactly startTime to endTime before conversion. The list must not be
     * empty, since get on an empty list throws. With a one-minute interval, a last record 30
     * seconds before endTime is moved to endTime, while one two minutes before gets a blank record
     * appended at endTime.
     */
    private void fillEmpty(List<SMBPerMinuteRecord> smbPerMinuteRecordList, long startTime, long endTime, long intervalTime) {
        SMBPerMinuteRecord smbPerMinuteRecord1 = smbPerMinuteRecordList.get(smbPerMinuteRecordList.size() - 1);
        if (endTime - smbPerMinuteRecord1.getOccurTime() > intervalTime - 1) {
            SMBPerMinuteRecord smbPerMinuteRecord = new SMBPerMinuteRecord();
            smbPerMinuteRecord.setOccurTime(endTime);
            smbPerMinuteRecordList.add(smbPerMinuteRecordList.size(), smbPerMinuteRecord);
        } else {
            smbPerMinuteRecord1.setOccurTime(endTime);
        }
        SMBPerMinuteRecord smbPerMinuteRecord = smbPerMinuteRecordList.get(0);
        // A first record one interval or more after startTime gets a blank record put in front at
        // startTime; a nearer one is moved to startTime.
        if (smbPerMinuteRecord.getOccurTime() - startTime >= intervalTime) {
            smbPerMinuteRecord1 = new SMBPerMinuteRecord();
            smbPerMinuteRecord1.setOccurTime(startTime);
            // Only a gap of exactly one interval copies the bed flags forward, so the first slot
            // does not show offline right before the first real record.
            if (smbPerMinuteRecord.getOccurTime() - startTime == intervalTime) {
                smbPerMinuteRecord1.setInBed(smbPerMinuteRecord.isInBed());
                smbPerMinuteRecord1.setOffBed(smbPerMinuteRecord.isOffBed());
            }
            smbPerMinuteRecordList.add(0, smbPerMinuteRecord1);
        } else {
            smbPerMinuteRecord.setOccurTime(startTime);
        }
    }

    /**
     * Walks the padded records in order and builds one heart point, one breath point, one event
     * column and one X label per slot. The slot index is (minute time - startTime) / intervalTime.
     */
    private void convertDataToChartModel(List<SMBPerMinuteRecord> smbPerMinuteRecordList, long startTime, long intervalTime) {
        //generate chart data by data
        this.startTime = startTime;
        List<AxisValue> xAxisValues = new ArrayList();
        List<Column> columns = new ArrayList<>();
        List<Line> heartrateLineList = new ArrayList<>();
        List<PointValue> heartPointValues = new ArrayList();
        Line heartRateLine = new Line();
        List<Line> breathrateLineList = new ArrayList<>();
        List<PointValue> breathPointValues = new ArrayList();
        Line breathRateLine = new Line();
        int type;
        int curX;
        int preX = 0;
        long epreTime = startTime;
        Calendar calendar = Calendar.getInstance();
        for (SMBPerMinuteRecord smbPerMinuteRecord : smbPerMinuteRecordList) {
            // The original time is kept before rounding; it labels the column and is checked
            // against the time masks.
            long t = smbPerMinuteRecord.getOccurTime();
            if (smbPerMinuteRecord.getHeartRateCount() == 46) {
                System.out.println("");
            }
            // 取整到分钟
            calendar.setTime(new Date(smbPerMinuteRecord.getOccurTime()));
            // Clearing seconds and milliseconds rounds down to the minute and writes that back
            // into the record, so records within one minute compare equal below.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            smbPerMinuteRecord.setOccurTime(calendar.getTimeInMillis());
            // A new slot starts when the minute differs from the previous record's; preX == 0 also
            // lets the first records through before any slot is past zero.
            if (preX == 0 || epreTime != smbPerMinuteRecord.getOccurTime()) {
                //根据本次的时间，获取X坐标；
                curX = (int) ((smbPerMinuteRecord.getOccurTime() - startTime) / intervalTime);
                //如果与上一个数据之间有空缺，填充中间的点
                int differentX = curX - preX;
                // Slots between the previous record and this one are filled. With a one-minute
                // interval, preX 5 and curX 7 (a gap of 2), slot 6 copies this record's rates and
                // bed state. With curX 9 (a gap of 4), slots 6 to 8 become offline columns with
                // zero rates.
                if (differentX > 1) {
                    for (int i = 1; i < differentX; i++) {
                        curX = preX + i;
                        epreTime = epreTime + intervalTime;
                        if (differentX == 3 || differentX == 2) {
                            generateLinePointValue(heartPointValues, curX, smbPerMinuteRecord.getHeartRateCount(), epreTime);
                            generateLinePointValue(breathPointValues, curX, smbPerMinuteRecord.getBreathRateCount(), epreTime);
                            if (smbPerMinuteRecord.isInBed()) {
                                generateEventColumn(curX, epreTime, columns, xAxisValues, IN_BED);
                            } else {
                                generateEventColumn(curX, epreTime, columns, xAxisValues, NO_BODY);
                            }
                        } else {
                            generateEventColumn(curX, epreTime, columns, xAxisValues, DEV_OFF_LINE);
                            generateLinePointValue(heartPointValues, curX, 0, epreTime);
                            generateLinePointValue(breathPointValues, curX, 0, epreTime);
                        }
                    }
                    // curX is put back to this record's slot after the filler loop moved it.
                    curX = preX + differentX;
                }
                epreTime = smbPerMinuteRecord.getOccurTime();
                // Movement or turning over wins over bed state; a record with no movement that is
                // neither in bed nor off bed counts as offline.
                if (smbPerMinuteRecord.getBodyMoveCount() != 0 || smbPerMinuteRecord.getTurnOverCount() != 0) {
                    type = BODY_MOVE;
                } else {
                    if (smbPerMinuteRecord.isInBed()) {
                        type = IN_BED;
                    } else {
                        if (smbPerMinuteRecord.isOffBed()) {
                            type = NO_BODY;
                        } else {
                            type = DEV_OFF_LINE;
                        }
                    }
                }
            } else {
                // 同一分钟内的数据：如果是最大值或者最小值，替换上一个点
                if (maxHeartRate == smbPerMinuteRecord.getHeartRateCount() ||
                        minHeartRate == smbPerMinuteRecord.getHeartRateCount()) {
                    if (heartPointValues.size() != 0) {
                        PointValue datePointValue = heartPointValues.get(heartPointValues.size() - 1);
                        heartPointValues.remove(datePointValue);
                        generateLinePointValue(heartPointValues, (int) datePointValue.getX(), smbPerMinuteRecord.getHeartRateCount(), epreTime);
                    }
                }
                if (maxBreathRate == smbPerMinuteRecord.getBreathRateCount() ||
                        minBreathRate == smbPerMinuteRecord.getBreathRateCount()) {
                    if (breathPointValues.size() != 0) {
                        PointValue datePointValue = breathPointValues.get(heartPointValues.size() - 1);
                        breathPointValues.remove(datePointValue);
                        generateLinePointValue(breathPointValues, (int) datePointValue.getX(), smbPerMinuteRecord.getBreathRateCount(), epreTime);
                        datePointValue = breathPointValues.get(breathPointValues.size() - 1);
                        datePointValue.setY(smbPerMinuteRecord.getBreathRateCount());
                    }
                }
                // Skips the point and column code below, so each minute yields one column.
                continue;
            }
            // preX must follow the last drawn slot for the next gap to be measured from it.
            preX = curX;
            generateLinePointValue(heartPointValues, curX, smbPerMinuteRecord.getHeartRateCount(), t);
            generateLinePointValue(breathPointValues, curX, smbPerMinuteRecord.getBreathRateCount(), t);
            generateEventColumn(curX, t, columns, xAxisValues, type);
        }
        setChartViewPort(breathRateLineChartView, 30, 24 * 60);
        initLine(heartrateLineList, heartRateLine, heartPointValues, heartLineColor);
        initLine(breathrateLineList, breathRateLine, breathPointValues, breathLineColor);
        // New data objects are made on each conversion; the load methods treat a different object
        // as new data and set it on the view.
        this.heartRateLineData = new LineChartData(heartrateLineList);
        this.breathRateLineData = new LineChartData(breathrateLineList);
        this.eventData = new ColumnChartData(columns);
        this.eventData.setStacked(false);
        this.eventData.setFillRatio(1f);
        // Line charts get the labelled gray left Y axis and the event chart the white one; all
        // three share the same X labels.
        initAxis(heartRateLineData, xAxisValues, true, startTime);
        initAxis(breathRateLineData, xAxisValues, true, startTime);
        initAxis(eventData, xAxisValues, false, startTime);
        // Masks go only on the heart chart, with the rectangles placed up to top - 10.
        setMask(heartRateLineData, startTime, intervalTime, 150);
        // Clearing extremes and masks here means they apply only to the conversion just done.
        this.reset();
    }


    /**
     * Puts the event chart into the given container. After removeAllViews a view that was in this
     * same container has no parent and is reused; a view still held by another parent is replaced
     * with a new one.
     */
    public void loadEventColumnChartView(ViewGroup eventViewGroup) {
        eventViewGroup.removeAllViews();
        if (eventColumnChartView != null && eventColumnChartView.getParent() == null) {
            //避免每次都创建新的view;
        } else {
            eventColumnChartView = new ColumnChartView(context);
        }
        eventViewGroup.addView(eventColumnChartView);
        // Same data already on the view only needs a redraw; otherwise the fixed viewport and the
        // data are set.
        if (eventData != null && eventColumnChartView.getChartData() == eventData) {
            ViewCompat.postInvalidateOnAnimation(eventColumnChartView);
        } else {
            // Y runs 0 to 15 over the height-12 columns; X runs 0 to 1440 slots, a full day when
            // the interval is one minute.
            setChartViewPort(eventColumnChartView, 15, 24 * 60);
            // Turned off so the chart keeps the fixed viewport instead of fitting it to the data.
            eventColumnChartView.setViewportCalculationEnabled(false);
            eventColumnChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
            eventColumnChartView.setChartData(eventData);
        }
    }

    /**
     * Same reuse rule as the event chart, with Y from 0 to 150.
     */
    public void loadHeartRateLineChartView(ViewGroup heartRateViewGroup) {
        heartRateViewGroup.removeAllViews();
        if (heartRateLineChartView != null && heartRateLineChartView.getParent() == null) {
            //避免每次都创建新的view;
        } else {
            heartRateLineChartView = new LineChartView(context);
        }
        heartRateViewGroup.addView(heartRateLineChartView);
        if (heartRateLineData != null && heartRateLineChartView.getChartData() == heartRateLineData) {
            ViewCompat.postInvalidateOnAnimation(heartRateLineChartView);
        } else {
            setChartViewPort(heartRateLineChartView, 150, 24 * 60);
            heartRateLineChartView.setViewportCalculationEnabled(false);
            heartRateLineChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
            heartRateLineChartView.setChartData(heartRateLineData);
        }
    }

    /**
     * Same reuse rule as the event chart, with Y from 0 to 30.
     */
    public void loadBreathRateLineChartView(ViewGroup breathRateViewGroup) {
        breathRateViewGroup.removeAllViews();
        if (breathRateLineChartView != null && breathRateLineChartView.getParent() == null) {
            //避免每次都创建新的view;
        } else {
            breathRateLineChartView = new LineChartView(context);
        }
        breathRateViewGroup.addView(breathRateLineChartView);
        if (breathRateLineData != null && breathRateLineChartView.getChartData() == breathRateLineData) {
            ViewCompat.postInvalidateOnAnimation(breathRateLineChartView);
        } else {
            setChartViewPort(breathRateLineChartView, 30, 24 * 60);
            breathRateLineChartView.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
            breathRateLineChartView.setViewportCalculationEnabled(false);
            breathRateLineChartView.setChartData(breathRateLineData);
        }
    }

    /**
     * Does nothing until a viewport has been stored. X bounds go from milliseconds to slots by
     * long division, which drops any remainder: with a one-minute interval, a left of startTime
     * plus two hours becomes 120. Top and bottom are copied as they are.
     */
    public void setCurrentViewport(LineChartView chartView, long startTime, long intervalTime) {
        if (this.currentViewport != null) {
            Viewport viewport = new Viewport();
            viewport.left = (this.currentViewport.left - startTime) / intervalTime;
            viewport.right = (this.currentViewport.right - startTime) / intervalTime;
            viewport.top = this.currentViewport.top;
            viewport.bottom = this.currentViewport.bottom;
            chartView.setCurrentViewport(viewport);
        }
    }

    /**
     * 根据今天的日期，初始化X坐标轴的初始值
     */
    public void initInitXAxisValue(long createdDate, @NonNull Axis axis) {

        // Labels use the SimpleDateFormat default time zone.
        DateFormat dateFormat = new SimpleDateFormat(
                "HH:mm", Locale.CANADA);
        // 7个title，每4小时一个
        long fourHoursMillis = 4 * ONE_MINUTE * 60;
        List<AxisValue> initAxisValue = new ArrayList<>();
        // Seven labels at 0, 240, 480 ... 1440; the value is minutes since createdDate, so they
        // line up with slots only when the interval is one minute. From midnight the labels run
        // 00:00, 04:00 ... 00:00.
        for (int i = 0; i < 7; i++) {
            AxisValue axisValue = new AxisValue((createdDate + i * fourHoursMillis -
                    createdDate) / ONE_MINUTE);
            String orderTime = dateFormat.format(new Date(createdDate + i *
                    fourHoursMillis));
            axisValue.setLabel(orderTime);
            initAxisValue.add(axisValue);
            Log.e("Number", "" + axisValue.getValue());
        }
        axis.setInitAxisValue(initAxisValue);
    }


    /**
     * A null list is skipped and the line is not styled; otherwise the line gets its points and
     * style and joins the list.
     */
    private void initLine(List<Line> lineList, Line line, List<PointValue> pointValueList, @ColorInt int lineColor) {
        if (lineList != null) {
            line.setValues(pointValueList);
            initLineStyle(line, lineColor);
            lineList.add(line);
        }
    }

    /**
     * Setting both the maximum and the current viewport makes the chart start on the whole range
     * with no room to scroll past it. A null view, when its container was never set, is skipped.
     */
    private void setChartViewPort(Chart chartView, int top, int right) {
        if (chartView != null) {
            Viewport port = new Viewport();
            port.bottom = 0;
            port.left = 0;
            port.right = right;
            port.top = top;
            chartView.setMaximumViewport(port);
            chartView.setCurrentViewport(port);
        }
    }

    /**
     * The X axis gets the per-slot labels plus the seven fixed day labels. The white axis always
     * goes on the right; the left gets the gray one with grid lines when drawYLeft is true, else
     * the white one again.
     */
    public void initAxis(ChartData chartData, List<AxisValue> xAxisValues, boolean drawYLeft, long createDate) {
        if (chartData != null) {
            //初始化X坐标轴的初始值
            Axis axisX = new Axis();
            axisX.setMaxLabelChars(5);
            axisX.setValues(xAxisValues);
            axisX.setHasLines(true);
            axisX.setShortLine(true);
            initInitXAxisValue(createDate, axisX);
            Axis axisYLeft = new Axis();
            axisYLeft.setTextColor(Color.WHITE);
            Axis axisYRight = new Axis().setTextColor(Color.parseColor("#818384")).setHasLines(true);
            chartData.setAxisXBottom(axisX);
            axisYLeft.setMaxLabelChars(2);
            chartData.setAxisYRight(axisYLeft);
            axisYRight.setMaxLabelChars(5);
            axisYLeft.setMaxLabelChars(5);
            if (drawYLeft) {
                chartData.setAxisYLeft(axisYRight);
            } else {
                chartData.setAxisYLeft(axisYLeft);
            }
        }
    }

    /**
     * Each mask becomes a rectangle in slot units with its own color, in the same order in both
     * lists. With a one-minute interval and top 150, a mask from 60 to 90 minutes after startTime
     * gives left 60, right 90, top 140. A null or empty list sets no mask.
     */
    public void setMask(LineChartData lineChartData, long startTime, long interval, int top) {
        if (this.timeMaskList != null && this.timeMaskList.size() != 0) {
            List<Viewport> rectList = new ArrayList<>();
            List<Integer> colorList = new ArrayList<>();
            for (TimeMask timeMask : this.timeMaskList) {
                Viewport port = new Viewport();
                port.bottom = 0;
                port.top = top - 10;
                port.left = (timeMask.getMaskStartTime() - startTime) / interval;
                port.right = (timeMask.getMaskEndTime() - startTime) / interval;
                rectList.add(port);
                colorList.add(timeMask.getColor());
            }
            Mask mask = new Mask();
            mask.setViewportColor(colorList);
            mask.setViewportList(rectList);
            lineChartData.setMask(mask);
        }
    }

    /**
     * Both bounds are strict: a time equal to a mask's start or end counts as outside.
     */
    public boolean isInTimeMask(long t) {
        boolean isIn = false;
        if (timeMaskList != null && timeMaskList.size() != 0) {
            for (TimeMask timeMask : timeMaskList) {
                if (timeMask.getMaskEndTime() > t && timeMask.getMaskStartTime() < t) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }

    /**
     * Points that equal an extreme and lie outside every mask get a circle. If one value matches
     * several extremes, max heart wins, then max breath, then min heart, then min breath.
     */
    private void generateLinePointValue(List<PointValue> pointValueList, int x, int y, long curTime) {
        if (pointValueList != null) {
            PointValue pointValue = new PointValue();
            pointValue.set(x, y);
            pointValueList.add(pointValue);
            //The max heart rate min heart rate
            if (pointValue.getY() == maxHeartRate || pointValue.getY() == minHeartRate || pointValue.getY() == maxBreathRate || pointValue.getY() == minBreathRate) {
                if (!isInTimeMask(curTime)) {
                    if (pointValue.getY() == maxHeartRate) {
                        pointValue.setMaxCircleColor(this.maxHeartRateCircleColor);
                    } else if (pointValue.getY() == maxBreathRate) {
                        pointValue.setMaxCircleColor(this.maxBreathRateCircleColor);
                    } else if (pointValue.getY() == minHeartRate) {
                        pointValue.setMinCircleColor(minHeartRateCircleColor);
                    } else {
                        pointValue.setMinCircleColor(minBreathRateCircleColor);
                    }
                    pointValue.setHasCircle(true);
                }
            }
        }
    }

    /**
     * Each slot gets one column of fixed height 12 colored by event type, and one X label at the
     * same index with the slot's HH:mm time.
     */
    private void generateEventColumn(int x, long curTime, List<Column> columns, List<AxisValue> axisValues, int type) {
        if (columns != null) {
            AxisValue axisValue = new AxisValue(x);
            String orderTime = simpleDateFormat.format(new Date(curTime));
            axisValue.setLabel(orderTime);
            axisValues.add(axisValue);
            List<SubcolumnValue> values = new ArrayList<>();
            SubcolumnValue subcolumnValue = new SubcolumnValue(12, getColor(type));
            values.add(subcolumnValue);
            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
    }

    /**
     * Points are hidden, so only the filled line shows, and the circles on extreme points mark the
     * highlights.
     */
    private void initLineStyle(Line line, int lineColor) {
        line.setColor(lineColor);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setStrokeWidth(1);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(false);
        line.setPointColor(lineColor);
    }

    /**
     * Types 0 to 3 use their own entry; any other type uses the offline color at index 3.
     */
    private int getColor(int dataType) {
        int color = 0;
        switch (dataType) {
            case NO_BODY:
                color = colors[dataType];
                break;
            case IN_BED:
                color = colors[dataType];
                break;
            case BODY_MOVE:
                color = colors[dataType];
                break;
            case DEV_OFF_LINE:
                color = colors[dataType];
                break;
            default:
                color = colors[3];
                break;
        }
        return color;
    }

    /**
     * The color setters change the shared colors array. Columns already built keep their old
     * colors and no longer match on tap, so set colors before changeView.
     */
    public SmbPerDayChartHandler setNobodyColor(@ColorInt int color) {
        this.colors[0] = color;
        return this;
    }

    public SmbPerDayChartHandler setInbedColor(@ColorInt int color) {
        this.colors[1] = color;
        return this;
    }

    public SmbPerDayChartHandler setBodyMoveColor(@ColorInt int color) {
        this.colors[2] = color;
        return this;
    }

    public SmbPerDayChartHandler setDevOffLineColor(@ColorInt int color) {
        this.colors[3] = color;
        return this;
    }

    public SmbPerDayChartHandler setHeartLineColor(@ColorInt int color) {
        this.heartLineColor = color;
        return this;
    }

    public SmbPerDayChartHandler setBreathLineColor(@ColorInt int color) {
        this.breathLineColor = color;
        return this;
    }

    public List<TimeMask> getTimeMaskList() {
        return timeMaskList;
    }

    /**
     * The list is kept, not copied, and is cleared in place at the end of the next conversion.
     */
    public void setTimeMaskList(List<TimeMask> timeMaskList) {
        this.timeMaskList = timeMaskList;
    }

    public SmbPerDayChartHandler setSmbClickListener(SmbClickListener listener) {
        this.smbClickListener = listener;
        return this;
    }

    /**
     * Takes effect only for the next changeView, which resets it to -1 at the end.
     */
    public SmbPerDayChartHandler setHeartRateExtreme(int min, int max) {
        this.minHeartRate = min;
        this.maxHeartRate = max;
        return this;
    }

    public SmbPerDayChartHandler setHeartRateExtremeCircleColor(@ColorInt int min, @ColorInt int max) {
        this.minHeartRateCircleColor = min;
        this.maxHeartRateCircleColor = max;
        return this;
    }

    public void setCurrentViewport(SmbChartViewPort<Long, Float> currentViewport) {
        this.currentViewport = currentViewport;
    }

    /**
     * Finds a tapped column's type by comparing its color with the colors array in type order, so
     * types that share a color report the first match. The first argument to onClick is always 0.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            if (smbClickListener != null) {
                if (value.getColor() == colors[NO_BODY]) {
                    smbClickListener.onClick(0, NO_BODY);
                } else if (value.getColor() == colors[IN_BED]) {
                    smbClickListener.onClick(0, IN_BED);
                } else if (value.getColor() == colors[BODY_MOVE]) {
                    smbClickListener.onClick(0, BODY_MOVE);
                } else if (value.getColor() == colors[DEV_OFF_LINE]) {
                    smbClickListener.onClick(0, DEV_OFF_LINE);
                }
            }
        }

        @Override
        public void onValueDeselected() {

        }

    }

}

/*
 * Draws a timeline of body-movement samples: setTime builds the HH:mm tick labels for one time
 * window, setBodyMove adds samples to it, and each onDraw lays out ticks, two dashed guide lines
 * and one bar per sample. Attributes from XML are read before initAll so that the paints pick up
 * those colours and sizes. onLayout records the view size, and the first onDraw derives tick
 * positions from it, so setTime must have been called before the view first draws.
 */
package com.hc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.hc.sleepmgr.R;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class BodyMoveView extends View {

    /**
     * Sample types; drawAction only tells NO_BODY apart from every other value.
     */
    public static final int NON = 0;
    public static final int IN_BED = 1;
    public static final int OFF_BED = 2;
    public static final int NO_BODY = 3;
    protected int _width;
    protected int _height;
    /**
     * These defaults only survive the one-argument constructor; the XML constructors overwrite
     * them with 10dp unless the attributes are set.
     */
    protected int _paddingLeft = 100;
    protected int _paddingRight = 0;
    protected int _paddingBottom = 200;
    protected int _paddingTop = 100;
    /**
     * X轴上数字的绘制和度量画笔
     */
    protected Paint _xTextPaint;
    protected float _latticeWidth; // 格子的宽度
    /**
     * X轴的列表数据
     */
    private List<String> _allTimeList;
    protected int _EffectiveHeight = 1; // 实际高度: _height - _paddingTop - _paddingBottom
    protected int _EffectiveWidth = 1; // 实际宽度: _width - _paddingRight - _paddingLeft
    protected int _boldLineSize = 1;
    protected int _normalLineSize = 1;
    private int _xTextSize;
    private int _xLineColor;
    private Paint _xLinePaint;
    private int _unBackUpColor;
    private Paint _noBodyPaint;
    private int _inBedColor;
    private Paint _inBedPaint;
    private int _FromTheBedColor;
    private Paint _FromTheBedPaint;
    private int _turnOverColor;
    private Paint _turnOverPaint;
    private Paint _currentLocationPaint;
    private Bitmap _curLocationBimtap;
    private Path _xPath;
    /**
     * Cleared by calculation, so tick positions are computed once, on the first draw, and are not
     * recomputed after later setTime calls or size changes.
     */
    private boolean _isFrist = true;
    private List<Action> _aciotnList;
    private int _inBedHeight;
    private int _turnOverHeight;
    private int _intervalTime;
    private int _totalTime;
    private int _divide = 1;
    private int _lastState = NON; //最后一次描绘的状态
    /**
     * Window start in epoch milliseconds, while _intervalTime and _totalTime are in seconds.
     */
    private long _startTimeL;
    /**
     * X轴每个刻度的位置
     */
    private List<Float> _XTextLocation;

    /**
     * This constructor skips getXMLAttribute, so the attribute fields keep their defaults.
     */
    public BodyMoveView(Context context) {
        super(context);
        initAll();
    }

    public BodyMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getXMLAttribute(attrs);
        initAll();
    }

    public BodyMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getXMLAttribute(attrs);
        initAll();
    }

    void calculation() {
        _EffectiveHeight = _height - _paddingTop - _paddingBottom;
        _EffectiveWidth = _width - _paddingRight - _paddingLeft;
        _inBedHeight = (int) (_height * 0.6);
        _turnOverHeight = (int) (_height * 0.5);
        int i;
        int size = _allTimeList.size() - 1;
        _latticeWidth = (float) _EffectiveWidth / size;
        _XTextLocation = new ArrayList<>(_allTimeList.size());

        for (i = 0; i < size + 1; i++) {
            _XTextLocation.add((i * _latticeWidth) + _paddingLeft);
        }
        _isFrist = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_isFrist) {
            calculation();
        }
        drawXText(canvas);
        drawXLine(canvas);
        drawAction(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is stored before super runs, so calculation sees the laid-out width and height.
        _height = getHeight();
        _width = getWidth();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 初始化
     */
    private void initAll() {

        // Paint colours and sizes are copied from the fields here, which is why the constructors
        // call getXMLAttribute first.
        _aciotnList = new ArrayList<>();
        _xTextPaint = new TextPaint();
        _xTextPaint.setColor(Color.parseColor("#ff808080"));
        _xTextPaint.setTextSize(_xTextSize);
        _xTextPaint.setAntiAlias(true);
        _xTextPaint.setDither(true);
        _xTextPaint.setTextAlign(Paint.Align.CENTER);


        _inBedPaint = new Paint();
        _inBedPaint.setColor(_inBedColor);
        _inBedPaint.setAntiAlias(true);
        _inBedPaint.setStrokeWidth(_normalLineSize);
        _inBedPaint.setDither(true);         // 设置图像的抖动
        _inBedPaint.setStyle(Paint.Style.FILL);

        _FromTheBedPaint = new Paint();
        _FromTheBedPaint.setColor(_FromTheBedColor);
        _FromTheBedPaint.setAntiAlias(true);
        _FromTheBedPaint.setStrokeWidth(_boldLineSize);
        _FromTheBedPaint.setDither(true);         // 设置图像的抖动
        _FromTheBedPaint.setStyle(Paint.Style.FILL);

        _turnOverPaint = new Paint();
        _turnOverPaint.setColor(_turnOverColor);
        _turnOverPaint.setAntiAlias(true);
        _turnOverPaint.setDither(true);         // 设置图像的抖动
        _turnOverPaint.setStyle(Paint.Style.FILL);

        _noBodyPaint = new Paint();
        _noBodyPaint.setColor(_unBackUpColor);
        _noBodyPaint.setAntiAlias(true);
        _noBodyPaint.setDither(true);         // 设置图像的抖动
        _noBodyPaint.setStyle(Paint.Style.FILL);

        _xLinePaint = new Paint();
        _xLinePaint.setColor(_xLineColor);
        _xLinePaint.setStrokeWidth(2);
        // Dashes of 10 px drawn, then 5 px gap.
        _xLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        _xLinePaint.setAntiAlias(true);
        _xLinePaint.setDither(true);         // 设置图像的抖动
        _xLinePaint.setStyle(Paint.Style.FILL);

        _currentLocationPaint = new Paint();
        _currentLocationPaint.setColor(Color.RED);
        _currentLocationPaint.setStrokeWidth(10);
        _currentLocationPaint.setAntiAlias(true);
        _currentLocationPaint.setDither(true);         // 设置图像的抖动
        _currentLocationPaint.setStyle(Paint.Style.FILL);

        _xPath = new Path();

    }

    private void drawXLine(Canvas canvas) {

        _xPath.reset();


        // The guide lines mark the top and bottom of the effective area; bars stand on the bottom
        // one.
        canvas.drawLine(_paddingLeft, _paddingTop, _width - _paddingRight, _paddingTop, _xLinePaint);
        canvas.drawLine(_paddingLeft, _height - _paddingBottom, _width - _paddingRight, _height - _paddingBottom, _xLinePaint);


    }

    /**
     * 绘制刻度对应的数字
     */
    private void drawXText(Canvas canvas) {

        int size = _XTextLocation.size();
        for (int i = 0; i < size; i++) {
            // Labels sit below the bottom line at three times the measured height of "12:20",
            // which getStringRect takes from its first character only.
            if (i % _divide == 0 || i == 0) {
                canvas.drawText(_allTimeList.get(i), _XTextLocation.get(i), _height - _paddingBottom + getStringHeight("12:20", _xTextPaint) * 3, _xTextPaint);
            }

        }
    }

    private void getXMLAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BodyMove);


        // Styleable indices 0–3 are the paddings, 4–6 the bar colours, 8 the marker drawable, 9
        // the label size and 10 the guide-line colour.
        _paddingLeft = (int) typedArray.getDimension(0, dipToPx(10.0f));
        _paddingRight = (int) typedArray.getDimension(1, dipToPx(10.0f));
        _paddingBottom = (int) typedArray.getDimension(2, dipToPx(10.0f));
        _paddingTop = (int) typedArray.getDimension(3, dipToPx(10.0f));

        _inBedColor = typedArray.getColor(4, Color.GREEN);
        _FromTheBedColor = typedArray.getColor(5, Color.RED);
        _turnOverColor = typedArray.getColor(6, Color.YELLOW);

        _xTextSize = typedArray.getDimensionPixelSize(9, dipToPx(10.0f));
        _xLineColor = typedArray.getColor(10, Color.GRAY);

        _unBackUpColor = Color.parseColor("#aaaaaa");

        Drawable _curLocationdrawable = typedArray.getDrawable(8);
        if (_curLocationdrawable != null) {
            // The field keeps a direct reference to the bitmap, so the soft reference does not let
            // it be reclaimed.
            SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(drawableToBitmap(_curLocationdrawable));
            _curLocationBimtap = bitmapSoftReference.get();
        }


        typedArray.recycle();
    }

    public void setTime(long start, int intervalTime, int totalTime) {
        _startTimeL = start;
        _intervalTime = intervalTime;
        _totalTime = totalTime;
        // For example, totalTime 3600 and intervalTime 600 give 3600 / 600 + 1 = 7 labels, one at
        // each interval boundary, both ends included.
        int size = totalTime / intervalTime + 1;
        _allTimeList = new ArrayList<>(size);

        String timeString;
        SimpleDateFormat date = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < size; i++) {
            timeString = date.format(start + (i * intervalTime * 1000));
            _allTimeList.add(timeString);
        }
        if (_aciotnList != null)
            _aciotnList.clear();
    }

    /**
     * 如果时间数据太多， 那么界面可能会应为显示不下导致错乱，
     * 我们就需要自己手动设置一个divide，表示X轴每divide个点才显示一个时间
     *
     * @param divide 间隔
     */
    public void setDivide(int divide) {
        // Must be at least 1, since drawXText takes i % _divide.
        _divide = divide;
    }

    public void setBodyMove(Action action) {
        // Samples earlier than the window start are clamped to it and fall into the first cell.
        if (action.time < _startTimeL) {
            action.time = _startTimeL;
        }
        // A sample past the window end moves the window forward by one totalTime, drops earlier
        // samples, and is then added to the new window. With start 0 and total 3600 s, a sample at
        // 4000 s moves the start to 3600000 ms.
        if (action.time > (_startTimeL + _totalTime * 1000)) {
            _startTimeL += _totalTime * 1000;
            _allTimeList.clear();
            _aciotnList.clear();
            setTime(_startTimeL, _intervalTime, _totalTime);
        }
        _aciotnList.add(action);
    }

    private void drawAction(Canvas canvas) {

        RectF rectF = new RectF();
        int divide;
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
        int size = _aciotnList.size();
        for (int i = 0; i < size; i++) {
            Action action = _aciotnList.get(i);
            // The cell index is the whole number of intervals since the start. With interval 600
            // s, a sample 1500 s after the start lands in cell 2; indexes outside the tick list
            // fall back to cell 0.
            divide = (int) ((action.time - _startTimeL) / (_intervalTime * 1000));
            if (divide >= _XTextLocation.size() || divide < 0) {
                divide = 0;

            }
            action.realLocation = _XTextLocation.get(divide);

            // Only the last sample gets the position marker, centred on its cell just below the
            // bottom line.
            if (i == size - 1) {
                if (_curLocationBimtap != null)
                    canvas.drawBitmap(_curLocationBimtap, action.realLocation + _latticeWidth / 2 - _curLocationBimtap.getWidth() / 2, _height - _paddingBottom, _currentLocationPaint);
            }

            rectF.top = _height - _inBedHeight - _paddingBottom;
            rectF.bottom = _height - _paddingBottom;
            rectF.left = action.realLocation;
            rectF.right = action.realLocation + _latticeWidth;
            if (action.actionType == NO_BODY) {
                canvas.drawRect(rectF, _noBodyPaint);
                _lastState = NO_BODY;
            } else {
                _lastState = IN_BED;
                canvas.drawRect(rectF, _inBedPaint);

                // The line width grows with the turn-over count, for example 3 turn-overs with a
                // bold size of 1 give a 3 px line, and it rises from the bottom line to half the
                // view height above it.
                if (action.turnOverCount != 0) {
                    _turnOverPaint.setStrokeWidth(_boldLineSize * action.turnOverCount);
                    float rectFCenterX = action.realLocation + _latticeWidth / 2;
                    canvas.drawLine(rectFCenterX, rectF.bottom, rectFCenterX, _height - _turnOverHeight - _paddingBottom, _turnOverPaint);
                }
            }
        }
    }

    private int getStringWidth(String v, Paint p) {
        int result;

        result = getStringRect(v, p).width();

        return result;
    }

    private Rect getStringRect(String v, Paint p) {
        Rect result = new Rect();
        // Only the first character of v is measured.
        p.getTextBounds(v, 0, 1, result);
        return result;
    }

    /**
     * 获取一个字符串的高度
     *
     * @param v 字符串内容
     * @param p 字符串绘制细节
     * @return 所占像素高度
     */
    private int getStringHeight(String v, Paint p) {
        return getStringRect(v, p).height();
    }

    /**
     * 将dp转换为与之相等的px
     */
    private int dipToPx(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 3, 10dp gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f * (dpValue >= 0 ? 1 : -1));
    }

    /**
     * 将drawable对象转换为bitmap
     *
     * @param drawable drawable对象
     * @return bitmap对象
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables use RGB_565 to save memory; anything else keeps alpha with ARGB_8888.
        // The drawable needs a positive intrinsic size for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void reSet() {
        _aciotnList.clear();
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * One sample: time is in epoch milliseconds, and realLocation is written by drawAction with
     * the x of its cell.
     */
    public static final class Action {


        public int actionType;
        public int turnOverCount;
        public long time;
        public float realLocation;
    }
}

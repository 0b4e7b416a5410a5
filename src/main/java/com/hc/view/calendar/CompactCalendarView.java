package com.hc.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar: a title with the month, a row of weekday names and six rows of days. A tap on
 * a day picks it and reports it with onDayClick; a horizontal swipe shows the next (swipe left) or
 * previous month and reports its first day with onMonthScroll. The picked day, its week or its
 * month is highlighted, as the model says.
 */
public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private Locale locale = Locale.getDefault();
    private boolean useThreeLetterAbbreviation = false;
    private boolean mondayFirst = false;
    private Model model = Model.DAY;
    private CompactCalendarViewListener listener;

    /** First day of the month shown. */
    private final Calendar shownMonth = Calendar.getInstance();
    /** The picked day. */
    private final Calendar selected = Calendar.getInstance();

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        highlightPaint.setColor(0x55FFFFFF);
        toFirstOfMonth(shownMonth);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Date day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    selected.setTime(day);
                    invalidate();
                    if (listener != null) {
                        listener.onDayClick(day);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                shownMonth.add(Calendar.MONTH, velocityX < 0 ? 1 : -1);
                invalidate();
                if (listener != null) {
                    listener.onMonthScroll(shownMonth.getTime());
                }
                return true;
            }
        });
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        invalidate();
    }

    /** Weekday names as three letters ("Sun") instead of one ("S"). */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setShouldShowMondayAsFirstDay(boolean mondayFirst) {
        this.mondayFirst = mondayFirst;
        invalidate();
    }

    public void setModel(Model model) {
        this.model = model;
        invalidate();
    }

    /** Shows the month of date with date picked. */
    public void setCurrentDate(Date date) {
        selected.setTime(date);
        shownMonth.setTime(date);
        toFirstOfMonth(shownMonth);
        invalidate();
    }

    private static void toFirstOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Column (0..6) of the given Calendar.DAY_OF_WEEK. */
    private int column(int dayOfWeek) {
        int first = mondayFirst ? Calendar.MONDAY : Calendar.SUNDAY;
        return (dayOfWeek - first + COLUMNS) % COLUMNS;
    }

    private float cellWidth() {
        return getWidth() / (float) COLUMNS;
    }

    /** Height of each of the title row, the weekday row and the six day rows. */
    private float cellHeight() {
        return getHeight() / (float) (ROWS + 2);
    }

    /** The day at x, y, or null outside the days of the month shown. */
    private Date dayAt(float x, float y) {
        int row = (int) (y / cellHeight()) - 2;
        int col = (int) (x / cellWidth());
        if (row < 0 || row >= ROWS || col < 0 || col >= COLUMNS) {
            return null;
        }
        int offset = column(shownMonth.get(Calendar.DAY_OF_WEEK));
        int day = row * COLUMNS + col - offset + 1;
        if (day < 1 || day > shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar c = (Calendar) shownMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    private boolean isHighlighted(Calendar day) {
        if (model != Model.WEEK && day.get(Calendar.YEAR) != selected.get(Calendar.YEAR)) {
            return false;
        }
        switch (model) {
            case MONTH:
                return day.get(Calendar.MONTH) == selected.get(Calendar.MONTH);
            case WEEK: {
                Calendar start = (Calendar) selected.clone();
                start.add(Calendar.DAY_OF_MONTH, -column(selected.get(Calendar.DAY_OF_WEEK)));
                int diff = (int) Math.round((startOfDay(day) - startOfDay(start)) / 86400000.0);
                return diff >= 0 && diff < COLUMNS;
            }
            default:
                return day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR);
        }
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        textPaint.setColor(0xFF000000);

        String title = new SimpleDateFormat("MMMM yyyy", locale).format(shownMonth.getTime());
        canvas.drawText(title, getWidth() / 2f, ch / 2f + textOffset, textPaint);

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        Calendar c = (Calendar) shownMonth.clone();
        for (int i = 0; i < COLUMNS; i++) {
            c.set(Calendar.DAY_OF_WEEK, i + 1);
            String name = weekdayFormat.format(c.getTime());
            if (!useThreeLetterAbbreviation && name.length() > 1) {
                name = name.substring(0, 1);
            }
            canvas.drawText(name, column(i + 1) * cw + cw / 2f, ch * 1.5f + textOffset, textPaint);
        }

        int offset = column(shownMonth.get(Calendar.DAY_OF_WEEK));
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) shownMonth.clone();
        float radius = Math.min(cw, ch) / 2f * 0.9f;
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int index = offset + d - 1;
            float cx = (index % COLUMNS) * cw + cw / 2f;
            float cy = (2 + index / COLUMNS) * ch + ch / 2f;
            if (isHighlighted(day)) {
                canvas.drawCircle(cx, cy, radius, highlightPaint);
            }
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

/*
 * Static helpers for Calendar time zones, date string parsing and setting a calendar to noon.
 */
package com.yf.smblib.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {
    /**
     * Both products fit in an int (86,400,000 for a day) before they are widened to long.
     */
    public static final long ONE_HOUR_MILLIS = 3600 * 1000;
    public static final long ONE_DAY_MILLIS  = 24 * 3600 * 1000;

    /**
     * 根据时区id设置calendar。
     * @param id  formal:Asia/Shanghai
     */
    public static void setCalendarTimeZone(String id,Calendar cal){
        TimeZone tz = null;
        // TimeZone.getTimeZone never returns null and gives GMT for an unknown id, so the fallback
        // to the default zone applies only to a null or empty id.
        if(!TextUtils.isEmpty(id)){
            tz = TimeZone.getTimeZone(id);
        }
        if(tz == null){
            tz = TimeZone.getDefault();
        }
        cal.setTimeZone(tz);
    }

    /**
     * 字符串转长整型
     */
    public static long dateStringToLong(String dateStr, SimpleDateFormat sdf){
        // Returns 0, the epoch, when parsing fails, so callers can't tell a failure from a string
        // that parses to the epoch itself.
        long tmpTime = 0;
        try{
            tmpTime = sdf.parse(dateStr).getTime();
        }catch (ParseException pe){
            pe.printStackTrace();
        }
        return tmpTime;
    }

    public static Calendar getCurCalendar(String timezoneId){
        Calendar cal = Calendar.getInstance();
        setCalendarTimeZone(timezoneId,cal);
        return cal;
    }

    public static void setCalendarToNoon(Calendar calendar){
        // Keeps the calendar's date and time zone; only the time of day becomes 12:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY,12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

}

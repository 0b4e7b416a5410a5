package com.hc.view.calendar;

/**
 * What a pick on the calendar stands for: the day itself, its week or its month. The calendar
 * highlights that span around the picked day.
 */
public enum Model {
    DAY, WEEK, MONTH
}

package com.hc.util;

/**
 * Helpers for push message handling.
 */
public class JPushUtil {

    /**
     * True for null, "" and white space only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}

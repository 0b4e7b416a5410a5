package com.hc.util;

import java.util.regex.Pattern;

/**
 * String checks shared by the app.
 */
public class EcsStringUtils {

    /**
     * Mainland mobile numbers: 11 digits starting with 1 and a second digit of 3 to 9.
     */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isNullorWhiteSpace(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True when the text, without surrounding white space, is a mobile phone number.
     */
    public static boolean isMobileNO(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        return MOBILE_NO.matcher(mobiles.trim()).matches();
    }

    /**
     * String.trim that lets null through.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}

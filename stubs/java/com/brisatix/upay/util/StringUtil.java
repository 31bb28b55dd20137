// Stand-in for the upay payment SDK's StringUtil: string checks.
package com.brisatix.upay.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for a non-empty string of digits only (a scanned payment code or order number). */
    public static boolean isNumeric(String s) {
        return isNotEmpty(s) && s.matches("[0-9]+");
    }
}

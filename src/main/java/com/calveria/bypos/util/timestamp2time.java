package com.calveria.bypos.util;

/**
 * 时间戳转显示时间
 */
public class timestamp2time {

    /**
     * 毫秒时间戳（或已格式化的时间）转 yyyy-MM-dd HH:mm:ss，同 DateUtils.formatTime
     */
    public static String stampToDate(String stamp) {
        // Unparseable input comes back unchanged, and null stays null.
        return DateUtils.formatTime(stamp);
    }
}

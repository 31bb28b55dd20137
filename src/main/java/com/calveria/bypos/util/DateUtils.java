/*
 * Formats the current time and parses server time text, both through SimpleDateFormat in the
 * default locale.
 */
package com.calveria.bypos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateUtils {

    /** 与 SQLite datetime('now','localtime') 相同的文本格式 */
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按给定格式返回当前时间
     */
    public static String getTimeStamp(String pattern) {
        // A new formatter is made on every call, because SimpleDateFormat holds mutable state and
        // must not be shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return getTimeStamp(DATETIME_PATTERN);
    }

    /**
     * 解析服务器时间：毫秒时间戳或 yyyy-MM-dd HH:mm:ss；无法解析时返回null
     */
    public static Date parse(String time) {
        if (StringUtils.isBlank(time)) {
            return null;
        }
        String value = time.trim();
        try {
            // Only unsigned digit strings count as epoch milliseconds. Text such as "-5" or "1.5"
            // goes to the pattern parse and comes back null. Digits beyond the long range raise
            // NumberFormatException, which also gives null.
            if (value.matches("\\d+")) {
                return new Date(Long.parseLong(value));
            }
            return new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).parse(value);
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * 显示用：转成 yyyy-MM-dd HH:mm:ss，无法解析时原样返回
     */
    public static String formatTime(String time) {
        Date date = parse(time);
        // A null or blank input comes back unchanged, and null stays null.
        return date == null ? time : new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault()).format(date);
    }
}

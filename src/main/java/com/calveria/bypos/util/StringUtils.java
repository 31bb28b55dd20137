/*
 * Null-tolerant tests for blank and empty strings.
 */
package com.calveria.bypos.util;

/**
 * 字符串判断工具类
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null、空串或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a string of full-width spaces does not
        // count as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 非null且长度大于0时为true（空白字符也算有内容）
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}

package com.calveria.bypos.util;

import android.text.TextUtils;

/**
 * 数组工具类
 */
public class ArrayUtils {

    /**
     * 用 separator 连接各元素，如 {"id","code"} 与 "," 得 "id,code"
     */
    public static String join(Object[] array, String separator) {
        // An empty array gives "".
        return TextUtils.join(separator, array);
    }
}

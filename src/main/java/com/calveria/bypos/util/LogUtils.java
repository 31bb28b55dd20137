/*
 * Writes verbose messages under the fixed LogUtils tag, only while TLog.DEBUG is true.
 */
package com.calveria.bypos.util;

import android.util.Log;

/**
 * verbose 日志，与 TLog 同一开关
 */
public class LogUtils {

    public static final String tag = "LogUtils";

    public static void v(String msg) {
        if (TLog.DEBUG)
            Log.v(tag, msg);
    }
}

/*
 * Static reads and writes of string settings in the app's default SharedPreferences, looked up
 * afresh on every call.
 */
package com.calveria.bypos.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calveria.bypos.LakalaApplication;

/**
 * 应用级配置存取，键名见 net.ConstantKey；Context 取自 LakalaApplication，无需初始化。
 */
public final class SharedPreferencesUtil {

    /**
     * The private constructor leaves only the static methods to use.
     */
    private SharedPreferencesUtil() {
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(LakalaApplication.getInstance());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * 同步写入，返回时值已落盘
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}

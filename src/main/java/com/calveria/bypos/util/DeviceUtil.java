/*
 * Reads device identity and this package's version details, returning a fallback value instead of
 * throwing when something is unavailable.
 */
package com.calveria.bypos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calveria.bypos.LakalaApplication;

/**
 * 设备与版本信息
 */
public class DeviceUtil {

    /**
     * 设备号(IMEI)，无权限或取不到时返回空串
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) LakalaApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null id gives an empty string. The catch below does the same
            // for the SecurityException thrown when the phone-state permission is absent.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * ANDROID_ID，为空时返回 defValue
     */
    public static String getAndroidId(Context context, String defValue) {
        // A blank id, including one made only of whitespace, is replaced by defValue.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringUtils.isBlank(id) ? defValue : id;
    }

    /**
     * versionName，取不到时返回空串
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode，取不到时返回0
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the deprecated int form, and the annotation above silences that warning.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package with no flags. NameNotFoundException gives null,
            // which both callers turn into their fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

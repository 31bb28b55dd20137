/*
 * Checks a fixed set of runtime permissions. It either reports success at once or asks the system
 * for the ones still missing.
 */
package com.calveria.bypos.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请（Android 6.0+）
 */
public class PermissionUtils {

    /**
     * The same code goes to the grant callback and to requestPermissions, so the activity can
     * match either path on it.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /** 清单中需要运行时授权的权限 */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * 全部已授权时直接回调 grant；否则向系统申请未授权的权限，结果回到 activity 的 onRequestPermissionsResult
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only permissions not yet granted are collected, so a second call asks just for what
            // is still missing.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // The callback is called synchronously. When anything is missing it is not called
            // here, and the activity must act on its own onRequestPermissionsResult.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }
}

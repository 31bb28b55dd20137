/*
 * Network availability check that returns whatever WifiUtils.isConnected() reports.
 */
package com.calveria.bypos.util;

import android.content.Context;

/**
 * 网络状态
 */
public class NetWorkState {

    /**
     * 是否有网络（wifi或移动网络），见 WifiUtils.isConnected
     */
    public static boolean isNetworkAvailable(Context context) {
        return WifiUtils.isConnected();
    }
}

/*
 * Reports whether the device has a network by asking the application's ConnectivityManager about
 * the Wi-Fi and mobile networks separately.
 */
package com.calveria.bypos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calveria.bypos.LakalaApplication;

public class WifiUtils {

	/***
	 * 是否已连接网络
	 * @return
	 */
	public static boolean isConnected(){
		ConnectivityManager manager = (ConnectivityManager) 
				LakalaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		// A null NetworkInfo, such as when the device lacks that network type, counts as not
		// connected, while a network that is still connecting counts as connected.
		NetworkInfo mInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean hasWifiConnected = (mInfo != null && mInfo.isConnectedOrConnecting());
		mInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean hasMobileConnected = (mInfo != null && mInfo.isConnectedOrConnecting());
		 // The non-short-circuit | is harmless here because both flags are already computed.
		 if(hasMobileConnected | hasWifiConnected) {
			 isConnected = true;
		}
		return isConnected;
	}
}

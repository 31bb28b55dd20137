/*
 * Forwards messages to android.util.Log under the tag "TLog" at four levels while DEBUG is true;
 * DEBUG is public and mutable.
 */
package com.calveria.bypos.util;

import android.util.Log;

public class TLog {
	
	public static final String tag="TLog";

	public static boolean DEBUG=true;
	
	public static void i(String msg){
		if(DEBUG)
			Log.i(tag, msg);
	}
	
	public static void e(String msg){
		if(DEBUG)
			Log.e("TLog", msg);
	}
	
	public static void w(String msg){
		if(DEBUG)
			Log.w(tag, msg);
	}

	public static void d(String msg){
		if(DEBUG)
			Log.d(tag, msg);
	}
	
	
}

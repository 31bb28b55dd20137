// Stand-in for the com.posin device SDK's entry point. The real init binds the vendor's device
// service; here the devices (Printer, CashDrawer, CustomerDisplay) need nothing, so init only
// keeps the context.
package com.posin.device;

import android.content.Context;

public class SDK {

	static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}
}

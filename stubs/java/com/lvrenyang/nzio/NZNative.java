// Stand-in for the com.lvrenyang printer SDK's JNI bridge NZNative. The real call hands a scanned
// Bluetooth device to a native callback (function_ptr with its private_data); with no native
// library here, each scanned device is kept in the static list SCANNED as {name, address}.
package com.lvrenyang.nzio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NZNative {

	public static final List<String[]> SCANNED = Collections.synchronizedList(new ArrayList<String[]>());

	public static void OnBluetoothDeviceScan(long function_ptr, long private_data, String name, String address) {
		SCANNED.add(new String[] { name, address });
	}
}

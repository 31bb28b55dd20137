/*
 * Runs a Bluetooth Low Energy scan and forwards each device it sees to
 * NZNative.OnBluetoothDeviceScan, together with the two handles passed to StartScan. StartScan
 * stores those handles in fields that the scan callback reads, so they are set before the scan
 * begins. StopScan stops the same callback object that StartScan registered.
 */
package com.lvrenyang.nzio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NZBleDeviceEnumerator
{
	private final static String TAG = "NZBleDeviceEnumerator";
	private long function_ptr = 0;
	private long private_data = 0;
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			final String device_name = device.getName();
			final String device_address = device.getAddress();
			Log.i(TAG, "onLeScan " + device_name + " " + device_address);
			// Appending an empty string turns a null name or address into the text "null", so the
			// native call always gets non-null strings.
			NZNative.OnBluetoothDeviceScan(function_ptr, private_data, device_name + "", device_address + "");
		}
	};
	
	public boolean StartScan(long function_ptr, long private_data)
	{
		this.function_ptr = function_ptr;
		this.private_data = private_data;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (null != adapter)
		{
			if (!adapter.isEnabled()) 
			{
				if (adapter.enable())
				{
					// Enabling is asynchronous, so this polls every 10 ms for up to 10 seconds,
					// then falls through to the isEnabled check below whatever happened.
					long beginTime = System.currentTimeMillis();
					while (System.currentTimeMillis() - beginTime < 10 * 1000) {
						if (adapter.isEnabled()) {
							break;
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			if (adapter.isEnabled()) {
				return adapter.startLeScan(callback);
			}
		}
		
		return false;
	}
	
	public void StopScan()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (null != adapter && adapter.isEnabled())
			adapter.stopLeScan(callback);
	}
}

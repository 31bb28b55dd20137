/*
 * Runs classic Bluetooth discovery and hands each found device to NZNative.OnBluetoothDeviceScan
 * along with the two handles given to StartScan. Results arrive only through the broadcast
 * receiver, so initBroadcast registers it before scanning and uninitBroadcast removes it with the
 * same context. StartScan turns the adapter on if needed and waits until discovery is running;
 * StopScan cancels discovery and waits until it has stopped.
 */
package com.lvrenyang.nzio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class NZBtDeviceEnumerator
{
	private final static String TAG = "NZBtDeviceEnumerator";
	private long function_ptr = 0;
	private long private_data = 0;
	/**
	 * Receives discovery broadcasts; only found devices are forwarded, while the start and finish
	 * actions are just logged.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            if(device != null) {
	            	final String device_name = device.getName();
	    			final String device_address = device.getAddress();
	    			Log.i(TAG, "onBtScan " + device_name + " " + device_address);
	    			// Adding an empty string turns a null name or address into the text "null", so
	    			// the native side never receives null.
	    			NZNative.OnBluetoothDeviceScan(function_ptr, private_data, device_name + "", device_address + "");
	            }
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
	            Log.i(TAG, "BluetoothAdapter.ACTION_DISCOVERY_STARTED");
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	            Log.i(TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
			} 
		}
	};

	private IntentFilter intentFilter = new IntentFilter();
    public void initBroadcast(Context ctx) {

        // Each check stops the same action being added twice when initBroadcast runs again on this
        // shared filter.
        if (!intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)) {
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        }
        if (!intentFilter.hasAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        }
        if (!intentFilter.hasAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        }

        ctx.registerReceiver(broadcastReceiver, intentFilter);

        getLocation(ctx);
    }

    public void uninitBroadcast(Context ctx) {
        ctx.unregisterReceiver(broadcastReceiver);
    }
	
	
	/**
	 * Stores the handles for the receiver, enables the adapter if it is off, then starts
	 * discovery. Returns the result of startDiscovery, which stays false when there is no adapter
	 * or it could not be enabled within 10 seconds.
	 */
	public boolean StartScan(long function_ptr, long private_data)
	{
        boolean bSuccessed = false;
		this.function_ptr = function_ptr;
		this.private_data = private_data;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (null != adapter)
		{
			if (!adapter.isEnabled()) 
			{
				// Enabling is asynchronous, so this polls every 10 ms for up to 10 seconds before
				// the isEnabled check below.
				if (adapter.enable())
				{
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
                bSuccessed = adapter.startDiscovery();
                if (!bSuccessed)
                {
                    return bSuccessed;
                }
                //Wait Scanning
                long beginTime = System.currentTimeMillis();
                // Waits up to 2 seconds for isDiscovering, leaving early if Bluetooth turns off;
                // the result stays true even if discovery never shows as running.
                while (System.currentTimeMillis() - beginTime < 2 * 1000){
                    if (adapter.isDiscovering()) {
                        break;
                    } else {
                        if (!adapter.isEnabled())
                        {
                            break;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return bSuccessed;
			}
		}
		
		return bSuccessed;
	}

    public boolean IsScanning()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter){
            return adapter.isDiscovering();
        }
        return false;
    }

	public void StopScan()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (null != adapter && adapter.isEnabled()) {
			// cancelDiscovery is asynchronous, so this polls every 10 ms for up to 2 seconds until
			// discovery reports stopped.
			adapter.cancelDiscovery();
            //Check Finished
            long beginTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - beginTime < 2 * 1000) {
                if (adapter.isDiscovering()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
	}

    /**
     * Returns the last known fix from GPS when that provider is enabled, otherwise from the
     * network provider, and null when neither is enabled; the GPS branch can still give null if it
     * has no stored fix, without trying the network provider.
     */
    private Location getLocation(Context ctx) {

        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        if(providers.contains(LocationManager.GPS_PROVIDER)){
            bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
            bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }else{
            return null;
        }

        return bestLocation;
    }
}

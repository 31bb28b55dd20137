/*
 * Bluetooth Low Energy link to a device with one known service and characteristic, used for
 * writing and, through notifications, for reading. Open starts a GATT connection on a new thread
 * and polls nOpenProcess, which the GATT callback moves from connecting to discovering to
 * finished. The link counts as open only once the callback has also stored the characteristic in c
 * and the connection state is connected. Write splits data into 20-byte packets sent by WritePack,
 * which spins until onCharacteristicWrite reports the outcome. Incoming notifications are queued
 * in rxBuffer by the callback thread and drained by Read.
 */
package com.lvrenyang.nzio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NZBleIO extends NZIO
{
	private final static String TAG = "NZBleIO";
	/**
	 * Service and characteristic that onServicesDiscovered looks up; the same characteristic
	 * carries writes and incoming notifications.
	 */
	private final static UUID SERV_UUID = UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2");
	private final static UUID CHAR_UUID = UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f");
	/**
	 * States of the current packet write: WritePack sets writing, and onCharacteristicWrite
	 * replaces it with OK or error.
	 */
	private final static int WP_WRITTING = 1;
	private final static int WP_WRITEOK = 2;
	private final static int WP_WRITEERR = 3;
	/**
	 * Stages of Open, advanced by the GATT callback; finished is the resting value and also ends
	 * Open's wait after a failure.
	 */
	private final static int OP_CONNECTING = 1;
	private final static int OP_DISCOVERING = 2;
    private final static int OP_FINISHED = 4;
	private BluetoothGatt g = null;
	private BluetoothGattCharacteristic c = null;
	private AtomicInteger nWriteProcess = new AtomicInteger(WP_WRITEOK);
	private AtomicInteger nOpenProcess = new AtomicInteger(OP_FINISHED);
	/**
	 * Last state reported by onConnectionStateChange; IsOpened and Close both read it.
	 */
	private AtomicInteger nConnectionState = new AtomicInteger(BluetoothProfile.STATE_DISCONNECTED);
	/**
	 * Received bytes in arrival order, appended on the callback thread and removed from the front
	 * by Read.
	 */
	private Vector<Byte> rxBuffer = new Vector<Byte>();
	
	public boolean Open(String address) {
		try
		{
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter makes this line throw, and the catch below turns that into a
            // false result.
            if (!bluetoothAdapter.isEnabled())
            	throw new Exception("BluetoothAdapter not enabled");

            bluetoothAdapter.cancelDiscovery();
            
    		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
    		
            Log.i(TAG, "Connecting to " + address);
            nOpenProcess.set(OP_CONNECTING);
            new Thread(new Runnable() {
				
				@Override
				public void run() {
	                // autoConnect false requests a direct connection; progress arrives through
	                // mGattCallback, which moves nOpenProcess on.
	                g = device.connectGatt(null, false, mGattCallback);
				}
			}).start();
            
            // Polls each millisecond until the callback marks the open sequence finished, whether
            // it succeeded or failed, or until Bluetooth is switched off; the wait has no time
            // limit of its own.
            while (nOpenProcess.get() != OP_FINISHED && bluetoothAdapter.isEnabled())
            	Thread.sleep(1); 
            
            boolean bConnected = IsOpened();
            if (bConnected)
            {
                Log.i(TAG, "Connected  to " + address);
            }
            else
            {
                Log.i(TAG, "Failed Connect to " + address);
            	// Close releases a half-open GATT handle, for example when discovery found no
            	// matching characteristic and c is still null.
            	Close();
            }            
            return bConnected;
		}
		catch(Exception e)
		{
			Log.i(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Synchronized, so concurrent callers run one after another. Disconnects, waits until the
	 * callback reports the disconnected state or Bluetooth is off, and only then closes the
	 * handle.
	 */
	public synchronized void Close() {
		if (g != null) {
			try 
			{
				g.disconnect();
				final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	            while (nConnectionState.get() != BluetoothProfile.STATE_DISCONNECTED 
	            		&& bluetoothAdapter.isEnabled())
	            	Thread.sleep(1);
	            g.close();	
			}
			catch(Exception e)
			{
				Log.i(TAG, e.toString());
			}            
            // Cleared even if disconnect or close threw, so IsOpened turns false afterwards.
            g = null;
		}	
		if (c != null) {
			c = null;
            Log.i(TAG, "Closed");
		}
	}

	@Override
	public boolean IsOpened() {
		// All three must hold: a GATT handle, a characteristic found during discovery, and a
		// connected state from the callback.
		return  (g != null &&
                c != null &&
                nConnectionState.get() == BluetoothProfile.STATE_CONNECTED)
                ? true : false;
	}
	
	/**
	 * Writes one packet and waits until the write completes or the timeout elapses.
	 * Returns the packet length on success, 0 on timeout and -1 on error.
	 */
	public int WritePack(byte[] buffer, int timeout)
	{
		if (!IsOpened())
			return -1;
		int nWrited = 0,  count = buffer.length;
		try
		{
			// The value is set once, so every retry below resends the same bytes.
			if (!c.setValue(buffer))
				throw new Exception("c.setValue Failed");
			
			long beginTime = System.currentTimeMillis();
			while (System.currentTimeMillis() - beginTime < timeout)
			{
				if (!IsOpened())
					throw new Exception("Not Connected");

				// Set before the write is issued, so the completion callback's OK or error cannot
				// be overwritten afterwards.
				nWriteProcess.set(WP_WRITTING);
				if (g.writeCharacteristic(c))
				{
	                // Spins with no sleep until onCharacteristicWrite changes the state, leaving
	                // with an exception if the link drops meanwhile.
	                do
	                {
	                	if (!IsOpened())
	                		throw new Exception("Not Connected");
	                } while (nWriteProcess.get() == WP_WRITTING);
	                if (nWriteProcess.get() == WP_WRITEOK) 
	                    return count;
	                // On a reported error, waits 20 ms and retries while time remains; a refused
	                // writeCharacteristic call waits the same way below.
	                WaitMs(20); 
	                continue;
				}
				WaitMs(20);
			}
			// Reached only when the timeout runs out without a confirmed write, giving 0.
			return nWrited;
		} 
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        return -1;
	}
	
	@Override
	public int Write(byte[] buffer, int offset, int count) {
		if (!IsOpened())
			return -1;
		int nWrited = 0;
		try {
            while (nWrited<count)
            {
                int nRemainBufferSize = count - nWrited;
                // Packets are at most 20 bytes; for example a count of 45 is sent as 20, 20 and 5
                // bytes.
                int nPacketSize = Math.min(20, nRemainBufferSize);
                byte[] buffer_to_write = new byte[nPacketSize];
                System.arraycopy(buffer, offset + nWrited, buffer_to_write, 0, nPacketSize);
                // A 0 result after the one-second timeout adds nothing, so the loop sends the same
                // packet again; only -1 ends the call early.
                int nSended = WritePack(buffer_to_write,1000);
                if (nSended < 0)
                    throw new Exception("Write Failed");
                nWrited += nSended;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return -1;
        }

		return nWrited;
	}

	/**
	 * Copies up to count queued bytes into buffer at offset, waiting in 1 ms steps while the queue
	 * is empty. Returns how many were copied once count is reached or timeout ms pass, so a short
	 * result means the time ran out.
	 */
	@Override
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		if (!IsOpened())
			return -1;
		int nReaded = 0;
		try {
            long beginTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - beginTime < timeout)
            {
                if (nReaded==count)
                    break;
                if (rxBuffer.size()>0)
                {
                	// Takes from the front so bytes come out in the order the notifications
                	// delivered them.
                	buffer[offset + nReaded] = rxBuffer.get(0);
                	rxBuffer.remove(0);
                	++nReaded;
                	continue;
                }
                // Waits for more received data until the timeout
                WaitMs(1);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
		return nReaded;
	}
	   
    // Implements callback methods for GATT events that the app cares about.
    // For example, connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() 
    {
        // Records every new state, then starts service discovery only while Open is in its
        // connecting stage.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            Log.i(TAG, "onConnectionStateChange" + "  status:" + status + " newState:" + newState);
            nConnectionState.set(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	if (nOpenProcess.get() ==  OP_CONNECTING)
            	{
                    nOpenProcess.set(OP_DISCOVERING);
                    // If discovery cannot start, the sequence ends with c still null, so Open
                    // reports failure.
                    if (gatt.discoverServices() == false)
                    	nOpenProcess.set(OP_FINISHED);
            	}
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect at any stage ends Open's wait; Close, which watches
                // nConnectionState, is released by the state stored above.
                if (nOpenProcess.get() != OP_FINISHED)
                nOpenProcess.set(OP_FINISHED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
        	Log.i(TAG, "onServicesDiscovered" + "  status:" + status);
        	// Acts only during Open's discovering stage. c is stored only when the service and
        	// characteristic exist and notifications were enabled, but the stage is marked
        	// finished in every case so Open stops waiting.
        	if (nOpenProcess.get() ==  OP_DISCOVERING)
        	{
            	BluetoothGattService bgs = gatt.getService(SERV_UUID);
            	if (bgs != null)
            	{
            		BluetoothGattCharacteristic bgc = bgs.getCharacteristic(CHAR_UUID);
            		if (bgc != null)
            		{
            			// WRITE_TYPE_DEFAULT requests a write with response, which is what makes
            			// onCharacteristicWrite report each packet.
            			bgc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            			if (gatt.setCharacteristicNotification(bgc, true))
            			{
            				c = bgc;
            			}
            		}
            	}
            	nOpenProcess.set(OP_FINISHED);
        	}
            
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) 
        {
        	if (status != BluetoothGatt.GATT_SUCCESS)
        		Log.i(TAG, "onCharacteristicRead" + "  status:" + status);
        }

        // Releases the spin in WritePack with OK on success and error for any other status.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) 
        {
        	if (status != BluetoothGatt.GATT_SUCCESS)
        		Log.i(TAG, "onCharacteristicWrite" + "  status:" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                nWriteProcess.set(WP_WRITEOK);
            } else {
                nWriteProcess.set(WP_WRITEERR);
            }
        }

        // Queues each notified byte for Read and logs them in hex; for example bytes 0x1B and 0x40
        // are logged as "Recv 2 Bytes: 1B 40 ".
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) 
        {
        	byte[] buffer = characteristic.getValue();
            int bytesRead = buffer.length;
            String strlog = "Recv " + bytesRead + " Bytes: ";
            for (int i = 0; i < bytesRead; i++) {
            	rxBuffer.add(buffer[i]);
            	strlog += String.format("%02X ", buffer[i]);
            }
            Log.i(TAG, strlog);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) 
        {
        	Log.i(TAG, "onDescriptorRead" + "  status:" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) 
        {
        	Log.i(TAG, "onDescriptorWrite" + "  status:" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) 
        {
        	Log.i(TAG, "onReliableWriteCompleted" + "  status:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) 
        {
        	Log.i(TAG, "onReadRemoteRssi" + "  rssi:" + rssi + " status:" + status);
        }
    };
}

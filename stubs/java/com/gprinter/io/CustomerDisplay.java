// Stand-in for the com.gprinter printer SDK's customer display on its serial port (one per process).
// Where the output goes (same scheme as the other display stand-ins): each
// setTextBebindCursor(String) is kept as its UTF-8 text followed by '\n', and clear() as one form
// feed (0x0C), in the static buffer SENT and, when the JVM system property "bypos.display.file"
// is set, appended to that file. The last bitmap shown is kept in the static field bitmap, the
// backlight state in a field. Replies (port opened, backlight timeout) reach the listener on the
// main looper, as the real port reports them from its receiving side after the call returns.
package com.gprinter.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomerDisplay {

	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
	public static Bitmap bitmap;
	private static CustomerDisplay instance;
	private GpEquipmentPort.OnDataReceived listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	boolean open;
	boolean backlight;
	int backlightTimeout = 30;

	public static synchronized CustomerDisplay getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerDisplay();
		}
		return instance;
	}

	public void setReceivedListener(GpEquipmentPort.OnDataReceived l) {
		listener = l;
	}

	public void openPort() throws IOException {
		open = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPortOpen(open);
				}
			}
		});
	}

	public void closeSerialPort() {
		open = false;
	}

	public void getBacklightTimeout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBacklightTimeout(backlightTimeout);
				}
			}
		});
	}

	public void setBacklight(boolean on) {
		backlight = on;
	}

	public void clear() {
		send(new byte[] { 0x0C });
	}

	public void setTextBebindCursor(String text) {
		try {
			send((text + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void displayBitmap(Bitmap bm, int threshold) {
		bitmap = bm;
	}

	private static synchronized void send(byte[] b) {
		SENT.write(b, 0, b.length);
		String file = System.getProperty("bypos.display.file");
		if (file != null) {
			try {
				FileOutputStream f = new FileOutputStream(file, true);
				try {
					f.write(b);
				} finally {
					f.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

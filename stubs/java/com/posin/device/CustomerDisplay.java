// Stand-in for the com.posin device SDK's customer display (a text/graphic pole display).
// Where the output goes (same scheme as the other display stand-ins): each write(String) is
// kept as its UTF-8 text followed by '\n', and clear()/reset() as one form feed (0x0C), in the
// static buffer SENT and, when the JVM system property "bypos.display.file" is set, appended to
// that file. Settings with no visible output (backlight, its timeout, cursor) are kept in
// fields; the last image shown is kept in the static field image.
package com.posin.device;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomerDisplay {

	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
	public static byte[] image;
	static boolean backlight;
	static int backlightTimeout;
	static int row, col;

	public static CustomerDisplay newInstance() {
		return new CustomerDisplay();
	}

	public void reset() throws IOException {
		backlight = false;
		clear();
	}

	public void clear() throws IOException {
		send(new byte[] { 0x0C });
	}

	public boolean getBacklight() {
		return backlight;
	}

	public void setBacklight(boolean on) {
		backlight = on;
	}

	public void setBacklightTimeout(int ms) {
		backlightTimeout = ms;
	}

	public void setCursorPos(int r, int c) {
		row = r;
		col = c;
	}

	public void write(String text) throws IOException {
		send((text + "\n").getBytes("UTF-8"));
	}

	public void displayImage(byte[] data) {
		image = data.clone();
	}

	public void close() {
	}

	private static synchronized void send(byte[] b) throws IOException {
		SENT.write(b);
		String file = System.getProperty("bypos.display.file");
		if (file != null) {
			FileOutputStream f = new FileOutputStream(file, true);
			try {
				f.write(b);
			} finally {
				f.close();
			}
		}
	}
}

// Stand-in for the com.sunmi printer helper AidlUtil (a singleton over the built-in printer's AIDL
// service). There is no service to bind: the stand-in printer is always there.
// Where the bytes go (same scheme as every printer stand-in here): raw data as given; initPrinter
// as ESC @; printText as the text in GBK and a line feed (size, bold and underline are not
// recorded); lineWrap(n) as n line feeds. All of it is
// kept in the static buffer SENT and also appended to the file named by the JVM system property
// "bypos.printer.file" when it is set.
package com.sunmi.printerhelper.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AidlUtil {

	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
	private static final AidlUtil instance = new AidlUtil();

	public static AidlUtil getInstance() {
		return instance;
	}

	public void connectPrinterService(Context context) {
	}

	public void initPrinter() {
		sendRawData(new byte[] { 0x1B, 0x40 });
	}

	public void printText(String content, float size, boolean isBold, boolean isUnderLine) {
		try {
			sendRawData((content + "\n").getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void lineWrap(int n) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) '\n');
		sendRawData(b);
	}

	public synchronized void sendRawData(byte[] data) {
		SENT.write(data, 0, data.length);
		String file = System.getProperty("bypos.printer.file");
		if (file != null) {
			try {
				FileOutputStream f = new FileOutputStream(file, true);
				try {
					f.write(data);
				} finally {
					f.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

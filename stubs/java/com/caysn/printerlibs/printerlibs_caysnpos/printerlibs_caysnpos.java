// Stand-in for the com.caysn POS printer library (a JNA binding of its native USB printer driver).
// Written in plain Java, with no native library: INSTANCE does the work itself.
// USB printers "attached" are the entries of the JVM system property "bypos.usb.printers"
// (separated by commas; none when unset). Opening any non-empty VID/PID string gives a handle.
// Where the bytes go (same scheme as every printer stand-in here): each write on a handle is kept
// in the static buffer SENT, and also appended to the file named by the JVM system property
// "bypos.printer.file" when it is set.
package com.caysn.printerlibs.printerlibs_caysnpos;

import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class printerlibs_caysnpos {

	public static final printerlibs_caysnpos INSTANCE = new printerlibs_caysnpos();
	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
	private long handles;

	/** Returns a handle for the printer, or null when the string is empty. */
	public synchronized Pointer CaysnPos_OpenUsbVidPidStringA(String vidPid) {
		if (vidPid == null || vidPid.length() == 0) {
			return null;
		}
		return new Pointer(++handles);
	}

	/** Writes count bytes of buffer; returns the number written, or -1 without a handle. */
	public int CaysnPos_Write(Pointer handle, byte[] buffer, int count, int timeout) {
		if (handle == null) {
			return -1;
		}
		synchronized (SENT) {
			SENT.write(buffer, 0, count);
			String file = System.getProperty("bypos.printer.file");
			if (file != null) {
				try {
					FileOutputStream f = new FileOutputStream(file, true);
					try {
						f.write(buffer, 0, count);
					} finally {
						f.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
		}
		return count;
	}

	public static class CaysnPos_EnumUsbVidPid_Helper {

		public static String[] CaysnPos_EnumUsbVidPidA() {
			List<String> found = new ArrayList<String>();
			for (String s : System.getProperty("bypos.usb.printers", "").split(",")) {
				if (s.trim().length() > 0) {
					found.add(s.trim());
				}
			}
			return found.toArray(new String[found.size()]);
		}
	}
}

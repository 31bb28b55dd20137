// Stand-in for the com.posin device SDK's built-in receipt printer.
// Where the bytes go (same scheme as every printer stand-in here): every byte written is kept in
// the static buffer SENT, and is also appended to the file named by the JVM system property
// "bypos.printer.file" when it is set. The printer is always ready.
package com.posin.device;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Printer {

	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

	private final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			send(b, off, len);
		}
	};

	public static Printer newInstance() {
		return new Printer();
	}

	public boolean ready() {
		return true;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
	}

	static synchronized void send(byte[] b, int off, int len) throws IOException {
		SENT.write(b, off, len);
		String file = System.getProperty("bypos.printer.file");
		if (file != null) {
			FileOutputStream f = new FileOutputStream(file, true);
			try {
				f.write(b, off, len);
			} finally {
				f.close();
			}
		}
	}
}

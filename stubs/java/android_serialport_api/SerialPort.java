// Stand-in for the android_serialport_api library's SerialPort (a JNI wrapper around a tty device).
// There is no native library here: the path it is given is opened as a plain file, created if
// missing. The output stream APPENDS to that file and the input stream reads it, so a run that
// points the print or display port setting (SYS_COM_PRINT_PORT / SYS_COM_DISPLAY_PORT) at a file
// gets there exactly the bytes the app sends. Baud rate and flags have no meaning for a file.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		mFileOutputStream = new FileOutputStream(device, true);
		mFileInputStream = new FileInputStream(device);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			mFileInputStream.close();
			mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

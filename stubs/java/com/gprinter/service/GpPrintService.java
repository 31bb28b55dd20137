// Stand-in for the com.gprinter printer SDK's print service (an Android Service the app binds to).
// onBind hands back a GpService whose ports open for any non-empty device name. Where the bytes
// go (same scheme as every printer stand-in here): each sendEscCommand's Base64 text is decoded
// and the bytes kept in the static buffer SENT, and also appended to the file named by the JVM
// system property "bypos.printer.file" when it is set. queryPrinterStatus answers with the
// "action.device.real.status" broadcast (status 0 normal, 1 offline when no port is open).
// Under Robolectric a test hands the binder to bindService with
// shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent)) on a service
// built by Robolectric.setupService(GpPrintService.class).
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GpPrintService extends Service {

	public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();
	private final Set<Integer> openPorts = new HashSet<Integer>();

	private final GpService.Stub binder = new GpService.Stub() {
		@Override
		public int openPort(int printerId, int portType, String deviceName, int portNumber) {
			if (openPorts.contains(printerId)) {
				return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
			}
			if (deviceName == null || deviceName.length() == 0) {
				return GpCom.ERROR_CODE.FAILED.ordinal();
			}
			openPorts.add(printerId);
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}

		@Override
		public void closePort(int printerId) {
			openPorts.remove(printerId);
		}

		@Override
		public int getPrinterConnectStatus(int printerId) {
			return openPorts.contains(printerId) ? 3 : 0;
		}

		@Override
		public int queryPrinterStatus(int printerId, int timeout, int requestCode) {
			Intent i = new Intent("action.device.real.status");
			i.putExtra("printer.request_code", requestCode);
			i.putExtra("action.printer.real.status", openPorts.contains(printerId) ? 0 : 1);
			sendBroadcast(i);
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}

		@Override
		public int sendEscCommand(int printerId, String b64) {
			byte[] b = Base64.decode(b64, Base64.DEFAULT);
			synchronized (SENT) {
				SENT.write(b, 0, b.length);
				String file = System.getProperty("bypos.printer.file");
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
						return GpCom.ERROR_CODE.FAILED.ordinal();
					}
				}
			}
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

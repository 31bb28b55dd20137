// Stand-in for the com.gprinter printer SDK's AIDL interface GpService (the printer service's binder API),
// written as the AIDL compiler would lay it out: an IInterface with a Stub base class. The
// service lives in this process (com.gprinter.service.GpPrintService), so asInterface hands back
// the local object; there is no remote proxy. Results are ordinals of GpCom.ERROR_CODE.
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

	int openPort(int printerId, int portType, String deviceName, int portNumber) throws RemoteException;

	void closePort(int printerId) throws RemoteException;

	int getPrinterConnectStatus(int printerId) throws RemoteException;

	int queryPrinterStatus(int printerId, int timeout, int requestCode) throws RemoteException;

	int sendEscCommand(int printerId, String b64) throws RemoteException;

	abstract class Stub extends Binder implements GpService {
		private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GpService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A remote binder gives null here; an AIDL Stub wraps it in a proxy.
			return iin instanceof GpService ? (GpService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

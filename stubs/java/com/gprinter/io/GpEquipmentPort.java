// Stand-in for the com.gprinter printer SDK's GpEquipmentPort; only its listener interface for replies from
// a customer display (com.gprinter.io.CustomerDisplay) is used.
package com.gprinter.io;

public class GpEquipmentPort {

	public interface OnDataReceived {
		void onPortOpen(boolean status);

		void onBacklightStatus(boolean status);

		void onBacklightTimeout(int timeout);

		void onCursorPosition(int row, int column);

		void onDisplayRowAndColumn(int row, int column);

		void onUpdateSuccess();

		void onUpdateFail(String error);
	}
}

// Stand-in for the com.gprinter printer SDK's GpCom constants. Only the result codes are used: the service
// (GpPrintService) returns ERROR_CODE ordinals and the app indexes values() with them, so the
// order here is the code numbering (SUCCESS is 0).
package com.gprinter.command;

public class GpCom {

	public enum ERROR_CODE {
		SUCCESS, FAILED, DEVICE_ALREADY_OPEN
	}
}

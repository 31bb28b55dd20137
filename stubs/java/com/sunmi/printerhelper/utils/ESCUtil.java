// Stand-in for the com.sunmi printer helper ESCUtil: ESC/POS alignment commands (ESC a n).
package com.sunmi.printerhelper.utils;

public class ESCUtil {

	public static byte[] alignLeft() {
		return new byte[] { 0x1B, 0x61, 0 };
	}

	public static byte[] alignCenter() {
		return new byte[] { 0x1B, 0x61, 1 };
	}
}

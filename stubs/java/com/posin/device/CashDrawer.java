// Stand-in for the com.posin device SDK's cash drawer. A kick is recorded as the ESC/POS drawer pulse
// ESC p m t1 t2 (m 0 for pin 2, 1 for pin 5; t1 the on-time in 2 ms units, t2 the same), sent to
// the printer stand-in's output (Printer.SENT and the file in "bypos.printer.file"), the same
// place a drawer driven through the printer records its kick on the other machine types.
package com.posin.device;

import java.io.IOException;

public class CashDrawer {

	public static CashDrawer newInstance() {
		return new CashDrawer();
	}

	public void kickOutPin2(int ms) throws IOException {
		kick(0, ms);
	}

	public void kickOutPin5(int ms) throws IOException {
		kick(1, ms);
	}

	private void kick(int pin, int ms) throws IOException {
		byte t = (byte) Math.min(255, ms / 2);
		Printer.send(new byte[] { 0x1B, 0x70, (byte) pin, t, t }, 0, 5);
	}
}

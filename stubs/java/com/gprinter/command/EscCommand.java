// Stand-in for the com.gprinter printer SDK's ESC/POS command builder: collects command bytes in a Vector.
package com.gprinter.command;

import java.util.Vector;

public class EscCommand {

	private final Vector<Byte> command = new Vector<Byte>();

	/** Cash-drawer pulse ESC p m t1 t2 on the given pin (F5: m = 1). */
	public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
		byte[] b = { 0x1B, 0x70, 1, t1, t2 };
		for (byte x : b) {
			command.add(x);
		}
	}

	public Vector<Byte> getCommand() {
		return command;
	}
}

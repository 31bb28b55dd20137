// Stand-in for the com.gprinter printer SDK's GpUtils: the Vector<Byte> to byte[] conversion.
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {

	public static byte[] ByteTo_byte(Vector<Byte> vector) {
		byte[] b = new byte[vector.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = vector.get(i);
		}
		return b;
	}
}

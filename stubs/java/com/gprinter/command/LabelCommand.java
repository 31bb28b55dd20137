// Stand-in for the com.gprinter printer SDK's LabelCommand; only its drawer-pin enum FOOT is used (F5, the
// drawer on pin 5).
package com.gprinter.command;

public class LabelCommand {

	public enum FOOT {
		F5
	}
}

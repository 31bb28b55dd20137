// Stand-in for the com.lvrenyang printer SDK's NZIO, the abstract byte I/O that its native printer
// code drives (NZBleIO is one such I/O). Only what NZBleIO overrides and uses is here.
package com.lvrenyang.nzio;

public abstract class NZIO {

	public abstract boolean IsOpened();

	public abstract int Write(byte[] buffer, int offset, int count);

	public abstract int Read(byte[] buffer, int offset, int count, int timeout);

	public void WaitMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

/*
 * Sends raw byte chunks to a receipt printer over a serial port kept in one static field.
 * getSerialPort opens the port lazily from PrintDev settings, and init closes and reopens it.
 * printData and openKickOutCashDrawer both open the port on demand and queue their bytes to a
 * SendingThread. The drawer command comes either from five stored integer settings or from a fixed
 * three-byte default.
 */
package com.calveria.bypos.dev.rictos;

import android_serialport_api.SerialPort;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrintData {
	private static SerialPort mPrintSerialPort = null;
	private static String driverName;

	public static void init() {
		if (mPrintSerialPort != null) {
			closeSerialPort();
		}
		mPrintSerialPort = getSerialPort();
	}

	public static SerialPort getSerialPort() {
		if (mPrintSerialPort == null) {
			try {
				String _port = PrintDev.getPrintPort();
				int _band = Integer.parseInt(PrintDev.getPrintbaudrate());
				if (LakalaApplication.getMachType() == 3) {
					// For machine type 3, a fixed device path and 9600 baud replace the configured
					// values.
					_port = "/dev/ttySerialPrinter";
					_band = 9600;
				}
				mPrintSerialPort = new SerialPort(new File(_port), _band, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return mPrintSerialPort;
	}

	public static void closeSerialPort() {
		if (mPrintSerialPort != null) {
			mPrintSerialPort.close();
			mPrintSerialPort = null;
		}
	}

	/**
	 * Each array in the list is written in order as one job; true means only that the sending
	 * thread was started, and write errors are printed, not returned.
	 */
	public static boolean printData(List<byte[]> bytes) {
		if (mPrintSerialPort == null) {
			init();
		}
		if (mPrintSerialPort == null) {
			return false;
		}
		OutputStream mOutputStream = mPrintSerialPort
				.getOutputStream();
		SendingThread send = new PrintData().new SendingThread(mOutputStream,
				bytes);
		send.start();
		return true;
	}

	public static boolean openKickOutCashDrawer() {
		String cashBox = SharedPreferencesUtil
				.getString("CASH_BOX", "");
		String cashBoxOne = SharedPreferencesUtil.getString(
				"CASH_BOX_ONE", "");
		String cashBoxTwo = SharedPreferencesUtil.getString(
				"CASH_BOX_TWO", "");
		String cashBoxThree = SharedPreferencesUtil.getString(
				"CASH_BOX_THREE", "");
		String cashBoxFour = SharedPreferencesUtil.getString(
				"CASH_BOX_FOUR", "");
		String cashBoxFive = SharedPreferencesUtil.getString(
				"CASH_BOX_FIVE", "");
		if (mPrintSerialPort == null) {
			init();
		}
		if (mPrintSerialPort == null) {
			return false;
		}
		OutputStream mOutputStream = mPrintSerialPort
				.getOutputStream();
		List<byte[]> bytes = new ArrayList<>();
		try {
			// The custom command is used only when CASH_BOX is "1" and CASH_BOX_ONE is not blank.
			// The other four settings are then parsed too, and a blank or non-numeric one throws
			// NumberFormatException, which is caught below, so nothing is sent and false is
			// returned.
			if ("1".equals(cashBox) && StringUtils.isNotBlank(cashBoxOne)) {
				// The cast keeps only the low eight bits, so a setting of 27 gives 0x1B and 300
				// gives 44.
				byte cash_one = (byte) Integer.valueOf(cashBoxOne).intValue();
				byte cash_two = (byte) Integer.valueOf(cashBoxTwo).intValue();
				byte cash_three = (byte) Integer.valueOf(cashBoxThree)
						.intValue();
				byte cash_four = (byte) Integer.valueOf(cashBoxFour).intValue();
				byte cash_five = (byte) Integer.valueOf(cashBoxFive).intValue();
				byte[] _open = { cash_one, cash_two, cash_three, cash_four,
						cash_five };
				bytes.add(_open);
				new PrintData().new SendingThread(mOutputStream, bytes).start();
			} else {
				// Fallback sequence used whenever CASH_BOX is not "1" or CASH_BOX_ONE is blank.
				byte[] _open = new byte[] { (byte) 0x1B, (byte) 0x70, (byte) 7 };
				bytes.add(_open);
				new PrintData().new SendingThread(mOutputStream, bytes).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private class SendingThread extends Thread {
		OutputStream _mOutputStream;
		List<byte[]> _data = new ArrayList<byte[]>();

		public SendingThread(OutputStream mOutputStream, List<byte[]> bytes) {
			_data = bytes;
			_mOutputStream = mOutputStream;
		}

		@Override
		public void run() {
			try {
				byte[] _bdata;
				System.out.println("+++++++++++++++++++++++++++++++++++++++++");
				System.out.println("机器类型rictos");
				System.out.println("+++++++++++++++++++++++++++++++++++++++++");
				// With a null stream, the thread ends with nothing written.
				if (_mOutputStream != null) {
					// Chunks are written in list order, one job at a time on the port; an exception
					// stops the remaining chunks.
					synchronized (_mOutputStream) {
						for (int i = 0; i < _data.size(); i++) {
							_bdata = _data.get(i);
							_mOutputStream.write(_bdata);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Drives a customer-facing display over a serial port held in one static field shared by every
 * caller. getSerialPort opens the port lazily from PrintDev settings, and init closes and reopens
 * it. outData opens the port on demand and hands the bytes to a background thread. show(double)
 * formats an amount into a fixed nine-character field and sends it through outData.
 */
package com.calveria.bypos.dev.rictos;

import android_serialport_api.SerialPort;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.util.MathUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class CustomDisplay {
	/**
	 * Null until an open succeeds, and null again after closeSerialPort; a failed open leaves it
	 * null, so the next outData call tries to open it again.
	 */
	private static SerialPort mDispSerialPort = null;

	public static void init() {
		if(mDispSerialPort != null) {
			closeSerialPort();
		}
		mDispSerialPort = getSerialPort();
	}
	
	public static SerialPort getSerialPort(){
		if (mDispSerialPort == null) {
			try {
				String _port = PrintDev.getDisplayPort();
				// A non-numeric baud setting or a failed open is caught below and makes this
				// method return null.
				int _band = Integer.parseInt(PrintDev.getDisplaybaudrate());
				if(LakalaApplication.getMachType() == 3) {
					_port = "/dev/ttyS1";
					_band = 2400;
				}
				mDispSerialPort = new SerialPort(new File(_port), _band, 0);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return mDispSerialPort;
	}

	public static void closeSerialPort() {
		if (mDispSerialPort != null) {
			mDispSerialPort.close();
			mDispSerialPort = null;
		}
	}

	public static boolean outData(byte[] bytes) {
		if (mDispSerialPort == null) {
			init();
		}
		if (mDispSerialPort == null) {
			return false;
		}
		OutputStream mOutputStream = mDispSerialPort
				.getOutputStream();
		SendingThread send = new CustomDisplay().new SendingThread(
				mOutputStream, bytes);
		send.start();
		return true;
	}

	public static void show(BillOrder billOrder) {
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");
		System.out.println("机器类型rictos");
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");
		String[] ss = new String[] { billOrder.goods.name,
				billOrder.goods.code,
				"价格:" + MathUtils.getFormat2(billOrder.totalprice),
				"数量:" + MathUtils.getFormat2(billOrder.num) };
	}

	/**
	 * 显示合计金额
	 */
	public static void show(double price) {
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");
		System.out.println("机器类型rictos");
		System.out.println("+++++++++++++++++++++++++++++++++++++++++");
		DecimalFormat df = new DecimalFormat("0.00");
		String _data = df.format(price);
		// Left-pads with nine spaces, then keeps the last nine characters, which right-aligns the
		// amount in nine columns. For example, 12.5 gives "12.50", which is padded to fourteen
		// characters, and substring from 5 leaves "    12.50". Values longer than nine characters,
		// such as 1234567.89, lose their leading characters.
		_data = "         " + _data;
		String s = _data.substring(_data.length() - 9, _data.length());
		try {
			outData(s.getBytes("gb2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private class SendingThread extends Thread {
		OutputStream _mOutputStream;
		byte[] _data;

		public SendingThread(OutputStream mOutputStream, byte[] bytes) {
			_data = bytes;
			_mOutputStream = mOutputStream;
		}

		@Override
		public void run() {
			try {
				// Eight spaces are written first and the amount follows after a 200 ms pause; this
				// runs on its own thread, so the caller of outData is not held by the sleep.
				_mOutputStream.write("        ".getBytes("gb2312"));
				Thread.sleep(200);
				_mOutputStream.write(_data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

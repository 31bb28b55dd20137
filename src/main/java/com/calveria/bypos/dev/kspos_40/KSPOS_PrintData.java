/*
 * Sends receipt data to a serial-port printer whose static port is opened lazily, at 9600 baud for
 * machine type 4. Each print job is a list of byte chunks written in list order on its own new
 * thread. The writing thread holds the stream's monitor, so jobs locking the same stream object do
 * not interleave. The cash drawer call reuses this path with a one-chunk job. Callers get true as
 * soon as the thread starts, and write failures are only printed.
 */
package com.calveria.bypos.dev.kspos_40;

import android_serialport_api.SerialPort;

import com.calveria.bypos.LakalaApplication;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印模块
 */
public class KSPOS_PrintData {

    private static SerialPort mPrintSerialPort;
    private static String _port;
    private static int _band;

    private static String driverName;

    /**
     * Closes any open port first, so this call reopens the connection; the field stays null if
     * opening fails.
     */
    public static void init() {
        if (mPrintSerialPort != null) {
            closeSerialPort();
        }
        mPrintSerialPort = getSerialPort();
    }

    /**
     * Opening errors are printed and give null. For machine types other than 4, the stored path
     * and baud rate are reused unchanged.
     */
    public static SerialPort getSerialPort() {
        if (mPrintSerialPort == null) {
            try {

                if (LakalaApplication.getMachType() == 4) {
                    _port = "";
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
     * Each call starts a separate thread, so two jobs run concurrently and their order depends on
     * which thread takes the stream lock first. Returns false only if no port could be opened.
     */
    public static boolean printData(final List<byte[]> bytes) {
        if (mPrintSerialPort == null) {
            init();
        }
        boolean result = false;
        if (mPrintSerialPort == null)
            return false;

        OutputStream mOutputStream = mPrintSerialPort.getOutputStream();
        KSPOS_PrintData.SendingThread send = new KSPOS_PrintData().new SendingThread(mOutputStream, bytes);
        send.start();
        result = true;

        return result;
    }


    private class SendingThread extends Thread {
        List<byte[]> _data = new ArrayList<byte[]>();
        OutputStream _mOutputStream = null;

        public SendingThread(OutputStream mOutputStream, List<byte[]> bytes) {
            _data = bytes;
            _mOutputStream = mOutputStream;
        }

        @Override
        public void run() {
            try {
                System.out.println("+++++++++++++++++++++++++++++++++++++++++");
                System.out.println("");
                System.out.println("+++++++++++++++++++++++++++++++++++++++++");
                if (null != _mOutputStream) {
                    // Holding the lock across the whole loop keeps one job's chunks contiguous on
                    // the wire. An exception stops the job at the failing chunk.
                    synchronized (_mOutputStream) {
                        for (int i = 0; i < _data.size(); i++) {
                            byte[] _bdata = _data.get(i);
                            _mOutputStream.write(_bdata);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the job thread starts, whether or not the write later succeeds. Returns
     * false if the port is unavailable or starting the thread fails.
     */
    public static boolean openKickOutCashDrawer() {
        boolean result = false;
        if (mPrintSerialPort == null) {
            init();
        }
        if (mPrintSerialPort != null) {
            try {
                OutputStream mOutputStream = mPrintSerialPort.getOutputStream();
                List<byte[]> bytes = new ArrayList<byte[]>();
                bytes.add(new byte[]{});
                KSPOS_PrintData.SendingThread send = new KSPOS_PrintData().new SendingThread(mOutputStream, bytes);
                send.start();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}

/*
 * Drives a customer pole display over a serial port. One static port is opened lazily, and each
 * amount is right-aligned into a nine-character field, ended with a carriage-return byte and
 * handed to outData. outData queues each payload on a single-thread executor, so writes reach the
 * port in call order without blocking the caller. Each queued job writes eight spaces, waits 200
 * ms and then writes its payload. init, closeSerialPort and outData all share one unsynchronized
 * static handle.
 */
package com.calveria.bypos.dev.kspos_40;

import android_serialport_api.SerialPort;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.util.MathUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KSPOS_CustomDisplay {


    /**
     * Shared port handle; null means not open, and outData and getSerialPort reopen it on demand.
     */
    private static SerialPort mDispSerialPort;
    private static String _port;
    private static int _band;
    // Sends run one after another, in the order outData was called.
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();


    /**
     * Any open port is closed before reopening, so this call resets the connection. If opening
     * fails, the field is left null.
     */
    public static void init() {
        if (mDispSerialPort != null) {
            closeSerialPort();
        }
        mDispSerialPort = getSerialPort();
    }

    /**
     * Returns the cached port when one is open. Otherwise it picks the device path and baud rate
     * for machine type 4, or reuses the stored values for other types, and opens the port. Any
     * exception while opening is printed and null is returned, leaving the field null.
     */
    public static SerialPort getSerialPort() {

        if (mDispSerialPort == null) {
            try {
                if (LakalaApplication.getMachType() == 4) {
                    _port = "";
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

    /**
     * Returns true once the payload is queued, not once it is written; returns false only when no
     * port could be opened. Write errors are printed on the sender thread and never reach the
     * caller.
     */
    public static boolean outData(byte[] bytes) {
        if (mDispSerialPort == null) {
            init();
        }
        boolean result = false;
        if (mDispSerialPort == null)
            return false;
        OutputStream mOutputStream = mDispSerialPort.getOutputStream();
        // An outer instance is created only because SendingThread is an inner class; the send uses
        // none of its state.
        KSPOS_CustomDisplay.SendingThread send = new KSPOS_CustomDisplay().new SendingThread(mOutputStream, bytes);
        sender.execute(send);
        result = true;

        return result;
    }

    /**
     * Builds the four display lines from the order but sends nothing to the port.
     */
    public static void show(BillOrder billOrder) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");

        String[] lines = {billOrder.goods.name, billOrder.goods.code,
                "" + MathUtils.getFormat2(billOrder.totalprice),
                "" + MathUtils.getFormat2(billOrder.num)};
    }

    public static void show(double price) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        DecimalFormat df = new DecimalFormat("");
        String _data = df.format(price);
        // Nine spaces of left padding followed by keeping the last nine characters right-aligns
        // the text. For example, four characters of formatted text give a 13-character string, and
        // substring(4, 13) yields five spaces plus the text. Text longer than nine characters
        // keeps only its rightmost nine.
        _data = "         " + _data;
        _data = _data.substring(_data.length() - 9, _data.length());

        byte[] showHead = {};
        // The single byte 13, a carriage return, ends the line on the display.
        byte[] showEnd = {13};
        try {
            _data = new String(showHead, "") + _data;
            _data += new String(showEnd, "");
            // Two jobs are queued in order, this one and then the formatted amount, and the
            // executor runs them one after the other.
            outData(new byte[]{});
            outData(_data.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats and sends the amount exactly as show(double) does; nothing here selects a different
     * field or indicator on the display.
     */
    public static void showTotalPrice(double totalprice) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        DecimalFormat df = new DecimalFormat("");
        String _data = df.format(totalprice);
        _data = "         " + _data;
        _data = _data.substring(_data.length() - 9, _data.length());

        byte[] showHead = {};
        byte[] showEnd = {13};
        try {
            _data = new String(showHead, "") + _data;
            _data += new String(showEnd, "");
            outData(new byte[]{});
            outData(_data.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same formatting and sending steps as show(double), with no separate marker for this kind of
     * amount.
     */
    public static void showgetMoney(double totalprice) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        DecimalFormat df = new DecimalFormat("");
        String _data = df.format(totalprice);
        _data = "         " + _data;
        _data = _data.substring(_data.length() - 9, _data.length());

        byte[] showHead = {};
        byte[] showEnd = {13};
        try {
            _data = new String(showHead, "") + _data;
            _data += new String(showEnd, "");
            outData(new byte[]{});
            outData(_data.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same formatting and sending steps as show(double), with no separate marker for this kind of
     * amount.
     */
    public static void showReturnMoney(double totalprice) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        DecimalFormat df = new DecimalFormat("");
        String _data = df.format(totalprice);
        _data = "         " + _data;
        _data = _data.substring(_data.length() - 9, _data.length());

        byte[] showHead = {};
        byte[] showEnd = {13};
        try {
            _data = new String(showHead, "") + _data;
            _data += new String(showEnd, "");
            outData(new byte[]{});
            outData(_data.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The executor runs this as a Runnable, so run executes on the executor's thread and the
     * Thread itself is never started.
     */
    private class SendingThread extends Thread {
        byte[] _data = null;
        OutputStream _mOutputStream = null;

        public SendingThread(OutputStream mOutputStream, byte[] bytes) {
            _data = bytes;
            _mOutputStream = mOutputStream;
        }

        @Override
        public void run() {
            try {
                // Eight spaces go out before each payload, and the 200 ms pause separates them
                // from it. An interrupt or write error skips the rest of this job.
                _mOutputStream.write("        ".getBytes(""));
                sleep(200);
                _mOutputStream.write(_data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Prints raw ESC bytes and kicks the cash drawer through the bound GpPrintService. init binds the
 * service and collects the USB devices whose vendor and product ids are on a fixed list. A worker
 * thread then waits for the binding, points printer slot 0 at the first such device and asks for
 * its status. Status replies arrive as broadcasts handled by mBroadcastReceiver, which reconnects
 * when the offline bit is set. While the service is unbound, printData and openKickOutCashDrawer
 * call init and return false, so callers must retry.
 */
package com.calveria.bypos.dev.gprinter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.calveria.bypos.LakalaApplication;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;
import com.gprinter.service.GpPrintService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PrintData {
    private static String DEBUG_TAG = "BYGPprint";
    /**
     * Set by PrinterServiceConnection and read from the worker thread, the calling thread and the
     * receiver; null means the service is not bound.
     */
    private static GpService mGpService = null;

    private static PortParameters mPortParm; // 端口参数
    /**
     * Every service call in this class addresses printer slot 0.
     */
    private static int mPrinterId = 0;

    public static void init(Context ctx) {

        Log.e(DEBUG_TAG, "init GPrint");
        // Binds once: a call while the service is bound or still binding leaves that binding as it is.
        if (conn != null) {
            return;
        }

        connection(ctx);
        // The device list is scanned once per init, so a device attached later is seen only after
        // close and a new init.
        usbList = getUsbDeviceList(ctx);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The loop below blocks this worker thread, not the caller, until
                    // onServiceConnected stores the binder.
                    Log.i(DEBUG_TAG, "请稍候，正在连接设备");
                    // 等待 AIDL 服务绑定完成
                    while (mGpService == null) {
                    }
                    Log.i(DEBUG_TAG, "初始化参数完成");
                    // With no matching USB device the thread ends without connecting or querying.
                    if (usbList.size() > 0) {
                    	initPortParam();
                        connectOrDisConnectToDevice(mPortParm);
                        try {
                            // The request code tags the query so that mBroadcastReceiver
                            // recognises the reply.
                            mGpService.queryPrinterStatus(0, 500, MAIN_QUERY_PRINTER_STATUS);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

        // Replies to status queries arrive as this broadcast action.
        ctx.registerReceiver(mBroadcastReceiver, new IntentFilter("action.device.real.status"));

    }

    public static void close(Context ctx) {
        try {
            // Clearing conn lets the next init bind again; any exception from these calls is
            // ignored.
            ctx.unregisterReceiver(mBroadcastReceiver);
            ctx.unbindService(conn);
            conn = null;
        } catch (Exception e) {
        }
    }

    public PrintData() {
    }

    /**
     * AIDL 服务连接
     */
    private static PrinterServiceConnection conn = null;

    private static void connection(Context ctx) {
        // PrinterServiceConnection is an inner class, so a throwaway PrintData instance is needed
        // to create it.
        conn = (new PrintData()).new PrinterServiceConnection();
        Intent intent = new Intent(ctx, GpPrintService.class);
        // A true result only means binding has started; mGpService is set later, in the connection
        // callback on the main thread.
        boolean isSuccess = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        Log.i("isSuccess", "isSuccess:" + isSuccess);
    }


    /**
     * 获取设备USB参数，连接设备
     *
     * @param portParams 端口参数集合
     * @return 是否连接
     */
    private static boolean connectOrDisConnectToDevice(PortParameters portParams) {
        int rel = 0;
        System.out.println("++++++++++++++++++++++connectOrDisConnectToDevice++++++++++++++++++++++++++");
        // For closed params: validate them, close any stale port in slot 0, then open by port
        // type. Type 2 uses the USB device name, type 3 the IP address and port, and type 4 the
        // Bluetooth address; an unknown type leaves rel at 0.
        if (portParams.getPortOpenState() == false) {

            if (!CheckPortParamters(portParams)) {
                return false;
            }
            try {
                mGpService.closePort(mPrinterId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            switch (portParams.getPortType()) {
                case 2:
                    try {
                        rel = mGpService.openPort(mPrinterId, portParams.getPortType(), portParams.getUsbDeviceName(), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        rel = mGpService.openPort(mPrinterId, portParams.getPortType(), portParams.getIpAddr(), portParams.getPortNumber());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        rel = mGpService.openPort(mPrinterId, portParams.getPortType(), portParams.getBluetoothAddr(), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
            // The service returns an index into GpCom.ERROR_CODE, which is looked up here.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            Log.e(DEBUG_TAG, "result :" + r);
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                if (GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN == r) {
                    // DEVICE_ALREADY_OPEN is the only result that marks the parameters open.
                    portParams.setPortOpenState(true);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            Log.d(DEBUG_TAG, "DisconnectToDevice ");
            try {
                mGpService.closePort(mPrinterId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The port is closed now; open it again.
            portParams.setPortOpenState(false);
            // The recursive call sees a closed state and takes the open branch, so it recurses at
            // most once.
            return connectOrDisConnectToDevice(portParams);
        }
    }

    /**
     * 检查当前端口参数是否正确
     *
     * @param param 端口参数 @return
     */
    private static Boolean CheckPortParamters(PortParameters param) {
        boolean rel = false;
        int portType = param.getPortType();
        // Port type 2 needs a USB device name, type 3 an IP address and a nonzero port number, and
        // type 4 a Bluetooth address; any other type fails the check.
        if (portType == 4) {
            if (!param.getBluetoothAddr().equals("")) {
                rel = true;
            }
        } else if (portType == 3) {
            if (!param.getIpAddr().equals("") && param.getPortNumber() != 0) {
                rel = true;
            }
        } else if (portType == 2) {
            if (!param.getUsbDeviceName().equals("")) {
                rel = true;
            }
        }
        return rel;
    }


    /**
     * 初始化端口参数
     */
    private static void initPortParam() {
        boolean isOpen = false;
        // Only the first listed device is used, and a connect status of 3 from the service is
        // recorded as already open.
        if (usbList.size() >= 1) {
            try {
                int type = mGpService.getPrinterConnectStatus(mPrinterId);
                if (type == 3) {
                    isOpen = true;
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mPortParm = new PortParameters();
            mPortParm.setUsbDeviceName(usbList.get(0));
            Log.i(DEBUG_TAG, usbList.get(0));
            // Port type 2 selects the USB branch of connectOrDisConnectToDevice.
            mPortParm.setPortType(2);
            mPortParm.setPortNumber(0);
            mPortParm.setPortOpenState(isOpen);

        }
    }

    /**
     * 打开钱箱
     */
    public static boolean openKickOutCashDrawer() {
        boolean ok = false;
        // When unbound, this only starts init and returns false; the drawer is not opened on this
        // call.
        if (mGpService == null) {
            init(LakalaApplication.getInstance());
        } else {
            EscCommand esc = new EscCommand();
            esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
            //发送数据
            Vector<Byte> datas = esc.getCommand();
            byte[] bytes = GpUtils.ByteTo_byte(datas);
            // The service takes ESC commands as Base64 text, so the command bytes are encoded
            // first.
            String sss = Base64.encodeToString(bytes, Base64.DEFAULT);
            try {
                int rel = mGpService.sendEscCommand(mPrinterId, sss);
                GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                if (r == GpCom.ERROR_CODE.SUCCESS) {
                    ok = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ok;
    }

    public static boolean printData(Context ctx, List<byte[]> dataList) {
        boolean ok = false;
        if (mGpService != null) {
            try {
                // Status is queried before printing, but the reply is handled asynchronously by
                // mBroadcastReceiver and does not hold back the sends below.
                mGpService.queryPrinterStatus(0, 500, MAIN_QUERY_PRINTER_STATUS);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Chunks are sent in list order. The first failure or RemoteException returns false
            // and leaves the remaining chunks unsent. An empty list returns true.
            for (int i = 0; i < dataList.size(); i++) {
                byte[] data = dataList.get(i);
                String sss = Base64.encodeToString(data, Base64.DEFAULT);
                try {
                    int rel = mGpService.sendEscCommand(mPrinterId, sss);
                    GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                    if (r != GpCom.ERROR_CODE.SUCCESS) {
                        return false;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } else {
            // When unbound, this only starts init and returns false without printing.
            init(LakalaApplication.getInstance());
        }

        return ok;
    }

    /**
     * AIDL服务连接
     */
    public class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            // Clearing the binder makes later printData and openKickOutCashDrawer calls take their
            // init branch.
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the binder ends the wait loop in init's worker thread.
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    /**
     * 获取USB列表
     * 描述 获取USB连接，并添加到设备列表
     */
    private static List<String> usbList = new ArrayList<String>();

    /**
     * Keeps the names of attached devices that pass checkUsbDevicePidVid, in the iteration order
     * of UsbManager's device map; init connects to the first one.
     */
    private static List<String> getUsbDeviceList(Context ctx) {
        List<String> deviceList = new ArrayList<String>();
        UsbManager mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceHashList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIter = deviceHashList.values().iterator();
        int count = deviceHashList.size(); // 获得device的数量

        if (count > 0) {
            // 发现设备
            while (deviceIter.hasNext()) {
                UsbDevice usbDevice = deviceIter.next();
                String deviceName = usbDevice.getDeviceName(); // 获得设备名
                if (checkUsbDevicePidVid(usbDevice)) {
                    deviceList.add(deviceName);
                }
            }
        }

        return deviceList;
    }

    private static boolean checkUsbDevicePidVid(UsbDevice dev) {
        boolean rel = false;
        int Pid = dev.getProductId();
        int Vid = dev.getVendorId();
        // A device matches only when its exact vendor and product id pair appears in this list.
        if ((Vid == 34918 && Pid == 256) || (Vid == 1137 && Pid == 85)
                || (Vid == 6790 && Pid == 30084)
                || (Vid == 26728 && Pid == 256) || (Vid == 26728 && Pid == 512)
                || (Vid == 26728 && Pid == 256) || (Vid == 26728 && Pid == 768)
                || (Vid == 26728 && Pid == 1024) || (Vid == 26728 && Pid == 1280)
                || (Vid == 26728 && Pid == 1536)
                || (Vid == 7358 && Pid == 2)) {
            rel = true;
        }
        return rel;
    }


    /**
     * 监听打印机连接状态
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("action.device.real.status")) {
                    // 业务逻辑的请求码，对应哪里查询做什么操作
                    int requestCode = intent.getIntExtra("printer.request_code", -1);
                    // Broadcasts carrying any other request code are ignored.
                    if (requestCode == MAIN_QUERY_PRINTER_STATUS) {
                        System.out.println("++++++++++++++++++++++MAIN_QUERY_PRINTER_STATUS++++++++++++++++++++++++++");
                        // A missing status extra defaults to 16, the 0x10 bit, so it is reported
                        // as a query timeout.
                        int status = intent.getIntExtra("action.printer.real.status",
                                16);
                        String str;
                        if (status == 0) {
                            str = "打印机正常";
                        } else {
                            // Each set bit appends its label; for example, status 3 reports
                            // offline and out of paper. The offline bit first triggers a reconnect
                            // with the saved port parameters.
                            str = "打印机 ";
                            if ((byte) (status & 1) > 0) {
                                System.out.println("++++++++++++++++++++++脱机重连++++++++++++++++++++++++++");
                                connectOrDisConnectToDevice(mPortParm);
                                str += "脱机";
                            }
                            if ((byte) (status & 2) > 0) {
                                str += "缺纸";
                            }
                            if ((byte) (status & 4) > 0) {
                                str += "打印机开盖";
                            }
                            if ((byte) (status & 8) > 0) {
                                str += "打印机出错";
                            }
                            if ((byte) (status & 0x10) > 0) {
                                str += "查询超时";
                            }
                        }
                        // The log always names printer 0, matching mPrinterId.
                        Log.i(DEBUG_TAG, "打印机：" + 0 + " 状态：" + str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("取状态出错了+++++++++++++++++++++++++++++++++++");
            }
        }
    };

}

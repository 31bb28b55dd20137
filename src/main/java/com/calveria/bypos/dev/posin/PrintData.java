/*
 * Prints byte chunks on the built-in printer and pulses the cash drawer through the device
 * library. A Printer instance is opened per job and closed in finally, while the CashDrawer
 * instance is created once and kept in a static field.
 */
package com.calveria.bypos.dev.posin;

import android.content.Context;

import com.calveria.bypos.ui.BaseUI;
import com.posin.device.CashDrawer;
import com.posin.device.Printer;

import java.util.List;

public class PrintData {

    static CashDrawer mCashDrawer;
    /**
     * constants of KickOut pins
     */
    public static final int PIN2 = 2;
    public static final int PIN5 = 5;
    /**
     * Returns false without writing if the printer is not ready. After all chunks are written in
     * order, it returns true only if the printer is still ready; otherwise it shows a toast and
     * returns false. Any Throwable also gives a toast and false, and the finally block closes the
     * printer on every path.
     */
    public static boolean printData(Context ctx,List<byte[]> bytes) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        Printer prt = null;
        try {
            prt = Printer.newInstance();
            if(prt.ready()) {
                for(int i=0;i<bytes.size();i++){
                    byte[] _bdata = bytes.get(i);
                    prt.getOutputStream().write(_bdata);
                }
            }else{
                return false;
            }
            if(prt.ready()){
                return true;
            }else{
                BaseUI.showToastMsg(ctx, "");
            }
        } catch (Throwable e) {// catch all throwable
            e.printStackTrace();
            BaseUI.showToastMsg(ctx, "");
            return false;
        } finally {
            if (prt != null) {
                prt.close();
            }
        }
        return false;
    }


    /**
     * If creation fails, the field stays null and the error is only printed.
     */
    public static void initCashDrawer()
    {
        try
        {
            mCashDrawer = CashDrawer.newInstance();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Only 2 and 5 pulse a pin, each with argument 100; any other value returns false. If the
     * drawer could not be created, the call on the null field throws, and the catch turns that
     * into false.
     */
    public static boolean openKickOutCashDrawer(int way)
    {
        if(mCashDrawer == null)
        {
            initCashDrawer();
        }
        try {
            if (PIN2 == way) {
                mCashDrawer.kickOutPin2(100);
                return true;
            }
            else if(PIN5 == way){
                mCashDrawer.kickOutPin5(100);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return false;

    }
}

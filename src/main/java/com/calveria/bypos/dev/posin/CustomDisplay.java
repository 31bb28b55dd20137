/*
 * Controls a customer display through the device library's CustomerDisplay class. Each method
 * opens a fresh instance, performs its operations and closes it in a finally block, so no handle
 * is kept between calls. Every Throwable is printed and swallowed, so callers cannot tell whether
 * an update reached the screen. Images are converted from a Bitmap into a 1024-byte one-bit buffer
 * for 128x64 pixels before being sent. Text is written one string per row, starting at column 0.
 */
package com.calveria.bypos.dev.posin;

import android.content.Context;
import android.graphics.Bitmap;

import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MathUtils;
import com.posin.device.CustomerDisplay;

import java.io.IOException;

public class CustomDisplay {

    public static void reset(){
        CustomerDisplay dsp = null;
        try {
            dsp = CustomerDisplay.newInstance();
            dsp.reset();

        } catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        } finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }
    /**
     * Writes to the backlight only when it is currently on.
     */
    public static void closeLight(){
        CustomerDisplay dsp = null;
        try {
            dsp = CustomerDisplay.newInstance();
            boolean b = dsp.getBacklight();
            if (b) {
                dsp.setBacklight(false);
            }
        } catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        } finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }
    /**
     * Sets the backlight to the inverse of its current state, so calling this while the light is
     * on turns it off.
     */
    public static void openLight(){
        CustomerDisplay dsp = null;
        try {
            dsp = CustomerDisplay.newInstance();
            boolean b = dsp.getBacklight();
            dsp.setBacklight(!b);
        } catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        } finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }

    /**
     * load pixels from bitmap to monochrome array
     * @param bmp
     * @return byte[1024], or null if the bitmap is larger than 128x64
     * @throws IOException
     */
    public static byte[] loadBmp(Bitmap bmp) throws IOException {
        // The buffer is row-major with 16 bytes per 128-pixel row and the leftmost pixel in the
        // high bit. For example, the pixel at x=10, y=2 lands in byte 2*16+10/8 = 33 as bit 128>>2
        // = 0x20. Bitmaps smaller than 128x64 fill the top-left corner, and the rest stays blank.
        byte[] blt = null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 128 && h <= 64) {
            blt = new byte[128 * 8];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int t = bmp.getPixel(x, y);
                    t = t & 0xFF; // low byte of the pixel as gray value
                    // A pixel is set when that low byte is below 128; all other channels are
                    // ignored.
                    if (t < 128) {
                        byte b = (byte) (128 >> (x % 8));
                        blt[(y * 16) + (x / 8)] |= b;
                    }
                }
            }
        }
        return blt;
    }

    /**
     * A bitmap larger than 128x64 makes loadBmp return null, and the method then returns without
     * touching the display.
     */
    public static void displayImage(Context ctx,Bitmap bm) {
        byte[] image = null;
        try {
            image = loadBmp(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        if (image.length != 1024) {
            BaseUI.showToastMsg(ctx, "");
            return;
        }
        CustomerDisplay dsp = null;
        try {
            dsp = CustomerDisplay.newInstance();
            // Clearing first removes any text left from an earlier show call before the image is
            // drawn.
            dsp.clear();
            dsp.displayImage(image);
        }
        catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        }
        finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }

    public static void show(BillOrder billOrder) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        CustomerDisplay dsp = null;
        // Name, code, formatted total price and formatted quantity go to rows 0 to 3 in that
        // order.
        String[] lines = {billOrder.goods.name, billOrder.goods.code,
                "" + MathUtils.getFormat2(billOrder.totalprice),
                "" + MathUtils.getFormat2(billOrder.num)};
        try {
            dsp = CustomerDisplay.newInstance();
            // The display is cleared before writing so shorter text leaves no leftovers. The
            // backlight is switched on with a timeout of 3000 in the library's units.
            dsp.clear();
            dsp.setBacklight(true);
            dsp.setBacklightTimeout(3000);
            for (int i = 0; i < lines.length; i++) {
                dsp.setCursorPos(i, 0);
                dsp.write(lines[i]);
            }
        }
        catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        }
        finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }
    /**
     * Row i receives lines[i], and the array length decides how many rows are written. A null
     * array throws inside the try and is only printed.
     */
    public static void show(String lines[]) {
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        System.out.println("");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++");
        CustomerDisplay dsp = null;

        try {
            dsp = CustomerDisplay.newInstance();
            dsp.clear();
            dsp.setBacklight(true);
            dsp.setBacklightTimeout(3000);
            for (int i = 0; i < lines.length; i++) {
                dsp.setCursorPos(i, 0);
                dsp.write(lines[i]);
            }
        }
        catch (Throwable e) {// catch all throwable
            e.printStackTrace();
        }
        finally {
            if (dsp != null) {
                dsp.close();
            }
        }
    }
}

/*
 * Drives a serial customer display through one shared CustomerDisplay port. getInstance stores the
 * context and opens the port on first use. The show methods write newline-joined text, but when no
 * port exists yet they only start opening it, so that call's content is not shown. Once the port
 * reports open, onPortOpen clears it and switches the backlight on.
 */
package com.calveria.bypos.dev.gprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MathUtils;
import com.gprinter.io.CustomerDisplay;
import com.gprinter.io.GpEquipmentPort;

import java.io.IOException;

public class CustomDisplay implements GpEquipmentPort.OnDataReceived{
	private static Context ctx;
	private static CustomDisplay instance = null;
	private static CustomerDisplay port;

	/**
	 * The context is stored only on the first call; contexts passed later are ignored.
	 */
	public static CustomDisplay getInstance(Context context) {
		if (instance == null) {
			ctx = context;
			instance = new CustomDisplay();
			instance.openPort();
		}
		return instance;
	}

	public static void reset() {
	}

	public static void closeLight() {
	}

	public static void openLight() {
	}

	public static void show(BillOrder billOrder) {
		if (port == null) {
			getInstance(ctx).openPort();
		} else {
			String[] lines = new String[4];
			lines[0] = billOrder.goods.name;
			lines[1] = billOrder.goods.code;
			lines[2] = "价格:" + MathUtils.getFormat2(billOrder.totalprice);
			lines[3] = "数量:" + MathUtils.getFormat2(billOrder.num);
			port.clear();
			String data = lines[0] + "\n" + lines[1] + "\n" + lines[2] + "\n" + lines[3];
			port.setTextBebindCursor(data);
		}
	}

	public static void show(String[] lines) {
		if (port == null) {
			getInstance(ctx).openPort();
		} else {
			port.clear();
			String data = "";
			for (int i = 0; i < lines.length; i++) {
				// Leading empty strings vanish from the output: ["", "a"] produces "a", not "\na".
				if (data.length() == 0)
					data = lines[i];
				else
					data += "\n" + lines[i];
			}
			port.setTextBebindCursor(data);
		}
	}

	public void onDisplay(View view) {
	}

	/**
	 * An IOException from opening is only printed. The listener is still registered and the
	 * backlight timeout is still queried, and the reply goes to onBacklightTimeout.
	 */
	public void openPort() {
		port = CustomerDisplay.getInstance(ctx);
		try {
			port.openPort();
		} catch (IOException e) {
			e.printStackTrace();
		}
		port.setReceivedListener(this);
		port.getBacklightTimeout();
	}
	
	public void closePort(){
		if (port != null) {
			port.clear();
			port.setBacklight(false);
			port.closeSerialPort();
			BaseUI.showToastMsg(ctx, "关闭端口");
		}
	}
	
	public static void displayImage(Context ctx, Bitmap bm) {
		port.displayBitmap(bm, 48);
	}
	
	public static byte[] loadBmp(Bitmap mBitmap) throws IOException {
		return null;
	}

	@Override
	public void onBacklightStatus(boolean status) {
	}

	@Override
	public void onBacklightTimeout(int status) {
	}

	@Override
	public void onCursorPosition(int row, int column) {
	}

	@Override
	public void onDisplayRowAndColumn(int row, int column) {
	}

	@Override
	public void onPortOpen(boolean status) {
		if (status) {
			port.clear();
			port.setBacklight(true);
		}
	}

	@Override
	public void onUpdateFail(String error) {
	}

	@Override
	public void onUpdateSuccess() {
	}

}

/*
 * Drives the serial, member, posin and gprinter print paths. Serial output lands in the temp file
 * PosTestBase sets as the port, and is written off the test thread, so each check first waits with
 * waitFor on the file's length or text. The member slip is built in memory, and the gprinter path
 * talks to a GpPrintService bound through Robolectric's shadows.
 */
package com.calveria.bypos.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.MallOrder;
import com.calveria.bypos.entity.MallOrderGoods;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintDevTest extends PosTestBase {

	/** A logged-in sale's receipt on machine type 0 goes out over the serial port: header, line, totals, footer. */
	@Test
	public void receiptReachesTheSerialPrinter() throws Exception {
		// PosTestBase points only the serial printer at the file, so the app must report machine
		// type 0.
		assertEquals(0, LakalaApplication.getMachType());
		// The receipt then shows 1001, the code logged in with, after 收银员.
		login(MANAGER, MANAGER_PWD);
		Goods cola = new Goods();
		cola.name = "可乐330ml";
		cola.sellprice = 3.5;
		BillOrder line = new BillOrder();
		line.goods = cola;
		line.num = 2;
		line.totalprice = 7;
		// Bill number, total, amount received and change are passed as text, then four nulls, then
		// the lines.
		PrintDev.getInstance(RuntimeEnvironment.getApplication()).printTicket("18P0110012406150003", "7.00", "10.00",
				"3.00", null, null, null, null, new ArrayList<>(Arrays.asList(line)));
		// The footer comes last, so once it is there the whole ticket is in the file.
		waitFor(() -> receiptText().contains("谢谢惠顾"));

		byte[] bytes = Files.readAllBytes(receipt.toPath());
		assertArrayEquals(PrintDev.CMD_INIT, Arrays.copyOf(bytes, 2));
		String text = receiptText();
		assertTrue(text, text.contains("演示门店"));
		assertTrue(text, text.contains("NO:18P0110012406150003\n收银员:1001\n"));
		// Each line holds name, unit price, count and line total; 3.5 and 7 print without trailing
		// zeros.
		assertTrue(text, text.matches("(?s).*可乐330ml +3\\.5 +2 +7\\n.*"));
		assertTrue(text, text.contains("总金额:7.00\n收  款:10.00\n找  零:3.00\n"));
	}

	/** The drawer opens with ESC p 7 unless CASH_BOX is "1" with its own five bytes; no printer, no drawer. */
	@Test
	public void cashDrawerOpensWithTheConfiguredCommand() throws Exception {
		PrintDev dev = PrintDev.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(dev.openKickOutCashDrawer());
		// With no CASH_BOX setting the kick is three bytes, so the file grows from 0 to 3.
		waitFor(() -> receipt.length() == 3);
		SharedPreferencesUtil.putString("CASH_BOX", "1");
		SharedPreferencesUtil.putString("CASH_BOX_ONE", "27");
		SharedPreferencesUtil.putString("CASH_BOX_TWO", "112");
		SharedPreferencesUtil.putString("CASH_BOX_THREE", "0");
		SharedPreferencesUtil.putString("CASH_BOX_FOUR", "60");
		SharedPreferencesUtil.putString("CASH_BOX_FIVE", "255");
		assertTrue(dev.openKickOutCashDrawer());
		// The five configured decimal values are appended after the first three bytes, making 8;
		// 255 is written as 0xFF.
		waitFor(() -> receipt.length() == 8);
		assertArrayEquals(new byte[]{0x1B, 0x70, 7, 27, 112, 0, 60, (byte) 255}, Files.readAllBytes(receipt.toPath()));

		SharedPreferencesUtil.putString("SYS_COM_PRINT_PORT", "无设备");
		// With the print port set to 无设备 the call must return false.
		assertFalse(dev.openKickOutCashDrawer());
	}
	/** The member printer's mall-order slip prints each line's price, count and subtotal under that header. */
	@Test
	public void memberMallOrderSlipPrintsCountThenSubtotal() throws Exception {
		MallOrderGoods water = new MallOrderGoods();
		water.goodsname = "矿泉水550ml";
		water.price = 2.0;
		water.goodsnum = 3;
		water.totalprice = 6.0;
		MallOrder order = new MallOrder();
		order.setOrderno("M202400001");
		order.setOrderamount(6.0);
		order.setGoodsList(new ArrayList<>(Arrays.asList(water)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : PrintMemberDev.getMallPrintPage(order)) {
			out.write(b);
		}
		String text = new String(out.toByteArray(), Charset.forName("GBK"));
		// On the line that starts with the name come price 2.0, count 3 and subtotal 6.0, in that
		// order.
		assertTrue(text, text.matches("(?s).*\\n矿泉水550ml +2\\.0 +3 +6\\.0\\n.*"));
	}

	/** The posin printer reports a failed write as not printed. */
	@Test
	public void posinPrinterReportsAFailedWrite() throws Exception {
		File dir = Files.createTempDirectory("printer").toFile();
		// The property names a directory, so a write to it as a file fails and printData must
		// return false.
		System.setProperty("bypos.printer.file", dir.getAbsolutePath());
		try {
			assertFalse(com.calveria.bypos.dev.posin.PrintData.printData(RuntimeEnvironment.getApplication(),
					new ArrayList<>(Arrays.asList("可乐330ml\n".getBytes("gb2312")))));
		} finally {
			// The property is JVM-wide, so it is cleared even when the assertion fails.
			System.clearProperty("bypos.printer.file");
			dir.delete();
		}
	}

	/** A receipt and a drawer kick sent at once reach the serial port one after the other, not mixed. */
	@Test
	public void receiptAndDrawerKickDoNotInterleave() throws Exception {
		List<byte[]> lines = new ArrayList<>();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// 20000 lines make the page long enough that a kick sent right after it could land inside
		// it.
		for (int i = 0; i < 20000; i++) {
			byte[] line = ("line " + i + "\n").getBytes("gb2312");
			lines.add(line);
			page.write(line);
		}
		byte[] kick = {0x1B, 0x70, 7};
		assertTrue(com.calveria.bypos.dev.rictos.PrintData.printData(lines));
		assertTrue(com.calveria.bypos.dev.rictos.PrintData.openKickOutCashDrawer());
		// Both calls return before writing ends, so the wait is for the combined length.
		waitFor(() -> receipt.length() == page.size() + kick.length);
		byte[] bytes = Files.readAllBytes(receipt.toPath());
		ByteArrayOutputStream printThenKick = new ByteArrayOutputStream();
		printThenKick.write(page.toByteArray());
		printThenKick.write(kick);
		ByteArrayOutputStream kickThenPrint = new ByteArrayOutputStream();
		kickThenPrint.write(kick);
		kickThenPrint.write(page.toByteArray());
		assertTrue(Arrays.equals(printThenKick.toByteArray(), bytes) || Arrays.equals(kickThenPrint.toByteArray(), bytes));
	}

	/**
	 * The gprinter service binds once however often printing asks before it is bound, and a port left open
	 * by an earlier run is opened again: the printer is online and prints.
	 */
	@Test
	public void gprinterBindsOnceAndReopensItsPort() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GpPrintService service = Robolectric.setupService(GpPrintService.class);
		// The app's bind request gets this same binder, so the port opened on it is the one
		// printData uses.
		GpService binder = GpService.Stub.asInterface(service.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
				service.onBind(null));
		UsbDevice printer = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(printer, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(printer, "mVendorId", 26728);
		ReflectionHelpers.setField(printer, "mProductId", 512);
		// true grants permission for the device, so the USB manager lists it as attached and
		// usable.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
		binder.openPort(0, 2, "/dev/bus/usb/001/002", 0);
		List<byte[]> page = new ArrayList<>(Arrays.asList("可乐330ml\n".getBytes("gb2312")));

		// Before the main looper runs the bind, printData returns false; a second call must not
		// bind again.
		assertFalse(com.calveria.bypos.dev.gprinter.PrintData.printData(app, page));
		assertFalse(com.calveria.bypos.dev.gprinter.PrintData.printData(app, page));
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("action.device.real.status")).size());
		waitFor(() -> com.calveria.bypos.dev.gprinter.PrintData.printData(app, page)
				&& binder.getPrinterConnectStatus(0) == 3);
		// SENT holds what the service wrote, decoded as GBK like the serial receipt.
		String sent = new String(GpPrintService.SENT.toByteArray(), Charset.forName("GBK"));
		assertTrue(sent, sent.contains("可乐330ml\n"));
	}
}

/*
 * Robolectric tests of the settings screen SettingUI and of how later sales use the saved
 * settings. The first test opens settings from the sale screen's slide menu, changes machine type,
 * serial port, baud rate, copy count, pay mode, paper width, print flags and cash drawer command,
 * then leaves settings. It then runs a checkout and reads the bytes printed to the chosen port
 * file. The second test checks the default of the goods-code box on a fresh install. The private
 * helpers find started intents, pick spinner entries, decode printer output and search bytes.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.QRCodeDialog;
import com.calveria.bypos.ui.fragment.MainWorkFgt;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

public class SettingUITest extends PosTestBase {

	/**
	 * Clears the port list after each test, so a list set by one test does not carry into the
	 * next.
	 */
	@After
	public void forgetPorts() {
		System.clearProperty("bypos.serial.ports");
	}

	@Test
	public void settingsAreStoredAndTheTillUsesThemAfterLeaving() throws Exception {
		// The temporary file is offered as the second serial port, and the printed output is read
		// back from it at the end of the test.
		File port = File.createTempFile("port", ".bin");
		port.deleteOnExit();
		// the serial ports the settings offer: the receipt file in use, and a second one
		System.setProperty("bypos.serial.ports", receipt.getAbsolutePath() + "," + port.getAbsolutePath());
		PosWorkUI pos = startSaleScreen();
		View menu = pos.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame).getView();
		assertTrue(menu.findViewById(R.id.setting_btn).performClick());
		// Clicking the settings button only records an intent, so started pulls that intent and
		// SettingUI is built with what the sale screen sent.
		ActivityController<SettingUI> controller = Robolectric.buildActivity(SettingUI.class, started(pos, SettingUI.class)).setup();
		SettingUI ui = controller.get();

		// Machine type 6 shows the USB port row and hides the print settings. Switching back to 0
		// stores "0" under MACH_TYPE and shows them again, and the port and printer choices below
		// need that.
		click(ui, R.id.android_machine_6);
		assertEquals(6, LakalaApplication.getMachType());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.usbPortLinearLayout).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.layout_print_set).getVisibility());
		click(ui, R.id.android_machine_0);
		assertEquals("0", SharedPreferencesUtil.getString("MACH_TYPE", ""));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.layout_print_set).getVisibility());

		select(ui, R.id.print_port, port.getAbsolutePath());
		select(ui, R.id.print_baudrate, "19200");
		select(ui, R.id.print_count, "2");
		select(ui, R.id.paySetSpinner, "顾客扫描支付二维码");
		click(ui, R.id.print_paper_58);
		click(ui, R.id.print_price_img);
		click(ui, R.id.iv_is_print_barcode);
		click(ui, R.id.cash_box_img);
		// Five decimal drawer bytes typed as text. The byte check near the end casts the last
		// value, because 250 is above Java's signed byte range and becomes -6.
		String[] commands = {"27", "112", "0", "50", "250"};
		int[] fields = {R.id.et_cashbox_first, R.id.et_cashbox_two, R.id.et_cashbox_three, R.id.et_cashbox_foure, R.id.et_cashbox_five};
		for (int i = 0; i < fields.length; i++) {
			((EditText) ui.findViewById(fields[i])).setText(commands[i]);
		}
		click(ui, R.id.btn_cashbox_sure);
		assertEquals("指令保存成功", lastToast());
		// Leaving the screen through pause, stop and destroy comes before the checks that PrintDev
		// now reports the new port and baud rate.
		controller.pause().stop().destroy();
		assertEquals(port.getAbsolutePath(), PrintDev.getPrintPort());
		assertEquals("19200", PrintDev.getPrintbaudrate());

		// checkout: the pay set makes WeChat show a QR code; cancelled, the bill is paid in cash
		MainWorkFgt main = pos.mainWorkFgt;
		((EditText) main.getView().findViewById(R.id.code_et)).setText("6901234567001");
		// Looking up the barcode adds a bill line off the main flow, so the test waits until
		// billOrders is no longer empty.
		main.getView().findViewById(R.id.search_img).performClick();
		waitFor(() -> !main.billOrders.isEmpty());
		main.getView().findViewById(R.id.sell_btn).performClick();
		// The sell button starts SellOutUI for a result, and that intent is used to build the
		// payment screen.
		ShadowActivity.IntentForResult req = shadowOf(pos).getNextStartedActivityForResult();
		SellOutUI sell = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		click(sell, R.id.wechat_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		ShadowDialog.getLatestDialog().onBackPressed();
		click(sell, R.id.cash10_img);
		click(sell, R.id.payment_btn);
		// Idling 20 ms lets the posted payment work run before the test checks that the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(sell.isFinishing());

		// the drawer command and two 58 mm copies without prices, with the goods code, on the new port
		waitFor(() -> text(port).split("NO:").length == 3);
		byte[] sent = Files.readAllBytes(port.toPath());
		assertTrue(indexOf(sent, new byte[]{27, 112, 0, 50, (byte) 250}) >= 0);
		String printed = text(port);
		// The 32-dash rule line is what the test expects on 58 mm paper.
		assertTrue(printed.contains("\n--------------------------------\n"));
		assertFalse(printed.contains("价格"));
		assertTrue(printed.contains("\n6901234567001\n"));
		// Nothing goes to the previous receipt port once the new port is saved.
		assertEquals("", receiptText());
	}

	@Test
	public void goodsCodeBoxShowsTickedOnAFreshInstallAndTheFirstTapStopsCodes() throws Exception {
		// On a fresh install with no stored preference, the box shows the checked icon. The first
		// tap stores "0" under SYS_PRINT_CODE_IMG.
		SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();
		ImageView box = (ImageView) ui.findViewById(R.id.print_code_img);
		assertEquals(R.drawable.icon_check_sel, shadowOf(box.getDrawable()).getCreatedFromResId());
		click(ui, R.id.print_code_img);
		assertEquals("0", SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", ""));
	}

	private static Intent started(android.app.Activity from, Class<?> screen) {
		// Drains the started intents in order and returns the first whose component class is the
		// given screen. Intents before it are consumed and lost. If none matches, the test fails.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/** Picks the entry in the spinner as a user would; the spinner stores it when the screen lays out. */
	private static void select(SettingUI ui, int id, String entry) {
		Spinner spinner = (Spinner) ui.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (entry.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				// Idles the main looper so the selection callback runs before the next step reads
				// or changes settings. The first matching entry wins.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(entry + " not offered");
	}

	private static String text(File f) throws Exception {
		// Printer output is decoded as GBK so the Chinese text in the receipt compares as
		// expected.
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK"));
	}

	private static int indexOf(byte[] data, byte[] part) {
		// Naive scan that returns the first offset where part matches, or -1. For example, data
		// {1, 27, 112} and part {27, 112} give 1. An empty part gives 0.
		for (int i = 0; i + part.length <= data.length; i++) {
			boolean same = true;
			for (int j = 0; j < part.length && same; j++) {
				same = data[i + j] == part[j];
			}
			if (same) {
				return i;
			}
		}
		return -1;
	}
}

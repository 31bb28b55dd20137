package com.calveria.bypos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.ui.LoginUI;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.backoffice.BackOfficeServer;
import stubs.gateway.PayGatewayServer;

/**
 * Starts the back-office and payment-gateway stand-ins once per Robolectric sandbox, points the app's addresses at
 * them before the app's classes read them, and sends the receipt printer (machine type 0, serial port) to a file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PosTestBase {
	public static final String MERCHANT = "20180001";
	public static final String MANAGER = "1001";
	public static final String MANAGER_PWD = "123456";
	public static final String CASHIER = "1002";
	public static final String CASHIER_PWD = "111111";

	protected static BackOfficeServer backOffice;
	protected static PayGatewayServer gateway;
	protected File receipt;

	@BeforeClass
	public static void startStandIns() throws Exception {
		if (backOffice == null) {
			// Port 0 lets the system pick a free port. The addresses below are built from the port
			// actually chosen.
			backOffice = new BackOfficeServer(0);
			backOffice.start();
			gateway = new PayGatewayServer(0);
			gateway.start();
		}
		// A class with another Robolectric config (LoginScreenshotTest's native graphics) runs in its own sandbox,
		// with its own copy of this class and stand-ins, and points these JVM-wide properties at those: point them
		// back at this sandbox's stand-ins before every class.
		String pay = "http://127.0.0.1:" + gateway.getPort();
		System.setProperty("bypos.url", backOffice.getBaseUrl());
		System.setProperty("bypos.goods.url", backOffice.getGoodsUrl());
		System.setProperty("bypos.sqb.url", pay);
		System.setProperty("bypos.lepos.url", pay + "/cgi-bin/lepos_pay_gateway.cgi");
	}

	/**
	 * Each test is a new run of the app on a fresh install: forget the cashier id the app keeps for the whole
	 * process, and put the stand-ins back to their seed (a fresh install numbers its bills from 0001 again).
	 */
	@Before
	public void forgetTheCashierOfEarlierRuns() throws Exception {
		// The cashier id is static, so it would otherwise carry over from the previous test in the
		// same process.
		LakalaApplication.userid = null;
		backOffice.reset();
		gateway.reset();
	}

	@Before
	public void pointPrinterAtFile() throws Exception {
		// Each test gets a new empty file, so its receipt holds only what this test printed.
		receipt = File.createTempFile("receipt", ".bin");
		receipt.deleteOnExit();
		SharedPreferencesUtil.putString("SYS_COM_PRINT_PORT", receipt.getAbsolutePath());
		SharedPreferencesUtil.putString("SYS_COM_PRINT_BAUDRATE", "9600");
		// The customer display gets the same value that, as the drawer test shows for the print
		// port, means no device.
		SharedPreferencesUtil.putString("SYS_COM_DISPLAY_PORT", "无设备");
		// This closes a port left open on the previous test's file. The reload then writes to this
		// test's file instead of the old one.
		com.calveria.bypos.dev.rictos.PrintData.closeSerialPort();
		PrintDev.reload(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the callbacks that background work has posted to the main thread,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is always checked once more before this deadline check, so work that
			// finishes late still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** What the receipt printer has been sent so far (GBK, as the printer reads it). */
	protected String receiptText() throws Exception {
		return new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK"));
	}

	/** The text of the latest toast: the app's own toasts carry it in the common_toast view. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast with no custom view carries its text directly.
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue(v.performClick());
	}

	/**
	 * Logs in on the login screen with the merchant number, cashier code and password. The back office
	 * always sends a software-expiry date that has passed, so the login ends at the expiry message with
	 * the cashier's data stored; the sale screen is then started directly, behind that check.
	 */
	protected static LoginUI login(String code, String pwd) throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.normalenter_btn);
		type(login, R.id.user_et, MERCHANT);
		type(login, R.id.code_et, code);
		type(login, R.id.password_et, pwd);
		click(login, R.id.login_btn);
		// Any toast ends the wait. Here it is the expiry message, shown after the cashier's data
		// is stored.
		waitFor(() -> lastToast() != null);
		return login;
	}

	protected static PosWorkUI startSaleScreen() throws Exception {
		login(MANAGER, MANAGER_PWD);
		// An empty Intent is enough, since login has already stored the cashier.
		PosWorkUI ui = Robolectric.buildActivity(PosWorkUI.class, new Intent()).setup().get();
		// The sale screen builds its fragment's view later, so callers must not touch it before
		// this.
		waitFor(() -> ui.mainWorkFgt != null && ui.mainWorkFgt.getView() != null);
		return ui;
	}
}

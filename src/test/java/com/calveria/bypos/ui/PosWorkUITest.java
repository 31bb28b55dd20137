/*
 * Tests leaving the sale screen. Back opens the exit dialog, whose sure button saves EXITTIME and
 * ends the process, and whose cancel button opens Cashier_Check_Dialog. That screen lists and
 * prints today's sales per pay method, but only for a cashier holding its role. Sales are seeded
 * with unsentSale before the screen starts, and pressBack checks each time that a ShiftDialog is
 * showing. One more test checks that cancelling checkout keeps the open bill.
 */
package com.calveria.bypos.ui;

import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.enter;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.startSaleScreenAs;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.tap;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.text;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.unsentSale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.dialog.Cashier_Check_Dialog;
import com.calveria.bypos.dialog.ShiftDialog;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Leaving the sale screen: the exit dialog, exit, and the reconciliation (收银对账). */
public class PosWorkUITest extends PosTestBase {

	@Test
	@SuppressWarnings("removal")
	public void backAsksAndExitSavesTheTimeAndEndsTheProcess() throws Exception {
		PosWorkUI ui = startSaleScreen();
		// The left image also opens a ShiftDialog; it is dismissed so that the back key's dialog
		// becomes the latest one.
		ui.mainWorkFgt.findViewById(R.id.left_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShiftDialog);
		ShadowDialog.getLatestDialog().dismiss();
		Dialog exit = pressBack(ui);
		assertEquals("退出提示", text(exit, R.id.title_content_tv));
		assertEquals("退出系统前，是否进行收银对账?", text(exit, R.id.tips_content_tv));
		// System.exit would end the test JVM: a security manager turns it into an exception and records the status
		Integer[] status = {null};
		SecurityManager old = System.getSecurityManager();
		// Both checkPermission overloads allow everything, so only the exit is stopped.
		System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkPermission(Permission perm, Object context) {
				}

				@Override
				public void checkExit(int s) {
					status[0] = s;
					throw new SecurityException("exit " + s);
				}
		});
		try {
			tap(exit, R.id.sure_btn);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(Integer.valueOf(0), status[0]);
		assertTrue(ui.isFinishing());
		// EXITTIME must begin with today's date in yyyy-MM-dd form.
		assertTrue(SharedPreferencesUtil.getString("EXITTIME", "").startsWith(DateUtils.getTimeStamp("yyyy-MM-dd")));
	}

	@Test
	public void reconciliationCountsTodaysSalesPerPayMethodAndPrints() throws Exception {
		// Read against the rows expected below: three sales of 12.5 cash, 20 card and 6 WeChat,
		// and one return of 3.5.
		unsentSale(1, 1, 12.5);
		unsentSale(1, 2, 20);
		unsentSale(1, 4, 6);
		unsentSale(2, 1, -3.5);
		PosWorkUI ui = startSaleScreen();
		// Cancel in the exit dialog leads to the reconciliation screen.
		tap(pressBack(ui), R.id.cancel_btn);
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(Cashier_Check_Dialog.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("params"));
		Cashier_Check_Dialog check = Robolectric.buildActivity(Cashier_Check_Dialog.class, next).setup().get();
		ViewGroup rows = (ViewGroup) check.findViewById(R.id.check_panel);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			shown.append(((TextView) row.findViewById(R.id.name_tv)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.value_tv)).getText()).append('\n');
		}
		// The sales give 12.5 + 20 + 6 = 38.5 over 3 orders. The return shows as 1 order of 3.5
		// without its sign, and Alipay shows 0 orders.
		assertTrue(shown.toString(), shown.toString().contains("现金=1笔 12.5\n银行卡=1笔 20.0\n微信=1笔 6.0\n支付宝=0笔 0.0\n"));
		assertTrue(shown.toString(), shown.toString().contains("订单合计=3笔 38.5\n退货=1笔 3.5\n"));
		check.findViewById(R.id.print_btn).performClick();
		// Printing finishes later, so the wait is on the grand-total line reaching the receipt.
		waitFor(() -> receiptText().contains("笔数:3       金额38.5"));
		String printed = receiptText();
		assertTrue(printed, printed.contains("收银对账"));
		assertTrue(printed, printed.contains("营业门店:演示门店"));
		assertTrue(printed, printed.contains("笔数:1       金额12.5"));
		assertTrue(printed, printed.contains("笔数:3       金额38.5"));
	}

	@Test
	public void reconciliationSlipPrintsTheSumsToTheCentAndTheCashiersCode() throws Exception {
		// Doubles cannot hold 20.2 or 4.6 exactly, so the slip must still print their sum as 24.8.
		unsentSale(1, 1, 20.2);
		unsentSale(1, 1, 4.6);
		PosWorkUI ui = startSaleScreen();
		tap(pressBack(ui), R.id.cancel_btn);
		Cashier_Check_Dialog check = Robolectric.buildActivity(Cashier_Check_Dialog.class, shadowOf(ui).getNextStartedActivity()).setup().get();
		check.findViewById(R.id.print_btn).performClick();
		// The wait ends once the refund line has been printed.
		waitFor(() -> receiptText().contains("退款"));
		String printed = receiptText();
		assertTrue(printed, printed.contains("收银员:" + MANAGER + "\n"));
		assertTrue(printed, printed.contains("笔数:2       金额24.8\n"));
	}

	@Test
	public void reconciliationNeedsItsRole() throws Exception {
		// The plain cashier's login leaves started activities behind; they are drained so the
		// final check sees only what cancel starts.
		PosWorkUI ui = (PosWorkUI) startSaleScreenAs(CASHIER, CASHIER_PWD).getActivity();
		while (shadowOf(ui).getNextStartedActivity() != null) {
			// drop what the login screen started
		}
		tap(pressBack(ui), R.id.cancel_btn);
		// Without the reconciliation role, cancel starts nothing.
		assertNull(shadowOf(ui).getNextStartedActivity());
	}

	@Test
	public void backShowsTheExitDialogAgainOnceItIsClosed() throws Exception {
		PosWorkUI ui = startSaleScreen();
		// Closing the dialog with back and then idling must leave the back key able to show the
		// dialog again.
		pressBack(ui).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(pressBack(ui), R.id.cancel_btn);
		pressBack(ui);
	}

	@Test
	public void cancellingTheCheckoutKeepsTheOpenBill() throws Exception {
		PosWorkUI ui = startSaleScreen();
		enter(ui.mainWorkFgt, "6901234567001");
		String billno = shown(ui, R.id.billno_tv);
		ui.mainWorkFgt.findViewById(R.id.sell_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Checkout is started for a result; answering RESULT_CANCELED must keep the one line, the
		// bill number and the 2.0 total.
		Intent checkout = shadowOf(ui).getNextStartedActivityForResult().intent;
		shadowOf(ui).receiveResult(checkout, Activity.RESULT_CANCELED, null);
		assertEquals(1, ui.mainWorkFgt.billOrders.size());
		assertEquals(billno, shown(ui, R.id.billno_tv));
		assertEquals("2.0", shown(ui, R.id.total_amount));
	}

	private static String shown(PosWorkUI ui, int id) {
		return ((TextView) ui.mainWorkFgt.findViewById(id)).getText().toString();
	}

	/**
	 * Sends only a key-down back event, then asserts that the latest dialog is a ShiftDialog that
	 * is showing.
	 */
	private static Dialog pressBack(PosWorkUI ui) {
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShiftDialog);
		assertTrue(d.isShowing());
		return d;
	}
}

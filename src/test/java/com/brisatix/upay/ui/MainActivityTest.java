/*
 * Robolectric tests that launch MainActivity the way a caller does, with an Intent carrying an
 * UpayOrder, and drive activation, barcode payment, QR pre-order, refund and revoke through the
 * screen. The gateway object inherited from PosTestBase keeps code balances and orders, and the
 * tests read it back to check order status, refunded amount and balance after each step. Results
 * are checked in three places: toasts for input errors, the result dialog's text, and the
 * UpayResult broadcast sent once that dialog's OK button is pressed. Amounts are in cents
 * throughout.
 */
package com.brisatix.upay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisatix.upay.bean.UpayOrder;
import com.brisatix.upay.bean.UpayResult;
import com.brisatix.upay.zbar.activity.CaptureActivity;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends PosTestBase {
	private static final String TERMINAL = "100000010001";
	private static final String TERMINAL_KEY = "terminalkey0001";
	/**
	 * A static counter is appended to each generated client_sn, so values made in the same
	 * nanosecond tick still differ.
	 */
	private static int seq;

	@Test
	public void activateIssuesTerminalSnAndKey() throws Exception {
		UpayOrder order = new UpayOrder();
		order.setExecuteType(UpayOrder.ExecuteType.ACTIVATE);
		order.setVendor_id("91800001");
		order.setVendor_key("vendorkey0001");
		MainActivity ui = start(order);
		click(ui, R.id.btnActivate);
		// A click with an empty code is refused before any request, with a toast and no visible
		// progress panel.
		assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ui.findViewById(R.id.llProgress).getVisibility());

		type(ui, R.id.etActivateCode, "11223344");
		type(ui, R.id.etDeviceName, "前台1");
		click(ui, R.id.btnActivate);
		UpayResult result = answer(ui, "激活成功");
		// The gateway's answer carries a terminal number beginning with T and a 32-character key.
		assertTrue(result.getTerminal_sn().startsWith("T"));
		assertEquals(32, result.getTerminal_key().length());
	}

	@Test
	public void wrongActivationCodeIsRefused() throws Exception {
		UpayOrder order = new UpayOrder();
		order.setExecuteType(UpayOrder.ExecuteType.ACTIVATE);
		order.setVendor_id("91800001");
		order.setVendor_key("vendorkey0001");
		MainActivity ui = start(order);
		type(ui, R.id.etActivateCode, "12345678");
		click(ui, R.id.btnActivate);
		waitFor(() -> dialogText().contains("激活失败"));
		// The gateway's error code shows both in the dialog text and in the broadcast result.
		assertTrue(dialogText().contains("INVALID_CODE"));
		assertEquals("INVALID_CODE", answer(ui, "激活失败").getError_code());
	}

	@Test
	public void payWithAFundedCode() throws Exception {
		// Funding 500 and paying 300 leaves 200, which is read back by funding 0. The 300 cents
		// display as ¥ 3.00.
		gateway.fund("280000000000001", 500);
		String clientSn = clientSn();
		MainActivity ui = pay(clientSn, "280000000000001", 300, "交易成功");
		assertTrue(dialogText().contains("¥ 3.00"));
		assertEquals("PAY_SUCCESS", answer(ui, "交易成功").getResult_code());
		assertEquals("PAID", gateway.getOrder(clientSn).get("order_status"));
		assertEquals(200, gateway.fund("280000000000001", 0));
	}

	@Test
	public void unfundedCodeFails() throws Exception {
		String clientSn = clientSn();
		MainActivity ui = pay(clientSn, "280000000000002", 300, "交易失败");
		assertTrue(dialogText().contains("付款码无效"));
		assertEquals("PAY_FAIL", answer(ui, "交易失败").getResult_code());
		// The failed payment leaves the gateway order in PAY_CANCELED rather than absent.
		assertEquals("PAY_CANCELED", gateway.getOrder(clientSn).get("order_status"));
	}

	@Test
	public void precreateShowsTheQrAndSucceedsOnceTheCustomerPays() throws Exception {
		String clientSn = clientSn();
		MainActivity ui = start(order(UpayOrder.ExecuteType.PRECREATE, clientSn, 1250));
		waitFor(() -> ui.findViewById(R.id.llPreCreate).getVisibility() == View.VISIBLE);
		assertEquals("¥ 12.50", text(ui, R.id.tvPreCreateAmount));
		// The countdown starts at 95 s and drops by one for each second the main looper is idled.
		assertEquals("请扫描上面的二维码完成收款(95s)", text(ui, R.id.tvPreCreateTime));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("请扫描上面的二维码完成收款(94s)", text(ui, R.id.tvPreCreateTime));
		assertEquals("CREATED", gateway.getOrder(clientSn).get("order_status"));

		// Decodes the QR bitmap on screen and pays it as the customer would. The screen then
		// reaches its success dialog with no further input.
		assertTrue(gateway.payQr(scanQr(ui)));
		UpayResult result = answer(ui, "交易成功");
		assertEquals("PAID", result.getOrder_status());
		assertEquals(clientSn, result.getClient_sn());
	}

	@Test
	public void unpaidQrCountsDownToFailure() throws Exception {
		String clientSn = clientSn();
		MainActivity ui = start(order(UpayOrder.ExecuteType.PRECREATE, clientSn, 800));
		waitFor(() -> ui.findViewById(R.id.llPreCreate).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		// After 90 of 95 seconds the label shows a single digit, 5 here, and no failure toast has
		// appeared yet. The regex accepts 1 to 9.
		assertTrue(text(ui, R.id.tvPreCreateTime).matches(".*\\([1-9]s\\)"));
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("请扫描上面的二维码完成收款(0s)", text(ui, R.id.tvPreCreateTime));
		assertEquals("付款失败", ShadowToast.getTextOfLatestToast());
		// Expiry only shows a toast, and the gateway order stays CREATED.
		assertEquals("CREATED", gateway.getOrder(clientSn).get("order_status"));
		click(ui, R.id.tv_back);
		assertTrue(ui.isFinishing());
	}

	@Test
	public void refundByClientSnThenBySnOnlyWhatWasPaid() throws Exception {
		// Funds exactly the amount paid below, so the code's balance is 0 before the refunds.
		gateway.fund("280000000000003", 1000);
		String clientSn = clientSn();
		String sn = answer(pay(clientSn, "280000000000003", 1000, "交易成功"), "交易成功").getSn();

		UpayOrder order = order(UpayOrder.ExecuteType.REFUND, null, 0);
		order.setRefundModel(UpayOrder.RefundModel.CLIENT_SN);
		order.setRefund_request_no("R" + clientSn);
		MainActivity ui = start(order);
		assertEquals("R" + clientSn, text(ui, R.id.tvRefundNo));
		// Input is checked in order: the order number first, then the amount.
		click(ui, R.id.btnRefund);
		assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.etTradeNo, clientSn);
		click(ui, R.id.btnRefund);
		assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.etRefundAmount, "4.00");
		click(ui, R.id.btnRefund);
		assertEquals("REFUND_SUCCESS", answer(ui, "退款成功").getResult_code());
		// Refunding ¥4.00 records 400 cents refunded and returns them to the code: 1000 funded,
		// 1000 paid, 400 back.
		assertEquals("400", gateway.getOrder(clientSn).get("refunded_amount"));
		assertEquals("PARTIAL_REFUNDED", gateway.getOrder(clientSn).get("order_status"));
		assertEquals(400, gateway.fund("280000000000003", 0));

		order = order(UpayOrder.ExecuteType.REFUND, null, 0);
		order.setRefundModel(UpayOrder.RefundModel.SN);
		order.setSn(sn);
		// The second refund carries its own request number.
		order.setRefund_request_no("S" + clientSn);
		ui = start(order);
		assertEquals(sn, text(ui, R.id.tvTradeNo));
		// 7.00 exceeds the 600 cents still refundable (1000 paid minus 400), so the refund fails
		// and the refunded total stays 400.
		type(ui, R.id.etRefundAmount, "7.00");
		click(ui, R.id.btnRefund);
		waitFor(() -> dialogText().contains("退款失败"));
		assertTrue(dialogText().contains("退款金额超过可退金额"));
		assertEquals("REFUND_FAIL", answer(ui, "退款失败").getResult_code());
		assertEquals("400", gateway.getOrder(clientSn).get("refunded_amount"));
	}

	@Test
	public void revokeByClientSnThenBySnOnce() throws Exception {
		gateway.fund("280000000000004", 600);
		String clientSn = clientSn();
		String sn = answer(pay(clientSn, "280000000000004", 600, "交易成功"), "交易成功").getSn();

		UpayOrder order = order(UpayOrder.ExecuteType.REVOKE, null, 0);
		order.setRevokeModel(UpayOrder.RevokeModel.CLIENT_SN);
		MainActivity ui = start(order);
		click(ui, R.id.btnRevoke);
		assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.etRevokeTradeNo, clientSn);
		click(ui, R.id.btnRevoke);
		assertEquals("CANCEL_SUCCESS", answer(ui, "撤单成功").getResult_code());
		assertEquals("CANCELED", gateway.getOrder(clientSn).get("order_status"));
		// Revoking returns the whole 600 cents: 600 funded, 600 paid, 600 back.
		assertEquals(600, gateway.fund("280000000000004", 0));

		order = order(UpayOrder.ExecuteType.REVOKE, null, 0);
		order.setRevokeModel(UpayOrder.RevokeModel.SN);
		ui = start(order);
		type(ui, R.id.etRevokeTradeNo, sn);
		click(ui, R.id.btnRevoke);
		// The order is already cancelled, so revoking it again by sn fails and the balance stays
		// at 600.
		assertEquals("CANCEL_FAIL", answer(ui, "撤单失败").getResult_code());
		assertEquals(600, gateway.fund("280000000000004", 0));
	}

	@Test
	public void revokeTakesTheHandedInClientSn() throws Exception {
		gateway.fund("280000000000005", 600);
		String clientSn = clientSn();
		answer(pay(clientSn, "280000000000005", 600, "交易成功"), "交易成功");
		UpayOrder order = order(UpayOrder.ExecuteType.REVOKE, clientSn, 0);
		order.setRevokeModel(UpayOrder.RevokeModel.CLIENT_SN);
		MainActivity ui = start(order);
		// A client_sn carried in the order is shown up front, so the revoke needs no typing.
		assertEquals(clientSn, text(ui, R.id.tvRevokeTradeNo));
		click(ui, R.id.btnRevoke);
		assertEquals("CANCEL_SUCCESS", answer(ui, "撤单成功").getResult_code());
	}

	// ---- helpers -------------------------------------------------------------------------------------------

	private static String clientSn() {
		// nanoTime plus the counter keeps each client_sn distinct within a run.
		return "T11" + System.nanoTime() + (seq++);
	}

	private static UpayOrder order(UpayOrder.ExecuteType type, String clientSn, long cents) {
		UpayOrder order = new UpayOrder();
		order.setExecuteType(type);
		order.setTerminal_sn(TERMINAL);
		order.setTerminal_key(TERMINAL_KEY);
		order.setClient_sn(clientSn);
		// Zero or negative cents leave total_amount null, which is how refund and revoke orders
		// are built here.
		order.setTotal_amount(cents > 0 ? String.valueOf(cents) : null);
		order.setPayway("1");
		order.setSubject("测试商品");
		order.setOperator("1001");
		return order;
	}

	/** Started the way a caller starts it: an Intent carrying the order. */
	private static MainActivity start(UpayOrder order) {
		// setup() takes the activity through create, start and resume, so the screen is live when
		// it is returned.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("UpayOrder", order);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs a payment up to its result dialog: the screen opens the scanner, the code is typed there and its result goes back. */
	private MainActivity pay(String clientSn, String code, long cents, String title) throws Exception {
		MainActivity ui = start(order(UpayOrder.ExecuteType.PAY, clientSn, cents));
		assertEquals("¥ " + com.brisatix.upay.util.UIUtils.centToString(cents), text(ui, R.id.tvPayAmount));
		// The screen must have started the scanner for a result with operate=pay. The same intent
		// is used later to deliver the scanner's answer back.
		Intent scan = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("pay", scan.getStringExtra("operate"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The code is typed into the scanner's text field and confirmed with button1 instead of
		// scanning a camera image.
		type(capture, android.R.id.edit, code);
		click(capture, android.R.id.button1);
		// Feeds the scanner's result code and intent back to the payment screen, as the framework
		// would on return.
		shadowOf(ui).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		waitFor(() -> dialogText().contains(title));
		return ui;
	}

	/** Waits for the result dialog with this title, presses its OK and returns the broadcast result. */
	private UpayResult answer(MainActivity ui, String title) throws Exception {
		waitFor(() -> dialogText().contains(title));
		List<View> views = new java.util.ArrayList<>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
		for (View v : views) {
			// Every button labelled 确定 in the latest dialog is clicked.
			if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
		// Closing the result dialog must finish the activity and leave the result as the most
		// recent broadcast.
		assertTrue(ui.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(MainActivity.ACTION_UPAY_CALLBACK, last.getAction());
		return (UpayResult) last.getSerializableExtra("UpayResult");
	}

	/** The texts of the showing result dialog, or "" when none shows. */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a wait does not match the text of one that is
		// already closed.
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		List<View> views = new java.util.ArrayList<>();
		collect(dialog.getWindow().getDecorView(), views);
		StringBuilder sb = new StringBuilder();
		for (View v : views) {
			if (v instanceof TextView && v.isShown()) {
				// Only shown text views are joined, each followed by '|', so a contains check
				// covers the whole dialog.
				sb.append(((TextView) v).getText()).append('|');
			}
		}
		return sb.toString();
	}

	private static void collect(View v, List<View> out) {
		// Depth-first, with each parent added before its children.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the customer's phone reads from the QR on the screen. */
	private static String scanQr(MainActivity ui) throws Exception {
		// Reads the pixels of the bitmap shown in ivQRCode and decodes them with ZXing, as a phone
		// camera would read the screen.
		Bitmap bmp = ((BitmapDrawable) ((ImageView) ui.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
		String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
		assertNotNull(qr);
		return qr;
	}
}

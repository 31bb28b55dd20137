package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.db.PresellDB;
import com.calveria.bypos.dialog.BankPayDialog;
import com.calveria.bypos.dialog.CashierDialog;
import com.calveria.bypos.dialog.ConfirmDialog;
import com.calveria.bypos.dialog.EmpolyeeDialog;
import com.calveria.bypos.dialog.MangerAuthorizeDialog;
import com.calveria.bypos.dialog.QRCodeDialog;
import com.calveria.bypos.dialog.SaleOffDialog;
import com.calveria.bypos.dialog.ScanPayDialog;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.ui.fragment.MainWorkFgtTest;
import com.calveria.bypos.util.PayMethod;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class SellOutUITest extends PosTestBase {
	static final String WATER = "6901234567001"; // 2.00
	static final String COLA = "6901234567002"; // 3.50
	static final String CHIPS = "6901234567003"; // 6.00

	IntentForResult request;
	JSONArray seededGoods, seededMembers;

	/** Sales move the stand-in's stock and member balances; other tests expect the seeded ones. */
	@Before
	public void noteStockAndBalances() {
		seededGoods = JSON.parseArray(backOffice.getState().getJSONArray("goods").toJSONString());
		seededMembers = JSON.parseArray(backOffice.getState().getJSONArray("members").toJSONString());
	}

	@After
	public void putBackStockAndBalances() {
		backOffice.getState().put("goods", seededGoods);
		backOffice.getState().put("members", seededMembers);
	}

	@Test
	public void cashPaysWithPartPaymentRoundsChangePrintsStoresAndUploads() throws Exception {
		JSONObject saleset = backOffice.getState().getJSONObject("store").getJSONObject("saleset");
		saleset.put("mantissamethod", 2); // the shop rounds change down to 0.1
		try {
			cashSale();
		} finally {
			saleset.put("mantissamethod", 1);
			LakalaApplication.saleSet.setMantissamethod(1); // as the seeded shop's next login sets it
		}
	}

	private void cashSale() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, COLA, CHIPS);
		String billno = request.intent.getStringExtra("billno");
		assertEquals("11.5", text(so, R.id.money_need_tv));
		click(so, R.id.key1_btn);
		click(so, R.id.keypoint_btn);
		click(so, R.id.key2_btn);
		click(so, R.id.key7_btn);
		click(so, R.id.payment_btn); // 1.27 is less than owed: a part payment, 10.23 left
		assertEquals("10.2", text(so, R.id.money_has_tv)); // the shop shows one decimal
		click(so, R.id.cash20_img);
		int uploaded = sellLogs().size();
		click(so, R.id.payment_btn);
		assertEquals("9.7", text(so, R.id.money_return_tv)); // 20 - 10.23 = 9.77, rounded down to 0.1

		waitFor(() -> receiptText().contains("欢迎再次光临") && sellLogs().size() > uploaded);
		String receipt = receiptText();
		assertTrue(receipt.contains("\u001bp\u0007")); // the cash drawer kick
		for (String s : new String[]{"演示门店", "NO:" + billno, "收银员:1001", "矿泉水550ml", "可乐330ml", "薯片",
				"总金额:11.5", "收  款:20.0", "找  零:9.7", "谢谢惠顾"}) {
			assertTrue(s, receipt.contains(s));
		}
		Payment p = onlyPayment();
		assertEquals(billno, p.note);
		assertEquals(1, p.paytype);
		assertEquals(11.5, p.total, 0.001);
		assertEquals(9.7, p.returnmoney, 0.001);
		assertEquals(3, new PaymentDetailDB(so).getAllPaymentDetail("" + p.id).size());
		PayDetail cash = onlyPay(p);
		assertEquals(1, cash.paymethod);
		assertEquals(11.5, cash.total.doubleValue(), 0.001);
		JSONObject log = sellLogs().getJSONObject(sellLogs().size() - 1);
		assertEquals(billno, log.getString("note"));
		assertEquals(3, log.getJSONArray("relalist").size());

		Intent data = backToSale(pos, so);
		assertEquals("21.3", data.getStringExtra("getmoney")); // 1.27 + 20
		assertTrue(pos.mainWorkFgt.billOrders.isEmpty());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done instanceof CashierDialog && done.isShowing());
		assertEquals("收银完成", ((TextView) done.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("9.7", ((TextView) done.findViewById(R.id.returnmoney_tv)).getText().toString());
	}

	@Test
	public void aReturnRungUpInReturnModePutsTheGoodsBackInStock() throws Exception {
		JSONObject chips = backOffice.getState().getJSONArray("goods").getJSONObject(2); // 薯片, 30 in stock
		PosWorkUI pos = startSaleScreen();
		MainWorkFgtTest.menu(pos, R.id.reject_btn);
		MainWorkFgtTest.enter(pos.mainWorkFgt, CHIPS);
		MainWorkFgtTest.enter(pos.mainWorkFgt, CHIPS);
		SellOutUI so = checkout(pos);
		click(so, R.id.payment_btn);
		waitFor(() -> chips.getIntValue("inventory") != 30);
		assertEquals(32, chips.getIntValue("inventory"));
	}

	@Test
	public void bankCardIsRecordedWithItsSerialAndGivesNoChange() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, COLA);
		click(so, R.id.bankcard_btn);
		BankPayDialog bank = (BankPayDialog) ShadowDialog.getLatestDialog();
		assertEquals("3.50", ((EditText) bank.findViewById(R.id.amount_tv)).getText().toString());
		((EditText) bank.findViewById(R.id.code_et)).setText("6222020000001234");
		assertTrue(bank.findViewById(R.id.sure_btn).performClick());
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		PayDetail card = onlyPay(onlyPayment());
		assertEquals(2, card.paymethod);
		assertEquals("6222020000001234", card.serialno);
		assertEquals(2, onlyPayment().paytype);
		// the card takes the exact amount: no change anywhere
		assertTrue(receiptText(), receiptText().contains("收  款:3.50") && receiptText().contains("找  零:0.00"));
		assertEquals("0.00", text(so, R.id.money_return_tv));
		assertEquals(0, onlyPayment().returnmoney, 0.001);
		assertEquals(200, backToSaleCode(pos, so));
		assertEquals("0.00", shadowOf(so).getResultIntent().getStringExtra("returnmoney"));
		assertEquals("3.50", shadowOf(so).getResultIntent().getStringExtra("getmoney")); // received once
	}

	@Test
	public void changePreviewIsAgainstWhatIsStillOwedAfterAPartPayment() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, COLA, CHIPS); // 11.50
		click(so, R.id.key5_btn);
		click(so, R.id.payment_btn); // 5.00 paid, 6.50 owed
		click(so, R.id.cash20_img);
		assertEquals("13.50", text(so, R.id.money_return_tv));
	}

	@Test
	public void lineTotalsKeepTheirLastCentAfterAQuantityAndALineDiscount() throws Exception {
		backOffice.getState().getJSONArray("goods").getJSONObject(1).put("sellprice", 4.6); // cola at 4.60
		PosWorkUI pos = startSaleScreen();
		scan(pos, COLA);
		View row = pos.mainWorkFgt.billAdapter.getView(0, null, pos.findViewById(R.id.billgoods_listview));
		assertTrue(row.findViewById(R.id.goodsadd_btn).performClick());
		assertTrue(row.findViewById(R.id.goodsadd_btn).performClick());
		assertEquals("13.8", text(pos, R.id.total_amount)); // 3 x 4.60
		assertTrue(row.findViewById(R.id.goodssale_btn).performClick());
		SaleOffDialog off = (SaleOffDialog) ShadowDialog.getLatestDialog();
		for (int id : new int[]{R.id.salerate_btn, R.id.key8_btn, R.id.key5_btn, R.id.sure_btn}) {
			assertTrue(off.findViewById(id).performClick());
		}
		SellOutUI so = checkout(pos);
		assertEquals("11.73", text(so, R.id.money_need_tv)); // 3 x 3.91, 85% of 4.60
		click(so, R.id.cash20_img);
		click(so, R.id.payment_btn);
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertTrue(receiptText().contains("总金额:11.73"));
		assertEquals(11.73, onlyPay(onlyPayment()).total.doubleValue(), 0.001);
	}

	@Test
	public void otherTenderFromTheDownloadedPayWaysTakesAPartThenTheRest() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, COLA);
		click(so, R.id.key1_btn);
		click(so, R.id.others_btn);
		GridView ways = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_others_paymethod);
		assertEquals(2, ways.getAdapter().getCount());
		assertEquals("购物卡", ((TextView) ways.getAdapter().getView(0, null, ways).findViewById(R.id.tv_value)).getText());
		ways.performItemClick(null, 0, 0); // 1.00 of 3.50: a part payment
		assertEquals("2.50", text(so, R.id.money_has_tv));
		click(so, R.id.key2_btn);
		click(so, R.id.keypoint_btn);
		click(so, R.id.key5_btn);
		ways.performItemClick(null, 0, 0);
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		Payment p = onlyPayment();
		assertEquals(20, p.paytype);
		assertEquals(20, onlyPay(p).paymethod);
		assertEquals(3.5, onlyPay(p).total.doubleValue(), 0.001); // the tender took the whole sale
		assertEquals(200, backToSaleCode(pos, so));
	}

	@Test
	public void wholeOrderDiscountBelowTheMinimumNeedsTheManagersCode() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, CHIPS); // 8.00, cashier 1001 may give 50% alone
		clickText(so, "整单折扣");
		SaleOffDialog off = (SaleOffDialog) ShadowDialog.getLatestDialog();
		assertTrue(off.findViewById(R.id.salerate_btn).performClick());
		assertTrue(off.findViewById(R.id.key4_btn).performClick());
		assertTrue(off.findViewById(R.id.key0_btn).performClick());
		assertTrue(off.findViewById(R.id.sure_btn).performClick());
		ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.findViewById(R.id.sure_btn).performClick());
		MangerAuthorizeDialog auth = (MangerAuthorizeDialog) ShadowDialog.getLatestDialog();
		((EditText) auth.findViewById(R.id.user_et)).setText("990002"); // the cashier's own code has no role 3
		assertTrue(auth.findViewById(R.id.sure_btn).performClick());
		waitFor(() -> "该用户没有折扣授权权限".equals(lastToast()));
		((EditText) auth.findViewById(R.id.user_et)).setText("990001");
		assertTrue(auth.findViewById(R.id.sure_btn).performClick());
		waitFor(() -> !auth.isShowing());
		assertEquals("3.20", text(so, R.id.money_need_tv)); // 40% of 8.00
		click(so, R.id.cash10_img);
		click(so, R.id.payment_btn);
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertTrue(receiptText().contains("总金额:3.20"));
		assertEquals(3.2, onlyPayment().total, 0.001);
		for (PaymentDetail d : new PaymentDetailDB(so).getAllPaymentDetail("" + onlyPayment().id)) {
			assertEquals(1.6, d.total, 0.001); // the new total spread evenly over the lines
		}
	}

	@Test
	public void wholeOrderDiscountIsRefusedBelowTheMinimumAmountAndWithoutTheRole() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, CHIPS);
		clickText(so, "整单折扣");
		SaleOffDialog off = (SaleOffDialog) ShadowDialog.getLatestDialog();
		assertTrue(off.findViewById(R.id.key3_btn).performClick()); // amount mode: 3.00 < 50% of 8.00
		assertTrue(off.findViewById(R.id.sure_btn).performClick());
		assertEquals("折扣价比最低折扣价低，当前收银员权限不够", lastToast());
		assertTrue(off.isShowing());
		assertEquals("8.00", text(so, R.id.money_need_tv));

		SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "4,7"); // a cashier without role 3
		clickText(so, "整单折扣");
		assertEquals("您没有整单折扣的权限", lastToast());
	}

	@Test
	public void scanPayWithAnUnfundedCodeFailsThenAFundedCodePays() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, COLA);
		String billno = request.intent.getStringExtra("billno");
		click(so, R.id.wechat_btn);
		ScanPayDialog scan = (ScanPayDialog) ShadowDialog.getLatestDialog();
		EditText code = (EditText) scan.findViewById(R.id.code_et);
		code.setText("134000000000000001"); // 18 characters: submits by itself
		waitFor(() -> "支付失败,付款码无效".equals(lastToast()));
		assertEquals("PAY_CANCELED", gateway.getOrder(billno).get("order_status"));
		assertTrue(scan.isShowing());
		assertTrue(onlyPaymentOrNone() == null);

		gateway.fund("134000000000000002", 1000);
		code.setText("134000000000000002");
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertEquals(450, gateway.fund("134000000000000002", 0)); // 10.00 - 5.50
		Payment p = onlyPayment();
		assertEquals(4, p.paytype);
		PayDetail wx = onlyPay(p);
		assertEquals(4, wx.paymethod);
		assertEquals(p.note, wx.wx_client_sn);
		assertTrue(!billno.equals(p.note)); // the retry went under a new bill number
		assertEquals("PAID", gateway.getOrder(p.note).get("order_status"));
		assertEquals(gateway.getOrder(p.note).get("trade_no"), wx.wx_trade);
		assertTrue(receiptText().contains("找  零:0.00"));
		assertEquals(200, backToSaleCode(pos, so));
	}

	@Test
	public void scanPayThroughLeShuaWhenTheShopUsesIt() throws Exception {
		PosWorkUI pos = startSaleScreen();
		// a LeShua shop: the login stores its flag and merchant as these settings
		SharedPreferencesUtil.putString("PAYINTERFLAG", "1");
		SharedPreferencesUtil.putString("TERMINALSN", "1000001");
		SharedPreferencesUtil.putString("TERMINALKEY", "lepkey0001");
		SellOutUI so = checkout(pos, CHIPS);
		gateway.fund("284000000000000003", 600);
		click(so, R.id.alipay_btn);
		ScanPayDialog scan = (ScanPayDialog) ShadowDialog.getLatestDialog();
		((EditText) scan.findViewById(R.id.code_et)).setText("284000000000000003");
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		Payment p = onlyPayment();
		assertEquals(3, p.paytype);
		PayDetail ali = onlyPay(p);
		assertEquals(p.note, gateway.getOrder(ali.wx_trade).get("client_sn")); // the LeShua order id
		assertEquals("PAID", gateway.getOrder(ali.wx_trade).get("order_status"));
		assertEquals(0, gateway.fund("284000000000000003", 0));
	}

	@Test
	public void scanPayWithoutAPayAccountAsksForOne() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("TERMINALSN", "");
		SharedPreferencesUtil.putString("TERMINALKEY", "");
		SellOutUI so = checkout(pos, WATER);
		click(so, R.id.wechat_btn);
		assertEquals("请先配置支付账号!", lastToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ScanPayDialog);
	}

	@Test
	public void qrPayCompletesOnceTheCustomerPaysTheShownCode() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("PAY_SET", "顾客扫描支付二维码");
		SellOutUI so = checkout(pos, COLA);
		String billno = request.intent.getStringExtra("billno");
		click(so, R.id.alipay_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		QRCodeDialog qr = (QRCodeDialog) ShadowDialog.getLatestDialog();
		assertEquals("请扫描支付宝二维码", ((TextView) qr.findViewById(R.id.tips_tv)).getText().toString());
		String shown = decode(((BitmapDrawable) qr.findViewById(R.id.qrcode_img).getBackground()).getBitmap());
		assertEquals("CREATED", gateway.getOrder(billno).get("order_status"));
		sleep(2500); // a poll or two while unpaid
		assertTrue(qr.isShowing());
		assertTrue(gateway.payQr(shown));
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertFalse(qr.isShowing());
		Payment p = onlyPayment();
		assertEquals(3, p.paytype);
		assertEquals(3.5, p.getmoney, 0.001);
		assertTrue(receiptText().contains("收  款:3.50"));
		assertEquals(gateway.getOrder(billno).get("trade_no"), onlyPay(p).wx_trade);
		assertEquals(200, backToSaleCode(pos, so));
	}

	@Test
	public void qrPayLeftUnpaidFailsAfterTwentyPolls() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("PAY_SET", "顾客扫描支付二维码");
		SellOutUI so = checkout(pos, WATER);
		click(so, R.id.wechat_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		QRCodeDialog qr = (QRCodeDialog) ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + 60000; // 20 polls 2 s apart
		while (!"支付失败，请重试".equals(lastToast())) {
			assertTrue("no failure after the poll limit", System.currentTimeMillis() < end);
			sleep(200);
		}
		assertFalse(qr.isShowing());
		assertNull(onlyPaymentOrNone());
		assertFalse(so.isFinishing());
	}

	@Test
	public void storedValueCardPaysAfterThePasswordAndDebitsTheMember() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER, CHIPS); // 8.00, member 100001 has 90%
		click(so, R.id.btn_member_pay);
		IntentForResult vipRequest = shadowOf(so).getNextStartedActivityForResult();
		assertEquals(1200, vipRequest.requestCode);
		Vip_Pay_Method vip = Robolectric.buildActivity(Vip_Pay_Method.class, delivered(vipRequest.intent)).setup().get();
		click(vip, R.id.key1_btn);
		for (int i = 0; i < 4; i++) {
			click(vip, R.id.key0_btn);
		}
		click(vip, R.id.key1_btn);
		click(vip, R.id.btn_query);
		waitFor(() -> "陈会员".equals(text(vip, R.id.tv_name_info)));
		assertEquals("7.20", text(vip, R.id.tv_money_receive));
		type(vip, R.id.et_member_pwd, "1234");
		click(vip, R.id.btn_payment);
		waitFor(() -> vip.getString(R.string.memberPwdErrorTips).equals(lastToast()));
		JSONObject member = member("100001");
		double before = member.getDoubleValue("nowmoney");
		int uploaded = sellLogs().size();
		type(vip, R.id.et_member_pwd, "8888");
		click(vip, R.id.btn_payment);
		waitFor(() -> receiptText().contains("会员号") && sellLogs().size() > uploaded);
		assertEquals(before - 7.2, member.getDoubleValue("nowmoney"), 0.001);
		String receipt = receiptText();
		for (String s : new String[]{"矿泉水550ml", "薯片", "总金额:7.20", "会员名:陈会员", "会员号:100001",
				"会员余额:" + member.getFloatValue("nowmoney"), "谢谢惠顾"}) {
			assertTrue(s, receipt.contains(s));
		}
		Payment p = onlyPayment();
		assertEquals(10, p.paytype);
		assertEquals("100001", p.membercode);
		assertEquals(10, onlyPay(p).paymethod);
		assertEquals("100001", sellLogs().getJSONObject(sellLogs().size() - 1).getString("membercode"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CashierDialog);
		waitFor(() -> vip.isFinishing() && so.isFinishing());
		shadowOf(pos).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(pos.mainWorkFgt.billOrders.isEmpty());
	}

	@Test
	public void presellIsStoredAndUploadedWithTheChosenEmployee() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("IS_SHOW_SELLER", "1");
		scan(pos, WATER);
		scan(pos, COLA);
		pressSell(pos);
		EmpolyeeDialog choose = (EmpolyeeDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) choose.findViewById(R.id.employee_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(list.getAdapter().getView(0, null, list).performClick());
		request = shadowOf(pos).getNextStartedActivityForResult();
		SellOutUI so = Robolectric.buildActivity(SellOutUI.class, delivered(request.intent)).setup().get();
		String billno = request.intent.getStringExtra("billno");
		assertEquals(View.VISIBLE, so.findViewById(R.id.presell_btn).getVisibility());
		int uploaded = presells().size();
		click(so, R.id.presell_btn);
		waitFor(() -> "上传预售数据成功".equals(lastToast()));
		assertEquals(1, new PresellDB(so).getAllDataFromNote(billno).size());
		JSONObject sent = presells().getJSONObject(uploaded);
		assertEquals(billno, sent.getString("note"));
		assertEquals(5.5, sent.getDoubleValue("total"), 0.001);
		assertEquals(2, sent.getJSONArray("relaList").size());
		assertEquals("", receiptText()); // no payment taken, nothing printed
		assertEquals(200, backToSaleCode(pos, so));
	}

	@Test
	public void presellNeedsTheBackOfficesPresellParameter() throws Exception {
		JSONObject presell = null;
		for (Object o : backOffice.getState().getJSONObject("store").getJSONArray("SaleParam")) {
			if ("presell".equals(((JSONObject) o).getString("keyid"))) {
				presell = (JSONObject) o;
			}
		}
		presell.put("keyvalue", "0");
		PosWorkUI pos;
		try {
			pos = startSaleScreen();
		} finally {
			presell.put("keyvalue", "1");
		}
		SellOutUI so = checkout(pos, WATER);
		click(so, R.id.presell_btn);
		assertEquals("请在后台开启商品预售功能！", lastToast());
		assertFalse(so.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static void scan(PosWorkUI pos, String code) throws Exception {
		int before = pos.mainWorkFgt.billOrders.size();
		EditText et = pos.findViewById(R.id.code_et);
		et.setText(code);
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> pos.mainWorkFgt.billOrders.size() > before);
	}

	/** Adds the goods on the sale screen, presses 结算 and builds the checkout screen it starts. */
	private SellOutUI checkout(PosWorkUI pos, String... codes) throws Exception {
		for (String code : codes) {
			scan(pos, code);
		}
		pressSell(pos);
		request = shadowOf(pos).getNextStartedActivityForResult();
		assertEquals(PosWorkUI.SELL_OUT, request.requestCode);
		return Robolectric.buildActivity(SellOutUI.class, delivered(request.intent)).setup().get();
	}

	/** The intent as the started activity gets it: Android parcels it on the way, so its extras are copies. */
	private static Intent delivered(Intent sent) {
		Parcel parcel = Parcel.obtain();
		try {
			sent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	private static void pressSell(PosWorkUI pos) {
		// Each test starts with fresh local data, so its bill numbers start again at 0001, but the stand-ins
		// keep what earlier tests sent: skip the numbers they have seen, as the device's own numbering would.
		while (seen(((TextView) pos.findViewById(R.id.billno_tv)).getText().toString().replace("-", ""))) {
			pos.mainWorkFgt.newBill();
		}
		click(pos, R.id.sell_btn);
	}

	/** Lets the checkout close (10 ms later) and hands its result to the sale screen. */
	private Intent backToSale(PosWorkUI pos, SellOutUI so) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(so.isFinishing());
		Intent data = shadowOf(so).getResultIntent();
		shadowOf(pos).receiveResult(request.intent, shadowOf(so).getResultCode(), data);
		shadowOf(Looper.getMainLooper()).idle();
		return data;
	}

	private int backToSaleCode(PosWorkUI pos, SellOutUI so) {
		backToSale(pos, so);
		assertTrue(pos.mainWorkFgt.billOrders.isEmpty());
		return shadowOf(so).getResultCode();
	}

	private static void clickText(SellOutUI so, String label) {
		ArrayList<View> found = new ArrayList<>();
		so.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).performClick());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Payment onlyPaymentOrNone() {
		ArrayList<Payment> all = new PaymentDB(RuntimeEnvironment.getApplication()).getAllPaymentWithLocal("101");
		assertTrue(all.size() <= 1);
		return all.isEmpty() ? null : all.get(0);
	}

	private static Payment onlyPayment() {
		Payment p = onlyPaymentOrNone();
		assertTrue(p != null);
		return p;
	}

	private static PayDetail onlyPay(Payment p) {
		ArrayList<PayDetail> pays = new PaymentPayDB(RuntimeEnvironment.getApplication()).getAllPayDetail("" + p.id);
		assertEquals(1, pays.size());
		return pays.get(0);
	}

	private static boolean seen(String billno) {
		for (JSONArray bills : new JSONArray[]{sellLogs(), presells()}) {
			for (Object b : bills) {
				if (billno.equals(((JSONObject) b).getString("note"))) {
					return true;
				}
			}
		}
		return gateway.getOrder(billno) != null;
	}

	private static JSONArray sellLogs() {
		return backOffice.getState().getJSONArray("selllogs");
	}

	private static JSONArray presells() {
		return backOffice.getState().getJSONArray("presells");
	}

	private static JSONObject member(String code) {
		for (Object m : backOffice.getState().getJSONArray("members")) {
			if (code.equals(((JSONObject) m).getString("code"))) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	/** What a customer's phone reads from the QR code on screen. */
	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	/** Real time passes for the app's java.util.Timer polls while the main looper keeps running. */
	private static void sleep(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void wholeOrderDiscountWithoutThePromotedGoodsKeepsTheirAmount() throws Exception {
		for (Object o : backOffice.getState().getJSONObject("store").getJSONArray("SaleParam")) {
			if ("promotionPercent".equals(((JSONObject) o).getString("keyid"))) {
				((JSONObject) o).put("keyvalue", "N"); // promoted goods take no whole-order discount
			}
		}
		PosWorkUI pos = startSaleScreen();
		scan(pos, "6901234567005"); // tissues, 5.00, promoted at 4.00
		View row = pos.mainWorkFgt.billAdapter.getView(0, null, pos.findViewById(R.id.billgoods_listview));
		assertTrue(row.findViewById(R.id.goodsadd_btn).performClick());
		SellOutUI so = checkout(pos, WATER); // 2 x 4.00 promoted tissues, 2.00 water
		assertEquals("10.00", text(so, R.id.money_need_tv));
		clickText(so, "整单折扣");
		SaleOffDialog off = (SaleOffDialog) ShadowDialog.getLatestDialog();
		for (int id : new int[]{R.id.salerate_btn, R.id.key8_btn, R.id.key0_btn, R.id.sure_btn}) {
			assertTrue(off.findViewById(id).performClick());
		}
		assertEquals("9.60", text(so, R.id.money_need_tv)); // 80% of the water's 2.00, and the tissues' 8.00
		click(so, R.id.cash10_img);
		click(so, R.id.payment_btn);
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertEquals(9.6, onlyPayment().total, 0.001);
		ArrayList<PaymentDetail> lines = new PaymentDetailDB(so).getAllPaymentDetail("" + onlyPayment().id);
		assertEquals(8.0, lines.get(0).total, 0.001);
		assertEquals(1.6, lines.get(1).total, 0.001);
	}

	@Test
	public void payChannelsAreSentTheAmountInWholeCentsRounded() throws Exception {
		backOffice.getState().getJSONArray("goods").getJSONObject(1).put("sellprice", 2.3); // cola at 2.30
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("PAY_SET", "顾客扫描支付二维码");
		SellOutUI so = checkout(pos, COLA);
		String billno = request.intent.getStringExtra("billno");
		click(so, R.id.alipay_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		assertEquals("230", gateway.getOrder(billno).get("total_amount"));
		ShadowDialog.getLatestDialog().cancel();
		click(so, R.id.bankcard_btn);
		BankPayDialog bank = (BankPayDialog) ShadowDialog.getLatestDialog();
		assertEquals("2.30", ((EditText) bank.findViewById(R.id.amount_tv)).getText().toString());
		bank.dismiss();
		SharedPreferencesUtil.putString("PAY_SET", "扫描顾客支付条码");
		gateway.fund("134000000000000004", 1000);
		click(so, R.id.wechat_btn);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.code_et)).setText("134000000000000004");
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		assertEquals(770, gateway.fund("134000000000000004", 0)); // 10.00 - 2.30
	}

	@Test
	public void anOtherTendersPartAndTheCashRestAreBookedEachOnItsOwnPayLine() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, COLA); // 3.50
		click(so, R.id.key1_btn);
		click(so, R.id.others_btn);
		GridView ways = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_others_paymethod);
		ways.performItemClick(null, 0, 0); // 1.00 on the shopping card
		click(so, R.id.cash10_img);
		click(so, R.id.payment_btn);
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		ArrayList<PayDetail> pays = new PaymentPayDB(so).getAllPayDetail("" + onlyPayment().id);
		assertEquals(2, pays.size());
		for (PayDetail pay : pays) {
			assertEquals(pay.paymethod == 1 ? 2.5 : 1.0, pay.total.doubleValue(), 0.001);
			assertTrue(pay.paymethod == 1 || pay.paymethod == 20);
		}
	}

	@Test
	public void storedValuePayTakesThePasswordTheBackOfficeHoldsNow() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, WATER);
		click(so, R.id.btn_member_pay);
		Vip_Pay_Method vip = Robolectric.buildActivity(Vip_Pay_Method.class,
				delivered(shadowOf(so).getNextStartedActivityForResult().intent)).setup().get();
		type(vip, R.id.input_et, "100001");
		click(vip, R.id.btn_query);
		waitFor(() -> "陈会员".equals(text(vip, R.id.tv_name_info)));
		JSONObject member = member("100001");
		member.put("pwd", "9999"); // the member has since changed the password at the service desk
		double before = member.getDoubleValue("nowmoney");
		type(vip, R.id.et_member_pwd, "9999");
		click(vip, R.id.btn_payment);
		waitFor(() -> member.getDoubleValue("nowmoney") < before);
		assertEquals(before - 1.8, member.getDoubleValue("nowmoney"), 0.001);
		waitFor(() -> vip.isFinishing() && so.isFinishing());
	}

	@Test
	public void aCancelledQrPaymentsPollsDoNotCountAgainstTheNextOne() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SharedPreferencesUtil.putString("PAY_SET", "顾客扫描支付二维码");
		SellOutUI so = checkout(pos, WATER);
		click(so, R.id.wechat_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		Dialog first = ShadowDialog.getLatestDialog();
		sleep(31000); // about 15 polls while the customer does not pay
		first.cancel();
		click(so, R.id.wechat_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
		sleep(12000); // about 6 polls of the new one
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse("支付失败，请重试".equals(lastToast()));
		ShadowDialog.getLatestDialog().cancel(); // stops its polls
	}

	@Test
	public void scanPayWaitingForTheCustomersConfirmationCompletesOnceConfirmed() throws Exception {
		PosWorkUI pos = startSaleScreen();
		SellOutUI so = checkout(pos, COLA);
		String billno = request.intent.getStringExtra("billno");
		gateway.fund("134000000000000004", 1000);
		gateway.askToConfirm("134000000000000004"); // the customer has to confirm on the phone
		click(so, R.id.wechat_btn);
		ScanPayDialog scan = (ScanPayDialog) ShadowDialog.getLatestDialog();
		((EditText) scan.findViewById(R.id.code_et)).setText("134000000000000004");
		sleep(2500); // a poll or two while the customer confirms
		assertTrue(scan.isShowing());
		assertTrue(gateway.confirm("134000000000000004", true));
		waitFor(() -> receiptText().contains("欢迎再次光临"));
		Payment p = onlyPayment();
		assertEquals(billno, p.note); // paid under the bill it was asked for, once
		assertEquals(gateway.getOrder(billno).get("trade_no"), onlyPay(p).wx_trade);
		assertEquals(650, gateway.fund("134000000000000004", 0));
	}

	@Test
	public void leShuaScanPayDeclinedIsReportedAsFailedAndCancelledWhileWaitingStopsItsQueries() throws Exception {
		startSaleScreen();
		SharedPreferencesUtil.putString("PAYINTERFLAG", "1");
		SharedPreferencesUtil.putString("TERMINALSN", "1000001");
		SharedPreferencesUtil.putString("TERMINALKEY", "lepkey0001");
		ArrayList<Object> events = new ArrayList<>();
		ScanPayDialog scan = new ScanPayDialog(Robolectric.buildActivity(Activity.class).setup().get(), "支付宝条码支付",
				"18990000000001", 600, PayMethod.支付宝, (ctx, event, params) -> events.add(event));
		scan.show();
		((EditText) scan.findViewById(R.id.code_et)).setText("284000000000000005"); // no funds: declined
		waitFor(() -> "付款码无效".equals(lastToast()));
		assertEquals("[CANCEL]", events.toString());

		gateway.fund("284000000000000006", 600);
		gateway.askToConfirm("284000000000000006");
		((EditText) scan.findViewById(R.id.code_et)).setText("284000000000000006");
		sleep(2000); // waiting for the customer
		scan.findViewById(R.id.cancel_btn).performClick();
		assertTrue(gateway.confirm("284000000000000006", true)); // the customer pays after the cashier gave up
		sleep(2500);
		assertEquals("[CANCEL]", events.toString());
	}
}

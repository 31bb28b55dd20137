/*
 * Exercises the sale screen through its own views and dialogs: scanning, browsing and searching
 * goods, editing bill lines, members, return mode, held bills and checkout. Tests change the
 * shared back-office state, such as sale parameters, cashier limits and member price types, before
 * starting the screen and restore it in finally blocks. Most restore right after startup, because
 * the screen keeps what it read when it started. The static helpers type codes with an Enter key,
 * tap menu entries and dialog buttons, and then idle the main looper so posted work is done.
 * MenuFgtTest also uses some of them.
 */
package com.calveria.bypos.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.AddProductDialog;
import com.calveria.bypos.dialog.ChangeNumDialog;
import com.calveria.bypos.dialog.ChangePriceDialog;
import com.calveria.bypos.dialog.ConfirmDialog;
import com.calveria.bypos.dialog.CreateGoodsDialog;
import com.calveria.bypos.dialog.EmpolyeeDialog;
import com.calveria.bypos.dialog.HangBillDialog;
import com.calveria.bypos.dialog.MangerAuthorizeDialog;
import com.calveria.bypos.dialog.SaleOffDialog;
import com.calveria.bypos.dialog.Vip_setting;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SellOutUI;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

/** The sale screen MainWorkFgt inside PosWorkUI, behind the login's expiry check. */
public class MainWorkFgtTest extends PosTestBase {

	@Test
	public void openingTheSaleScreenSyncsAndUploadsUnsentSales() throws Exception {
		login(MANAGER, MANAGER_PWD);
		// Both preferences are blanked so the asserts below can show that the startup sync filled
		// them in again.
		SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "");
		SharedPreferencesUtil.putString("ELECTRONIC_START_PREFIX", "");
		// A stored sale that has not been uploaded. Once the screen opens it must appear in the
		// back office's sell logs and leave the local payment table empty.
		String note = unsentSale(1, 1, 12.5);
		PosWorkUI ui = Robolectric.buildActivity(PosWorkUI.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new CategoryDb(ui).getAllCategory("101").size());
		assertEquals(backOffice.getState().getJSONArray("goods").size(), new GoodsDB(ui).getAllGoods("101").size());
		assertEquals(3, ((LinearLayout) ui.mainWorkFgt.findViewById(R.id.category_container)).getChildCount());
		assertTrue(LakalaApplication.getSortPromotionPlan().containsKey(5));
		assertEquals("20", SharedPreferencesUtil.getString("ELECTRONIC_START_PREFIX", ""));
		assertEquals("2,3,4,5,6,7,8,9,10,11,12,13,14,15", SharedPreferencesUtil.getString("CASHIER_AUTHORITY", ""));
		assertTrue(storedSellLog(note) != null);
		assertEquals(0, new PaymentDB(ui).getAllPayment("101").size());
	}

	@Test
	public void browseSearchAndScanGoodsIntoTheBill() throws Exception {
		// The customer display writes to this temporary file, set as its port, so the bytes sent
		// to it can be read back and checked.
		File display = File.createTempFile("display", ".bin");
		display.deleteOnExit();
		SharedPreferencesUtil.putString("SYS_COM_DISPLAY_PORT", display.getAbsolutePath());
		SharedPreferencesUtil.putString("SYS_COM_DISPLAY_BAUDRATE", "2400");
		// Makes the device layer pick up the port and baud rate that were just stored.
		PrintDev.reload(RuntimeEnvironment.getApplication());
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		// The goods grid loads on a background thread, so each grid assertion is preceded by a
		// wait for it.
		goodsLoaded(main);
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.category_container);
		assertEquals("零食", ((TextView) bar.getChildAt(1).findViewById(R.id.category_btn)).getText().toString());
		bar.getChildAt(1).findViewById(R.id.category_btn).performClick();
		goodsLoaded(main);
		assertEquals(2, main.goods.size());
		assertEquals("薯片", main.goods.get(0).name);
		// Puts the first snack on the bill. It is the 6.00 item looked for on the display below.
		tile(main, 0).performClick();
		main.findViewById(R.id.allgoods_btn).performClick();
		goodsLoaded(main);
		assertEquals(backOffice.getState().getJSONArray("goods").size(), main.goods.size());
		((EditText) main.findViewById(R.id.code_et)).setText("KL");
		// The search result is checked only after the main looper clock has advanced 700 ms past
		// the typing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, main.goods.size());
		assertEquals("可乐330ml", main.goods.get(0).name);
		// Scanning the same code twice adds to one line instead of making a new one. That gives
		// two lines (snack and cola), with the cola line at quantity 2.
		enter(main, "6901234567001");
		enter(main, "6901234567001");
		assertEquals(2, main.billOrders.size());
		assertEquals(2.0, main.billOrders.get(1).num, 0);
		// 6.0 for the snack plus 2 × 2.0 for the cola gives 10.0.
		assertEquals("10.0", text(main, R.id.total_amount));
		// The display must show 6.00, and 2.00 at least twice, since indexOf and lastIndexOf
		// differ.
		waitFor(() -> displayText(display).contains("6.00") && displayText(display).indexOf("2.00") != displayText(display).lastIndexOf("2.00"));
	}

	@Test
	public void codeTheShopLacksIsFiledOrSoldAsTemporaryItem() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		enter(main, "6920000000001");
		// An unknown code first raises a confirmation dialog asking whether to create the goods.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof ConfirmDialog);
		assertEquals("货号[6920000000001]的商品不存，是否立即建档?", text(ask, R.id.tips_content_tv));
		tap(ask, R.id.sure_btn);
		Dialog create = ShadowDialog.getLatestDialog();
		assertTrue(create instanceof CreateGoodsDialog);
		// The name is filled in before the user types anything, from the name the back office
		// supplies for the code.
		assertEquals("云端示例饼干", text(create, R.id.name_et));
		((EditText) create.findViewById(R.id.sellprice_et)).setText("9.9");
		((EditText) create.findViewById(R.id.importprice_et)).setText("6");
		// Confirming files the new goods in the back office and puts it on the bill with the id
		// the back office gave it.
		tap(create, R.id.sure_btn);
		JSONObject filed = null;
		for (Object g : backOffice.getState().getJSONArray("goods")) {
			if ("6920000000001".equals(((JSONObject) g).getString("code"))) {
				filed = (JSONObject) g;
			}
		}
		assertEquals("云端示例饼干", filed.getString("name"));
		assertEquals(1, main.billOrders.size());
		assertEquals(filed.getIntValue("id"), main.billOrders.get(0).goods.id);
		enter(main, "6920000000001"); // the filed goods is the shop's own from now on
		waitFor(() -> main.billOrders.size() == 1 && main.billOrders.get(0).num == 2);

		Thread.sleep(1000); // the sale screen prompts for an unknown code at most once a second
		enter(main, "6920000000002");
		// The prompt for the second unknown code is awaited rather than expected at once.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn) != null);
		// Declining to create the goods leads to a temporary item dialog instead.
		tap(ShadowDialog.getLatestDialog(), R.id.cancel_btn);
		Dialog temp = ShadowDialog.getLatestDialog();
		assertTrue(temp instanceof AddProductDialog);
		((EditText) temp.findViewById(R.id.name_et)).setText("临时商品");
		((EditText) temp.findViewById(R.id.sellprice_et)).setText("3");
		tap(temp, R.id.sure_btn);
		assertEquals(2, main.billOrders.size());
		assertEquals("临时商品", main.billOrders.get(1).goods.name);
		// A temporary item has no goods record, so its id stays 0.
		assertEquals(0, main.billOrders.get(1).goods.id);
		// 2 × 9.9 for the filed goods plus 3 for the temporary item gives 22.8.
		assertEquals("22.8", text(main, R.id.total_amount));
	}

	@Test
	public void goodsOutOfStockFollowsTheNegativeStockRule() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		enter(main, "6901234567004");
		// Under the rule value set as "2", out-of-stock goods get a warning toast but are still
		// added.
		assertEquals("此商品现在处于负库存状态", lastToast());
		assertEquals(1, main.billOrders.size());

		JSONObject rule = saleParam("NegativeStockOper");
		rule.put("keyvalue", "3");
		// The rule is put back straight after startup because the screen keeps the value it read
		// while starting.
		try {
			main = startSaleScreen().mainWorkFgt;
		} finally {
			rule.put("keyvalue", "2");
		}
		// With the value "3" the goods is refused with an alert and the bill stays empty, while
		// goods in stock are still added.
		enter(main, "6901234567004");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该商品现在处于负库存状态,不允许出库！", shadowOf(alert).getMessage().toString());
		assertEquals(0, main.billOrders.size());
		enter(main, "6901234567001");
		assertEquals(1, main.billOrders.size());
	}

	@Test
	public void changeQuantityAndPriceOfALine() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		enter(main, "6901234567001");
		// Views come from row(), which builds a fresh row from the bill adapter, so the click
		// reaches that adapter's listeners.
		row(main, 0).findViewById(R.id.goodsnum_tv).performClick();
		Dialog num = ShadowDialog.getLatestDialog();
		assertTrue(num instanceof ChangeNumDialog);
		tap(num, R.id.key3_btn);
		tap(num, R.id.sure_btn);
		// Quantity 3 at 2.0 gives 6.0. The price is then set to 1.5, giving 3 × 1.5 = 4.5.
		assertEquals("6.0", text(main, R.id.total_amount));
		row(main, 0).findViewById(R.id.goodsprice_tv).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		assertTrue(price instanceof ChangePriceDialog);
		tap(price, R.id.key1_btn);
		tap(price, R.id.keypoint_btn);
		tap(price, R.id.key5_btn);
		tap(price, R.id.sure_btn);
		assertEquals("4.5", text(main, R.id.total_amount));
		row(main, 0).findViewById(R.id.goodsadd_btn).performClick();
		// The plus button raises the quantity to 4, so 4 × 1.5 = 6.0.
		assertEquals("6.0", text(main, R.id.total_amount));
		// Four decrements take the quantity from 4 to 0, and the line is then removed instead of
		// kept at zero.
		for (int i = 0; i < 4; i++) {
			row(main, 0).findViewById(R.id.goodsdec_btn).performClick();
		}
		assertEquals(0, main.billOrders.size());
		assertEquals("0.0", text(main, R.id.total_amount));
	}

	@Test
	public void lineDiscountBelowTheMinimumNeedsTheManagersCode() throws Exception {
		JSONObject manager = backOffice.getState().getJSONArray("cashiers").getJSONObject(0);
		// The manager's minimum discount is raised to 90 only while the screen starts, so a price
		// on the 6.0 line above 4 but below full price needs authorisation.
		manager.put("mindiscount", "90");
		MainWorkFgt main;
		try {
			main = startSaleScreen().mainWorkFgt;
		} finally {
			manager.put("mindiscount", "50");
		}
		enter(main, "6901234567003");
		row(main, 0).findViewById(R.id.goodssale_btn).performClick();
		Dialog sale = ShadowDialog.getLatestDialog();
		assertTrue(sale instanceof SaleOffDialog);
		tap(sale, R.id.key4_btn);
		tap(sale, R.id.sure_btn);
		// A price of 4 is refused with a toast, and the dialog stays open for a new entry.
		assertEquals("商品价格不能小于最低价!", lastToast());
		tap(sale, R.id.delete_img);
		// After deleting the 4, a price of 5 passes the goods' own floor. At about 83% of 6.0 it
		// falls under the 90 loaded at startup, so the screen offers to switch cashier.
		tap(sale, R.id.key5_btn);
		tap(sale, R.id.sure_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("权限不够，是否切换收银员!", text(ask, R.id.tips_content_tv));
		tap(ask, R.id.sure_btn);
		Dialog auth = ShadowDialog.getLatestDialog();
		assertTrue(auth instanceof MangerAuthorizeDialog);
		((EditText) auth.findViewById(R.id.user_et)).setText("123456");
		tap(auth, R.id.sure_btn);
		// A wrong authorisation code leaves the line at its old total.
		assertEquals("授权码或密码错误", lastToast());
		assertEquals("6.0", text(main, R.id.total_amount));
		((EditText) auth.findViewById(R.id.user_et)).setText("990001");
		// An accepted code applies the pending price and closes the discount dialog.
		tap(auth, R.id.sure_btn);
		assertFalse(sale.isShowing());
		assertEquals(5.0, main.billOrders.get(0).goods.sellprice, 0);
		assertEquals("5.0", text(main, R.id.total_amount));
	}

	@Test
	public void giftALine() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		enter(main, "6901234567001");
		enter(main, "6901234567002");
		// Gifting zeroes the second line (3.5), so only the first line's 2.0 is left in the total.
		row(main, 1).findViewById(R.id.goodssend_btn).performClick();
		assertEquals(0.0, main.billOrders.get(1).totalprice, 0);
		assertEquals("2.0", text(main, R.id.total_amount));
	}

	@Test
	public void cashierWithoutTheRolesCannotDiscountOrGift() throws Exception {
		MainWorkFgt main = startSaleScreenAs(CASHIER, CASHIER_PWD);
		enter(main, "6901234567001");
		row(main, 0).findViewById(R.id.goodssale_btn).performClick();
		assertEquals("您没有折扣权限", lastToast());
		row(main, 0).findViewById(R.id.goodssend_btn).performClick();
		assertEquals("您没有赠送权限", lastToast());
		// Both refusals leave the single 2.0 line untouched.
		assertEquals("2.0", text(main, R.id.total_amount));
	}

	@Test
	public void pickASalespersonAtCheckout() throws Exception {
		// This preference makes checkout go through the salesperson picker first.
		SharedPreferencesUtil.putString("IS_SHOW_SELLER", "1");
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		main.findViewById(R.id.sell_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick instanceof EmpolyeeDialog);
		ListView list = (ListView) pick.findViewById(R.id.employee_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The row view is built from the dialog's adapter and clicked directly, which picks the
		// first of the two listed salespeople.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("王导购", text(main, R.id.employeename_tv));
		// The checkout screen is started for a result and carries the chosen salesperson in its
		// intent.
		Intent checkout = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(SellOutUI.class.getName(), checkout.getComponent().getClassName());
		assertEquals("2001", ((com.calveria.bypos.entity.Employee) checkout.getSerializableExtra("employee")).getCode());
	}

	@Test
	public void attachAMemberFromTheMenuGivesMemberPrices() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		attachMember(ui, "100002");
		assertEquals("100002", text(main, R.id.vipno_tv));
		// Attaching the member reprices the line already on the bill (2.0 to 1.8), and goods
		// scanned afterwards (3.5) come in at 3.2, so 1.8 + 3.2 = 5.0.
		assertEquals(1.8, main.billOrders.get(0).goods.sellprice, 0);
		enter(main, "6901234567002");
		assertEquals(3.2, main.billOrders.get(1).goods.sellprice, 0);
		assertEquals("5.0", text(main, R.id.total_amount));
	}

	@Test
	public void memberOfPriceType4GetsTheSecondMemberPrice() throws Exception {
		JSONObject member = backOffice.getState().getJSONArray("members").getJSONObject(1);
		// Unlike the tests that restore at startup, this change stays in place for the whole test.
		member.put("prefetype", "4");
		try {
			PosWorkUI ui = startSaleScreen();
			MainWorkFgt main = ui.mainWorkFgt;
			enter(main, "6901234567001");
			attachMember(ui, "100002");
			enter(main, "6901234567002");
			assertEquals(1.7, main.billOrders.get(0).goods.sellprice, 0);
			assertEquals(3.0, main.billOrders.get(1).goods.sellprice, 0);
			// Here the prices are 1.7 and 3.0, so 1.7 + 3.0 = 4.7.
			assertEquals("4.7", text(main, R.id.total_amount));
		} finally {
			member.put("prefetype", "2");
		}
	}

	@Test
	public void returnModeMakesTheBillNegative() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		menu(ui, R.id.reject_btn);
		assertEquals("退款结算", text(main, R.id.sell_btn));
		enter(main, "6901234567002");
		// In return mode the 3.5 goods enters the bill as -3.5.
		assertEquals("-3.5", text(main, R.id.total_amount));
		main.findViewById(R.id.sell_btn).performClick();
		Intent checkout = shadowOf(ui).getNextStartedActivityForResult().intent;
		// Checkout receives paymethod 2, the code unsentSale uses for a refund, and the negative
		// amount.
		assertEquals(2, checkout.getIntExtra("paymethod", 0));
		assertEquals(-3.5, checkout.getDoubleExtra("amount", 0), 0);
	}

	@Test
	public void hangRecallAndDeleteBills() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		enter(main, "6901234567002");
		// Kept so the recalled bill can be shown to come back under the same number.
		String billno = main.billno;
		menu(ui, R.id.hang_bill_btn);
		assertEquals(0, main.billOrders.size());
		assertEquals("0.0", text(main, R.id.total_amount));
		// Holding the bill clears the screen and starts a new bill number.
		assertFalse(billno.equals(main.billno));
		menu(ui, R.id.load_bill_btn);
		Dialog bills = ShadowDialog.getLatestDialog();
		assertTrue(bills instanceof HangBillDialog);
		// The dialog lists one held bill and the two goods of the selected bill.
		assertEquals(1, ((ListView) bills.findViewById(R.id.handbill_listview)).getAdapter().getCount());
		assertEquals(2, ((ListView) bills.findViewById(R.id.billgoods_listview)).getAdapter().getCount());
		// Confirming restores the held bill's number, both lines and the 2.0 + 3.5 = 5.5 total.
		tap(bills, R.id.sure_btn);
		assertEquals(billno, main.billno);
		assertEquals(2, main.billOrders.size());
		assertEquals("5.5", text(main, R.id.total_amount));

		menu(ui, R.id.hang_bill_btn);
		menu(ui, R.id.load_bill_btn);
		bills = ShadowDialog.getLatestDialog();
		// Deleting asks for confirmation first. Confirming it removes the held bill from both the
		// list and the store's table.
		tap(bills, R.id.delete_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.sure_btn);
		assertEquals(0, ((ListView) bills.findViewById(R.id.handbill_listview)).getAdapter().getCount());
		assertEquals(0, main.handbillDb.getHangBill("101").size());
	}

	@Test
	public void aTypedPriceEmptiesTheCodeField() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		// A code shaped like a price still adds a line and then empties the code field.
		enter(main, "8.8");
		assertEquals(1, main.billOrders.size());
		assertEquals("", text(main, R.id.code_et));
	}

	@Test
	public void aRecalledBillKeepsItsGoodsIds() throws Exception {
		PosWorkUI ui = startSaleScreen();
		enter(ui.mainWorkFgt, "6901234567003");
		enter(ui.mainWorkFgt, "6901234567005");
		menu(ui, R.id.hang_bill_btn);
		menu(ui, R.id.load_bill_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.sure_btn);
		// After a hold and a recall the lines keep their goods ids, 3 and 5, instead of losing
		// them.
		assertEquals(3, ui.mainWorkFgt.billOrders.get(0).goods.id);
		assertEquals(5, ui.mainWorkFgt.billOrders.get(1).goods.id);
	}

	// ---------------------------------------------------------------- helpers

	public static MainWorkFgt startSaleScreenAs(String code, String pwd) throws Exception {
		login(code, pwd);
		PosWorkUI ui = Robolectric.buildActivity(PosWorkUI.class, new Intent()).setup().get();
		// The fragment and its view come into being after setup returns, so both are awaited
		// before they are used.
		waitFor(() -> ui.mainWorkFgt != null && ui.mainWorkFgt.getView() != null);
		return ui.mainWorkFgt;
	}

	/** Menu 会员 → Vip_setting: types the member code on its keypad, looks it up, then confirms. */
	static void attachMember(PosWorkUI ui, String code) {
		menu(ui, R.id.vip_setting_btn);
		Dialog vip = ShadowDialog.getLatestDialog();
		assertTrue(vip instanceof Vip_setting);
		// The array is indexed by digit, so the code may contain only the characters 0 to 9.
		int[] keys = {R.id.key0_btn, R.id.key1_btn, R.id.key2_btn, R.id.key3_btn, R.id.key4_btn, R.id.key5_btn,
				R.id.key6_btn, R.id.key7_btn, R.id.key8_btn, R.id.key9_btn};
		for (char c : code.toCharArray()) {
			tap(vip, keys[c - '0']);
		}
		// The first confirm looks the member up and shows its details. The second confirm attaches
		// the member to the bill.
		tap(vip, R.id.sure_btn);
		assertTrue(text(vip, R.id.userinfo_tv).startsWith("会员号:" + code));
		tap(vip, R.id.sure_btn);
	}

	/** Waits for the goods grid's background load (the fragment's goodsth thread) to finish. */
	public static void goodsLoaded(MainWorkFgt main) throws Exception {
		// The loader thread is a private field, read by reflection so the test can join it.
		Field f = MainWorkFgt.class.getDeclaredField("goodsth");
		f.setAccessible(true);
		Thread loader = (Thread) f.get(main);
		if (loader != null) {
			// This is null when no load has been started, and the join gives up after 10 seconds.
			loader.join(10000);
		}
		// Runs the UI updates the loader posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a code into the code field and presses Enter, as a scanner does. */
	public static void enter(MainWorkFgt main, String code) {
		EditText et = (EditText) main.findViewById(R.id.code_et);
		et.setText(code);
		// Both halves of the key press are sent, since a scanner sends Enter after the code.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the slide menu and taps one of its entries. */
	public static void menu(PosWorkUI ui, int id) {
		ui.mainWorkFgt.findViewById(R.id.more_btn).performClick();
		MenuFgt menu = (MenuFgt) ui.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame);
		// performClick returns false when the entry has no click listener, so a dead entry fails
		// here.
		assertTrue(menu.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(MainWorkFgt main, int i) {
		ListView list = (ListView) main.findViewById(R.id.billgoods_listview);
		// A null convertView makes the adapter build a new row each time, wired the same way as
		// the rows on screen.
		return main.billAdapter.getView(i, null, list);
	}

	static View tile(MainWorkFgt main, int i) {
		GridView grid = (GridView) main.findViewById(R.id.goods_listview);
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.panel1);
	}

	public static void tap(Dialog d, int id) {
		// Fails when the view has no click listener. The idle then runs whatever the click posted,
		// such as a new dialog or a toast.
		assertTrue(d.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String text(MainWorkFgt main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static String displayText(File display) throws Exception {
		// The display bytes are decoded as GBK.
		return new String(Files.readAllBytes(display.toPath()), Charset.forName("GBK"));
	}

	static JSONObject saleParam(String key) {
		// Returns the live entry inside the back-office state, so changes to it affect what the
		// screen receives next time it loads. Returns null when no entry has the key.
		for (Object o : backOffice.getState().getJSONObject("store").getJSONArray("SaleParam")) {
			if (key.equals(((JSONObject) o).getString("keyid"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * A sale of today (paymethod 1) or refund (2) not yet uploaded, paid in one line by the given pay way, stored
	 * as the checkout stores it; returns its bill number.
	 */
	public static String unsentSale(int paymethod, int payway, double total) {
		PaymentDB db = new PaymentDB(RuntimeEnvironment.getApplication());
		Payment p = new Payment();
		p.userid = 11;
		p.storeId = 101;
		p.cashier = 11;
		// The bill number is "18" followed by up to eight digits of the nanosecond clock, which
		// keeps numbers distinct between calls.
		p.note = "18" + System.nanoTime() % 100000000L;
		p.paymethod = paymethod;
		p.paytype = payway;
		p.total = total;
		p.getmoney = total;
		p.createtime = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
		// The store's id for the saved payment comes back as a string and links the pay line below
		// to it.
		String id = db.savePayment(p);
		PayDetail pay = new PayDetail();
		pay.paymentid = Integer.parseInt(id);
		pay.paymethod = payway;
		pay.total = new BigDecimal(total);
		pay.finaltotal = new BigDecimal(total);
		new PaymentPayDB(RuntimeEnvironment.getApplication()).savePayDetail(pay);
		return p.note;
	}

	public static JSONObject storedSellLog(String note) {
		// Returns null until the sale with this note has been uploaded.
		for (Object o : backOffice.getState().getJSONArray("selllogs")) {
			if (note.equals(((JSONObject) o).getString("note"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void switchingToRateModeStartsTheRateAfresh() throws Exception {
		MainWorkFgt main = startSaleScreen().mainWorkFgt;
		enter(main, "6901234567003");
		row(main, 0).findViewById(R.id.goodssale_btn).performClick();
		Dialog sale = ShadowDialog.getLatestDialog();
		// Digits typed before switching mode (150 here) are dropped. The 80 typed after the switch
		// is a rate, so 6.0 × 0.8 = 4.8.
		tap(sale, R.id.key1_btn);
		tap(sale, R.id.key5_btn);
		tap(sale, R.id.key0_btn);
		tap(sale, R.id.salerate_btn);
		tap(sale, R.id.key8_btn);
		tap(sale, R.id.key0_btn);
		tap(sale, R.id.sure_btn);
		assertEquals(4.8, main.billOrders.get(0).goods.sellprice, 0);
	}

	@Test
	public void lineAndNewGoodsDialogsAskAgainForWhatIsNoNumber() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		row(main, 0).findViewById(R.id.goodsnum_tv).performClick();
		Dialog num = ShadowDialog.getLatestDialog();
		// Confirming with nothing typed gives a toast, keeps the dialog open and changes nothing,
		// so the total stays 2.0.
		tap(num, R.id.sure_btn);
		assertEquals("请输入数量!", lastToast());
		assertTrue(num.isShowing());
		num.dismiss();
		row(main, 0).findViewById(R.id.goodsprice_tv).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		tap(price, R.id.sure_btn);
		assertEquals("请输入价格!", lastToast());
		assertTrue(price.isShowing());
		price.dismiss();
		assertEquals("2.0", text(main, R.id.total_amount));

		// Both dialogs are built and shown directly here, without the unknown-code prompt, to
		// check their own input rules.
		AddProductDialog temp = new AddProductDialog(ui, "6920000000002", "临时商品", null);
		temp.show();
		((EditText) temp.findViewById(R.id.sellprice_et)).setText(".");
		tap(temp, R.id.sure_btn);
		assertEquals("请输入商品售价!", lastToast());
		assertTrue(temp.isShowing());
		temp.dismiss();
		CreateGoodsDialog create = new CreateGoodsDialog(ui, "6920000000001", "云端示例饼干", null);
		create.show();
		((EditText) create.findViewById(R.id.sellprice_et)).setText("9.9");
		((EditText) create.findViewById(R.id.importprice_et)).setText(".");
		tap(create, R.id.sure_btn);
		assertEquals("请输入正确的商品价格!", lastToast());
		assertTrue(create.isShowing());
	}

	@Test
	public void confirmingAfterDeletingTheHeldBillKeepsTheSaleOnScreen() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		menu(ui, R.id.hang_bill_btn);
		// The new bill gets its own number once the first bill has been held.
		enter(main, "6901234567002");
		String billno = main.billno;
		menu(ui, R.id.load_bill_btn);
		Dialog bills = ShadowDialog.getLatestDialog();
		tap(bills, R.id.delete_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.sure_btn);
		// Once the only held bill is deleted, confirming the dialog leaves the current sale (one
		// 3.5 line) and its number as they were.
		tap(bills, R.id.sure_btn);
		assertEquals(billno, main.billno);
		assertEquals(1, main.billOrders.size());
		assertEquals("3.5", text(main, R.id.total_amount));
	}

	@Test
	public void goodsWhoseStockIsUnknownAreAddedWhateverTheNegativeStockRule() throws Exception {
		JSONObject rule = saleParam("NegativeStockOper");
		// An empty rule value is checked against goods both with and without stock information.
		rule.put("keyvalue", "");
		MainWorkFgt main;
		try {
			main = startSaleScreen().mainWorkFgt;
		} finally {
			rule.put("keyvalue", "2");
		}
		enter(main, "8.8"); // the no-barcode goods: the stock service knows no such code
		assertEquals(1, main.billOrders.size());
		enter(main, "6901234567004"); // out of stock: an unset rule adds nothing
		assertEquals(1, main.billOrders.size());
		// Another price-shaped code is added, just as the first one was.
		enter(main, "6.6");
		assertEquals(2, main.billOrders.size());
	}

	@Test
	public void aViewMadeAgainKeepsTheOpenBillsNumber() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgt main = ui.mainWorkFgt;
		enter(main, "6901234567001");
		menu(ui, R.id.hang_bill_btn);
		menu(ui, R.id.load_bill_btn);
		tap(ShadowDialog.getLatestDialog(), R.id.sure_btn);
		String billno = main.billno;
		// Detaching and re-attaching the fragment throws away its view and builds it again.
		ui.getSupportFragmentManager().beginTransaction().detach(main).commit();
		ui.getSupportFragmentManager().executePendingTransactions();
		ui.getSupportFragmentManager().beginTransaction().attach(main).commit();
		ui.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// The number of the recalled bill survives the new view, both on the fragment and on its
		// lines.
		assertEquals(billno, main.billno);
		assertEquals(billno, main.billOrders.get(0).billno);
	}
}

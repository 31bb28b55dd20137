/*
 * Drives the sale screen end to end through the query dialogs of its slide menu. It covers the
 * local and online flow lists with reprints, returns refunded at the payment gateway, the till
 * summary, stock queries, presell lists, mall orders, and the cashier's role checks. Each test
 * first sets pos through startSale or startSaleScreen. It then sells through toCheckout, a
 * SellOutUI built from the captured intent and finishCheckout, and opens a dialog with
 * openFromMenu. List rows are built from adapters and matched on their first column. Uploaded data
 * is read from the inherited backOffice state, payments from gateway, printed text from the
 * receipt file, and anything that arrives later is polled with waitFor.
 */
package com.calveria.bypos.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.ui.MallOrderUI;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SellOutUI;
import com.calveria.bypos.ui.SettingUI;
import com.calveria.bypos.ui.fragment.MainWorkFgt;
import com.calveria.bypos.ui.fragment.MainWorkFgtTest;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QueryDialogsTest extends PosTestBase {

	/**
	 * The sale screen under test. The menu, return and checkout helpers all read it, so every test
	 * must set it before calling them.
	 */
	PosWorkUI pos;

	@Test
	public void localFlowListsTodaysSaleShowsItsLinesAndReprintsIt() throws Exception {
		startSale();
		// sellCash tenders a 10 note for this item, which sells at 2.00, as the mall slip test
		// shows.
		String note = sellCash("6901234567001");
		Dialog d = openFromMenu(R.id.flow_btn);
		row(d, R.id.orderbill_listview, note).performClick();
		assertEquals("矿泉水550ml", text(d, R.id.ordergoods_listview, 0));
		// Empties the receipt file so the checks below see only the reprint.
		clearReceipt();
		d.findViewById(R.id.printbill_btn).performClick();
		// A 10 note for the 2.00 water gives change of 10 − 2.00 = 8.00, so this line shows the
		// local reprint keeps the cash tendered.
		waitFor(() -> receiptText().contains("找  零:8.00"));
		assertTrue(receiptText().contains("NO:" + note));
		assertTrue(receiptText().contains("矿泉水550ml"));
	}

	@Test
	public void onlineFlowListsUploadedSaleAndReprintsIt() throws Exception {
		startSale();
		String note = sellCash("6901234567001");
		// The online list is filled from uploaded sales, so the sale must reach the back office
		// before the dialog opens.
		waitFor(() -> sellLog(note) != null);
		Dialog d = openFromMenu(R.id.online_flow_btn);
		waitFor(() -> find(d, R.id.orderbill_listview, note) != null);
		row(d, R.id.orderbill_listview, note).performClick();
		assertEquals("矿泉水550ml", text(d, R.id.ordergoods_listview, 0));
		clearReceipt();
		d.findViewById(R.id.printbill_btn).performClick();
		waitFor(() -> receiptText().contains("NO:" + note));
		// The online reprint shows change of 0.00 for the same kind of cash sale whose local
		// reprint shows 8.00.
		assertTrue(receiptText().contains("找  零:0.00"));
	}

	@Test
	public void returningAScanPaidBillStoresTheNegativeSaleAndRefundsAtTheGateway() throws Exception {
		startSale();
		String note = sellScan("6901234567002", "134000000000000001");
		waitFor(() -> sellLog(note) != null);
		returnBill(note);
		waitFor(() -> "REFUNDED".equals(gateway.getOrder(note).get("order_status")));
		// The gateway keeps amounts in fen: the split test's 2.00 WeChat share refunds as 200, so
		// 350 here means 3.50.
		assertEquals("350", gateway.getOrder(note).get("refunded_amount"));
	}

	@Test
	public void splitPaymentsBookEachTendersShareAndTheReturnRefundsTheScanShare() throws Exception {
		startSale();
		ShadowActivity.IntentForResult req = toCheckout("6901234567003"); // 6.00: card 5.00, then cash
		SellOutUI sell = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		// The card tender is keyed first as 5 with a card number; cash then covers the rest.
		click(sell, R.id.bankcard_btn);
		Dialog bank = ShadowDialog.getLatestDialog();
		((EditText) bank.findViewById(R.id.amount_tv)).setText("5");
		((EditText) bank.findViewById(R.id.code_et)).setText("6222020000001234");
		bank.findViewById(R.id.sure_btn).performClick();
		click(sell, R.id.cash10_img);
		click(sell, R.id.payment_btn);
		String card = finishCheckout(req, sell);

		// The second sale's WeChat payment code must be funded before it is scanned.
		gateway.fund("134000000000000003", 10000);
		req = toCheckout("6901234567003"); // 6.00: cash 4.00, then WeChat
		SellOutUI sell2 = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		// Keying 4 and pressing payment books 4.00 in cash and leaves 6.00 − 4.00 = 2.00 for
		// WeChat.
		click(sell2, R.id.key4_btn);
		click(sell2, R.id.payment_btn);
		click(sell2, R.id.wechat_btn);
		Dialog scan = ShadowDialog.getLatestDialog();
		((EditText) scan.findViewById(R.id.code_et)).setText("134000000000000003");
		// The scan dialog closes once the gateway payment is done, so waiting on it keeps
		// finishCheckout from running early.
		waitFor(() -> !scan.isShowing());
		String note = finishCheckout(req, sell2);
		waitFor(() -> sellLog(card) != null && sellLog(note) != null);
		JSONArray cardPays = sellLog(card).getJSONArray("paydetail"), scanPays = sellLog(note).getJSONArray("paydetail");
		// Cash is booked at the rest of the bill, 6.00 − 5.00 = 1.00, not at the 10 note handed
		// over, and it comes before the card in paydetail although the card was tendered first.
		assertEquals(1.0, cardPays.getJSONObject(0).getDoubleValue("total"), 0.001); // cash
		assertEquals(5.0, cardPays.getJSONObject(1).getDoubleValue("total"), 0.001); // card
		assertEquals(4.0, scanPays.getJSONObject(0).getDoubleValue("total"), 0.001); // cash
		assertEquals(2.0, scanPays.getJSONObject(1).getDoubleValue("total"), 0.001); // WeChat
		returnBill(note);
		waitFor(() -> "REFUNDED".equals(gateway.getOrder(note).get("order_status")));
		assertEquals("200", gateway.getOrder(note).get("refunded_amount"));
		// The return's uploaded sale is found through returnednote on the original sale's log.
		JSONArray backPays = sellLog(sellLog(note).getString("returnednote")).getJSONArray("paydetail");
		assertEquals(-4.0, backPays.getJSONObject(0).getDoubleValue("total"), 0.001); // each tender gives back its own part
		assertEquals(-2.0, backPays.getJSONObject(1).getDoubleValue("finaltotal"), 0.001);
	}

	@Test
	public void tillSummaryCountsTodaysBillsAndStockIsQueriedByCodeAndByCategory() throws Exception {
		startSale();
		sellCash("6901234567001");
		Dialog cashier = openFromMenu(R.id.cashier_btn);
		// Row 0 of the cashier panel is the day's bill count; one cash sale gives 1.
		View first = ((ViewGroup) cashier.findViewById(R.id.cashier_panel)).getChildAt(0);
		assertEquals("当天订单数", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.value_tv)).getText().toString());
		cashier.dismiss();

		Dialog stock = openFromMenu(R.id.stock_btn);
		((EditText) stock.findViewById(R.id.orderno_et)).setText("6901234567003");
		stock.findViewById(R.id.query_btn).performClick();
		waitFor(() -> stockRows(stock).size() == 1);
		// The count is read from the stored goods row, so the check holds whatever inventory
		// earlier sales have left.
		assertEquals("薯片/6901234567003 " + stored("goods", "code", "6901234567003").get("inventory"), stockRows(stock).get(0));
		((RadioButton) stock.findViewById(R.id.rbQueryCategoryBtn)).setChecked(true);
		((EditText) stock.findViewById(R.id.orderno_et)).setText("日用品");
		stock.findViewById(R.id.query_btn).performClick();
		waitFor(() -> stockRows(stock).size() == 2);
		assertTrue(stockRows(stock).contains("纸巾/6901234567005 " + stored("goods", "code", "6901234567005").get("inventory")));
		assertTrue(stockRows(stock).contains("散装苹果/10006 " + stored("goods", "code", "10006").get("inventory")));
	}

	@Test
	public void tillSummaryShowsTodaysSalesReturnsAndFirstAndLastBillTimes() throws Exception {
		// A sale of 12.5 and a return of −3.5 are put in place before the screen opens, so the
		// summary must count both.
		MainWorkFgtTest.unsentSale(1, 1, 12.5);
		MainWorkFgtTest.unsentSale(2, 1, -3.5);
		startSale();
		ViewGroup rows = (ViewGroup) openFromMenu(R.id.cashier_btn).findViewById(R.id.cashier_panel);
		String today = DateUtils.getTimeStamp("yyyy-MM-dd ");
		String[] shown = new String[5];
		// Row 0, the bill count, is skipped; rows 1 to 4 hold sales, returns, and the first and
		// last bill times.
		for (int i = 1; i < 5; i++) {
			shown[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.value_tv)).getText().toString();
		}
		assertEquals("12.5 -3.5", shown[1] + " " + shown[2]);
		// The times are only required to start with today's date and a space, because their clock
		// part depends on when the test runs.
		assertTrue(shown[3] + shown[4], shown[3].startsWith(today) && shown[4].startsWith(today));
	}

	@Test
	public void mallOrderSlipPrintsPriceCountThenSubtotal() throws Exception {
		startSale();
		Dialog d = openFromMenu(R.id.mall_order_btn);
		waitFor(() -> mallRow(d, "M202400001") != null);
		click(view(d, "M202400001"), R.id.sure_btn);
		waitFor(() -> receiptText().contains("谢谢惠顾"));
		// (?s) lets .* span lines; the slip must have one line with name, price 2.0, count 2 and
		// subtotal 4.0 in that order, since 2.0 × 2 = 4.0.
		assertTrue(receiptText(), receiptText().matches("(?s).*\\n矿泉水550ml +2\\.0 +2 +4\\.0\\n.*"));
	}

	@Test
	public void presellBillsAreListedForThePickedTimesShownAndDeleted() throws Exception {
		startSale();
		// With this setting, sell_btn opens a salesperson dialog, which the test answers with
		// employee 2001 before checkout starts.
		SharedPreferencesUtil.putString("IS_SHOW_SELLER", "1");
		MainWorkFgt main = pos.mainWorkFgt;
		((EditText) main.getView().findViewById(R.id.code_et)).setText("6901234567003");
		main.getView().findViewById(R.id.search_img).performClick();
		waitFor(() -> !main.billOrders.isEmpty());
		main.getView().findViewById(R.id.sell_btn).performClick();
		Dialog sellers = ShadowDialog.getLatestDialog();
		waitFor(() -> find(sellers, R.id.employee_listview, "2001") != null);
		find(sellers, R.id.employee_listview, "2001").performClick();
		ShadowActivity.IntentForResult req = shadowOf(pos).getNextStartedActivityForResult();
		SellOutUI sell = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		click(sell, R.id.presell_btn);
		waitFor(() -> sell.isFinishing());
		// Passes SellOutUI's result back to the sale screen by hand, because the two activities
		// are built apart.
		shadowOf(pos).receiveResult(req.intent, shadowOf(sell).getResultCode(), shadowOf(sell).getResultIntent());
		String note = req.intent.getStringExtra("billno");
		// The presell reaches the back office under the bill number carried on the checkout
		// intent.
		assertNotNull(stored("presells", "note", note));

		Dialog d = openFromMenu(R.id.presell_btn);
		waitFor(() -> find(d, R.id.presellorderbill_listview, note) != null);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A start of 00:00 tomorrow leaves out today's presell, and a start of 00:00 today brings
		// it back, so the query really filters on the start time.
		pickTime(d, R.id.starttime_tv, tomorrow, 0, 0);
		d.findViewById(R.id.query_btn).performClick();
		waitFor(() -> find(d, R.id.presellorderbill_listview, note) == null);
		pickTime(d, R.id.starttime_tv, Calendar.getInstance(), 0, 0);
		d.findViewById(R.id.query_btn).performClick();
		waitFor(() -> find(d, R.id.presellorderbill_listview, note) != null);

		row(d, R.id.presellorderbill_listview, note).performClick();
		// The detail list loads after the row is tapped, so the test waits until it holds exactly
		// the one item sold.
		waitFor(() -> ((ListView) d.findViewById(R.id.presellordergoods_listview)).getAdapter().getCount() == 1);
		assertEquals("薯片", text(d, R.id.presellordergoods_listview, 0));
		d.findViewById(R.id.delete_btn).performClick();
		// After the success toast, the presell must be gone both from the back office and from the
		// dialog's list.
		waitFor(() -> "删除成功！".equals(lastToast()));
		assertNull(stored("presells", "note", note));
		assertNull(find(d, R.id.presellorderbill_listview, note));
	}

	@Test
	public void presellQueryKeepsToThePickedTimesOfDay() throws Exception {
		pos = startSaleScreen();
		Calendar today = Calendar.getInstance();
		// A presell made at 04:08 today is put straight into the back office state, with no sale
		// behind it.
		backOffice.getState().getJSONArray("presells").add(JSON.parseObject(String.format(
				"{id:1,storeid:101,employee:21,note:'P0408',total:6,createtime:'%tF 04:08:00'}", today)));
		// Presells are listed per salesperson, so employee 21 is set first; without one, the menu
		// refuses, as the role test shows.
		pos.mainWorkFgt.updateEmployee(JSON.parseObject("{id:21,code:'2001'}", Employee.class));
		Dialog d = openFromMenu(R.id.presell_btn);
		waitFor(() -> find(d, R.id.presellorderbill_listview, "P0408") != null);
		pickTime(d, R.id.starttime_tv, today, 0, 0);
		// The window 00:00 to 00:01 today leaves out the 04:08 bill, so the query must compare
		// times of day and not just dates.
		pickTime(d, R.id.endtime_tv, today, 0, 1);
		d.findViewById(R.id.query_btn).performClick();
		waitFor(() -> find(d, R.id.presellorderbill_listview, "P0408") == null);
	}

	@Test
	public void mallOrdersAreListedByStateViewedShippedCompletedAndPrinted() throws Exception {
		startSale();
		JSONObject order = stored("mallorders", "orderno", "M202400001");
		Dialog d = openFromMenu(R.id.mall_order_btn);
		waitFor(() -> mallRow(d, "M202400001") != null);
		// The list opens on one order state; M202400002 only shows once the completed list is
		// picked at the end.
		assertNull(mallRow(d, "M202400002"));
		MallOrderUI ui = view(d, "M202400001");
		assertEquals("未处理", ((TextView) ui.findViewById(R.id.orderstate_tv)).getText().toString());
		assertEquals(2, ((ListView) ui.findViewById(R.id.goods_listview)).getAdapter().getCount());
		click(ui, R.id.sure_btn);
		waitFor(() -> receiptText().contains("M202400001"));
		assertTrue(receiptText().contains("移动商城订单"));
		click(ui, R.id.sendgoods_btn);
		waitFor(ui::isFinishing);
		// order is the same JSONObject held in the back office state, so shipping shows up as
		// posstatus 3 without reading the row again.
		assertEquals(3, order.getIntValue("posstatus"));

		d.findViewById(R.id.sended_btn).performClick();
		waitFor(() -> mallRow(d, "M202400001") != null);
		ui = view(d, "M202400001");
		// In the shipped list, the same button turns into the completion button.
		assertEquals("确认完成", ((TextView) ui.findViewById(R.id.sendgoods_btn)).getText().toString());
		click(ui, R.id.sendgoods_btn);
		waitFor(ui::isFinishing);
		// Confirming completion from the shipped list sets posstatus to 1.
		assertEquals(1, order.getIntValue("posstatus"));

		d.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> mallRow(d, "M202400002") != null);
	}

	@Test
	public void aBillPaidThroughTheLeShuaGatewayIsRefundedThere() throws Exception {
		startSale();
		// With these three settings in place, the scan sale and its return must still end with the
		// order marked REFUNDED at gateway.
		SharedPreferencesUtil.putString("PAYINTERFLAG", "1");
		SharedPreferencesUtil.putString("TERMINALSN", "1000001");
		SharedPreferencesUtil.putString("TERMINALKEY", "lepkey0001");
		String note = sellScan("6901234567002", "134000000000000002");
		waitFor(() -> sellLog(note) != null);
		returnBill(note);
		waitFor(() -> "REFUNDED".equals(gateway.getOrder(note).get("order_status")));
	}

	@Test
	public void theMenuRefusesWhatTheCashiersRolesOrStateDoNotAllow() throws Exception {
		login(CASHIER, CASHIER_PWD);
		pos = Robolectric.buildActivity(PosWorkUI.class, new Intent()).setup().get();
		waitFor(() -> pos.mainWorkFgt != null && pos.mainWorkFgt.getView() != null);
		View menu = pos.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame).getView();
		// Each refused action must still consume the tap and leave its own permission toast.
		tap(menu, R.id.return_bill_btn);
		assertEquals("您没有按单退货权限", lastToast());
		tap(menu, R.id.stock_btn);
		assertEquals("您没有库存查询权限", lastToast());
		tap(menu, R.id.setting_btn);
		assertEquals("您没有系统设置权限", lastToast());
		// Drains every activity the taps started and checks that none is SettingUI; an intent
		// without a component counts as not SettingUI.
		for (Intent next; (next = shadowOf(pos).getNextStartedActivity()) != null; ) {
			assertFalse(SettingUI.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
		}
		// the presell flow lists one salesperson's bills: none has been picked yet
		tap(menu, R.id.presell_btn);
		assertEquals("请选择营业员！", lastToast());
		// None of the refused actions may have opened its query dialog.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof QueryReturnBillDialog || shown instanceof QueryGoodsStockDialog || shown instanceof QueryPresellFlowDialog);
		}
		SharedPreferencesUtil.putString("CASHIER_AUTHORITY", "4");
		Dialog online = openFromMenu(R.id.online_flow_btn);
		// tap needs a View, so the shown dialog's content view is searched for the reprint button.
		tap(online.findViewById(android.R.id.content), R.id.printbill_btn);
		assertEquals("您没有查询补打权限", lastToast());
	}

	/** Returns the bill from the return dialog and checks the negative sale stored here and on the back office. */
	private void returnBill(String note) throws Exception {
		Dialog d = openFromMenu(R.id.return_bill_btn);
		waitFor(() -> find(d, R.id.orderbill_listview, note) != null);
		row(d, R.id.orderbill_listview, note).performClick();
		d.findViewById(R.id.returnbill_btn).performClick();
		// Confirms the prompt that the return button opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		assertEquals("[" + note + "]退货成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv)).getText().toString());
		Payment back = null;
		// The local return payment names the original bill in relanote; if more than one matches,
		// the last one wins.
		for (Payment p : new PaymentDB(pos).getAllPaymentWithLocal("101")) {
			if (note.equals(p.relanote)) {
				back = p;
			}
		}
		assertNotNull(back);
		// The return's total is the sale's total negated; for example, a 3.50 sale gives −3.50.
		assertEquals(-sellLog(note).getDoubleValue("total"), back.total, 0.001);
		assertEquals(2, sellLog(back.note).getIntValue("paymethod"));
		// The original sale's uploaded log must point back to the return's bill number.
		assertEquals(back.note, sellLog(note).getString("returnednote"));
	}

	private static void tap(View parent, int id) {
		// performClick returns true only when a click listener ran; the main looper is then idled
		// so any toasts and dialogs the click posted are in place.
		assertTrue(parent.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog openFromMenu(int id) throws Exception {
		View menu = pos.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame).getView();
		assertTrue(menu.findViewById(id).performClick());
		// The newest shown dialog is taken as the one the button opened.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in, opens the sale screen, and starts this test's bills after those the stand-ins hold. */
	private void startSale() throws Exception {
		pos = startSaleScreen();
		// Each test's database is new, so its bills restart at 0001 while the stand-ins keep earlier tests'
		// bills: continue after the back office's last bill (sent at login), leaving room for bills paid
		// at the gateway but never uploaded.
		LakalaApplication app = LakalaApplication.getInstance();
		String last = app.getLastBillNo(LakalaApplication.getStoreId());
		int next = Integer.parseInt(SharedPreferencesUtil.getString("LAST_LOGIN_MAX_CODE", "0")) + 1000;
		// The last four characters of the last bill number are replaced by the back office's
		// highest code plus 1000; for example, a number ending in 0007 with a highest code of 25
		// ends in 1025. A sum above 9999 makes the number longer.
		app.updateLastBillNo(LakalaApplication.getStoreId(), last.substring(0, last.length() - 4) + next);
		// A new bill is started only after the last number has moved on.
		pos.mainWorkFgt.newBill();
	}

	/** The stock rows as "name/code count". */
	private static List<String> stockRows(Dialog d) {
		ListView lv = (ListView) d.findViewById(R.id.goods_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.inventory_tv)).getText());
		}
		return rows;
	}

	/** Opens the time picker of the field, picks the day and time, and confirms. */
	private static void pickTime(Dialog d, int field, Calendar day, int hour, int minute) {
		d.findViewById(field).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup content = (ViewGroup) popup.getContentView();
		// The popup's first child holds the date picker and then the time picker; its second child
		// is the confirm button.
		ViewGroup pickers = (ViewGroup) content.getChildAt(0);
		((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) pickers.getChildAt(1)).setHour(hour);
		((TimePicker) pickers.getChildAt(1)).setMinute(minute);
		content.getChildAt(1).performClick();
		// The field must now show the chosen day as yyyy-MM-dd followed by HH:mm; for example, the
		// 00:00 picks show the date then 00:00.
		assertEquals(String.format("%tF %02d:%02d", day, hour, minute), ((TextView) d.findViewById(field)).getText().toString());
	}

	/** The mall order's row (its number shows in name_tv), or null. */
	private static View mallRow(Dialog d, String orderno) {
		ListView lv = (ListView) d.findViewById(R.id.order_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (orderno.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** Taps the row's view button and builds the detail screen it starts. */
	private MallOrderUI view(Dialog d, String orderno) {
		assertTrue(mallRow(d, orderno).findViewById(R.id.view_btn).performClick());
		// The detail screen is started from the sale screen, so its intent is taken from pos's
		// shadow.
		Intent next = shadowOf(pos).getNextStartedActivity();
		return Robolectric.buildActivity(MallOrderUI.class, next).setup().get();
	}

	/** The row of the list whose first column shows the text, or null. */
	private static View find(Dialog d, int list, String first) {
		ListView lv = (ListView) d.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows are rebuilt from the adapter each call, so the search always sees the adapter's
			// current data.
			if (first.equals(((TextView) row.findViewById(R.id.item1_tv)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static View row(Dialog d, int list, String first) {
		// Same as find, but fails with the sought text as the message when no row matches.
		View row = find(d, list, first);
		assertNotNull(first, row);
		return row;
	}

	private static String text(Dialog d, int list, int position) {
		ListView lv = (ListView) d.findViewById(list);
		// Reads item1_tv of the row at that position, built straight from the adapter.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.item1_tv)).getText().toString();
	}

	private void clearReceipt() throws Exception {
		// Truncates the receipt file to zero bytes, so later text checks see only new output.
		Files.write(receipt.toPath(), new byte[0]);
	}

	private static JSONObject sellLog(String note) {
		// The uploaded sale with that bill number, or null until the sale has been sent.
		return stored("selllogs", "note", note);
	}

	/** The stand-in's stored row of the list with that value, read under the stand-in's lock. */
	private static JSONObject stored(String list, String key, String value) {
		synchronized (backOffice) {
			for (Object o : backOffice.getState().getJSONArray(list)) {
				// The first row whose key reads as that string wins; a row without the key reads
				// null and is skipped.
				if (value.equals(((JSONObject) o).getString(key))) {
					return (JSONObject) o;
				}
			}
			return null;
		}
	}

	/** Puts the goods on the sale screen and opens checkout; returns it. */
	private ShadowActivity.IntentForResult toCheckout(String code) throws Exception {
		MainWorkFgt main = pos.mainWorkFgt;
		((EditText) main.getView().findViewById(R.id.code_et)).setText(code);
		assertTrue(main.getView().findViewById(R.id.search_img).performClick());
		// The search adds the goods to billOrders later, so selling waits until the bill is not
		// empty.
		waitFor(() -> !main.billOrders.isEmpty());
		assertTrue(main.getView().findViewById(R.id.sell_btn).performClick());
		// The request is returned so that finishCheckout can feed SellOutUI's result back to the
		// sale screen.
		return shadowOf(pos).getNextStartedActivityForResult();
	}

	private String finishCheckout(ShadowActivity.IntentForResult req, SellOutUI sell) throws Exception {
		// Runs the main looper 20 ms ahead so that checkout work posted with a delay, including
		// its finish, has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(sell.isFinishing());
		shadowOf(pos).receiveResult(req.intent, shadowOf(sell).getResultCode(), shadowOf(sell).getResultIntent());
		// The bill number is the billno extra on the intent that started checkout.
		return req.intent.getStringExtra("billno");
	}

	/** Sells the goods for cash with a 10 note; returns the bill number. */
	private String sellCash(String code) throws Exception {
		ShadowActivity.IntentForResult req = toCheckout(code);
		SellOutUI sell = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		click(sell, R.id.cash10_img);
		click(sell, R.id.payment_btn);
		return finishCheckout(req, sell);
	}

	/** Sells the goods by WeChat with the customer's payment code (funded first); returns the bill number. */
	private String sellScan(String code, String payCode) throws Exception {
		gateway.fund(payCode, 10000);
		ShadowActivity.IntentForResult req = toCheckout(code);
		SellOutUI sell = Robolectric.buildActivity(SellOutUI.class, req.intent).setup().get();
		click(sell, R.id.wechat_btn);
		Dialog scan = ShadowDialog.getLatestDialog();
		((EditText) scan.findViewById(R.id.code_et)).setText(payCode);
		waitFor(() -> !scan.isShowing());
		return finishCheckout(req, sell);
	}

	@Test
	public void aReturnWhoseRefundFailsIsNeitherStoredNorSent() throws Exception {
		startSale();
		String note = sellScan("6901234567002", "134000000000000004");
		waitFor(() -> sellLog(note) != null);
		// The gateway address is kept so the finally block can put it back for later tests.
		String pay = System.getProperty("bypos.sqb.url");
		System.setProperty("bypos.sqb.url", "http://127.0.0.1:1"); // the gateway cannot be reached
		try {
			Dialog d = openFromMenu(R.id.return_bill_btn);
			waitFor(() -> find(d, R.id.orderbill_listview, note) != null);
			row(d, R.id.orderbill_listview, note).performClick();
			d.findViewById(R.id.returnbill_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
			// Waits for the refund failure toast before the address is restored.
			waitFor(() -> "退款失败".equals(lastToast()));
		} finally {
			System.setProperty("bypos.sqb.url", pay);
		}
		// A failed refund leaves no trace: the gateway order stays PAID, the sale's log has no
		// return, and no local payment names the sale.
		assertEquals("PAID", gateway.getOrder(note).get("order_status"));
		assertNull(sellLog(note).get("returnednote"));
		for (Payment p : new PaymentDB(pos).getAllPaymentWithLocal("101")) {
			assertFalse(note.equals(p.relanote));
		}
	}

	@Test
	public void presellDeleteAsksForABillAfterANewQueryAndTheDefaultEndIsTheDaysLastMinute() throws Exception {
		pos = startSaleScreen();
		Calendar today = Calendar.getInstance();
		backOffice.getState().getJSONArray("presells").add(JSON.parseObject(String.format(
				"{id:7,storeid:101,employee:21,note:'P0409',total:6,createtime:'%tF 04:09:00',relaList:[]}", today)));
		pos.mainWorkFgt.updateEmployee(JSON.parseObject("{id:21,code:'2001'}", Employee.class));
		Dialog d = openFromMenu(R.id.presell_btn);
		// The end field defaults to 23:59 today.
		assertEquals(String.format("%tF 23:59", today), ((TextView) d.findViewById(R.id.endtime_tv)).getText().toString());
		waitFor(() -> find(d, R.id.presellorderbill_listview, "P0409") != null);
		// A row is selected before the new query, so the delete below tests that a re-query drops
		// that selection.
		row(d, R.id.presellorderbill_listview, "P0409").performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickTime(d, R.id.starttime_tv, tomorrow, 0, 0);
		d.findViewById(R.id.query_btn).performClick();
		waitFor(() -> find(d, R.id.presellorderbill_listview, "P0409") == null);
		d.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the re-query, delete asks for a bill and leaves the presell on the back office.
		assertEquals("请选择预售单", lastToast());
		assertNotNull(stored("presells", "note", "P0409"));
	}

	@Test
	public void mallOrdersAndStockRowsChangeOnlyWithTheirListsNotice() throws Exception {
		startSale();
		Dialog mall = openFromMenu(R.id.mall_order_btn);
		waitFor(() -> mallRow(mall, "M202400001") != null);
		mall.findViewById(R.id.sended_btn).performClick();
		ListView orders = (ListView) mall.findViewById(R.id.order_listview);
		// This is read just after the switch and before the new list arrives. Equal counts show
		// the adapter did not change its data without telling the ListView; the list only empties
		// later.
		assertEquals(orders.getCount(), orders.getAdapter().getCount());
		waitFor(() -> orders.getAdapter().getCount() == 0);
		mall.dismiss();

		Dialog stock = openFromMenu(R.id.stock_btn);
		((EditText) stock.findViewById(R.id.orderno_et)).setText("6901234567003");
		stock.findViewById(R.id.query_btn).performClick();
		waitFor(() -> stockRows(stock).size() == 1);
		((RadioButton) stock.findViewById(R.id.rbQueryCategoryBtn)).setChecked(true);
		((EditText) stock.findViewById(R.id.orderno_et)).setText("日用品");
		stock.findViewById(R.id.query_btn).performClick();
		ListView goods = (ListView) stock.findViewById(R.id.goods_listview);
		// The same check for the stock list right after a category query starts.
		assertEquals(goods.getCount(), goods.getAdapter().getCount());
		waitFor(() -> stockRows(stock).size() == 2);
	}
}

/*
 * Drives the member features end to end from the sale screen. Each test opens a dialog through the
 * slide menu, types with the on-screen digit keys and taps buttons, then follows each activity the
 * app starts by rebuilding it from its intent. Asserts read the screens and also the back office's
 * shared JSON state, whose member, store and cashier objects change in place as requests are
 * handled. Tests that change that state put the old values back in a finally block, so later tests
 * start from the same data. The helpers build on each other: lookUp uses menu, keys and click, and
 * payByStoredValue uses addGoods, attachMember and started.
 */
package com.calveria.bypos.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SellOutUI;
import com.calveria.bypos.ui.Vip_Pay_Method;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The member jobs, from the slide menu of the sale screen: 会员管理 (VipDialog and the screens it opens),
 * 会员 (Vip_setting) and 积分兑换 (Vip_Points_Exchange), against the back-office stand-in.
 */
public class VipDialogTest extends PosTestBase {

	/**
	 * Indexed by digit value, so keys() maps the character '7' to KEYS[7]; any character outside
	 * '0' to '9' falls outside the array and throws.
	 */
	private static final int[] KEYS = {R.id.key0_btn, R.id.key1_btn, R.id.key2_btn, R.id.key3_btn, R.id.key4_btn,
			R.id.key5_btn, R.id.key6_btn, R.id.key7_btn, R.id.key8_btn, R.id.key9_btn};

	/** The member as the back-office stand-in stores it. */
	private static JSONObject member(String code) {
		// The object returned is the live entry in the back office's state, so tests read
		// server-side changes through it without fetching it again.
		for (Object o : backOffice.getState().getJSONArray("members")) {
			if (code.equals(((JSONObject) o).getString("code"))) {
				return (JSONObject) o;
			}
		}
		// A code missing from the list gives null, and a caller that reads it at once fails with a
		// NullPointerException.
		return null;
	}

	/** Taps the slide-menu entry and returns the dialog it opened. */
	private static Dialog menu(PosWorkUI ui, int id) {
		// performClick returns false when the view has no click listener, so this assert fails
		// early if the menu entry is not wired.
		assertTrue(ui.findViewById(id).performClick());
		return ShadowDialog.getLatestDialog();
	}

	private static void keys(Object screen, String digits) {
		for (char c : digits.toCharArray()) {
			// Dialogs and activities both have findViewById but share no type that declares it, so
			// the screen is cast by its runtime class.
			View key = screen instanceof Dialog ? ((Dialog) screen).findViewById(KEYS[c - '0'])
					: ((Activity) screen).findViewById(KEYS[c - '0']);
			key.performClick();
		}
	}

	private static String text(Object screen, int id) {
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void click(Dialog d, int id) throws Exception {
		d.findViewById(id).performClick();
		// waitFor is given a condition that is already true; the tests do this after each action
		// whose effect arrives after the click returns.
		waitFor(() -> true);
	}

	/** Member management with the member looked up by code. */
	private static Dialog lookUp(PosWorkUI ui, String code) throws Exception {
		Dialog d = menu(ui, R.id.vip_btn);
		keys(d, code);
		click(d, R.id.sure_btn);
		return d;
	}

	/** Taps the button, then SURE on the confirm dialog it opens. */
	private static void confirm(Dialog owner, int buttonId) throws Exception {
		owner.findViewById(buttonId).performClick();
		// The latest dialog here is the confirm dialog that the tap on the button has just opened.
		click(ShadowDialog.getLatestDialog(), R.id.sure_btn);
	}

	/** Builds the activity the app has just started, from a parcelled copy of its intent as the system would. */
	private static <T extends Activity> T started(Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each call consumes one start;
		// the assert checks the queue is in the expected order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// A round trip through a Parcel means the extras must survive marshalling, as they must on
		// a device; Robolectric would otherwise pass the very same objects along.
		Parcel p = Parcel.obtain();
		next.writeToParcel(p, 0);
		// The position is reset to zero so the read starts from the first byte written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return Robolectric.buildActivity(cls, copy).setup().get();
	}

	private static ListView rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Without populateItems the ListView has no child views, and getChildAt in cell() would
		// return null.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String cell(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void addGoods(PosWorkUI ui, String code) throws Exception {
		((TextView) ui.findViewById(R.id.code_et)).setText(code);
		ui.findViewById(R.id.search_img).performClick();
		// Entering a code and pressing search looks the goods up and adds a line to the bill; the
		// tests read that line from billOrders.
		waitFor(() -> true);
	}

	/** Attaches the member to the sale through the menu's 会员 entry (query, then confirm). */
	private static void attachMember(PosWorkUI ui, String code) throws Exception {
		Dialog d = menu(ui, R.id.vip_setting_btn);
		keys(d, code);
		click(d, R.id.sure_btn);
		// The first SURE queries the code; the second, on the same dialog, attaches the member
		// that was found.
		click(d, R.id.sure_btn);
	}

	/**
	 * Sells one bottle of water (member price 1.8) to member 100002, who has no card password, paid with the
	 * stored-value card; returns the bill number.
	 */
	private static String payByStoredValue(PosWorkUI ui) throws Exception {
		addGoods(ui, "6901234567001");
		attachMember(ui, "100002");
		ui.findViewById(R.id.sell_btn).performClick();
		// Pressing sell starts SellOutUI, and the member-pay button there starts Vip_Pay_Method,
		// each taken from the start queue in turn.
		SellOutUI sell = started(SellOutUI.class);
		sell.findViewById(R.id.btn_member_pay).performClick();
		Vip_Pay_Method pay = started(Vip_Pay_Method.class);
		pay.findViewById(R.id.btn_payment).performClick();
		// The payment counts as done only when both screens have finished; the bill number is then
		// read from the intent SellOutUI was started with.
		waitFor(() -> sell.isFinishing() && pay.isFinishing());
		return sell.getIntent().getStringExtra("billno");
	}

	private static Dialog_Vip_Add openRecharge(Dialog vip, String amount) {
		vip.findViewById(R.id.btn_add).performClick();
		// The recharge amount is typed into the field directly rather than through the digit keys.
		Dialog_Vip_Add add = started(Dialog_Vip_Add.class);
		((TextView) add.findViewById(R.id.et_realmoney)).setText(amount);
		return add;
	}

	@Test
	public void lookUpAMemberAndAttachItToTheSale() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		Dialog d = lookUp(ui, "100001");
		assertEquals("陈会员", text(d, R.id.tv_name_info));
		assertEquals("100001", text(d, R.id.tv_number_info));
		assertEquals("13900000001", text(d, R.id.tv_phone_info));
		assertEquals(m.getString("totalpoint"), text(d, R.id.tv_point_info));
		// The balance is compared as the float's own string form, so a stored 100 reads as
		// "100.0".
		assertEquals(m.getFloatValue("nowmoney") + "", text(d, R.id.tv_balance_info));
		d.findViewById(R.id.keycancel_btn).performClick();
		// A single press is not enough here; per the inline note it takes a quick second one to
		// clear what was typed.
		d.findViewById(R.id.keycancel_btn).performClick(); // a quick second press clears the code
		keys(d, "999999");
		click(d, R.id.sure_btn);
		// 999999 belongs to no member, so the lookup shows the not-found toast.
		assertEquals("会员不存在", lastToast());
		d.dismiss();

		addGoods(ui, "6901234567001");
		// 2.0 is the water's normal price; after attaching member 100001 it drops to 1.8, that is
		// 2.0 times 90 percent.
		assertEquals(2.0, ui.mainWorkFgt.billOrders.get(0).totalprice, 0.001);
		attachMember(ui, "100001"); // prices at 90 percent
		assertEquals(1.8, ui.mainWorkFgt.billOrders.get(0).totalprice, 0.001);
		assertEquals("100001", text(ui, R.id.vipno_tv));
	}

	@Test
	public void reportACardLostAndReopenIt() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		try {
			Dialog d = lookUp(ui, "100001");
			// state "1" marks the card as lost and "0" as open; the asserts read it straight from
			// the back-office object.
			confirm(d, R.id.btn_lost);
			assertEquals("挂失成功", lastToast());
			assertEquals("1", m.getString("state"));
			// Reporting an already lost card again is refused with a different toast and leaves
			// the state at "1".
			confirm(d, R.id.btn_lost);
			assertEquals("该卡已挂失", lastToast());
			confirm(d, R.id.btn_notlost);
			assertEquals("重新开通成功", lastToast());
			assertEquals("0", m.getString("state"));
		} finally {
			// Puts the card back to open even if an assert failed, since the next test shares this
			// member object.
			m.put("state", "0");
		}
	}

	@Test
	public void reissueACard() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100002");
		try {
			// Reissue opens Dialog_Vip_Reapp with the old card number filled in; the new number is
			// keyed in on that screen.
			confirm(lookUp(ui, "100002"), R.id.btn_reapp);
			Dialog_Vip_Reapp reapp = started(Dialog_Vip_Reapp.class);
			assertEquals("100002", text(reapp, R.id.et_oldcard_number));
			keys(reapp, "200002");
			reapp.findViewById(R.id.btn_reapp_sure).performClick();
			waitFor(() -> true);
			assertEquals("新的会员卡号补办成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The back office changes the code on the same member entry, so the old number 100002
			// no longer finds anyone.
			assertEquals("200002", m.getString("code"));
			assertEquals("周会员", text(lookUp(ui, "200002"), R.id.tv_name_info));
			lookUp(ui, "100002");
			assertEquals("会员不存在", lastToast());
		} finally {
			// Restores the original code, which later tests look up by.
			m.put("code", "100002");
		}
	}

	@Test
	public void rechargeByCashBankCardAndScanPay() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		float before = m.getFloatValue("nowmoney");
		Dialog vip = lookUp(ui, "100001");

		Dialog_Vip_Add add = openRecharge(vip, "100");
		add.findViewById(R.id.tv_sendmoney).performClick();
		waitFor(() -> true);
		// Tapping the gift field asks the back office for the gift amount; 100 gets 10, so the
		// balance rises by 110.
		assertEquals("10", text(add, R.id.et_sendmoney)); // the stand-in's rule: 100 gets 10
		add.findViewById(R.id.btn_pay_crash).performClick();
		waitFor(() -> true);
		assertEquals("会员卡充值成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before + 110, m.getFloatValue("nowmoney"), 0.001);
		String slip = receiptText();
		// The slip must show the amount, the gift, the new balance (before + 110, as a float
		// string) and the cash payment method.
		assertTrue(slip, slip.contains("储值卡充值凭证") && slip.contains("充值金额：100") && slip.contains("赠送金额：10")
				&& slip.contains("会员余额：" + (before + 100f + 10f)) && slip.contains("现金"));

		add = openRecharge(vip, "50");
		add.findViewById(R.id.btn_pay_card).performClick();
		// The bank-card button opens a dialog for the card number; confirming it credits 50 more,
		// making before + 160 in total.
		Dialog bank = ShadowDialog.getLatestDialog();
		((TextView) bank.findViewById(R.id.code_et)).setText("6222000011112222");
		click(bank, R.id.sure_btn);
		assertEquals(before + 160, m.getFloatValue("nowmoney"), 0.001);
		assertTrue(receiptText().contains("银行卡"));

		add = openRecharge(vip, "20");
		// Gives this payment code funds at the payment gateway so the scan payment can succeed.
		gateway.fund("130000000000000009", 2000);
		add.findViewById(R.id.btn_pay_weixin).performClick();
		Dialog scan = ShadowDialog.getLatestDialog();
		((TextView) scan.findViewById(R.id.code_et)).setText("130000000000000009"); // 18 digits submit
		waitFor(() -> !scan.isShowing());
		assertEquals(before + 180, m.getFloatValue("nowmoney"), 0.001);
		assertTrue(receiptText().contains("微信"));
	}

	@Test
	public void scanPayRechargeCreditsNothingWhenTheCustomerDoesNotPay() throws Exception {
		// the shop pays through the XML gateway: its failure reply reaches the dialog's listener as SURE
		JSONObject store = backOffice.getState().getJSONObject("store");
		JSONObject saved = (JSONObject) store.clone();
		// payinterflag "1", together with a terminal serial and key, routes scan payments through
		// the other gateway the inline note names.
		store.put("payinterflag", "1");
		store.put("terminalsn", "1000001");
		store.put("terminalkey", "lepkey0001");
		try {
			PosWorkUI ui = startSaleScreen();
			JSONObject m = member("100001");
			float before = m.getFloatValue("nowmoney");
			Dialog_Vip_Add add = openRecharge(lookUp(ui, "100001"), "20");
			add.findViewById(R.id.btn_pay_zhifubao).performClick();
			Dialog scan = ShadowDialog.getLatestDialog();
			((TextView) scan.findViewById(R.id.code_et)).setText("280000000000000404"); // never funded
			// The code was never funded, so the gateway's refusal shows this toast; the scan
			// dialog stays open and the balance does not change.
			waitFor(() -> "付款码无效".equals(lastToast()));
			assertTrue(scan.isShowing());
			assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
			// No slip header appears, so a refused payment printed no recharge slip.
			assertFalse(receiptText().contains("储值卡充值凭证"));
		} finally {
			// putAll writes the saved values back over the three changed keys.
			store.putAll(saved);
		}
	}

	@Test
	public void rechargeRefusesAnAmountOfOne() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		float before = m.getFloatValue("nowmoney");
		openRecharge(lookUp(ui, "100001"), "1").findViewById(R.id.btn_pay_crash).performClick();
		// An amount of exactly 1 is refused before any request goes out, with the same toast used
		// for input that is not a number.
		assertEquals("请输入大于1的数字", lastToast());
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
	}

	@Test
	public void rechargeAndPointsNeedTheCashiersRoles() throws Exception {
		JSONObject cashier = (JSONObject) backOffice.getState().getJSONArray("cashiers").get(0);
		String roles = cashier.getString("roles");
		// The list leaves out 1; with it, the recharge and point-edit buttons are both refused, as
		// the toasts below show.
		cashier.put("roles", "2,3,4,5,6,7,8,9,10,11,12,13");
		try {
			PosWorkUI ui = startSaleScreen();
			JSONObject m = member("100001");
			float money = m.getFloatValue("nowmoney");
			Dialog vip = lookUp(ui, "100001");
			openRecharge(vip, "100").findViewById(R.id.btn_pay_crash).performClick();
			assertEquals("您没有充值的权限", lastToast());
			assertEquals(money, m.getFloatValue("nowmoney"), 0.001);
			vip.findViewById(R.id.btn_edit_point).performClick();
			assertEquals("您当前没有会员积分操作的权限!", lastToast());
		} finally {
			cashier.put("roles", roles);
		}
	}

	@Test
	public void rechargeNeedsTheShopsSwitch() throws Exception {
		JSONObject store = backOffice.getState().getJSONObject("store");
		// vipcharge "0" turns off recharging for this terminal; the finally block sets it back to
		// "1".
		store.put("vipcharge", "0");
		try {
			PosWorkUI ui = startSaleScreen();
			openRecharge(lookUp(ui, "100001"), "100").findViewById(R.id.btn_pay_crash).performClick();
			assertEquals("后台已经设置此终端不能充值会员卡", lastToast());
		} finally {
			store.put("vipcharge", "1");
		}
	}

	@Test
	public void addAndRemovePoints() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		int usable = m.getIntValue("useablepoint"), total = m.getIntValue("totalpoint");
		Dialog vip = lookUp(ui, "100001");
		vip.findViewById(R.id.btn_edit_point).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		// The dialog opens in add mode by default, so 50 adds to both usable and total points.
		keys(p, "50");
		click(p, R.id.sure_btn);
		assertEquals("积分操作成功", lastToast());
		assertEquals(usable + 50, m.getIntValue("useablepoint"));
		assertEquals(total + 50, m.getIntValue("totalpoint"));
		// The member dialog refreshes its point label from the reply without another lookup.
		assertEquals((total + 50) + "", text(vip, R.id.tv_point_info));

		vip.findViewById(R.id.btn_edit_point).performClick();
		p = ShadowDialog.getLatestDialog();
		// Switching to reduce mode takes 30 off the usable points only, leaving usable + 20 after
		// the earlier +50; the total is not checked.
		p.findViewById(R.id.reduceMemberPoint).performClick();
		keys(p, "30");
		click(p, R.id.sure_btn);
		assertEquals(usable + 20, m.getIntValue("useablepoint"));
	}

	@Test
	public void removingMorePointsThanUsableIsRefused() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100002");
		int usable = m.getIntValue("useablepoint");
		lookUp(ui, "100002").findViewById(R.id.btn_edit_point).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		p.findViewById(R.id.reduceMemberPoint).performClick();
		// One more than the member's usable points is refused; the dialog stays open so the amount
		// can be corrected.
		keys(p, (usable + 1) + "");
		click(p, R.id.sure_btn);
		assertEquals("会员可用积分不足", lastToast());
		assertTrue(p.isShowing());
		assertEquals(usable, m.getIntValue("useablepoint"));
	}

	@Test
	public void exchangePointsForAGift() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		JSONObject gift = (JSONObject) backOffice.getState().getJSONArray("gifts").get(0);
		int usable = m.getIntValue("useablepoint"), stock = gift.getIntValue("count");
		Dialog d = menu(ui, R.id.points_exchange_btn);
		((TextView) d.findViewById(R.id.et_points_exchange)).setText("100001");
		click(d, R.id.btn_points_exchange_query);
		assertEquals("陈会员", text(d, R.id.tv_name_info));
		ListView gifts = (ListView) d.findViewById(R.id.lv_points_exchange);
		shadowOf(gifts).populateItems();
		// The back office offers two gifts; the first costs 100 points.
		assertEquals(2, gifts.getChildCount());
		assertEquals("矿泉水550ml", cell(gifts, 0, R.id.tv_gift_name));
		assertEquals("100", cell(gifts, 0, R.id.tv_needpoints));
		// Tapping the row selects that gift before the exchange is confirmed; the exchange takes
		// its points and one unit of its stock.
		gifts.getChildAt(0).performClick();
		confirm(d, R.id.btn_points_exchange);
		assertEquals("积分兑换成功", lastToast());
		assertEquals(usable - 100, m.getIntValue("useablepoint"));
		assertEquals(stock - 1, gift.getIntValue("count"));
	}

	@Test
	public void returnAStoredValueOrderByBillNumber() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100002");
		float before = m.getFloatValue("nowmoney");
		String billno = payByStoredValue(ui);
		// Member 100002 pays 1.8 for the water, the member price paid from the stored value.
		assertEquals(before - 1.8, m.getFloatValue("nowmoney"), 0.001);

		lookUp(ui, "100002").findViewById(R.id.btn_order_return).performClick();
		Dialog_Order_Return ret = started(Dialog_Order_Return.class);
		((TextView) ret.findViewById(R.id.et_order_query)).setText(billno);
		ret.findViewById(R.id.btn_order_query).performClick();
		waitFor(() -> true);
		assertEquals(billno, text(ret, R.id.tv_billno_number));
		// A stored-value sale is shown as a negative amount, so 1.8 appears as "-1.8".
		assertEquals("-1.8", text(ret, R.id.tv_billno_account));
		ListView lines = rows(ret, R.id.lv_goods);
		assertEquals(1, lines.getChildCount());
		assertEquals("6901234567001", cell(lines, 0, R.id.tv_item1));
		ret.findViewById(R.id.btn_order_return).performClick();
		waitFor(() -> true);
		assertEquals("退货成功", lastToast());
		// Returning the order gives the 1.8 back, so the balance is where it started.
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);

		((TextView) ret.findViewById(R.id.et_order_query)).setText(billno); // a second return of the same bill
		ret.findViewById(R.id.btn_order_return).performClick();
		waitFor(() -> true);
		assertEquals("未查询到会员交易", lastToast());
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
	}

	@Test
	public void storedValuePayStoresEachLinesOwnTotalAndTheCashiersCode() throws Exception {
		PosWorkUI ui = startSaleScreen();
		// The drink line is added first, so after payByStoredValue the lines hold 3.2 and then
		// 1.8, each in the order it was added.
		addGoods(ui, "6901234567002"); // member price 3.2, then water at 1.8
		payByStoredValue(ui);
		// Reads the sale saved locally for store 101 and its lines, to check each line keeps its
		// own total rather than the bill's.
		Payment p = new PaymentDB(ui).getAllPaymentWithLocal("101").get(0);
		ArrayList<PaymentDetail> lines = new PaymentDetailDB(ui).getAllPaymentDetail("" + p.id);
		assertEquals(3.2, lines.get(0).total, 0.001);
		assertEquals(1.8, lines.get(1).total, 0.001);
		JSONArray orders = backOffice.getState().getJSONArray("memberorders");
		// The newest member order in the back office must carry the logged-in cashier's code as
		// its operator.
		assertEquals(MANAGER, orders.getJSONObject(orders.size() - 1).getString("operatorcode"));
	}

	@Test
	public void presellToAMemberStoresTheMemberPriceAtTheMembersPercent() throws Exception {
		PosWorkUI ui = startSaleScreen();
		// With this preference set, the presell button opens a dialog listing employees, and
		// choosing one uploads the presale.
		SharedPreferencesUtil.putString("PRESALESELEMP", "1");
		addGoods(ui, "6901234567001");
		attachMember(ui, "100002"); // member price 1.8, percent 95
		ui.findViewById(R.id.sell_btn).performClick();
		started(SellOutUI.class).findViewById(R.id.presell_btn).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.employee_listview);
		// The employee list fills in after a request, so the test waits for at least one row
		// before clicking it.
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> "上传预售数据成功".equals(lastToast()));
		JSONObject line = backOffice.getState().getJSONArray("presells").getJSONObject(0).getJSONArray("relaList").getJSONObject(0);
		// mprice is the member price times the member's percent: 1.8 × 95 / 100 = 1.71.
		assertEquals(1.71, line.getDoubleValue("mprice"), 0.001);
	}

	@Test
	public void memberRecordsListLocalSalesWithLinesAndReturnOne() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100002");
		String billno = payByStoredValue(ui);
		float paid = m.getFloatValue("nowmoney");

		menu(ui, R.id.vip_btn).findViewById(R.id.btn_pay_record).performClick();
		Dialog_member_record rec = started(Dialog_member_record.class);
		ListView orders = rows(rec, R.id.lv_order);
		assertEquals(1, orders.getChildCount());
		// The order row shows the bill number and its amount, 1.8; the line row shows the goods
		// code and a count of 1.0.
		assertEquals(billno, cell(orders, 0, R.id.tv_item1));
		assertEquals("1.8", cell(orders, 0, R.id.tv_item2));
		orders.getChildAt(0).performClick();
		assertEquals("1.8", text(rec, R.id.tv_order_account));
		ListView lines = rows(rec, R.id.lv_ordergoods);
		assertEquals(1, lines.getChildCount());
		assertEquals("6901234567001", cell(lines, 0, R.id.tv_item1));
		assertEquals("1.0", cell(lines, 0, R.id.tv_item2));

		rec.findViewById(R.id.btn_return_order).performClick();
		waitFor(() -> true);
		assertEquals("退货成功", lastToast());
		// Returning the order gives the 1.8 back on top of the balance left after paying.
		assertEquals(paid + 1.8, m.getFloatValue("nowmoney"), 0.001);
		// Per the inline note, closing the success tip removes the local record, after which the
		// order list is empty and the bill number is gone from the summary.
		ShadowDialog.getLatestDialog().dismiss(); // the tip closed: the local record goes
		waitFor(() -> true);
		assertEquals(0, rows(rec, R.id.lv_order).getChildCount());
		assertFalse(text(rec, R.id.tv_order_number).contains(billno));
	}

	@Test
	public void memberManagementHandsTheFoundMemberToItsListener() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MemberInfo[] got = new MemberInfo[1];
		// The listener receives the found member as params[0]; ctx and event are not used here.
		VipDialog d = new VipDialog(ui, (ctx, event, params) -> got[0] = (MemberInfo) params[0]);
		d.show();
		keys(d, "100001");
		click(d, R.id.sure_btn);
		assertEquals("100001", got[0].getCode());
		((TextView) d.findViewById(R.id.input_et)).setText("");
		keys(d, "100002");
		click(d, R.id.sure_btn);
		assertEquals("100002", got[0].getCode());
		got[0] = null;
		((TextView) d.findViewById(R.id.input_et)).setText("");
		keys(d, "999999");
		click(d, R.id.sure_btn);
		assertEquals("会员不存在", lastToast());
		assertNull(got[0]); // the earlier member is not handed on for a code that was not found
	}

	@Test
	public void rechargeRefusedByTheServerPrintsNoSlip() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		float before = m.getFloatValue("nowmoney");
		Dialog vip = lookUp(ui, "100001");
		// Reporting the card lost first makes the back office refuse the recharge that follows.
		confirm(vip, R.id.btn_lost);
		openRecharge(vip, "100").findViewById(R.id.btn_pay_crash).performClick();
		waitFor(() -> true);
		assertEquals("会员卡已挂失", lastToast());
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
		assertFalse(receiptText().contains("储值卡充值凭证"));
	}

	@Test
	public void rechargeRefusesAmountsThatAreNotNumbers() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		float before = m.getFloatValue("nowmoney");
		Dialog vip = lookUp(ui, "100001");
		// "1..5" does not parse as a number, so it gets the same toast as an amount that is too
		// small.
		openRecharge(vip, "1..5").findViewById(R.id.btn_pay_crash).performClick();
		assertEquals("请输入大于1的数字", lastToast());
		Dialog_Vip_Add add = openRecharge(vip, "50");
		((TextView) add.findViewById(R.id.et_sendmoney)).setText(".");
		add.findViewById(R.id.btn_pay_card).performClick();
		assertEquals("请输入正确的赠送金额", lastToast());
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
	}

	@Test
	public void pointsNeedAChosenBoxAndAnAmountThatFits() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100001");
		int usable = m.getIntValue("useablepoint");
		Dialog vip = lookUp(ui, "100001");
		vip.findViewById(R.id.btn_edit_point).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		// The add box starts checked, so this tap leaves neither box checked; SURE then changes
		// nothing and the dialog stays open.
		p.findViewById(R.id.rechargeMemberPoint).performClick(); // unchecked: neither box is chosen
		keys(p, "30");
		click(p, R.id.sure_btn);
		assertEquals(usable, m.getIntValue("useablepoint"));
		assertTrue(p.isShowing());
		p.dismiss();

		vip.findViewById(R.id.btn_edit_point).performClick();
		p = ShadowDialog.getLatestDialog();
		// Eleven nines is rejected as too large before any request goes out.
		keys(p, "99999999999");
		click(p, R.id.sure_btn);
		assertEquals("积分数量过大", lastToast());
		assertEquals(usable, m.getIntValue("useablepoint"));
	}

	@Test
	public void memberOrderListReturnsTheHighlightedOrder() throws Exception {
		PosWorkUI ui = startSaleScreen();
		JSONObject m = member("100002");
		float before = m.getFloatValue("nowmoney");
		String billno = payByStoredValue(ui);
		// Starts the member order list directly, with the member code, the store id as an int and
		// the cashier's code as extras.
		Intent i = new Intent(ui, Dialog_Vip_Pay_query.class).putExtra("membercode", "100002").putExtra("storeid", 101)
				.putExtra("usercode", MANAGER);
		Dialog_Vip_Pay_query q = Robolectric.buildActivity(Dialog_Vip_Pay_query.class, i).setup().get();
		waitFor(() -> true);
		ListView orders = rows(q, R.id.lv_order);
		assertEquals(1, orders.getChildCount());
		assertEquals(billno, cell(orders, 0, R.id.tv_item1));
		// The tapped row becomes the highlighted order, and the return button then acts on that
		// order.
		orders.getChildAt(0).performClick();
		q.findViewById(R.id.btn_return_order).performClick();
		waitFor(() -> true);
		assertEquals("退货成功", lastToast());
		assertEquals(before, m.getFloatValue("nowmoney"), 0.001);
	}
}

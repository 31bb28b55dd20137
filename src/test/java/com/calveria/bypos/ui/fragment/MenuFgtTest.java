package com.calveria.bypos.ui.fragment;

import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.menu;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.storedSellLog;
import static com.calveria.bypos.ui.fragment.MainWorkFgtTest.unsentSale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.dialog.HangBillDialog;
import com.calveria.bypos.dialog.MallOrderDialog;
import com.calveria.bypos.dialog.QueryCashierDialog;
import com.calveria.bypos.dialog.QueryFlowDialog;
import com.calveria.bypos.dialog.QueryGoodsStockDialog;
import com.calveria.bypos.dialog.QueryOnlineFlowDialog;
import com.calveria.bypos.dialog.QueryReturnBillDialog;
import com.calveria.bypos.dialog.SynDataDialog;
import com.calveria.bypos.dialog.TipsDialog;
import com.calveria.bypos.dialog.VipDialog;
import com.calveria.bypos.dialog.Vip_Points_Exchange;
import com.calveria.bypos.dialog.Vip_setting;
import com.calveria.bypos.ui.PosEnum;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SettingUI;
import com.calveria.bypos.ui.UpdatePwdUI;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The slide menu MenuFgt behind the sale screen. */
public class MenuFgtTest extends PosTestBase {

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		unsentSale(1, 1, 12.5);
		unsentSale(2, 1, -3.5);
		PosWorkUI ui = startSaleScreen();
		MenuFgt menu = (MenuFgt) ui.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame);
		assertEquals("今日收款：9.0", ((TextView) menu.findViewById(R.id.today_cash_tv)).getText().toString());
		Object[][] entries = {
				{R.id.vip_btn, VipDialog.class}, {R.id.vip_setting_btn, Vip_setting.class},
				{R.id.points_exchange_btn, Vip_Points_Exchange.class}, {R.id.load_bill_btn, HangBillDialog.class},
				{R.id.flow_btn, QueryFlowDialog.class}, {R.id.online_flow_btn, QueryOnlineFlowDialog.class},
				{R.id.return_bill_btn, QueryReturnBillDialog.class}, {R.id.cashier_btn, QueryCashierDialog.class},
				{R.id.stock_btn, QueryGoodsStockDialog.class},
				{R.id.mall_order_btn, MallOrderDialog.class}, {R.id.syn_btn, SynDataDialog.class},
				{R.id.setting_btn, SettingUI.class}, {R.id.update_pwd_btn, UpdatePwdUI.class}};
		for (Object[] e : entries) {
			menu(ui, (Integer) e[0]);
			if (Dialog.class.isAssignableFrom((Class<?>) e[1])) {
				Dialog d = ShadowDialog.getLatestDialog();
				assertEquals(e[1], d.getClass());
				waitFor(() -> !(d instanceof SynDataDialog) || !d.isShowing());
				d.dismiss();
			} else {
				Intent next = shadowOf(ui).getNextStartedActivity();
				assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			}
		}
		menu(ui, R.id.hang_bill_btn);
		assertEquals("当前没有商品，不能挂单", lastToast());
		menu(ui, R.id.cash_box_btn);
		waitFor(() -> receiptText().equals("\u001bp\u0007"));
		menu(ui, R.id.reject_btn);
		assertEquals(PosEnum.REJECT, ui.mainWorkFgt.posState);
	}

	@Test
	public void choosingAnEntryClosesTheMenu() throws Exception {
		PosWorkUI ui = startSaleScreen();
		menu(ui, R.id.cashier_btn);
		assertFalse(ui.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame).getView().isShown());
	}

	@Test
	public void cashierWithoutTheRoleIsTold() throws Exception {
		MainWorkFgt main = MainWorkFgtTest.startSaleScreenAs(CASHIER, CASHIER_PWD);
		PosWorkUI ui = (PosWorkUI) main.getActivity();
		while (shadowOf(ui).getNextStartedActivity() != null) {
			// drop what the login screen started
		}
		String[][] refused = {{"vip_btn", "会员登记"}, {"reject_btn", "商品退货"}, {"return_bill_btn", "按单退货"},
				{"stock_btn", "库存查询"}, {"setting_btn", "系统设置"}, {"cash_box_btn", "开钱箱"}};
		for (String[] r : refused) {
			menu(ui, ui.getResources().getIdentifier(r[0], "id", ui.getPackageName()));
			assertEquals("您没有" + r[1] + "权限", lastToast());
		}
		assertEquals(PosEnum.INIT, main.posState);
		assertEquals("", receiptText());
		assertNull(shadowOf(ui).getNextStartedActivity());
		menu(ui, R.id.flow_btn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof QueryFlowDialog);
	}

	@Test
	public void manualSyncFillsTheDataAndUploadsUnsentSales() throws Exception {
		PosWorkUI ui = startSaleScreen();
		MainWorkFgtTest.goodsLoaded(ui.mainWorkFgt);
		String note = unsentSale(1, 1, 8.0);
		JSONObject state = backOffice.getState();
		JSONObject category = JSON.parseObject("{\"id\":4,\"storeid\":101,\"name\":\"水果\",\"code\":\"04\",\"pId\":0,\"level\":1}");
		JSONObject goods = JSON.parseObject("{\"id\":7,\"storeid\":101,\"name\":\"香蕉\",\"code\":\"6901234567007\","
				+ "\"typeid\":4,\"sellprice\":4.5,\"status\":1,\"valuationtype\":\"0\",\"changeprice\":\"1\",\"inventory\":9}");
		JSONObject manager = state.getJSONArray("cashiers").getJSONObject(0);
		state.getJSONArray("categories").add(category);
		state.getJSONArray("goods").add(goods);
		manager.put("mindiscount", "80");
		try {
			menu(ui, R.id.syn_btn);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		} finally {
			state.getJSONArray("categories").remove(category);
			state.getJSONArray("goods").remove(goods);
			manager.put("mindiscount", "50");
		}
		assertEquals("同步成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv)).getText().toString());
		assertEquals(4, new CategoryDb(ui).getAllCategory("101").size());
		assertTrue(ui.mainWorkFgt.goods.stream().anyMatch(g -> "6901234567007".equals(g.code)));
		assertEquals("80", SharedPreferencesUtil.getString("MIN_DISCOUNT", ""));
		assertEquals(8.0, storedSellLog(note).getDoubleValue("total"), 0);
		// the sale screen's own sync may be uploading the same sale at the same time: wait for the row to be marked
		waitFor(() -> new PaymentDB(ui).getAllPayment("101").isEmpty());
	}
}

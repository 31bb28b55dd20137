/*
 * Runs SynService and the upload against the back office and checks what ends up on both sides.
 * One test saves a sale to the local tables, uploads it, and reads it back by its note. Others run
 * DOWN syncs and check the goods, categories and promotion plans stored on the till. Some change
 * the back office's state between two syncs, or override the page fetches, to test removals,
 * paging and failed requests.
 */
package com.calveria.bypos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.entity.Category;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.PromotionSort;
import com.calveria.bypos.entity.SellLog;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SynServiceTest extends PosTestBase {

	/** A pending local sale goes up through uploadSellRecord, is marked sent, and the back office returns it. */
	@Test
	public void uploadedSaleIsReadBackFromTheBackOffice() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.putString("LAST_LOGIN_STORE_ID", "101");
		// The note gets the current time appended, so the query below finds only this run's sale.
		String note = "18P011001" + System.currentTimeMillis();
		Payment p = new Payment();
		p.userid = 1001;
		p.storeId = 101;
		p.cashier = 1001;
		p.note = note;
		p.paymethod = 1;
		p.paytype = 1;
		// total 7, paid 10, change 3: 10 − 7 = 3. The one line is 3.5 × 2 = 7 and the cash payment
		// is 7.00, so all three tables agree.
		p.total = 7;
		p.getmoney = 10;
		p.returnmoney = 3;
		int id = Integer.parseInt(new PaymentDB(ctx).savePayment(p));
		PaymentDetail d = new PaymentDetail();
		d.productid = 2;
		d.shopcode = "6901234567002";
		d.goodsname = "可乐330ml";
		d.paymentid = id;
		d.price = 3.5;
		d.count = 2;
		d.total = 7;
		d.SalesType = 1;
		new PaymentDetailDB(ctx).savePaymentDetail(Collections.singletonList(d));
		PayDetail cash = new PayDetail();
		cash.paymentid = id;
		cash.paymethod = 1;
		cash.total = new BigDecimal("7.00");
		cash.finaltotal = new BigDecimal("7.00");
		new PaymentPayDB(ctx).savePayDetail(cash);

		AtomicBoolean over = new AtomicBoolean();
		LakalaApplication.getInstance().uploadSellRecord(objs -> over.set(true));
		waitFor(over::get);
		// A successful upload marks the sale as sent, so it no longer appears among the store's
		// pending payments.
		assertEquals(0, new PaymentDB(ctx).getAllPayment("101").size());

		Map<String, String> q = new HashMap<>();
		q.put("storeid", "101");
		q.put("note", note);
		JSONObject reply = HttpPostClient.sendReqJson(Net.URL + "/selllog/queryByNoteV2.do",
				new String[]{"storeid", "json"}, "101", JSON.toJSONString(q));
		// type "1" is the success reply; data holds the matching sale logs, and the first is this
		// one.
		assertEquals("1", reply.getString("type"));
		SellLog log = JSON.toJavaObject(reply.getJSONArray("data").getJSONObject(0), SellLog.class);
		assertEquals(note, log.getNote());
		// compareTo is used rather than equals because BigDecimal's equals also compares scale, so
		// 7 and 7.00 would differ.
		assertEquals(0, new BigDecimal("7").compareTo(log.getTotal()));
		assertEquals("可乐330ml 6901234567002 2", log.getRelaListv2().get(0).getProductname() + " "
				+ log.getRelaListv2().get(0).getShopcode() + " " + log.getRelaListv2().get(0).getCount().intValue());
		assertEquals(1, log.getPaydetail().get(0).getPaymethod());
		assertEquals(7.0, log.getPaydetail().get(0).getTotal(), 0);
	}

	/** The promotion plan downloaded for the store is the one a sale picks for the goods it covers. */
	@Test
	public void downloadedPromotionPlanIsPickedForItsGoods() {
		LakalaApplication.setPromotionPlanList(new SynService(RuntimeEnvironment.getApplication(), "101", SynService.DOWN, null).synPromotionPlan());
		// Plans are grouped by key; key 5 has a default plan, id 1, giving goods 5 a discount of
		// 80, while goods 1 and key 1 have no plan.
		PromotionSort sort = LakalaApplication.getSortPromotionPlan().get(5);
		PromotionPlan plan = sort.getDefaultPromotionPlan();
		assertEquals(1, plan.getId());
		assertEquals(80, plan.getGoodsPromotionPlan(5).getDiscount(), 0);
		assertNull(plan.getGoodsPromotionPlan(1));
		assertNull(LakalaApplication.getSortPromotionPlan().get(1));
		assertNull(sort.getPromotionPlan("N"));
	}

	/** A goods the back office has removed since the till's last sync is removed from the till by the next. */
	@Test
	public void goodsRemovedOnTheBackOfficeLeaveTheTillAtTheNextSync() {
		GoodsDB goods = new GoodsDB(RuntimeEnvironment.getApplication());
		new SynService(RuntimeEnvironment.getApplication(), "101", SynService.DOWN, null).run();
		assertEquals(1, goods.fillGoodsWithCode("101", "6901234567005").size());
		// Index 4 is the fifth goods, the one with code 6901234567005, which the first sync
		// stored.
		backOffice.getState().getJSONArray("goods").remove(4); // 纸巾
		new SynService(RuntimeEnvironment.getApplication(), "101", SynService.DOWN, null).run();
		assertEquals(0, goods.fillGoodsWithCode("101", "6901234567005").size());
	}
	/** A sync that ends on a full category page, or on a failed goods page, stops; each page of categories is kept. */
	@Test
	public void syncStopsAtAnEmptyPageAndKeepsEveryCategoryPage() {
		Context ctx = RuntimeEnvironment.getApplication();
		final int[] calls = new int[1];
		SynService full = new SynService(ctx, "101", SynService.DOWN, null) {
			@Override
			public ArrayList<Goods> synGoods() {
				// The counter is shared by both overrides, so more than 10 page requests in total
				// means the sync is looping on a page.
				if (++calls[0] > 10) {
					throw new IllegalStateException("goods page " + page + " asked again and again");
				}
				// Only the first goods page is real; later goods pages come back empty, as a
				// failed request would.
				return page == 1 ? super.synGoods() : new ArrayList<Goods>();
			}
			@Override
			public ArrayList<Category> synCategory() {
				if (++calls[0] > 10) {
					throw new IllegalStateException("category page " + page + " asked again and again");
				}
				return super.synCategory();
			}
		};
		// With a page size of 3, the 3 categories fill the first page exactly, so the sync must
		// ask for one more page to learn that it is done.
		full.pagesize = 3; // the store's 3 categories fill the first page; 3 of its 6 goods, before a failed page
		full.run();
		assertEquals(3, new CategoryDb(ctx).getAllCategory("101").size());

		SynService paged = new SynService(ctx, "101", SynService.DOWN, null);
		// With a page size of 2, the categories span two pages, and all 3 must still be stored.
		paged.pagesize = 2;
		paged.run();
		assertEquals(3, new CategoryDb(ctx).getAllCategory("101").size());
	}

	/** A failed category or promotion request leaves what the last sync stored. */
	@Test
	public void failedRequestsKeepTheCategoriesAndPromotions() {
		Context ctx = RuntimeEnvironment.getApplication();
		new SynService(ctx, "101", SynService.DOWN, null).run();
		// Strings in place of the arrays make these two requests fail; the sync must then keep the
		// 3 categories and plan 1 from the previous run.
		backOffice.getState().put("categories", "down");
		backOffice.getState().put("promotionplans", "down");
		new SynService(ctx, "101", SynService.DOWN, null).run();
		assertEquals(3, new CategoryDb(ctx).getAllCategory("101").size());
		assertEquals(1, LakalaApplication.getSortPromotionPlan().get(5).getDefaultPromotionPlan().getId());
	}
}

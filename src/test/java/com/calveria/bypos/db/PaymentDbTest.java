/*
 * Saves a sale, its goods line and its payment through PaymentDB, PaymentDetailDB and
 * PaymentPayDB, then reads each part back and compares it field for field. The line and payment
 * rows are tied to the sale by the key string savePayment returns, parsed to an int. Marking the
 * sale updated must drop it from the pending list.
 */
package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.util.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class PaymentDbTest extends PosTestBase {

	/** A cash sale saved as SellOutUI.paymentSuccess saves it, read back the way the upload reads it. */
	@Test
	public void saleWithItsLinesAndPaymentComesBackFieldForField() {
		Context ctx = RuntimeEnvironment.getApplication();
		Payment p = new Payment();
		p.userid = 1001;
		p.storeId = 101;
		p.employee = 21;
		p.cashier = 1001;
		p.note = "18P01100124061500001";
		p.paymethod = 1;
		p.memberId = 31;
		p.membercode = "100001";
		p.paytype = 1;
		p.total = 7.5;
		p.getmoney = 10;
		p.returnmoney = 2.5;
		// The key comes back as a string; later reads use it as is, and the line row stores it
		// parsed as an int.
		String pkid = new PaymentDB(ctx).savePayment(p);

		PaymentDetail d = new PaymentDetail();
		d.productid = 2;
		d.shopcode = "6901234567002";
		d.goodsname = "可乐330ml";
		d.paymentid = Integer.parseInt(pkid);
		d.promoid = 1;
		d.price = 3.75;
		d.count = 2;
		d.total = 7.5;
		d.SalesType = 1;
		new PaymentDetailDB(ctx).savePaymentDetail(Collections.singletonList(d));

		PayDetail cash = new PayDetail();
		cash.paymentid = d.paymentid;
		cash.paymethod = 1;
		cash.total = new BigDecimal("7.50");
		cash.finaltotal = new BigDecimal("7.50");
		new PaymentPayDB(ctx).savePayDetail(cash);

		// getAllPayment returns only sales not yet marked by updatePaymentState, so this sale must
		// be the only entry.
		ArrayList<Payment> pending = new PaymentDB(ctx).getAllPayment("101");
		assertEquals(1, pending.size());
		Payment b = pending.get(0);
		assertEquals(pkid, "" + b.id);
		// isupdate was never set and must read back as 0; joining the fields shows every mismatch
		// in one failure.
		assertEquals("1001 101 21 1001 18P01100124061500001 1 31 100001 1 0",
				b.userid + " " + b.storeId + " " + b.employee + " " + b.cashier + " " + b.note + " " + b.paymethod
						+ " " + b.memberId + " " + b.membercode + " " + b.paytype + " " + b.isupdate);
		assertEquals("7.5 10.0 2.5", b.total + " " + b.getmoney + " " + b.returnmoney);
		// createtime was never set, so the save must have stamped it with today's date; the
		// message shows the stored value on failure.
		assertTrue(b.createtime, b.createtime.startsWith(DateUtils.getTimeStamp("yyyy-MM-dd")));

		PaymentDetail bd = new PaymentDetailDB(ctx).getAllPaymentDetail(pkid).get(0);
		// count reads back as a decimal number, so 2 prints as 2.0.
		assertEquals("2 6901234567002 可乐330ml " + pkid + " 1 3.75 2.0 7.5 1",
				bd.productid + " " + bd.shopcode + " " + bd.goodsname + " " + bd.paymentid + " " + bd.promoid
						+ " " + bd.price + " " + bd.count + " " + bd.total + " " + bd.SalesType);

		PayDetail bp = new PaymentPayDB(ctx).getAllPayDetail(pkid).get(0);
		assertEquals(1, bp.paymethod);
		// compareTo ignores scale, so 7.50 saved equals 7.5 read back whatever scale is stored.
		assertEquals(0, new BigDecimal("7.5").compareTo(bp.total));
		assertEquals(0, new BigDecimal("7.5").compareTo(bp.finaltotal));

		new PaymentDB(ctx).updatePaymentState(pkid);
		assertEquals(0, new PaymentDB(ctx).getAllPayment("101").size());
	}

	/** What the customer handed over and the change given come back with their cents. */
	@Test
	public void receivedAndChangeKeepTheirCents() {
		Context ctx = RuntimeEnvironment.getApplication();
		Payment p = new Payment();
		p.storeId = 101;
		p.isupdate = 0;
		p.received = 20.5;
		p.change = 3.25;
		new PaymentDB(ctx).savePayment(p);
		Payment b = new PaymentDB(ctx).getAllPayment("101").get(0);
		assertEquals("20.5 3.25", b.received + " " + b.change);
	}
}

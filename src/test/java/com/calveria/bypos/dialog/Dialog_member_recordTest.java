/*
 * Saves one local payment, opens VipDialog on a plain host activity and taps its record button.
 * The intent that button starts is built into a Dialog_member_record activity. The test then
 * checks that the first list row shows the sale's note and total, and that tapping the row puts
 * the total into the amount field.
 */
package com.calveria.bypos.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.entity.Payment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Dialog_member_recordTest extends PosTestBase {

	/** VipDialog 会员记录 lists the member's local sales; a tapped record shows its amount. */
	@Test
	public void memberRecordShowsTheSaleAmount() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Payment p = new Payment();
		p.storeId = 101;
		p.note = "18P01100124061500002";
		p.paymethod = 1;
		p.membercode = "100001";
		p.paytype = 10;
		p.isupdate = 1;
		p.total = 12.5;
		// The payment is saved through the host's database, so the record screen built later finds
		// it as a local sale.
		new PaymentDB(host).savePayment(p);

		VipDialog vip = new VipDialog(host, null);
		vip.show();
		vip.findViewById(R.id.btn_pay_record).performClick();
		// VipDialog starts the record screen through its host, so the host's shadow yields the
		// intent it sent.
		Intent next = shadowOf(host).getNextStartedActivity();
		Dialog_member_record record = Robolectric.buildActivity(Dialog_member_record.class, next).setup().get();
		// Runs work posted to the main looper during setup, so the list is filled before row 0 is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = record.findViewById(R.id.lv_order);
		// Row 0 is built straight from the adapter rather than read from laid-out children of the
		// ListView.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("18P01100124061500002", ((TextView) row.findViewById(R.id.tv_item1)).getText().toString());
		assertEquals("12.5", ((TextView) row.findViewById(R.id.tv_item2)).getText().toString());
		row.performClick();
		assertEquals("12.5", ((TextView) record.findViewById(R.id.tv_order_account)).getText().toString());
	}
}

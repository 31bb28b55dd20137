/*
 * Exercises HangbillDb's save, per-store lookup and delete-by-id for held bills, and checks that a
 * fractional sale amount survives the round trip. It runs under the plain Robolectric runner,
 * without the PosTestBase setup.
 */
package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;

import com.calveria.bypos.entity.HangBill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HangbillDbTest {

    @Test
    public void hangBillIsKeptPerStoreAndDeleted() {
        HangbillDb db = new HangbillDb(RuntimeEnvironment.getApplication());
        HangBill bill = new HangBill();
        bill.storeid = "7";
        bill.billno = "B-1";
        db.saveHandBill(bill);
        ArrayList<HangBill> bills = db.getHangBill("7");
        assertEquals(1, bills.size());
        assertEquals("B-1", bills.get(0).billno);
        // Store "8" has nothing saved, so the lookup must filter by store id instead of returning
        // every row.
        assertEquals(0, db.getHangBill("8").size());
        // delete takes the id as text, so the id read back is joined to an empty string.
        db.delete(bills.get(0).id + "");
        assertEquals(0, db.getHangBill("7").size());
    }

    @Test
    public void hangBillKeepsTheCentsOfItsAmount() {
        HangbillDb db = new HangbillDb(RuntimeEnvironment.getApplication());
        HangBill bill = new HangBill();
        bill.storeid = "7";
        bill.salemoney = 12.5;
        db.saveHandBill(bill);
        // Zero tolerance: 12.5 must not come back rounded to 12 or 13.
        assertEquals(12.5, db.getHangBill("7").get(0).salemoney, 0);
    }
}

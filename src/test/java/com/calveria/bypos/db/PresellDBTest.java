/*
 * Checks that PresellDB deletes a saved presell by the id string savePresellBean returns. It
 * counts getAllData before and after the delete.
 */
package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.entity.PresellBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PresellDBTest extends PosTestBase {

	/** A presell saved locally is removed by its id. */
	@Test
	public void presellIsDeletedById() {
		PresellDB db = new PresellDB(RuntimeEnvironment.getApplication());
		PresellBean bean = new PresellBean();
		bean.setStoreid("101");
		bean.setNote("YS0001");
		bean.setCreatetime("2026-12-13 08:00:00");
		bean.setTotal(9.9);
		String id = db.savePresellBean(bean);
		// A count of 1 relies on the table being empty when the test starts.
		assertEquals(1, db.getAllData().size());
		db.deletePresell(id);
		assertEquals(0, db.getAllData().size());
	}
}

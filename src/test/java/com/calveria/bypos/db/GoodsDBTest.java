/*
 * Checks that a goods batch GoodsDB rejects does not block the next one. The failed batch must
 * surface as SQLException, and a later valid batch must then be readable by store id and barcode.
 */
package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.SQLException;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.entity.Goods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class GoodsDBTest extends PosTestBase {

	/** A goods batch that fails on one row leaves the next batch to be saved. */
	@Test
	public void batchAfterAFailedBatchIsSaved() {
		GoodsDB db = new GoodsDB(RuntimeEnvironment.getApplication());
		Goods bad = new Goods();
		bad.id = 1;
		bad.storeid = 101;
		bad.name = "无条码";
		Goods good = new Goods();
		good.id = 2;
		good.storeid = 101;
		good.name = "可乐330ml";
		good.code = "6901234567002";
		good.status = 1;
		// bad has no barcode or status, and saving it alone must throw rather than pass silently.
		assertThrows(SQLException.class, () -> db.saveGoods(Arrays.asList(bad)));
		db.saveGoods(Collections.singletonList(good));
		// A new GoodsDB instance does the read, so the row must be in the database itself.
		assertEquals(1, new GoodsDB(RuntimeEnvironment.getApplication()).fillGoodsWithCode("101", "6901234567002").size());
	}
}

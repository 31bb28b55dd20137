/*
 * Checks that SysparmsDb keys a setting by store as well as by name.
 */
package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;

import com.calveria.bypos.PosTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SysparmsDbTest extends PosTestBase {

	/** The same setting saved for two stores keeps each store's value. */
	@Test
	public void sameKeyIsKeptPerStore() {
		SysparmsDb db = new SysparmsDb(RuntimeEnvironment.getApplication());
		db.updateSysParams("0", "LAST_LOGIN_ACCOUNT", "20180001");
		db.updateSysParams("101", "LAST_LOGIN_ACCOUNT", "20180002");
		// The one-argument getter must return the value saved under store "0", while the
		// two-argument form takes the store as an int.
		assertEquals("20180001", db.getSysParamVal("LAST_LOGIN_ACCOUNT"));
		assertEquals("20180002", db.getSysParamVal(101, "LAST_LOGIN_ACCOUNT"));
	}
}

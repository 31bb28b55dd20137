package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Shadows;

public class LoginUITest extends PosTestBase {

	@Test
	public void loginStoresCashierDataAndStopsAtTheExpiry() throws Exception {
		LoginUI login = login(MANAGER, MANAGER_PWD);
		assertEquals("软件使用时间到期，请联系代理商续费!", lastToast());
		assertEquals("11", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		assertEquals("101", SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", ""));
		Intent next;
		while ((next = Shadows.shadowOf(login).getNextStartedActivity()) != null) {
			assertNotEquals(PosWorkUI.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		login(MANAGER, "000000");
		assertEquals("密码错误", lastToast());
	}
}

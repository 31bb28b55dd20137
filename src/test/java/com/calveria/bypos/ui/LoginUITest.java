/*
 * Drives LoginUI through online, quick and offline login and its on-screen keypad, reading the
 * results from toasts and stored preferences. With this data every successful login ends at the
 * expiry toast, so no test reaches the sale screen, and assertNoSaleScreen drains the started
 * activities to prove it.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.db.UserDb;
import com.calveria.bypos.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LoginUITest extends PosTestBase {

	/**
	 * The toast that follows a successful login here; tests wait for it as the sign that a login
	 * went through.
	 */
	static final String EXPIRED = "软件使用时间到期，请联系代理商续费!";

	@Test
	public void loginStoresCashierDataAndStopsAtTheExpiry() throws Exception {
		LoginUI login = login(MANAGER, MANAGER_PWD);
		assertEquals(EXPIRED, lastToast());
		// The manager is stored as user 11 of store 101.
		assertEquals("11", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		assertEquals("101", SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", ""));
		assertNoSaleScreen(login);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		login(MANAGER, "000000");
		assertEquals("密码错误", lastToast());
	}

	@Test
	public void quickLoginByMobileOrName() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.shortenter_btn);
		// Quick login hides the user-code field, so the user field takes a mobile number or a name
		// instead.
		assertEquals(View.GONE, login.findViewById(R.id.usercode_panel).getVisibility());
		type(login, R.id.user_et, "13800000002");
		type(login, R.id.password_et, CASHIER_PWD);
		click(login, R.id.login_btn);
		waitFor(() -> EXPIRED.equals(lastToast()));
		assertEquals("12", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		// The cashier's roles are stored as a comma list, here roles 4 and 7.
		assertEquals("4,7", SharedPreferencesUtil.getString("CASHIER_AUTHORITY", ""));
		type(login, R.id.user_et, "张店长");
		type(login, R.id.password_et, MANAGER_PWD);
		click(login, R.id.login_btn);
		// The toast still reads EXPIRED from the cashier's login, so the wait is on the stored
		// user id changing back to 11.
		waitFor(() -> "11".equals(SharedPreferencesUtil.getString("LAST_LOGIN_USERID", "")));
		assertEquals(EXPIRED, lastToast());
		assertEquals("1", SharedPreferencesUtil.getString("LAST_LOGIN_TYPE", ""));
		assertNoSaleScreen(login);
	}

	@Test
	public void offlineLoginChecksTheStoredUser() throws Exception {
		login(MANAGER, MANAGER_PWD);
		// Clearing the stored user lets the next checks show whether offline login stored it
		// again.
		SharedPreferencesUtil.putString("LAST_LOGIN_USERID", "");
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.localenter_btn);
		type(login, R.id.user_et, MERCHANT);
		type(login, R.id.code_et, MANAGER);
		type(login, R.id.password_et, "000000");
		click(login, R.id.login_btn);
		// This is asserted without waiting: the offline check is expected to finish within the
		// click, and a wrong password stores no user.
		assertEquals("密码不正确!", lastToast());
		assertEquals("", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		type(login, R.id.password_et, MANAGER_PWD);
		click(login, R.id.login_btn);
		assertEquals(EXPIRED, lastToast());
		assertEquals("11", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		// Offline login marks the session with logintype -1.
		assertEquals("-1", login.logintype);
		assertNoSaleScreen(login);
	}

	@Test
	public void onScreenKeypadTypesIntoTheFocusedField() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.normalenter_btn);
		// The keys build 20180009; backspace drops the 9 and a 1 is added, giving 20180001, which
		// must equal MERCHANT.
		keys(login, R.id.user_et, "2", "0", "1", "8", "0", "0", "0", "9", "退格", "1");
		keys(login, R.id.code_et, "1", ".", "0", ".", "退格", "退格", "0", "0", "1");
		keys(login, R.id.password_et, "1", "2", "3", "4", "5", "6");
		assertEquals(MERCHANT, ((EditText) login.findViewById(R.id.user_et)).getText().toString());
		assertEquals(MANAGER, ((EditText) login.findViewById(R.id.code_et)).getText().toString());
		click(login, R.id.login_btn);
		waitFor(() -> EXPIRED.equals(lastToast()));
		// The 退出 key closes the login screen.
		keys(login, R.id.password_et, "退出");
		assertTrue(login.isFinishing());
	}

	@Test
	public void offlineLoginWithTheQuickLoginNameUsesItsStoredUser() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.shortenter_btn);
		type(login, R.id.user_et, "张店长");
		type(login, R.id.password_et, MANAGER_PWD);
		click(login, R.id.login_btn);
		waitFor(() -> EXPIRED.equals(lastToast()));
		SharedPreferencesUtil.putString("LAST_LOGIN_USERID", "");
		login = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(login, R.id.localenter_btn);
		type(login, R.id.user_et, "张店长");
		// With an empty code and a quick-login name, offline login has to find the user stored by
		// the earlier quick login.
		type(login, R.id.code_et, "");
		type(login, R.id.password_et, MANAGER_PWD);
		click(login, R.id.login_btn);
		assertEquals(EXPIRED, lastToast());
		assertEquals("11", SharedPreferencesUtil.getString("LAST_LOGIN_USERID", ""));
		assertEquals("101", SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", ""));
	}

	@Test
	public void theLoginKeptForOfflineUseHoldsNoPlainPassword() throws Exception {
		LoginUI login = login(MANAGER, MANAGER_PWD);
		// Neither the preference kept for offline login nor the local user table may contain the
		// password as typed.
		assertFalse(SharedPreferencesUtil.getString("LOCAL_USER_PWD", "").contains(MANAGER_PWD));
		assertFalse(new UserDb(login).getUser(MERCHANT, MANAGER).getUserpwd().contains(MANAGER_PWD));
	}

	/** Focuses the field and presses the keypad buttons with these labels. */
	private static void keys(LoginUI login, int field, String... labels) {
		// The keypad types into whichever field has focus, so focus must be taken before any
		// button is pressed.
		assertTrue(login.findViewById(field).requestFocus());
		for (String label : labels) {
			assertTrue(label, button(login.getWindow().getDecorView(), label).performClick());
		}
	}

	/**
	 * Searches the view tree depth-first for the first Button whose text equals the label,
	 * returning null when none matches.
	 */
	private static Button button(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void assertNoSaleScreen(LoginUI login) {
		Intent next;
		// Takes every activity started so far off the queue; an intent without a component
		// compares as null and passes.
		while ((next = Shadows.shadowOf(login).getNextStartedActivity()) != null) {
			assertNotEquals(PosWorkUI.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
		}
	}
}

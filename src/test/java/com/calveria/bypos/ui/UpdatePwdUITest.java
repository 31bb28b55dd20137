/*
 * Drives the change-password screen from the sale screen's slide menu, and checks that blank or
 * mismatched fields and a wrong old password leave the stored password unchanged. A correct change
 * closes the screen, the old password stops working and the new one gets past the password check.
 * The back office's cashier record is restored afterwards so later tests can log in as before.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdatePwdUITest extends PosTestBase {

	@Test
	public void emptyOrMismatchedFieldsAreRefusedAndTheNewPasswordThenLogsIn() throws Exception {
		// Held so the finally block can put the original password back into the shared back-office
		// state.
		JSONObject cashier = null;
		for (Object o : backOffice.getState().getJSONArray("cashiers")) {
			if (CASHIER.equals(((JSONObject) o).getString("code"))) {
				cashier = (JSONObject) o;
			}
		}
		try {
			login(CASHIER, CASHIER_PWD);
			PosWorkUI pos = Robolectric.buildActivity(PosWorkUI.class, new Intent()).setup().get();
			waitFor(() -> pos.mainWorkFgt != null && pos.mainWorkFgt.getView() != null);
			View menu = pos.getSupportFragmentManager().findFragmentById(R.id.slide_menu_frame).getView();
			assertTrue(menu.findViewById(R.id.update_pwd_btn).performClick());
			Intent next;
			// Skips any other activities started before this point until the intent for
			// UpdatePwdUI comes up.
			do {
				next = shadowOf(pos).getNextStartedActivity();
			} while (!UpdatePwdUI.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
			UpdatePwdUI ui = Robolectric.buildActivity(UpdatePwdUI.class, next).setup().get();

			// Each blank field and then a mismatched confirmation gets its own toast, and none of
			// them reaches the back office.
			sure(ui, "", "222222", "222222");
			assertEquals("请输入原密码!", lastToast());
			sure(ui, CASHIER_PWD, "", "222222");
			assertEquals("请输入新密码!", lastToast());
			sure(ui, CASHIER_PWD, "222222", "");
			assertEquals("请输入确认新密码!", lastToast());
			sure(ui, CASHIER_PWD, "222222", "333333");
			assertEquals("新密码不一致!", lastToast());
			assertEquals(CASHIER_PWD, cashier.getString("password"));
			// A wrong old password is only rejected after the round trip, so the test waits for
			// the toast, and the screen stays open.
			sure(ui, "000000", "222222", "222222");
			waitFor(() -> "原密码错误".equals(lastToast()));
			assertFalse(ui.isFinishing());

			sure(ui, CASHIER_PWD, "222222", "222222");
			waitFor(() -> "更新成功!".equals(lastToast()));
			assertTrue(ui.isFinishing());
			login(CASHIER, CASHIER_PWD);
			waitFor(() -> "密码错误".equals(lastToast()));
			// The expiry toast can only appear once the new password has been accepted.
			login(CASHIER, "222222");
			waitFor(() -> "软件使用时间到期，请联系代理商续费!".equals(lastToast()));
		} finally {
			cashier.put("password", CASHIER_PWD);
		}
	}

	private static void sure(UpdatePwdUI ui, String old, String pwd, String again) {
		type(ui, R.id.oldpwd_et, old);
		type(ui, R.id.newpwd_et, pwd);
		type(ui, R.id.newpwd1_et, again);
		click(ui, R.id.sure_btn);
		// Runs the click's posted work so the toast or finish is visible to the caller's next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

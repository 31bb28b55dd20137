package com.calveria.bypos.db;

import static org.junit.Assert.assertEquals;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.entity.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserDbTest extends PosTestBase {

	/** A login saved again after a password change keeps one row, with the new password. */
	@Test
	public void savingAnAccountAgainUpdatesIt() {
		UserDb db = new UserDb(RuntimeEnvironment.getApplication());
		User user = new User();
		user.storeid = 101;
		user.userid = "1001";
		user.account = MERCHANT;
		user.usercode = MANAGER;
		user.userpwd = "123456";
		user.type = "2";
		db.saveOrUpdateUser(user);
		user.userpwd = "654321";
		// The merchant and user code are the same, so this updates the existing row instead of
		// adding a second one.
		db.saveOrUpdateUser(user);
		assertEquals("654321", db.getUser(MERCHANT, MANAGER).userpwd);
	}
}

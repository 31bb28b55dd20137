/*
 * Keeps login records in the SQLite table userinfo. The constructor hands the table name, create
 * statements and schema version to SqliteDB, and getConnection opens a writable database when
 * needed. The public operations look a user up by account or store one with replace into. Both
 * operations close the database when done, so each call goes back through getConnection, which
 * reopens it.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.User;
import com.calveria.bypos.util.StringUtils;

public class UserDb extends SqliteDB {
	static final String tableName = "userinfo";
	/**
	 * Column order here is the order getUser(Cursor) reads by position; indexes 3 and 4 also build
	 * the where clauses in getUser(String, String).
	 */
	String[] queryColumns = new String[] { "id", "storeid", "userid", "account",
			"usercode", "userpwd", "type", "updatetime" };
	private SQLiteDatabase db;
	public static final int version = 3;

	/**
	 * The unique index is on the account's store, user id, account and code, so replace into
	 * overwrites an account saved before.
	 */
	public static final String[] createSql = {
			"CREATE TABLE [userinfo] ( "
					+ "[id] integer PRIMARY KEY AUTOINCREMENT, "
					+ "[storeid] integer, "
					+ "[userid] varchar(30) NOT NULL, "
					+ "[account] varchar(30) NOT NULL, "
					+ "[usercode] varchar(128),  " + "[userpwd] varchar(30) NOT NULL, "
					+ "[type] varchar(20), "
					+ "[updatetime] TIMESTAMP DEFAULT (datetime('now', 'localtime')) "
					+ ");",
			"CREATE UNIQUE INDEX [user_unique_index] ON [userinfo] ([storeid], [userid], [account], [usercode]);" };

	public UserDb(Context ctx) {
		super(ctx, tableName, tableName, createSql, version);
	}

	@Override
	public SQLiteDatabase getConnection() {
		// Reopens when the cached handle is missing or closed, which is its state after every
		// getUser or saveOrUpdateUser call.
		if (db == null) {
			db = getWritableDatabase();
		}
		if (!db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	public User getUser(String account, String usercode) {
		SQLiteDatabase sqlite = getConnection();
		Cursor cu = null;
		// A blank usercode matches on account alone; with no order clause, any one of several
		// matching rows may come back.
		if (StringUtils.isNotBlank(usercode)) {
			cu = sqlite.query(
					tableName,
					queryColumns,
					" " + queryColumns[3] + " = ? and " + queryColumns[4]
							+ " = ?", new String[] { account,usercode }, null, null, null);
		} else {
			cu = sqlite.query(tableName, queryColumns, " "
					+ queryColumns[3] + " = ? ", new String[] { account }, null, null,
					null);
		}
		User user = null;
		// No matching row leaves user null, so callers get null.
		if (cu.getCount() > 0) {
			if (cu.moveToPosition(0))
				user = getUser(cu);
		}
		cu.close();
		sqlite.close();
		return user;
	}

	/**
	 * Reads the current row's first seven columns by position, so the cursor must use queryColumns
	 * order; updatetime is not read.
	 */
	public User getUser(Cursor cursor) {
		User user = new User();
		int i = 0;
		user.id = cursor.getInt(i++);
		user.storeid = cursor.getInt(i++);
		user.userid = cursor.getString(i++);
		user.account = cursor.getString(i++);
		user.usercode = cursor.getString(i++);
		user.userpwd = cursor.getString(i++);
		user.type = cursor.getString(i++);
		return user;
	}

	public void saveOrUpdateUser(User user) {
		if (user != null) {
			// id and updatetime are left out, so each replace gets a new id and the current local
			// time from the column default. SQLite treats NULLs as distinct in a unique index, so
			// a user with a null usercode is inserted again instead of replacing the earlier row.
			String sql = "replace into userinfo (storeid,userid, account, usercode, userpwd, type) values(?, ?, ?, ?, ?, ?);";
			SQLiteDatabase sqlite = getConnection();
			Object[] args = new Object[6];
			args[0] = user.storeid;
			args[1] = user.userid;
			args[2] = user.account;
			args[3] = user.usercode;
			args[4] = user.userpwd;
			args[5] = user.type;
			sqlite.execSQL(sql, args);
			sqlite.close();
		}
	}
}

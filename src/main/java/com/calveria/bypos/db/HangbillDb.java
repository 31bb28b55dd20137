/*
 * Keeps bills in a local SQLite table: saveHandBill adds one, getHangBill lists a store's bills
 * and delete removes one by id. Each method closes the handle that getConnection returns, and
 * getConnection reopens it on the next call.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.HangBill;

import java.util.ArrayList;

public class HangbillDb extends SqliteDB {
    final static String tableName = "billinfo";
    /**
     * id is an autoincrement primary key and the table's only unique constraint, so rows are told
     * apart by it alone.
     */
    public final static String[] createSql = new String[]{
            "CREATE TABLE billinfo (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "storeid bigint,  branchid bigint,  billno VARCHAR(60), " +
                    " salemoney NUMERIC(15,2), memberid bigint,  membercode VARCHAR(24), " +
                    " membername VARCHAR(24), " +
                    " createtime TIMESTAMP DEFAULT (datetime('now', 'localtime')));"
    };
    public final static int version = 3;
    private SQLiteDatabase db;

    public HangbillDb(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    @Override
    public SQLiteDatabase getConnection() {
        if (db == null)
            db = this.getWritableDatabase();
        // After any method here closes the cached handle, this check fetches a fresh one.
        if (!db.isOpen())
            db = this.getWritableDatabase();
        return db;
    }

    public void delete(String id) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "delete from billinfo where id =?";
        sqlite.execSQL(sql, new Object[]{id});
        sqlite.close();
    }

    public void saveHandBill(HangBill hangBill) {
        // id is left out, so SQLite assigns a new one and REPLACE never meets a clash: every call
        // adds a row, with createtime set to the current local time.
        String sql = "replace into billinfo  (storeid, billno, branchid, salemoney, membercode,membername,memberid) values(?, ?, ?, ?, ?,?,?);";
        SQLiteDatabase sqlite = getConnection();
        // Arguments follow the statement's column order (storeid, billno, branchid, ...), not the
        // table's.
        Object[] args = {hangBill.storeid, hangBill.billno, hangBill.branchid, hangBill.salemoney, hangBill.membercode, hangBill.membername, hangBill.memberid};
        sqlite.execSQL(sql, args);
        sqlite.close();
    }

    public ArrayList<HangBill> getHangBill(String storeid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<HangBill> hangBills = new ArrayList<HangBill>();
        String[] columns = new String[]{
                "id", "storeid", "billno", "branchid", "salemoney", "membercode", "membername", "memberid"
        };
        // No orderBy is given, so rows come back in no set order; an unknown storeid gives an
        // empty list.
        Cursor cursor = sqlite.query(tableName, columns,
                "storeid = ?", new String[]{storeid}, null, null, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                HangBill billInfo = getHandBill(cursor);
                hangBills.add(billInfo);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return hangBills;
    }


    private static HangBill getHandBill(Cursor cursor) {
        HangBill hangBill = new HangBill();
        // Indices follow the columns array in getHangBill, which differs from the insert order.
        int index = 0;
        hangBill.id = cursor.getInt(index++);
        // storeid is read as an integer and turned into text.
        hangBill.storeid = cursor.getInt(index++) + "";
        hangBill.billno = cursor.getString(index++);
        hangBill.branchid = cursor.getInt(index++);
        hangBill.salemoney = cursor.getDouble(index++);
        hangBill.membercode = cursor.getString(index++);
        hangBill.membername = cursor.getString(index++);
        hangBill.memberid = cursor.getInt(index++);
        return hangBill;
    }


}

/*
 * Keeps completed payments in the local table payment and answers the queries built on it: listing
 * by store, bill note, member or time range, finding rows not yet marked by updatePaymentState,
 * and today's totals, counts and first and last times. List queries share queryColumns and convert
 * each row with getPayment, which reads by position. Today's figures compare the date part of
 * createtime with the string DateUtils.getTimeStamp gives for the pattern yyyy-MM-dd. Each method
 * gets the handle from getConnection and closes it before returning, so the cached handle is
 * reopened on the next call.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.util.DateUtils;

import java.util.ArrayList;

public class PaymentDB extends SqliteDB {

    static final String tableName = "payment";
    public static final int version = 2;
    /**
     * Besides the autoincrement id, presellid is never written by savePayment and bak is written
     * but not in queryColumns, so neither reaches a Payment read back here.
     */
    public static final String[] createSql = {
            "CREATE TABLE [payment] (" +
                    "[id] integer PRIMARY KEY AUTOINCREMENT, " +
                    "[userid] integer, " +
                    "[storeid] integer, " +
                    "[employee] integer, " +
                    "[cashier] integer, " +
                    " [note] VARCHAR(24), " +
                    " [paymethod] INTEGER, " +
                    "[memberid] integer, " +
                    "[membercode] VARCHAR(24), " +
                    "[paytype] INTEGER, " +
                    "[bak] VARCHAR(255), " +
                    " [card] VARCHAR(255), " +
                    "[isupdate] INTEGER, " +
                    "[createtime] timestamp not null default (datetime('now','localtime')), " +
                    " [total] DECIMAL(10, 2), " +
                    " [getmoney] DECIMAL(10, 2), " +
                    " [returnmoney] DECIMAL(10, 2), " +
                    "[rate] DECIMAL(10, 2), " +
                    " [relanote] VARCHAR(24), " +
                    "[received] DECIMAL(10, 2), " +
                    "[presellid] INTEGER," +
                    "[change] DECIMAL(10, 2));"
    };

    /**
     * Shared cached handle, closed at the end of every method.
     */
    private SQLiteDatabase db;

    public PaymentDB(Context context) {
        super(context, PaymentDB.tableName, PaymentDB.tableName, PaymentDB.createSql, PaymentDB.version);
    }

    /**
     * Asks getWritableDatabase again when the handle is missing or closed.
     */
    public SQLiteDatabase getConnection() {
        if (db == null) {
            db = getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    /**
     * Inserts one payment and returns its new row id as text, or the initial value of id if the id
     * query yields no row.
     */
    public String savePayment(Payment payment) {
        String id = "";
        // id is left to autoincrement, so REPLACE has no key to collide on; and a null createtime
        // under REPLACE takes the column's localtime default instead of failing NOT NULL.
        String sql = "replace into payment ( userid, storeid, employee, " +
                "cashier, note, paymethod, " +
                "memberid, membercode, paytype," +
                "bak, card, isupdate," +
                "createtime, total, getmoney, " +
                "returnmoney, rate, relanote, " +
                "received, change) " +
                "values ( ?,?, ?, ?, ?, " +
                "?, ?,?, ?, ?, ?, " +
                "?,?, ?, ?, ?,?," +
                "?, ?,?);";

        SQLiteDatabase db = getConnection();

        Object[] params = new Object[]{payment.userid, payment.storeId, payment.employee,
                payment.cashier, payment.note, payment.paymethod,
                payment.memberId, payment.membercode, payment.paytype,
                payment.bak, payment.card, payment.isupdate,
                payment.createtime, payment.total, payment.getmoney,
                payment.returnmoney, payment.rate, payment.relanote,
                payment.received, payment.change
        };
        db.execSQL(sql, params);
        // last_insert_rowid() is selected once per table row, each row holding the same value, so
        // reading position 0 is enough; it must run on the same connection right after the insert.
        Cursor cursor = db.query(tableName, new String[]{"last_insert_rowid()"}, null, null, null, null, null);
        if (cursor.moveToPosition(0)) {
            id = cursor.getString(0);
        }

        cursor.close();
        db.close();
        return id;
    }

    /**
     * Sets isupdate to 1 for the given id, which removes that row from getAllPayment's results.
     */
    public void updatePaymentState(String id) {
        SQLiteDatabase db = this.getConnection();
        String sql = "update payment set isupdate = 1 where id =?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    /**
     * Deletes, not updates, every payment whose note equals the argument.
     */
    public void updatePaymentbillno(String note) {
        SQLiteDatabase db = this.getConnection();
        String sql = "delete  from payment where note= ?";
        db.execSQL(sql, new Object[]{note});
        db.close();
    }

    /**
     * Sums total for today's payments with the given method; the method is bound as text, e.g. 2
     * becomes "2", which SQLite converts to a number when comparing it with the INTEGER column.
     */
    public double totalToday(int paymethod) {
        double total = 0;

        // strftime reduces createtime to its date, so every time of day on the current date
        // matches.
        String sql = " select sum(total) from payment where strftime('%Y-%m-%d',createtime) = ? and paymethod = ?";

        String time = DateUtils.getTimeStamp("yyyy-MM-dd");

        SQLiteDatabase db = this.getConnection();
        Cursor cursor = db.rawQuery(sql, new String[]{time, paymethod + ""});
        if (cursor != null && cursor.moveToNext()) {
            total = cursor.getDouble(0);
            cursor.close();
        }
        cursor.close();
        db.close();
        return total;
    }

    /**
     * 支付成功的订单总数
     */
    public int totalCntToday() {
        int cnt = 0;

        String sql = " select count(id) from payment where strftime('%Y-%m-%d',createtime) = ? ";

        String time = DateUtils.getTimeStamp("yyyy-MM-dd");

        SQLiteDatabase db = this.getConnection();
        Cursor cursor = db.rawQuery(sql, new String[]{time});
        if (cursor != null && cursor.moveToNext()) {
            cnt = cursor.getInt(0);
            cursor.close();
        }
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * Counts today's payments with the given paymethod, whereas totalCntToday counts all methods.
     */
    public int Cash_Card_CntToday(int paymethod) {
        int cnt = 0;

        String sql = "select count(id) from payment where strftime('%Y-%m-%d',createtime) = ? and paymethod = ? ";

        String time = DateUtils.getTimeStamp("yyyy-MM-dd");

        SQLiteDatabase db = this.getConnection();
        Cursor cursor = db.rawQuery(sql, new String[]{time, paymethod + ""});
        if (cursor != null && cursor.moveToNext()) {
            cnt = cursor.getInt(0);
            cursor.close();
        }
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * 商户当天第一笔支付的时间
     */
    public String getFristBillToday() {
        // With no payment today min returns NULL, so the method returns null rather than the
        // initial value.
        String sql = " select min(createtime) from payment where strftime('%Y-%m-%d',createtime) = ? ";

        String time = DateUtils.getTimeStamp("yyyy-MM-dd");

        String createtime = "";

        SQLiteDatabase db = this.getConnection();
        Cursor cursor = db.rawQuery(sql, new String[]{time});
        cursor.getCount();
        if (cursor != null && cursor.moveToNext()) {
            createtime = cursor.getString(0);
            cursor.close();
        }
        cursor.close();
        db.close();
        return createtime;
    }

    /**
     * Selects the queryColumns, in the order getPayment reads them by position.
     */
    public ArrayList<Payment> getMemberPayment() {
        SQLiteDatabase db = this.getConnection();
        ArrayList<Payment> memberPayments = new ArrayList<Payment>();

        // Selects rows with any non-null membercode across all stores.
        Cursor cursor = db.query(tableName, queryColumns, "membercode is not null", null, null, null, null);

        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i)) {
                break;
            }
            Payment payment = getPayment(cursor);
            memberPayments.add(payment);
        }

        cursor.close();
        db.close();
        return memberPayments;
    }

    /**
     * 商户当天最后一笔支付的时间
     */
    public String getLastBillToday() {
        // Same filter as getFristBillToday but takes max, so it gives the latest time, or null
        // when nothing was paid today.
        String sql = " select max(createtime) from payment where strftime('%Y-%m-%d',createtime) = ? ";

        String time = DateUtils.getTimeStamp("yyyy-MM-dd");

        String createtime = "";

        SQLiteDatabase db = this.getConnection();
        Cursor cursor = db.rawQuery(sql, new String[]{time});
        if (cursor != null && cursor.moveToNext()) {
            createtime = cursor.getString(0);
            cursor.close();
        }
        cursor.close();
        db.close();
        return createtime;
    }

    /**
     * Removes one payment by id; an unknown id deletes nothing.
     */
    public void delete(String id) {
        SQLiteDatabase db = this.getConnection();
        String sql = "delete from payment where id =?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public ArrayList<Payment> getAllPaymentWithLocal(String storeid) {
        SQLiteDatabase db = this.getConnection();
        ArrayList<Payment> paymentList = new ArrayList<Payment>();
        // Newest first, by createtime descending, for one store, whatever the isupdate state.
        Cursor cursor = db.query(PaymentDB.tableName, queryColumns, "storeid = ?  ",
                new String[]{storeid}, null, null, " createtime desc");

        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i)) {
                break;
            }
            Payment prd = getPayment(cursor);
            paymentList.add(prd);
        }
        cursor.close();
        db.close();
        return paymentList;
    }

    public ArrayList<Payment> getAllPaymentWithLocal(String storeid, String billno) {
        SQLiteDatabase db = this.getConnection();
        ArrayList<Payment> paymentList = new ArrayList<Payment>();
        // note like %billno% matches any note containing billno, and a % or _ inside billno acts
        // as a wildcard; SQLite's LIKE ignores ASCII case.
        Cursor cursor = db.query(PaymentDB.tableName, queryColumns, "storeid = ?  and note like ?",
                new String[]{storeid, "%" + billno + "%"}, null, null, " createtime desc");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i)) {
                break;
            }
            Payment prd = getPayment(cursor);
            paymentList.add(prd);
        }
        cursor.close();
        db.close();
        return paymentList;
    }

    /**
     * Payments of one user in one store between two createtime values.
     */
    public ArrayList<Payment> getUseridData(String starttime, String endtime, String storeid, String userid) {
        SQLiteDatabase db = this.getConnection();
        ArrayList<Payment> userid_data = new ArrayList<Payment>();
        // Bounds compare as text and include both ends, so starttime and endtime need createtime's
        // format; results run oldest first.
        Cursor cursor = db.query(tableName, queryColumns, "createtime >= ? and createtime <=? and storeid = ? and userid = ?",
                new String[]{starttime, endtime, storeid, userid}, null, null, "createtime asc");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i)) {
                break;
            }
            Payment payment = getPayment(cursor);
            userid_data.add(payment);
        }
        cursor.close();
        db.close();
        return userid_data;
    }


    /**
     * Column order for every list query; getPayment reads by these positions, so id is 0, note 5,
     * card 10, total 12 and createtime, last, is 19.
     */
    String[] queryColumns = {
            "id", "userid", "storeid", "employee",
            "cashier", "note", "paymethod",
            "memberid", "membercode", "paytype",
            "card", "isupdate",
            "total", "getmoney", "returnmoney",
            "rate", "relanote", "received", "change", "createtime"
    };

    /**
     * Lists a store's payments not yet marked by updatePaymentState, in no stated order.
     */
    public ArrayList<Payment> getAllPayment(String storeid) {
        SQLiteDatabase db = this.getConnection();
        ArrayList<Payment> payments = new ArrayList<>();

        // Only rows with isupdate exactly 0 match; rows whose isupdate is NULL or 1 are left out.
        Cursor cursor = db.query(PaymentDB.tableName, queryColumns, "storeid = ? and isupdate = 0",
                new String[]{storeid}, null, null, null);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (!cursor.moveToPosition(i)) {
                break;
            }

            Payment prd = getPayment(cursor);
            payments.add(prd);
        }
        cursor.close();
        db.close();
        return payments;
    }

    /**
     * Index order follows queryColumns.
     */
    public static Payment getPayment(Cursor cur) {
        // Fills a Payment from the current row by a running index; bak is not among the columns,
        // so it stays at its default.
        Payment payment = new Payment();
        int i = 0;
        payment.id = cur.getInt(i++);
        payment.userid = cur.getInt(i++);
        payment.storeId = cur.getInt(i++);
        payment.employee = cur.getInt(i++);
        payment.cashier = cur.getInt(i++);
        payment.note = cur.getString(i++);
        payment.paymethod = cur.getInt(i++);
        payment.memberId = cur.getInt(i++);
        payment.membercode = cur.getString(i++);
        payment.paytype = cur.getInt(i++);
        payment.card = cur.getString(i++);
        payment.isupdate = cur.getInt(i++);
        payment.total = cur.getDouble(i++);
        payment.getmoney = cur.getDouble(i++);
        payment.returnmoney = cur.getDouble(i++);
        payment.rate = cur.getDouble(i++);
        payment.relanote = cur.getString(i++);
        payment.received = cur.getDouble(i++);
        payment.change = cur.getDouble(i++);
        payment.createtime = cur.getString(i++);

        return payment;
    }
}

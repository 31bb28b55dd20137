/*
 * Records per-product payment detail lines in the local table ab and reads them back by bill
 * number. saveMemberPaymentDetail inserts one row per PaymentDetail, and getPaymentDetail(String)
 * queries a bill and converts each row with the static getPaymentDetail(Cursor). Both open the
 * database through getConnection and close it when done.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.PaymentDetail;

import java.util.ArrayList;

public class MemberPaymentDetailsDB extends SqliteDB {
	
	static final String tableName = "ab";
	private final static int version  = 100;
	
	/**
	 * createtime is filled by its localtime default because the insert never names it; rcount is
	 * never written or read here.
	 */
	public static final String[] createSql = {"CREATE TABLE [ab] (  [id] integer PRIMARY KEY AUTOINCREMENT,   [productid] integer ,   [billno] VARCHAR(50) ,   [shopcode] VARCHAR(24),   [count] DECIMAL(10, 2),   [total] DECIMAL(10, 2),   [paymentid] integer,   [promoid] integer,   [createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')),   [goodsname] VARCHAR(100),   [price] DECIMAL(10, 2),  [rcount] DECIMAL(10, 2));"};
	
	private SQLiteDatabase db;


	public MemberPaymentDetailsDB(Context context) {
		super(context, MemberPaymentDetailsDB.tableName, MemberPaymentDetailsDB.tableName,
				MemberPaymentDetailsDB.createSql, MemberPaymentDetailsDB.version);
	}

	/**
	 * Reopens the handle whenever it is missing or closed, since both operations close it after
	 * use.
	 */
	public SQLiteDatabase getConnection() {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		if (!db.isOpen()) {
			db = this.getWritableDatabase();
		}
		return db;
	}
	
	/**
	 * Plain INSERT, so each call adds new rows even for a bill already stored.
	 */
	public void saveMemberPaymentDetail(ArrayList<PaymentDetail> details) {
		
		String sql = "insert into ab (billno,productid,  goodsname,  shopcode, paymentid, promoid,  price,count,  total) values (?, ?, ?,  ?, ?,?, ?, ?, ?)";
		SQLiteDatabase db = this.getConnection();
		for(PaymentDetail g : details){
			// The parameter order is billno then productid, matching the insert's column list
			// rather than the query's.
			Object[] params = new Object[] {g.billno, g.productid, g.goodsname, g.shopcode,  
					g.paymentid, g.promoid,  g.price, g.count, g.total,};
			db.execSQL(sql, params);
		}
		db.close();
	}
	
	
	public ArrayList<PaymentDetail> getPaymentDetail(String billno) {
		SQLiteDatabase db = this.getConnection();
		ArrayList<PaymentDetail> goods = new ArrayList<PaymentDetail>();         
		// column order must match the reads in getPaymentDetail(Cursor)
		String[] queryColumns = { "billno","productid", "shopcode", 
				"paymentid", "promoid", "goodsname", "price", "count", "total"};
		// Matches billno exactly; a bill with no rows yields an empty list.
		Cursor cursor = db.query(MemberPaymentDetailsDB.tableName, queryColumns, "billno = ?", new String[] {billno},
				null, null, null);
		int goodCount = cursor.getCount();
		for (int i = 0; i < goodCount; i++) {
			if (!cursor.moveToPosition(i)) {
				break;
			}

			PaymentDetail g = getPaymentDetail(cursor);
			goods.add(g);
		}
		cursor.close();
		db.close();
		return goods;
	}
	
	/**
	 * Reads nine values by position, billno at 0 through total at 8.
	 */
	public static PaymentDetail getPaymentDetail(Cursor cur) {
		PaymentDetail details = new PaymentDetail();
		int i = 0;
		details.billno = cur.getString(i++);
		details.productid = cur.getInt(i++);
		details.shopcode = cur.getString(i++);
		details.paymentid = cur.getInt(i++);
		details.promoid = cur.getInt(i++);
		details.goodsname = cur.getString(i++);
		details.price = cur.getDouble(i++);
		details.count = cur.getDouble(i++);
		details.total = cur.getDouble(i++);
		
		return details;
	}
}

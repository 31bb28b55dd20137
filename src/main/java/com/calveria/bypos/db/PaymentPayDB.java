/*
 * Stores the tenders used to settle a payment in the paymentpay table, one row per method with
 * amounts, rate and wallet trade references. Two savePayDetail overloads write either one row or a
 * list with the same nine-column REPLACE. getAllPayDetail reads all rows for a payment id and
 * converts each through getPayDetail, which rebuilds amounts as BigDecimal from a double. Every
 * public method closes the connection it got from getConnection.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.PayDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentPayDB extends SqliteDB{

	public static final int version = 4;
	public static final String[] createSql = new String[]{
	    "CREATE TABLE [paymentpay] (  "
	  + "[id] integer PRIMARY KEY AUTOINCREMENT,   "
	  + "[paymentid] integer ,   "
	  + "[paymethod] integer,   "
	  + "[total] DECIMAL(10, 2),   "
	  + "[serialno] VARCHAR(24),   "
	  + "[wx_trade] VARCHAR(30),   "
	  + "[wx_refund] VARCHAR(30),   "
	  + "[wx_client_sn] VARCHAR(64),   "
	  + "[promoid] integer,   "
	  + "[createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')),   "
	  + "[rate] DECIMAL(10, 2),  "
	  + "[finaltotal] DECIMAL(10, 2));"
	 };
	static final String tableName = "paymentpay";
	
	private SQLiteDatabase db;
	/**
	 * getPayDetail reads these by position, so total is index 4 here although it is the fourth
	 * column of the insert; each list must match its own consumer.
	 */
	String[] queryColumns = new  String[] {"id", "paymentid",
			"paymethod","serialno","total","rate","finaltotal","wx_trade","wx_refund","wx_client_sn"};
	
	public PaymentPayDB(Context ctx) {
		super(ctx,tableName, tableName, createSql,  version);
	}	

	@Override
	public SQLiteDatabase getConnection() {
		if(db == null) db = getWritableDatabase();
		if(!db.isOpen())db = getWritableDatabase();
		return db;
	}
	

	/**
	 * 批量保存支付明细
	 * @param beans
	 */
	public void savePayDetail(List<PayDetail> beans){
		// With no id given, no unique column conflicts, so each REPLACE adds a row; promoid stays
		// NULL and createtime takes the default timestamp.
		String sql = "replace into paymentpay (paymentid, paymethod, serialno, total, rate, finaltotal ,wx_trade,wx_refund,wx_client_sn" +
				") values ( ?, ?, ?, ?, ?, ?,?,?,?)";
		SQLiteDatabase sqlite = getConnection();
		for (PayDetail sp : beans) {
			Object[] params = new Object[]{
				sp.paymentid,
				sp.paymethod,
				sp.serialno,
				sp.total,
				sp.rate,
				sp.finaltotal,
				sp.wx_trade,
				sp.wx_refund,
				sp.wx_client_sn
			};
			sqlite.execSQL(sql, params);
		}
		sqlite.close();
	}
	
	/**
	 * 保存支付明细
	 * @param sp
	 */
	public void savePayDetail(PayDetail sp){
		String sql = "replace into paymentpay (paymentid, paymethod, serialno, total, rate, finaltotal,wx_trade,wx_refund,wx_client_sn"
				   + ") values ( ?, ?, ?, ?, ?, ?,?,?,?)";
		SQLiteDatabase sqlite = getConnection();
		Object[] params = new Object[]{
			sp.paymentid,
			sp.paymethod,
			sp.serialno,
			sp.total,
			sp.rate,
			sp.finaltotal,
			sp.wx_trade,
			sp.wx_refund,
			sp.wx_client_sn
		};
		sqlite.execSQL(sql, params);
		sqlite.close();
	}	
	

	public ArrayList<PayDetail> getAllPayDetail(String paymentid) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PayDetail> payDetails = new ArrayList<PayDetail>(); 
		Cursor cursor = sqlite.query(tableName, this.queryColumns, "paymentid = ? ", new String[]{paymentid},
				null, null, null);
		int count = cursor.getCount();
		int index = 0;
		// Walks positions 0 to count-1; an empty result returns an empty list.
		while (index < count && cursor.moveToPosition(index++)) {
			PayDetail msg = getPayDetail(cursor);
			payDetails.add(msg);
		}
		cursor.close();
		sqlite.close();
		return payDetails;		
	}
	
	public static PayDetail getPayDetail(Cursor cursor) {
		PayDetail msg = new PayDetail();
		int col = 0;
		msg.id  				= cursor.getInt(col++);
		msg.paymentid			= cursor.getInt(col++);
		msg.paymethod    		= cursor.getInt(col++);
		msg.serialno 		  	= cursor.getString(col++);
		// new BigDecimal(double) keeps the exact binary value of the double, so a stored 0.1 reads
		// back as 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
		msg.total 		        = new BigDecimal(cursor.getDouble(col++));
		msg.rate 				= new BigDecimal(cursor.getDouble(col++));
		msg.finaltotal 		    = new BigDecimal(cursor.getDouble(col++));
		msg.wx_trade=cursor.getString(col++);
		msg.wx_refund=cursor.getString(col++);
		msg.wx_client_sn=cursor.getString(col++);
		return msg;
	}	
}

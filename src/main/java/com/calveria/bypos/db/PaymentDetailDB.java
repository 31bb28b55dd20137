/*
 * Stores the line items of a payment in the paymentdetail table, which lives in its own database
 * file named after the table. savePaymentDetail writes items in batches, and getAllPaymentDetail
 * reads back every item of one payment, mapping each cursor row through getPaymentDetail. The
 * order of queryColumns must match the order of reads in getPaymentDetail. Each public method
 * closes the connection on exit, and getConnection reopens it on the next call.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.PaymentDetail;

import java.util.ArrayList;
import java.util.List;

public class PaymentDetailDB extends SqliteDB{

	public static final int version = 2;
	public static final String[] createSql = new String[]{
	    "CREATE TABLE [paymentdetail] (  "
	  + "[id] integer PRIMARY KEY AUTOINCREMENT,   "
	  + "[productid] integer ,   "
	  + "[shopcode] VARCHAR(24),   "
	  + "[count] DECIMAL(10, 2),   "
	  + "[total] DECIMAL(10, 2),   "
	  + "[paymentid] integer,   "
	  + "[promoid] integer,   "
	  + "[createtime] TIMESTAMP DEFAULT (datetime('now', 'localtime')),   "
	  + "[goodsname] VARCHAR(24),   "		
	  + "[SalesType] integer,  "
	  + "[price] DECIMAL(10, 2),  "
	  + "[rcount] DECIMAL(10, 2));"
	 };
	static final String tableName = "paymentdetail";
	
	private SQLiteDatabase db;
	/**
	 * Order matters because getPaymentDetail reads by position: index 6 must stay price, 7 count
	 * and 8 total.
	 */
	String[] queryColumns = new  String[] {"id", "productid", "shopcode", 				"paymentid", "promoid",  "goodsname", "price","count","total","createtime","SalesType"};
	
	public PaymentDetailDB(Context ctx) {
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
	public void savePaymentDetail(List<PaymentDetail> beans){
		// No id is supplied and id is the only key, so each REPLACE inserts a new row, and
		// createtime takes its default local time.
		String sql = "replace into paymentdetail (productid,  goodsname,  shopcode, paymentid, "
				   + "promoid,  price,count,  total,SalesType"
				   + ") values ( ?, ?, ?, ?,?, ?, ?, ?,?)";
		SQLiteDatabase sqlite = getConnection();
		
		for (PaymentDetail sp : beans) {
			Object[] params = new Object[]{
				sp.productid,
				sp.goodsname,
				sp.shopcode,
				sp.paymentid,
				sp.promoid,
				sp.price,
				sp.count,
				sp.total,
				sp.SalesType
			};
			sqlite.execSQL(sql, params);
		}
		// The connection is closed only after the whole list is written; an empty list runs no
		// statement and just closes.
		sqlite.close();
	}	
	

	public ArrayList<PaymentDetail> getAllPaymentDetail(String paymentid) {
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PaymentDetail> goods = new ArrayList<PaymentDetail>(); 
		// paymentid is bound as text, and the integer affinity of the column converts it, so "15"
		// matches a stored 15.
		Cursor cursor = sqlite.query(tableName, this.queryColumns, "paymentid = ? ", new String[]{paymentid}, null, null, null);
		int count = cursor.getCount();
		int index = 0;
		while (index < count && cursor.moveToPosition(index++)) {
			PaymentDetail msg = getPaymentDetail(cursor);
			goods.add(msg);
		}
		cursor.close();
		sqlite.close();
		return goods;		
	}
	
	public static PaymentDetail getPaymentDetail(Cursor cursor) {
		PaymentDetail msg = new PaymentDetail();
		int col = 0;
		msg.id  				= cursor.getInt(col++);
		msg.productid 			= cursor.getInt(col++);
		msg.shopcode 			= cursor.getString(col++);
		msg.paymentid			= cursor.getInt(col++);
		msg.promoid    			= cursor.getInt(col++);
		msg.goodsname 		  	= cursor.getString(col++);
		msg.price 		        = cursor.getDouble(col++);
		msg.count 				= cursor.getDouble(col++);
		msg.total 		        = cursor.getDouble(col++);
		msg.createtime 		    = cursor.getString(col++);
		msg.SalesType 	    	= cursor.getInt(col++);
		return msg;
	}	
}

/*
 * Stores the goods lines of held bills in the local SQLite table handbillgoods and rebuilds them
 * as BillOrder objects. saveGoods writes one row per BillOrder, getBillOrder reads one store's
 * bill back through getGoods, and deleteByBillno drops a bill. Each public method takes the handle
 * from getConnection and closes it before returning.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Goods;

import java.util.ArrayList;
import java.util.List;

public class HangbillGoodsDB extends SqliteDB {
	
	static final String tableName = "handbillgoods";
	public static final int version = 2;
	/**
	 * id is the only unique key and is never supplied on insert, so no REPLACE below ever hits a
	 * conflict.
	 */
	public static final String[] createSql = { 
		"CREATE TABLE handbillgoods (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,goodsid bigint  NULL,name VARCHAR(255)  NOT NULL,storeid bigint  NULL,billno VARCHAR(60)  NOT NULL,number NUMERIC(10,2)  NOT NULL,code VARCHAR(60)  NOT NULL,helpcode VARCHAR(60)  NULL,shortname VARCHAR(60)  NULL,unitid INTEGER  NULL,unitname VARCHAR(10)  NULL,typeid INTEGER  NULL,brandid INTEGER  NULL,importprice NUMERIC(10,2)  NULL,sellprice NUMERIC(10,2)  NULL,vipprice NUMERIC(10,2)  NULL,minprice NUMERIC(10,2)  NULL,state INTEGER DEFAULT '''''''0''''''' NULL,venderid INTEGER  NULL,valuationtype VARCHAR(10) DEFAULT '''0''' NULL,selltype VARCHAR(10)  NULL,inventory INTEGER  NULL);"};

	private SQLiteDatabase db;

	public HangbillGoodsDB(Context context) {
		super(context, HangbillGoodsDB.tableName, HangbillGoodsDB.tableName,
				HangbillGoodsDB.createSql, HangbillGoodsDB.version);
		
	}

	/**
	 * Reopens through getWritableDatabase both when no handle is cached and when an earlier method
	 * closed it, which every method here does.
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
	 * Deletes the bill's rows for every store, not just one.
	 */
	public void deleteByBillno(String billno){
		SQLiteDatabase db = this.getConnection();
		String sql = "delete from handbillgoods where billno =?";
		db.execSQL(sql, new Object[] {billno });
		db.close();
	}

	/**
	 * Saving the same bill twice stores its lines twice, since REPLACE has no key to match; an
	 * empty list only opens and closes the database.
	 */
	public void saveGoods(List<BillOrder> goods){
		
		String sql = "replace into handbillgoods (goodsid, billno, number,  name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice, minprice, state, venderid, valuationtype, selltype,inventory) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteDatabase db = this.getConnection();
		for(BillOrder order : goods){
			Goods g = order.goods;
			// memberprice fills vipprice and sourceSellprice fills minprice; getGoods maps them
			// back the same way.
			Object[] params = new Object[] {g.id, order.billno,order.num, g.name, g.storeid, g.code, g.helpcode, g.shortname, g.unitid, g.unitname, 
					g.typeid, g.brandid, g.importprice, 
					g.sellprice, g.memberprice,g.sourceSellprice, g.status, g.venderid, g.valuationtype, g.selltype,g.inventory };
			db.execSQL(sql, params);
		}
		db.close();
	}
	
	 public ArrayList<BillOrder> getBillOrder(String storeid,String billno){
	        SQLiteDatabase db = this.getConnection();
	        ArrayList<BillOrder> goods = new ArrayList<BillOrder>();         
	        // This order fixes the indexes getGoods reads: goodsid is 0, number 2, storeid 3 and
	        // inventory 20.
	        String[] queryColumns = { "goodsid", "billno", "number", "storeid", 
	        		"name", "code", "helpcode", "shortname", "unitid", "unitname", 
	        		"typeid", "brandid", "importprice", 
					"sellprice", "vipprice", "minprice", "state", "venderid", "valuationtype", "selltype","inventory"};
	        
	        Cursor cursor = db.query(HangbillGoodsDB.tableName, queryColumns, "storeid = ? and billno = ?", new String[] {storeid,billno},
	                            null, null, null);
	        int goodCount = cursor.getCount();
	        // An empty result returns an empty list; a failed move keeps the rows read so far.
	        for (int i = 0; i < goodCount; i++) {
	            if (!cursor.moveToPosition(i)) {
	                break;
	            }
	            
	            BillOrder ord = getGoods(cursor);
	            goods.add(ord);
	        }
	        cursor.close();
	        db.close();
	        return goods;
	}
	 
	 /**
	  * Reads columns by a running index, so the cursor must follow getBillOrder's column order.
	  */
	 public static BillOrder getGoods(Cursor cur) {
		 BillOrder order = new BillOrder();
		 Goods good = new Goods();
		 order.goods = good;
        // Each read advances i once, so inserting a field means shifting every later read.
        int i = 0;
		good.id = cur.getInt(i++);
		order.billno = cur.getString(i++);
		order.num = cur.getDouble(i++);
		good.storeid = cur.getInt(i++);
		good.name = cur.getString(i++);
		good.code = cur.getString(i++);
		good.helpcode = cur.getString(i++);
		good.shortname = cur.getString(i++);
		good.unitid = cur.getInt(i++);
		good.unitname = cur.getString(i++);
		good.typeid = cur.getInt(i++);
		good.brandid = cur.getInt(i++);
		good.importprice = cur.getDouble(i++);
		good.sellprice = cur.getDouble(i++);
		good.memberprice = cur.getDouble(i++);
		good.sourceSellprice = cur.getDouble(i++);
		good.status = cur.getInt(i++);
		good.venderid = cur.getInt(i++);
		good.valuationtype = cur.getString(i++);
		good.selltype = cur.getString(i++);
		good.inventory = cur.getInt(i++);
        return order;
   }
	
	
}

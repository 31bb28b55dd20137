/*
 * Keeps the line items of presale orders in t_presell_detail, each tied to a header row by
 * masterid. savePresellBean inserts one line and returns its new row id, and deletePresell removes
 * every line of one header. getPresellDetailFromMasterID reads the lines of one header through
 * getPresellDetailBean. Because reads use select *, the mapper's positions follow the CREATE TABLE
 * column order. Every public method closes the connection before returning.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.PresellDetailBean;

import java.util.ArrayList;

/**
 * 数据库table -> t_presell_detail操作内容
 */
public class PresellDetailDB extends SqliteDB{
	
	public static final int version = 1;
	
	public static final String[] createSql = new String[]{ 
	      "CREATE TABLE [t_presell_detail] ("
	    + "[id] integer PRIMARY KEY AUTOINCREMENT, "
	    + "[masterid] integer, "
	    + "[shopcode] VARCHAR(20), "
	    + "[productid] integer, "
	    + "[goodsname] VARCHAR(50), "
	    + "[count] DECIMAL(10, 4), "
		+ "[price]  DECIMAL(10, 4), "
		+ "[mprice]  DECIMAL(10, 4), "
		+ " [original] DECIMAL(10, 4), "
		+ "[createtime] timestamp not null default (datetime('now','localtime')), "
		+ " [total] DECIMAL(10, 4));"
		};
	
	static final String tableName = "t_presell_detail";
	
	private SQLiteDatabase db;
	
	public PresellDetailDB(Context context) {
		super(context, tableName, tableName, createSql, version);
	}

	@Override
	public SQLiteDatabase getConnection() {
		if(db == null) db = getWritableDatabase();
		if(!db.isOpen())db = getWritableDatabase();
		return db;
	}
	
	/**
	 * 新增预售明细信息
	 * @param bean
	 */
	public String savePresellBean(PresellDetailBean bean){
		// The id is not supplied, so each call adds a row; a null createtime falls back to the
		// local-time default because REPLACE substitutes the default on a NOT NULL violation.
		String sql = "replace into t_presell_detail ( "
				+ "masterid, shopcode,productid, goodsname, count, price, mprice, "
				+ "original, createtime, total) values ( ?,?,?,?,?,?,?,?,?,?);";
		SQLiteDatabase sqlite = getConnection();
		Object[] params = new Object[]{
			bean.getMasterid(),
			bean.getShopcode(),
			bean.getProductid(),
			bean.getGoodsname(),
			bean.getCount(),
			bean.getPrice(),
			bean.getMprice(),
			bean.getOriginal(),
			bean.getCreatetime(),
			bean.getTotal()
		};
		sqlite.execSQL(sql, params);
		// One row comes back per row in the table, each carrying the id of the insert just made on
		// this connection, and the first is taken.
		Cursor cursor = sqlite.query(tableName, new String[]{"last_insert_rowid()"}, null, null, null, null, null);
		String id = "";
		if(cursor.moveToPosition(0)){
			id = cursor.getString(0);
		}
		cursor.close();
		sqlite.close();
		return id;
	}
	
	/**
	 * 删除预售明细信息
	 * @param masterid
	 */
	public void deletePresell(String masterid){
		// Removes all lines of a master at once; for example, masterid "7" clears every line whose
		// masterid is 7.
		String sql = "delete from t_presell_detail "
				+ "where masterid = ?";
		SQLiteDatabase sqlite = getConnection();
		sqlite.execSQL(sql, new Object[]{masterid});
		sqlite.close();
	}
	
	/**
	 * 按主表ID获取预售明细
	 * @param masterid
	 */
	public ArrayList<PresellDetailBean> getPresellDetailFromMasterID(String masterid){
		String sql = "select * from t_presell_detail where masterid = ?";
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PresellDetailBean> presellDetailList = new ArrayList<PresellDetailBean>();
		Cursor cursor = sqlite.rawQuery(sql, new String[]{
				masterid
		});
		int count = cursor.getCount();
		int index = 0;
		while (index < count && cursor.moveToPosition(index++)) {
			PresellDetailBean msg = getPresellDetailBean(cursor);
			presellDetailList.add(msg);
		}
		cursor.close();
		sqlite.close();
		return presellDetailList;
	}

	
	
	/**
	 * Positions run 0 id, 1 masterid, 2 shopcode, 3 productid, 4 goodsname, 5 count, 6 price, 7
	 * mprice, 8 original, 9 createtime, 10 total, so any change to the table's column order shifts
	 * these reads.
	 */
	private static PresellDetailBean getPresellDetailBean(Cursor cursor) {
		PresellDetailBean msg = new PresellDetailBean();
		int col = 0;
		msg.setId(cursor.getInt(col++));
		msg.setMasterid(cursor.getInt(col++));
		msg.setShopcode(cursor.getString(col++));
		msg.setProductid(cursor.getInt(col++));
		msg.setGoodsname(cursor.getString(col++));
		msg.setCount(cursor.getDouble(col++));
		msg.setPrice(cursor.getDouble(col++));
		msg.setMprice(cursor.getDouble(col++));
		msg.setOriginal(cursor.getDouble(col++));
		msg.setCreatetime(cursor.getString(col++));
		msg.setTotal(cursor.getDouble(col++));
		return msg;
	}

}

/*
 * Keeps presale order headers in t_presell_master, one row per presale with store, staff, member
 * and totals. savePresellBean inserts a header and returns its new row id so detail rows can refer
 * to it, and deletePresell removes one header by id. getAllData and getAllDataFromNote read
 * headers back through getPresellBean. Those queries select every column, so the mapper relies on
 * the column order of the CREATE statement. Each public method closes the connection when done.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.PresellBean;

import java.util.ArrayList;

/**
 * 数据库table -> t_presell_master操作内容
 */
public class PresellDB extends SqliteDB{
	
	public static final int version = 1;
	
	public static final String[] createSql = new String[]{ 
	    "CREATE TABLE t_presell_master ("
	  + "id integer PRIMARY KEY AUTOINCREMENT, "
	  + "storeid integer, "
	  + "parentstoreid integer, "
	  + "employee integer, "
	  + "operid integer, "
	  + "original  DECIMAL(10, 4), "
	  + "status  TINYINT, "
	  + "note VARCHAR(32), "
	  + "createtime timestamp not null default (datetime('now','localtime')), "
	  + "remake VARCHAR(100), "
	  + "membercode VARCHAR(24), "
	  + "total DECIMAL(10, 4));"
		};
	
	static final String tableName = "t_presell_master";
	
	private SQLiteDatabase db;
	
	public PresellDB(Context context) {
		super(context, tableName, tableName, createSql, version);
	}

	@Override
	public SQLiteDatabase getConnection() {
		if(db == null) db = getWritableDatabase();
		if(!db.isOpen())db = getWritableDatabase();
		return db;
	}
	
	/**
	 * 新增预售信息
	 * @param bean
	 */
	public String savePresellBean(PresellBean bean){
		// Passing createtime explicitly overrides the default, but under REPLACE a null value for
		// this NOT NULL column is replaced by the column default, the current local time.
		String sql = "replace into t_presell_master ( "
				+ "storeid, parentstoreid, employee, operid, "
				+ "original, status, note, createtime, remake,"
				+ "membercode, total) values ( ?,?,?,?,?,?,?,?,?,?,?);";
		SQLiteDatabase sqlite = getConnection();
		Object[] params = new Object[]{
			bean.getStoreid(),
			bean.getParentstoreid(),
			bean.getEmployee(),
			bean.getOperid(),
			bean.getOriginal(),
			bean.getStatus(),
			bean.getNote(),
			bean.getCreatetime(),
			bean.getRemake(),
			bean.getMembercode(),
			bean.getTotal()
		};
		sqlite.execSQL(sql, params);
		// Selecting last_insert_rowid() from the table yields one row per table row, all with the
		// same value, so reading the first row is enough; the table holds at least the row just
		// inserted. This must run on the same connection as the insert and before close.
		Cursor cursor = sqlite.query(tableName, new String[]{"last_insert_rowid()"}, null, null, null, null, null);
		// Stays empty if no row comes back.
		String id = "";
		if(cursor.moveToPosition(0)){
			id = cursor.getString(0);
		}
		cursor.close();
		sqlite.close();
		return id;
	}
	
	/**
	 * 删除预售信息
	 * @param presellid
	 */
	public void deletePresell(String presellid){
		SQLiteDatabase sqlite = getConnection();
		
		String sql = "delete  from t_presell_master where id= ?";
		// The id is bound as text and the column's integer affinity converts a numeric string; an
		// id with no match deletes nothing.
		sqlite.execSQL(sql, new Object[]{presellid});
		
		sqlite.close();
	}


	/**
	 * 获取所有预售数据
	 */
	public ArrayList<PresellBean> getAllData() {
		
		String sql = "select * from t_presell_master";
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PresellBean> presellList = new ArrayList<PresellBean>();
		
		Cursor cursor = sqlite.rawQuery(sql, new String[]{});
		int count = cursor.getCount();
		int index = 0;
		while (index < count && cursor.moveToPosition(index++)) {
			PresellBean msg = getPresellBean(cursor);
			presellList.add(msg);
		}
		cursor.close();
		sqlite.close();
		return presellList;
	}
	

	/**
	 * 按备注获取预售数据
	 */
	public ArrayList<PresellBean> getAllDataFromNote(String note) {
		
		String sql = "select * from t_presell_master where note = ?";
		SQLiteDatabase sqlite = getConnection();
		ArrayList<PresellBean> presellList = new ArrayList<PresellBean>();
		
		Cursor cursor = sqlite.rawQuery(sql, new String[]{
				note
		});
		int count = cursor.getCount();
		int index = 0;
		while (index < count && cursor.moveToPosition(index++)) {
			PresellBean msg = getPresellBean(cursor);
			presellList.add(msg);
		}
		cursor.close();
		sqlite.close();
		return presellList;
	}

	
	public static PresellBean getPresellBean(Cursor cursor) {
		PresellBean msg = new PresellBean();
		int col = 0;
		msg.setId(cursor.getInt(col++));
		// Store ids are read as integers and handed on as decimal strings, so 12 becomes "12".
		msg.setStoreid(cursor.getInt(col++) + "");
		msg.setParentstoreid(cursor.getInt(col++) + "");
		msg.setEmployee(cursor.getInt(col++));
		msg.setOperid(cursor.getInt(col++));
		msg.setOriginal(cursor.getDouble(col++));
		msg.setStatus(cursor.getInt(col++));
		msg.setNote(cursor.getString(col++));
		msg.setCreatetime(cursor.getString(col++));
		msg.setRemake(cursor.getString(col++));
		msg.setMembercode(cursor.getString(col++));
		msg.setTotal(cursor.getDouble(col++));
		return msg;
	}

}

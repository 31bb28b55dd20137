/*
 * Holds key/value settings per store in the sysparms table. getSysParamVal looks up one value by
 * store and key, and a key-only overload uses store "0". updateSysParams writes one setting or a
 * list with REPLACE, so writing an existing store/key pair overwrites it. Reads and writes each
 * close the connection afterwards, and getConnection reopens it.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.Sysparms;
import com.calveria.bypos.util.StringUtils;

import java.util.List;

public class SysparmsDb extends SqliteDB{
	
	public static final int version = 2;
	/**
	 * keyid and storeid together are the primary key, so REPLACE for the same key under another
	 * storeid adds a row and keeps the other store's.
	 */
	public static final String[] createSql = new String[]{"CREATE TABLE [sysparms] ("
			+ "[storeid] bigint NOT NULL, "
			+ " [keyid] varchar(30) NOT NULL, "
			+ "[keyvalue] varchar(128), "
			+ "[type] varchar(20), "
			+ "CONSTRAINT [] PRIMARY KEY ([keyid], [storeid]));"
	                ,
	                "CREATE UNIQUE INDEX [sysparms_keyid_storeid_unique_index] ON [sysparms] ([keyid], [storeid]);"};
			
	private SQLiteDatabase db;
	static final String tableName = "sysparms";
	public SysparmsDb(Context ctx) {
		super(ctx,tableName, tableName, createSql,  version);
	}	
	
	@Override
	public SQLiteDatabase getConnection() {
		if(db == null) db = getWritableDatabase();
		if(!db.isOpen())db = getWritableDatabase();
		return db;
	}
	/**
	 * 获取参数
	 */

	public String getSysParamVal(String key){
		return getSysParamVal( "0", key);
	}
	/**
	 * Converts the int to its decimal string, so 5 becomes "5", to bind against storeid.
	 */
	public String getSysParamVal(int storeid, String key){
		return getSysParamVal( "" + storeid, key);
	}
	public String getSysParamVal(String storeid, String key){
		SQLiteDatabase sqlite = getConnection();
        String[] queryColumns = new  String[] {"storeid", "keyid", "keyvalue", "type"};
		Cursor cursor = sqlite.query(tableName, queryColumns, "storeid = ? and keyid = ?", new String[]{storeid, key}, null, null, null);
		int count = cursor.getCount();
		String value = null;
		// Returns null when the store/key pair has no row.
		if (count > 0) {
			if (cursor.moveToPosition(0)) {
				Sysparms sp = getSysparms(cursor);
				value = sp.keyvalue;
			}
		}
		cursor.close();
		sqlite.close();
		return value;
	}	
	
	/**
	 * Reads by position in the order storeid, keyid, keyvalue, type, which matches the query
	 * columns in getSysParamVal.
	 */
	public Sysparms getSysparms(Cursor cursor) {
		Sysparms msg = new Sysparms();
		int col = 0;
		msg.storeid = cursor.getInt(col++);
		msg.keyid = cursor.getString(col++);
		msg.keyvalue = cursor.getString(col++);
		msg.type = cursor.getString(col++);
		return msg;
	}	
	
	public void updateSysParams(String storeid, String key, String value){
		// When StringUtils.isNotBlank rejects storeid, nothing is written; otherwise storeid must
		// parse as an int, or parseInt throws NumberFormatException.
		if(!StringUtils.isNotBlank(storeid)) return;
		Sysparms sp = new Sysparms();
		sp.keyid = key;
		sp.keyvalue = value;
		sp.storeid = Integer.parseInt(storeid);	
		updateSysParams(sp);
	}

	public void updateSysParams(List<Sysparms> parmss){
		String sql = "replace into sysparms (storeid, keyid, keyvalue, type) values(?, ?, ?, ?);";
		SQLiteDatabase sqlite = getConnection();
		for (Sysparms sp : parmss) {
			Object[] params = new Object[]{sp.storeid, sp.keyid, sp.keyvalue, sp.type};
			sqlite.execSQL(sql, params);
		}
		// Rows are written one by one before a single close, and no transaction wraps them, so
		// rows written before an exception midway stay written.
		sqlite.close();
	}
	
	public void updateSysParams(Sysparms sp){
		// A null setting is ignored without opening a connection.
		if(sp == null) return ;
		String sql = "replace into sysparms (storeid, keyid, keyvalue, type) values(?, ?, ?, ?);";
		SQLiteDatabase sqlite = getConnection();
		Object[] params = new Object[]{sp.storeid, sp.keyid, sp.keyvalue, sp.type};
		sqlite.execSQL(sql, params);
		sqlite.close();

	}

}

/*
 * Keeps a store's alternative payment methods in the local table otherpay. saveOtherPayMethod
 * writes the list, getAllPayMethod returns the rows for one store, and delete empties the whole
 * table; each opens the database through getConnection and closes it afterwards.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.OtherPaymethod;

import java.util.ArrayList;

public class OtherPayMethodDB extends SqliteDB {
	
	static final String tableName = "otherpay";
	public static final int version = 1;
	/**
	 * The table has no primary or unique key, so the REPLACE in saveOtherPayMethod cannot match an
	 * existing row and adds a row each time.
	 */
	public static final String[] createSql = {
			"CREATE TABLE otherpay ( id bigint, storeid VARCHAR(8) null , value varCHAR(60)  ,code bigint ,state VARCHAR(30) null);"};

	private SQLiteDatabase db;

	public OtherPayMethodDB(Context context) {
		super(context, OtherPayMethodDB.tableName, OtherPayMethodDB.tableName,
				OtherPayMethodDB.createSql, OtherPayMethodDB.version);
	}

	/**
	 * Reopens when the cached handle is missing or was closed by an earlier call.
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

	public void saveOtherPayMethod(ArrayList<OtherPaymethod> methods){
		
		String sql = "replace into otherpay  (id,storeid,value, code, state ) values(?, ?, ?, ?, ?)";
		SQLiteDatabase db = this.getConnection();
		for(OtherPaymethod p : methods){
			
			Object[] params = new Object[]{p.id, p.storeid, p.value, p.code,  p.state};
			
			db.execSQL(sql, params);
		}
		db.close();
	}
	
	/**
	 * storeid is stored as text and matched as text; an unknown store gives an empty list.
	 */
	public ArrayList<OtherPaymethod> getAllPayMethod(String storeid) {
		SQLiteDatabase db = this.getConnection();
		ArrayList<OtherPaymethod> paymethod_list = new ArrayList<OtherPaymethod>();

		String[] queryColums = { "id", "storeid", "value", "code", "state" };
		Cursor cursor = db.query(OtherPayMethodDB.tableName, queryColums,
				"storeid = ?", new String[] { storeid }, null, null, null);

		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			if (!cursor.moveToPosition(i)) {
				break;
			}
			OtherPaymethod p = getOtherPaymethod(cursor);
			paymethod_list.add(p);
		}
		cursor.close();
		db.close();
		return paymethod_list;

	}
	
	/**
	 * Removes the methods of every store, not just one.
	 */
	public void delete(){
		
		SQLiteDatabase db = this.getConnection();
		String sql =  "delete from otherpay";
		db.execSQL(sql );
		db.close();
	}
	
	 /**
	  * Reads by position in the queryColums order: id 0, storeid 1, value 2, code 3, state 4.
	  */
	 private static OtherPaymethod getOtherPaymethod(Cursor cur){
		 
		 OtherPaymethod p  = new OtherPaymethod();
		 
        int i = 0;
        p.id = cur.getInt(i++);
        p.storeid = cur.getString(i++);
        p.value = cur.getString(i++);
        p.code = cur.getInt(i++);
        p.state = cur.getString(i++);
        
        return p;
	 }

}

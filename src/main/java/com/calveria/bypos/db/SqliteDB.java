/*
 * Base helper for the per-table stores. The first constructor passes the table name as the
 * database name, so each subclass opens its own database file holding one table created from its
 * createSql. onCreate runs those statements, and onUpgrade drops the table and rebuilds it empty.
 * getConnection hands out a writable database and reopens it once closed.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteDB extends SQLiteOpenHelper { 
    public Context context;
    protected SQLiteDatabase db;
    protected String[] createSql = null;
    protected String tableName = null;

    public SqliteDB(Context context, String dbName, String tableName, String[] createSql, int version){
		super(context, dbName, null, version);
		this.context = context;
		this.tableName = tableName;
		this.createSql = createSql;
    }	
    
    /**
     * Leaves createSql null, so onCreate and onUpgrade do nothing for helpers built this way.
     */
    public SqliteDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
            super(context, name, factory, version);
            this.context = context;
    }

	
    @Override
    public void onCreate(SQLiteDatabase sqlite) {
    	if(createSql != null){
	        for (String sql : createSql) {
				sqlite.execSQL(sql);
			}
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase sqlite, int version, int versionNew) {
		if(createSql != null){
			Log.w("DBHelper", tableName + ":Upgrading database from version " + version + " to "
			        + versionNew + ", which will destroy all old data");
			// Only an upward version change rebuilds the table, and all its rows are lost.
			if(versionNew>version){
				sqlite.execSQL("DROP TABLE IF EXISTS " + tableName);
				if(createSql != null){
					for (String sql : createSql) {
						sqlite.execSQL(sql);
					}	
				}
			}
		}
	}

    
    public SQLiteDatabase getConnection(){
    	if(db == null) db = getWritableDatabase();
    	if(!db.isOpen())db = getWritableDatabase();
    	return db;
    }
    public String getInsertParams(int len){
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i < len; i++) {
			buffer.append("?, ");
		}
    	// Trims the trailing ", ": len 3 gives "?, ?, ?", while len 0 leaves an empty buffer and a
    	// delete range starting at -2, which throws.
    	buffer.delete(buffer.length() - 2, buffer.length());
    	return buffer.toString();
    }
    
    public String joinWith(String[] cols, String split){
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i < cols.length; i++) {
    		buffer.append(cols[i]);
    		if(i + 1 < cols.length) buffer.append(split);
		}
    	return buffer.toString();
    }

    /**
     * Deletes every row but keeps the table, and leaves the connection open.
     */
    public void clearDb(){
    	SQLiteDatabase sqlite = getConnection();
    	sqlite.delete(this.tableName, null, null);
    }
}

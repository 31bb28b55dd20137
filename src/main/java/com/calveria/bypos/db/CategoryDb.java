/*
 * Stores and reads a store's product categories in a local SQLite table. Each reader and writer
 * takes the handle from getConnection and closes it before returning, so the next call finds it
 * closed and reopens it. Rows become Category objects by column position, so every query must
 * select id, storeid, name, code, pid, level in that order.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calveria.bypos.entity.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDb extends SqliteDB {
    final static String tableName = "categories";
    /**
     * The unique index on (storeid, code) means a category with the same store and code takes the
     * place of the earlier row, even when its id differs.
     */
    public final static String[] createSql = new String[]{
            "CREATE TABLE [categories] ([id] bigint  NOT NULL,[storeid] bigint  NOT NULL,[name] VARCHAR(60)  NULL,[code] VARCHAR(8)  NULL,[pid] bigint  NULL,[level] intEGER  NULL);",
            "CREATE UNIQUE INDEX Index_categories on categories (storeid ASC,code ASC);"
    };
    static String cateGorytableName = "categories";
    public final static int version = 1;
    private SQLiteDatabase db;

    public CategoryDb(Context ctx) {
        super(ctx, cateGorytableName, tableName, createSql, version);
    }

    @Override
    public SQLiteDatabase getConnection() {
        if (db == null)
            db = this.getWritableDatabase();
        if (!db.isOpen())
            db = this.getWritableDatabase();
        return db;
    }

    public void saveCategory(List<Category> cl) {
        // REPLACE inserts each row or, on a clash with the (storeid, code) index, deletes the old
        // row first; each statement runs on its own with no transaction, and an empty list just
        // opens and closes the connection.
        String sql = "replace into categories  (id, storeid, name, code, pid, level) values(?, ?, ?, ?, ?, ?);";
        SQLiteDatabase sqlite = getConnection();
        for (Category c : cl) {
            Object[] args = {c.id, c.storeid, c.name, c.code, c.pId, c.level};
            sqlite.execSQL(sql, args);
        }
        sqlite.close();
    }

    public ArrayList<Category> getAllCategory(String storeid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Category> categories = new ArrayList<Category>();
        String[] columns = new String[]{
                "id", "storeid", "name", "code", "pid", "level"
        };
        Cursor cursor = sqlite.query(cateGorytableName, columns,
                "storeid = ?", new String[]{storeid}, null, null, null);
        int count = cursor.getCount();
        // Rows are visited by position up to the count read before the loop, stopping early if a
        // move fails; an unknown storeid gives an empty list.
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Category category = getCategory(cursor);
                categories.add(category);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return categories;
    }

    public ArrayList<Category> getCategoryBean(String name) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<Category> categories = new ArrayList<Category>();
        String[] columns = new String[]{
                "id", "storeid", "name", "code", "pid", "level"
        };
        // SELECT * returns the table's columns in creation order, which matches the order
        // getCategory reads them.
        String getBeanSql = "Select * from categories where name=?";
        Cursor cursor = sqlite.rawQuery(getBeanSql, new String[]{name});
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Category category = getCategory(cursor);
                categories.add(category);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return categories;
    }

    private static Category getCategory(Cursor cursor) {
        Category category = new Category();
        // Each getter takes the next index, so this field order must stay in step with the
        // selected columns.
        int index = 0;
        category.id = cursor.getInt(index++);
        category.storeid = cursor.getInt(index++);
        category.name = cursor.getString(index++);
        category.code = cursor.getString(index++);
        category.pId = cursor.getInt(index++);
        category.level = cursor.getInt(index++);
        return category;
    }
}

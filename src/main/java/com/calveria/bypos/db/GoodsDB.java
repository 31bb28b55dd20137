/*
 * Caches each store's goods in a local SQLite table, with bulk or single saves, deletes by id, and
 * reads filtered by store, type, exact code or a partial code match. The reads keep only rows
 * whose status is 1 or 3 and build Goods objects through getGoods, which reads columns by position
 * in queryColumns order. Each method takes the handle from getConnection and closes it before
 * returning, and getConnection reopens it when it finds it closed. Deletes ignore status and
 * store.
 */
package com.calveria.bypos.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.util.ArrayUtils;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsDB extends SqliteDB {
    final static String tableName = "goods";


    /**
     * The unique index spans storeid, code and id, so REPLACE overwrites a row only when all three
     * match; SQLite treats NULLs in a unique index as distinct, so rows with a null id never
     * clash. createtime is in no insert list, so every insert or replace gets the current local
     * time.
     */
    public final static String[] createSql = new String[]{
            "CREATE TABLE goods (id bigint   NULL,name VARCHAR(255)  NOT NULL,storeid bigint  NULL,code VARCHAR(60)  NOT NULL,helpcode VARCHAR(60)  NULL,shortname VARCHAR(60)  NULL,unitid INTEGER  NULL,unitname VARCHAR(10)  NULL,typeid INTEGER  NULL,brandid INTEGER  NULL,importprice NUMERIC(10,2)  NULL,sellprice NUMERIC(10,2)  NULL,vipprice NUMERIC(10,2)  NULL,memberprice2 NUMERIC(10,2)  NULL,minprice NUMERIC(10,2)  NULL,status INTEGER DEFAULT 1,venderid INTEGER  NULL,valuationtype VARCHAR(10) DEFAULT '''0''' NULL,selltype VARCHAR(10)  NULL,inventory INTEGER  NULL, packcode VARCHAR(40)  NULL,packminprice NUMERIC(10,2)  NULL,packsellprice NUMERIC(10,2)  NULL,packvipprice NUMERIC(10,2)  NULL,specification INTEGER  NULL, changeprice VARCHAR(20)  NULL, createtime TIMESTAMP DEFAULT (datetime('now', 'localtime')));",
            "CREATE UNIQUE INDEX [IDX_GOODS_] ON [goods](" + " [storeid]  DESC, [code]  DESC, [id]  DESC);"
    };
    /**
     * getGoods reads these by position, so adding or moving a column means changing both lists
     * together; the stored vipprice column lands in Goods.memberprice.
     */
    final static String[] queryColumns = new String[]{"id", "storeid", "name", "code", "helpcode",
            "shortname", "unitid", "unitname", "typeid", "brandid", "importprice", "sellprice", "vipprice",
            "memberprice2", "minprice", "status", "venderid", "valuationtype", "selltype", "inventory",
            "packcode", "packminprice", "packsellprice", "packvipprice", "specification", "changeprice"};
    public final static int version = 4;
    private SQLiteDatabase db;
    /**
     * Row cap for queryLikeGoods.
     */
    final int pageSize = 30;
    Object lock = new Object();

    public GoodsDB(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    @Override
    public SQLiteDatabase getConnection() {
        if (db == null)
            db = this.getWritableDatabase();
        if (!db.isOpen())
            db = this.getWritableDatabase();
        // Write-ahead logging is switched on each time a handle is returned on API 11 and above,
        // not only when it is first opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            db.enableWriteAheadLogging(); //打开 Write-Ahead Logging
        return db;
    }

    public ArrayList<Goods> queryLikeGoods(String storeid, String key) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        // Only the first pageSize rows by code come back; the offset is fixed at 0, so later pages
        // are not reachable through this method.
        String sql = "select " + ArrayUtils.join(queryColumns, ",") + " from goods where (status=1 or status=3) and storeid = ? and (code like ? or helpcode like ?) order by code asc limit " + pageSize + " offset " + 0;
        // The key is wrapped in wildcards, so "12" becomes "%12%" and matches any code or helpcode
        // containing 12; a % or _ inside key also acts as a wildcard.
        String pattern = "%" + key + "%";
        Cursor cursor = sqlite.rawQuery(sql, new String[]{storeid, pattern, pattern});
        int count = cursor.getCount();
        // Rows are visited by position up to the count taken before the loop, stopping early if a
        // move fails.
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public ArrayList<Goods> fillGoodsWithCode(String storeid, String code) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        // Exact code match; several rows can come back when they share store and code but differ
        // in id.
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? and code = ?",
                new String[]{storeid, code}, null, null, " code asc ");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public void saveGoods(List<Goods> goodsList) {
        String sql = "replace into goods (id, name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice,memberprice2, minprice, status, venderid, valuationtype, selltype,inventory, packcode, packminprice, packsellprice, packvipprice, specification, changeprice) values (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteDatabase sqlite = getConnection();
        // The batch is committed as one transaction. If any insert throws,
        // setTransactionSuccessful is skipped, and the rows written so far are not committed;
        // the transaction is still ended and the connection closed.
        sqlite.beginTransaction();
        try {
            for (Goods goods : goodsList) {
                // Goods with a blank name are skipped, since the name column is NOT NULL.
                if (StringUtils.isNotBlank(goods.name)) {
                    // Values follow the REPLACE column list; memberprice fills the vipprice
                    // column, matching how getGoods reads it back.
                    Object[] args = {goods.id, goods.name, goods.storeid, goods.code, goods.helpcode, goods.shortname,
                            goods.unitid, goods.unitname, goods.typeid, goods.brandid, goods.importprice, goods.sellprice,
                            goods.memberprice, goods.memberprice2, goods.minprice, goods.status,
                            goods.venderid, goods.valuationtype, goods.selltype, goods.inventory, goods.packcode,
                            goods.packminprice, goods.packsellprice, goods.packvipprice, goods.specification, goods.changeprice};
                    sqlite.execSQL(sql, args);
                }
            }
            sqlite.setTransactionSuccessful();
        } finally {
            sqlite.endTransaction();
            sqlite.close();
        }
    }

    /**
     * Writes one row with no transaction and no blank-name check, so a null name fails on the NOT
     * NULL constraint.
     */
    public void saveGoods(Goods goods) {
        String sql = "replace into goods (id, name, storeid, code, helpcode, shortname, unitid, unitname, typeid, brandid, importprice,sellprice,vipprice,memberprice2, minprice, status, venderid, valuationtype, selltype,inventory, packcode, packminprice, packsellprice, packvipprice, specification, changeprice) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteDatabase sqlite = getConnection();
        {
            Object[] args = {goods.id, goods.name, goods.storeid, goods.code, goods.helpcode, goods.shortname,
                    goods.unitid, goods.unitname, goods.typeid, goods.brandid, goods.importprice, goods.sellprice,
                    goods.memberprice, goods.memberprice2, goods.minprice, goods.status,
                    goods.venderid, goods.valuationtype, goods.selltype, goods.inventory, goods.packcode,
                    goods.packminprice, goods.packsellprice, goods.packvipprice, goods.specification, goods.changeprice};
            sqlite.execSQL(sql, args);
        }
        sqlite.close();
    }

    public void delete(String goods_id) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "delete from goods where id =?";
        // Removes every row with this id, whatever its store or status.
        sqlite.execSQL(sql, new Object[]{goods_id});
        sqlite.close();
    }

    public void delete(List<String> goods_ids) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "delete from goods where id =?";
        // A null list is ignored; each id is deleted by its own statement outside any transaction.
        if (goods_ids != null) {
            for (int i = 0; i < goods_ids.size(); i++) {
                sqlite.execSQL(sql, new Object[]{goods_ids.get(i)});
            }
        }
        sqlite.close();
    }

    public ArrayList<Goods> getAllGoods(String storeid) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        // Every status 1 or 3 row of the store, sorted by code, with no row cap.
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? ", new String[]{storeid}, null, null, " code asc");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public ArrayList<Goods> getAllGoods(String storeid, String type) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? and typeid = ?",
                new String[]{storeid, type}, null, null, " code asc ");
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public ArrayList<Goods> getAllGoodsLimit(String storeid, String type, int rows) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? and typeid = ?",
                new String[]{storeid, type}, null, null, " code asc limit 0," + rows);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public ArrayList<Goods> getAllGoodsLimit(String storeid, int rows) {

        SQLiteDatabase sqlite = getConnection();
        ArrayList<Goods> goods = new ArrayList<Goods>();
        // Same limit trick as the typed overload, without the typeid filter.
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? ",
                new String[]{storeid}, null, null, " code asc limit 0," + rows);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                Goods good = getGoods(cursor);
                goods.add(good);
            } else
                break;
        }
        cursor.close();
        sqlite.close();
        return goods;
    }

    public double getSellPrice(String storeid, int goodsId) {

        SQLiteDatabase sqlite = getConnection();
        // goodsId is turned into text for binding.
        Cursor cursor = sqlite.query(tableName, queryColumns, "(status=1 or status=3) and storeid = ? and id = ?",
                new String[]{storeid, goodsId + ""}, null, null, null);
        int count = cursor.getCount();

        // Stays 0 when no status 1 or 3 row of the store has this id, so a missing item and a zero
        // price look the same.
        double sellprice = 0;
        if (count > 0 && cursor.moveToPosition(0)) {
            Goods good = getGoods(cursor);
            sellprice = good.sellprice;
        }
        cursor.close();
        sqlite.close();
        return sellprice;
    }

    public static Goods getGoods(Cursor cursor) {
        Goods goods = new Goods();
        // Each getter takes the next index, so this field order must match queryColumns.
        int index = 0;
        goods.id = cursor.getInt(index++);
        goods.storeid = cursor.getInt(index++);
        goods.name = cursor.getString(index++);
        goods.code = cursor.getString(index++);
        goods.helpcode = cursor.getString(index++);
        goods.shortname = cursor.getString(index++);
        goods.unitid = cursor.getInt(index++);
        goods.unitname = cursor.getString(index++);
        goods.typeid = cursor.getInt(index++);
        goods.brandid = cursor.getInt(index++);
        goods.importprice = cursor.getDouble(index++);
        goods.sellprice = cursor.getDouble(index++);
        // sourceSellprice starts out equal to the stored sell price.
        goods.sourceSellprice = goods.sellprice;
        goods.memberprice = cursor.getDouble(index++);
        goods.memberprice2 = cursor.getDouble(index++);
        goods.minprice = cursor.getDouble(index++);
        goods.status = cursor.getInt(index++);
        goods.venderid = cursor.getInt(index++);
        goods.valuationtype = cursor.getString(index++);
        goods.selltype = cursor.getString(index++);
        goods.inventory = cursor.getInt(index++);
        goods.packcode = cursor.getString(index++);
        goods.packminprice = cursor.getDouble(index++);
        goods.packsellprice = cursor.getDouble(index++);
        goods.packvipprice = cursor.getDouble(index++);
        goods.specification = cursor.getInt(index++);
        goods.changeprice = cursor.getString(index++);
        return goods;
    }
}

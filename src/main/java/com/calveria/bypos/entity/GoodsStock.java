/*
 * Plain public-field record of one product's name, code, unit and stock count.
 */
package com.calveria.bypos.entity;

/**
 * 商品库存 (/productstock/query.do data).
 */
public class GoodsStock {
	public String productname;
	public String productcode;
	public String unitname;
	/** 库存数量 */
	public int count;
}

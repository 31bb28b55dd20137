package com.calveria.bypos.entity;

/**
 * 商品分类 (table categories, and /product/type/list.do data). id -1 stands for "all".
 */
public class Category {
	/**
	 * -1 is reserved for the "all" entry and cannot be a real id.
	 */
	public int id;
	public int storeid;
	public String name;
	/** 分类编码，同一门店内唯一 */
	public String code;
	/** 上级分类id (column pid) */
	public int pId;
	public int level;
}

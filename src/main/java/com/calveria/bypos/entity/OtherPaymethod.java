package com.calveria.bypos.entity;

/**
 * 其他支付方式 (table otherpay, and /param/listPayWay.do data).
 */
public class OtherPaymethod {
	public int id;
	/** 所属门店 (parentstoreid) */
	public String storeid;
	/** 支付方式名称 */
	public String value;
	/** 支付方式编码，作为 paytype 使用 */
	public int code;
	public String state;

	public int getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}

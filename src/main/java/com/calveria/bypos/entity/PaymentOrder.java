/*
 * Holds a held bill's serial number alongside one more string field.
 */
package com.calveria.bypos.entity;

public class PaymentOrder {
	/**
	 * 挂单数据
	 */
	public String o;
	/**
	 * 挂单流水号
	 */
	public String billno;
}

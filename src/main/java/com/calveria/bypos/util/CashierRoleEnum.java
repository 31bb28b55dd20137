/*
 * Maps each cashier permission constant to the string id that CashierCheckUtils looks for in the
 * stored role list.
 */
package com.calveria.bypos.util;

/**
 * 权限类型
 *
 */
public enum CashierRoleEnum {

	单品折扣("2"),
	整单折扣("3"),
	交易查询("4"),
	按单退货("5"),
	商品退货("6"),
	补打小票("7"),
	开钱箱("8"),
	会员登记("9"),
	收银对账("10"),
	库存查询("11"),
	系统设置("12"),
	赠送权限("13"),
	储卡充值("14"),
	会员积分操作("15");


	String value;

	private CashierRoleEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}

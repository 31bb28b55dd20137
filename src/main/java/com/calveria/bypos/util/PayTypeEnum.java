/*
 * Numeric payment-type codes, running from Initial at 0 to ValueCard at 10, each stored in val and
 * read through getVal.
 */
package com.calveria.bypos.util;

public enum PayTypeEnum {

	Initial(0),
	Cash(1),
	BankCard(2),
	AliPay(3),
	WeChatPay(4),
	CashChange(5),
	CashReturn(6),
	BankCardReturn(7),
	AliPayReturn(8),
	WeChatPayReturn(9),
	ValueCard(10);
	

	int val;

	private PayTypeEnum(int val) {
		this.val = val;
	}

	/**
	 * @return the val
	 */
	public int getVal() {
		return val;
	}


}

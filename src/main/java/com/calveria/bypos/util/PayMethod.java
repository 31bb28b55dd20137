/*
 * Pairs each payment method constant with its string code; the codes skip "2".
 */
package com.calveria.bypos.util;

public enum PayMethod {

	支付宝("1"),
	微信("3"),
	百付宝("4"),
	京东("5");
	
	String value;

	private PayMethod(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	
}

/*
 * Associates each payment channel constant with the string code returned by getValue.
 */
package com.calveria.bypos.util;

public enum LePayType {
	微信("WXZF"),
	支付宝("ZFBZF"),
	QQ支付("QQZF");

	private String value;
	LePayType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

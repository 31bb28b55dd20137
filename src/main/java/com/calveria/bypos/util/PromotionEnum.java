/*
 * Maps the three promotion audience constants to the string codes "ALL", "Y" and "N".
 */
package com.calveria.bypos.util;

public enum PromotionEnum {

	全部("ALL"),
	会员("Y"),
	非会员("N");
	
	
	String value;

	private PromotionEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	
}

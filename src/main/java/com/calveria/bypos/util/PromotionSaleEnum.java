/*
 * Numeric promotion models 1 and 2; isType tells whether a PromotionPlan's model equals this
 * constant's value.
 */
package com.calveria.bypos.util;

import com.calveria.bypos.entity.PromotionPlan;

public enum PromotionSaleEnum {

	金额(1),
	折扣(2);
	
	int value;

	private PromotionSaleEnum(int value) {
		this.value = value;
	}
	
	/**
	 * A null plan throws NullPointerException.
	 */
	public boolean isType(PromotionPlan promotionPlan){
		
		return promotionPlan.getModel()==this.value;
	}

	public int getValue() {
		return value;
	}
	
	
}

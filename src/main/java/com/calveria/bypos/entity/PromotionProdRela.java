/*
 * Bean for one goods line of a promotion. productid matches it to a product, discount holds a
 * percentage of the original price, and sellprice holds a fixed promotion price. Each field has a
 * getter and setter.
 */
package com.calveria.bypos.entity;

import java.math.BigDecimal;

/**
 * 活动商品：one goods of a PromotionPlan (nested in PromotionPlan.relaList).
 */
public class PromotionProdRela {
	/**
	 * Compared by value in PromotionPlan.getGoodsPromotionPlan to find this line.
	 */
	private int productid;
	/** 折扣，原价的百分比，如 85 */
	private double discount;
	/** 活动价 */
	private BigDecimal sellprice;

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public BigDecimal getSellprice() {
		return sellprice;
	}

	public void setSellprice(BigDecimal sellprice) {
		this.sellprice = sellprice;
	}
}

/*
 * Serializable line item of a mall order, with public fields and read-only getters. totalprice is
 * stored as given and not computed from price and goodsnum here.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

/**
 * 商城订单商品, nested in MallOrder.goodsList.
 */
public class MallOrderGoods implements Serializable{
	private static final long serialVersionUID = 1L;

	public String goodsname;
	public double price;
	/** 小计金额 */
	public double totalprice;
	public int goodsnum;

	public String getGoodsname() {
		return goodsname;
	}

	public double getPrice() {
		return price;
	}

	public double getTotalprice() {
		return totalprice;
	}

	public int getGoodsnum() {
		return goodsnum;
	}
}

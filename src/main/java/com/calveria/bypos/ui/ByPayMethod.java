package com.calveria.bypos.ui;

/**
 * 定义在购物车下单取消订单支付方式
 */
public class ByPayMethod {

	/**
	 * 现金支付
	 */
	public static final int Cash = 1;

	/**
	 * 取消订单
	 */
	public static final int REJECT = 2;

}

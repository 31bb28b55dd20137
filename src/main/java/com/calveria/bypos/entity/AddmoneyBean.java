/*
 * Mutable holder for one added payment: an amount and an integer pay-method code, reachable both
 * as public fields and accessors.
 */
package com.calveria.bypos.entity;

public class AddmoneyBean {
	
	/**
	 * 添加付款金额
	 */
	public double addmoney;
	/**
	 * 支付模式：0、现金支票	1、银行支付	2、微信支付	 3、支付宝支付；
	 */
	public int paymethod;
	
	public double getAddmoney() {
		return addmoney;
	}
	public void setAddmoney(double addmoney) {
		this.addmoney = addmoney;
	}
	public int getPaymethod() {
		return paymethod;
	}
	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}
	
	
}

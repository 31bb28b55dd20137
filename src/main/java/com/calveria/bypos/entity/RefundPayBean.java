/*
 * Mutable record of one refund: paid and total amounts, pay-method code, payment trade, refund and
 * client order numbers, refund and sale serial numbers, sale log id, rate, creation time and store
 * id. All fields are private and reachable only through the accessors. The accessors store and
 * return values as given, without checks.
 */
package com.calveria.bypos.entity;

public class RefundPayBean {
	
	
	/**
	 * 实际支付金额
	 */
	private double finaltotal;
	
	/**
	 * 付款模式：0、现金支票	 1、银行支付		2、微信支付		3、支付宝支付
	 */
    private int paymethod;

  	/**
  	 * 支付时原始的微信订单号
  	 */
  	private String wxTrade;
  	
  	/**
  	 * 退款时返回的微信的退货单号
  	 */
  	private String wxRefund;
  	
  	/**
  	 * 支付时客户端订单号
  	 */
  	private String wxClientSn;
    
  	/**
  	 * Kept separate from finaltotal; nothing in this class relates the two amounts.
  	 */
  	private double total;
  	/**
  	 * 退款单号
  	 */
  	private String internalid;
  	
  	/**
  	 * 支付流水号
  	 */
  	private String sellloginternalid;
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public double getFinaltotal() {
		return finaltotal;
	}
	public void setFinaltotal(double finaltotal) {
		this.finaltotal = finaltotal;
	}
	public String getInternalid() {
		return internalid;
	}
	public void setInternalid(String internalid) {
		this.internalid = internalid;
	}
	public int getPaymethod() {
		return paymethod;
	}
	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}
	/**
	 * The rate reads 0.0 until set, since nothing here initialises it.
	 */
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public int getSelllogid() {
		return selllogid;
	}
	public void setSelllogid(int selllogid) {
		this.selllogid = selllogid;
	}
	public String getSellloginternalid() {
		return sellloginternalid;
	}
	public void setSellloginternalid(String sellloginternalid) {
		this.sellloginternalid = sellloginternalid;
	}
	public int getStoreid() {
		return storeid;
	}
	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public String getWxClientSn() {
		return wxClientSn;
	}
	public void setWxClientSn(String wxClientSn) {
		this.wxClientSn = wxClientSn;
	}
	public String getWxTrade() {
		return wxTrade;
	}
	public void setWxTrade(String wxTrade) {
		this.wxTrade = wxTrade;
	}
	public String getWxRefund() {
		return wxRefund;
	}
	public void setWxRefund(String wxRefund) {
		this.wxRefund = wxRefund;
	}
	/**
	 * These fields are declared after the accessors, which Java resolves regardless of position.
	 */
	private int selllogid;
  	/**
  	 * 默认汇率
  	 */
  	private double rate;
  	
  	/**
  	 * The creation time travels as a raw String, with no parsing or format check here.
  	 */
  	private String createtime;  
  	
  	private int storeid;
}

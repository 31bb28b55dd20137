package com.calveria.bypos.entity;

/**
 * 销售明细 (tables paymentdetail and ab); uploaded inside Payment.relaList.
 */
public class PaymentDetail {
	public int id;
	public String billno;
	public int productid;
	public String shopcode;
	public String goodsname;
	public int paymentid;
	/** 活动id */
	public int promoid;
	public double price;
	/**
	 * A double, so quantities may be fractional.
	 */
	public double count;
	public double total;
	public String createtime;
	/** 1 销售, 2 退货, 3 赠送(小计为0) */
	public int SalesType;

	public String getShopcode() {
		return shopcode;
	}

	public double getCount() {
		return count;
	}

	public double getTotal() {
		return total;
	}
}

/*
 * Bean for one goods line of a server-side sale. Quantity, unit price and line total are held as
 * BigDecimal with a getter and setter each. total is kept as given and not derived from count
 * times sellprice here.
 */
package com.calveria.bypos.entity;

import java.math.BigDecimal;

/**
 * 线上销售明细 (nested in SellLog.relaListv2); the server form of PaymentDetail.
 */
public class SellLogRela {
	private int productid;
	private String productname;
	private String shopcode;
	/**
	 * A BigDecimal, so fractional quantities keep their exact value.
	 */
	private BigDecimal count;
	/** 单价 */
	private BigDecimal sellprice;
	private BigDecimal total;

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getShopcode() {
		return shopcode;
	}

	public void setShopcode(String shopcode) {
		this.shopcode = shopcode;
	}

	public BigDecimal getCount() {
		return count;
	}

	public void setCount(BigDecimal count) {
		this.count = count;
	}

	public BigDecimal getSellprice() {
		return sellprice;
	}

	public void setSellprice(BigDecimal sellprice) {
		this.sellprice = sellprice;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}
}

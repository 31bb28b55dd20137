/*
 * Plain bean for one line of a presale order, linked to its master through masterid, with a getter
 * and setter per field. Quantities, prices and amounts are doubles stored exactly as given. No
 * method here derives total from count and price, or original from either of them.
 */
package com.calveria.bypos.entity;

/**
 * 预售单明细 (table t_presell_detail, /presell/queryDetail.do data).
 */
public class PresellDetailBean {
	private int id;
	/** 预售单id */
	private int masterid;
	private String shopcode;
	private int productid;
	private String goodsname;
	/**
	 * A double, so fractional quantities such as 1.5 fit.
	 */
	private double count;
	private double price;
	/** 会员价 */
	private double mprice;
	/**
	 * Stored independently of price and mprice, and nothing here checks the three against each
	 * other.
	 */
	private double original;
	private String createtime;
	private double total;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMasterid() {
		return masterid;
	}

	public void setMasterid(int masterid) {
		this.masterid = masterid;
	}

	public String getShopcode() {
		return shopcode;
	}

	public void setShopcode(String shopcode) {
		this.shopcode = shopcode;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMprice() {
		return mprice;
	}

	public void setMprice(double mprice) {
		this.mprice = mprice;
	}

	public double getOriginal() {
		return original;
	}

	public void setOriginal(double original) {
		this.original = original;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}

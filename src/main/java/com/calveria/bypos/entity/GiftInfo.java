/*
 * Holds one gift that can be redeemed with points. productid, count and needcount are public
 * fields with getters but no setters. The name and the validity start and end times are private,
 * with setters. isSelect is a UI flag that no method here reads.
 */
package com.calveria.bypos.entity;

/**
 * 积分兑换礼品 (/giftchange/query.do data.giftinfo).
 */
public class GiftInfo {
	public String productid;
	private String productname;
	/** 礼品数量 */
	public int count;
	/** 兑换所需积分 */
	public int needcount;
	private String starttime;
	private String endtime;
	// 是否被选中
	public boolean isSelect;

	public String getProductid() {
		return productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public int getCount() {
		return count;
	}

	public int getNeedcount() {
		return needcount;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}

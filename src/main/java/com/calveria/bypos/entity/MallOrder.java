/*
 * Serializable bean for an online mall order, with a getter and setter per private field, so it
 * can be passed between screens as an intent extra. Its goods lines are MallOrderGoods objects,
 * which are serializable too, so the whole order serializes with them.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 移动商城订单 (/mallorder/query.do data); passed to MallOrderUI as an intent extra.
 */
public class MallOrder implements Serializable{
	/**
	 * Changing this id makes orders serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String orderno;
	private String username;
	private String useraccount;
	private String contact;
	private String address;
	private double orderamount;
	/**
	 * goodsnum is stored as given and is not checked against the size of goodsList.
	 */
	private int goodsnum;
	private String paytype;
	/** 0 未处理, 3 送货中, 1 已完成, -1 已退货 */
	private int posstatus;
	private String remark;
	/**
	 * Serialized together with the order. It stays null until setGoodsList is called.
	 */
	private List<MallOrderGoods> goodsList;
	// 是否被选中
	public boolean isSelect;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getOrderamount() {
		return orderamount;
	}

	public void setOrderamount(double orderamount) {
		this.orderamount = orderamount;
	}

	public int getGoodsnum() {
		return goodsnum;
	}

	public void setGoodsnum(int goodsnum) {
		this.goodsnum = goodsnum;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public int getPosstatus() {
		return posstatus;
	}

	public void setPosstatus(int posstatus) {
		this.posstatus = posstatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<MallOrderGoods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<MallOrderGoods> goodsList) {
		// Keeps the given list itself, so later changes to that list show through getGoodsList.
		this.goodsList = goodsList;
	}
}

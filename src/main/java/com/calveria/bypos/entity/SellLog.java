/*
 * Bean for a sale as returned by the server, with a getter and setter for each field. It carries
 * header data, the payment lines as RefundPayBean objects and the goods lines as SellLogRela
 * objects. total is a BigDecimal rather than the double used in Payment, so amounts keep exact
 * decimals.
 */
package com.calveria.bypos.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 线上销售流水 (/selllog/queryByNoteV2.do data); the server form of Payment.
 */
public class SellLog {
	private int id;
	/** 单号 */
	private String note;
	private BigDecimal total;
	private String createtime;
	private String membercode;
	private int memberid;
	/** 营业员id */
	private int employee;
	/**
	 * Carried alongside the employee id. Nothing here keeps the two consistent.
	 */
	private String employeecode;
	/** 支付明细 */
	private ArrayList<RefundPayBean> paydetail;
	/** 商品明细 */
	private List<SellLogRela> relaListv2;
	// 是否被选中
	public boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

	public int getMemberid() {
		return memberid;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public int getEmployee() {
		return employee;
	}

	public void setEmployee(int employee) {
		this.employee = employee;
	}

	public String getEmployeecode() {
		return employeecode;
	}

	public void setEmployeecode(String employeecode) {
		this.employeecode = employeecode;
	}

	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public ArrayList<RefundPayBean> getPaydetail() {
		return paydetail;
	}

	public void setPaydetail(ArrayList<RefundPayBean> paydetail) {
		this.paydetail = paydetail;
	}

	public List<SellLogRela> getRelaListv2() {
		return relaListv2;
	}

	public void setRelaListv2(List<SellLogRela> relaListv2) {
		this.relaListv2 = relaListv2;
	}
}

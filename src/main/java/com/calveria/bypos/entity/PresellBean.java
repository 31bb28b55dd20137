/*
 * Bean for a presale order master, with a getter and setter for each scalar field plus a list of
 * detail lines. relaList starts as an empty ArrayList and has only a getter. Callers therefore add
 * PresellDetailBean lines to the returned list in place, and a bean made with new never returns
 * null from getRelaList.
 */
package com.calveria.bypos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 预售单 (table t_presell_master, /presell/queryList.do data); uploaded as JSON to
 * /presell/add.do with its detail lines in relaList.
 */
public class PresellBean {
	private int id;
	private String storeid;
	/**
	 * Both store ids are strings, unlike the int ids elsewhere in this bean.
	 */
	private String parentstoreid;
	/** 营业员id */
	private int employee;
	/** 操作员（收银员编码） */
	private int operid;
	/**
	 * original and total are both stored as given, and no method here relates one to the other.
	 */
	private double original;
	private int status;
	/** 单号 */
	private String note;
	private String createtime;
	/** 备注 */
	private String remake;
	private String membercode;
	private double total;
	/**
	 * Initialized at declaration so a new order can take lines immediately.
	 */
	private List<PresellDetailBean> relaList = new ArrayList<PresellDetailBean>();
	// 是否被选中
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getParentstoreid() {
		return parentstoreid;
	}

	public void setParentstoreid(String parentstoreid) {
		this.parentstoreid = parentstoreid;
	}

	public int getEmployee() {
		return employee;
	}

	public void setEmployee(int employee) {
		this.employee = employee;
	}

	public int getOperid() {
		return operid;
	}

	public void setOperid(int operid) {
		this.operid = operid;
	}

	public double getOriginal() {
		return original;
	}

	public void setOriginal(double original) {
		this.original = original;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getRemake() {
		return remake;
	}

	public void setRemake(String remake) {
		this.remake = remake;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	/**
	 * Returns the live list, so changes made by callers alter this bean.
	 */
	public List<PresellDetailBean> getRelaList() {
		return relaList;
	}

	/**
	 * The is prefix on a boolean getter makes bean-style tools see the property as select.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

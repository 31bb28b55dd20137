/*
 * Serializable summary of one held bill: member id, name and code, store and branch, sale amount,
 * serial number and a selection flag. All fields are public and mirrored by plain accessors,
 * except the selection flag, which has none.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

public class HangBill implements Serializable{
	public int id;
	public String membername;
	public int memberid;
	/**
	 * The store id is a String here but an int in Goods and Sysparms, so matching across them
	 * needs a conversion.
	 */
	public String storeid;
	public int branchid;
	public double salemoney;
	public String billno;  //流水号
	/**
	 * The member code is a String here, while Member_order holds it as an int.
	 */
	public String membercode;
	// 是否被选中
	public boolean isSelect;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMembername() {
		return membername;
	}
 
	public void setMembername(String membername) {
		this.membername = membername;
	}

	public int getMemberid() {
		return memberid;
	}
 
	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public int getBranchid() {
		return branchid;
	}

	public void setBranchid(int branchid) {
		this.branchid = branchid;
	}

	public double getSalemoney() {
		return salemoney;
	}

	public void setSalemoney(double salemoney) {
		this.salemoney = salemoney;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

}

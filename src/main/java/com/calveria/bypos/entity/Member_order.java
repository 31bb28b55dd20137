/*
 * Flat record of one member account transaction: creation time, internal and bill numbers, member,
 * operator and user ids, pay method, three float amounts, store id, type, memo, delete status and
 * a selection flag. All fields are public and mirrored by accessors that store and return values
 * as given, with no checks or conversion.
 */
package com.calveria.bypos.entity;

 
public class Member_order {
	public String delstatus;
	public String createtime;
	public String internalid;
	public int membercode;
	public int memberid;
	public String operatorcode;
	public int userid;
	public int paymethod;
	/**
	 * The three amounts are float, which holds about seven significant digits: 123456.78 is stored
	 * as 123456.78125, so arithmetic on these values carries that rounding.
	 */
	public float realmoney;
	public float ywmoney;
	public float nowmoney;
	/**
	 * Spelled stroeid, and getStroeid and setStroeid follow that spelling, so any name-based
	 * mapping must use it.
	 */
	public int stroeid;
	public String type;
	public int id;
	public String memo;
	public String billno;
	/**
	 * Named select rather than isSelect, so the bean property exposed through isSelect and
	 * setSelect is "select".
	 */
	public boolean select;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDelstatus() {
		return delstatus;
	}

	public void setDelstatus(String delstatus) {
		this.delstatus = delstatus;
	}

	public String getInternalid() {
		return internalid;
	}

	public void setInternalid(String internalid) {
		this.internalid = internalid;
	}

	public String getOperatorcode() {
		return operatorcode;
	}

	public void setOperatorcode(String operatorcode) {
		this.operatorcode = operatorcode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMembercode() {
		return membercode;
	}

	public void setMembercode(int membercode) {
		this.membercode = membercode;
	}

	public int getMemberid() {
		return memberid;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getPaymethod() {
		return paymethod;
	}

	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}

	public int getStroeid() {
		return stroeid;
	}

	public void setStroeid(int stroeid) {
		this.stroeid = stroeid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public float getNowmoney() {
		return nowmoney;
	}

	public void setNowmoney(float nowmoney) {
		this.nowmoney = nowmoney;
	}

	public float getRealmoney() {
		return realmoney;
	}

	public void setRealmoney(float realmoney) {
		this.realmoney = realmoney;
	}

	public float getYwmoney() {
		return ywmoney;
	}

	public void setYwmoney(float ywmoney) {
		this.ywmoney = ywmoney;
	}
}

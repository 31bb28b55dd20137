/*
 * Serializable member record that mixes public fields with getter/setter pairs. id, code, name,
 * percent and userid have getters but no setters, so they are filled only by direct field access.
 * The other fields are private with both accessors. Nothing here checks values against each other,
 * such as the two point totals.
 */
package com.calveria.bypos.entity;

import java.io.Serializable;

/**
 * 会员信息 (/memberinfo/query.do data); passed between screens as an intent extra.
 */
public class MemberInfo implements Serializable{
	/**
	 * A fixed id keeps extras written earlier readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	/** 会员卡号 */
	public String code;
	public String name;
	private String mobile;
	/** 会员等级，与活动计划的 memberfor 比较 */
	private int level;
	/** 会员折扣，如 "90" */
	public String percent;
	/** 价格类型：1、原价 2、会员价 3、折扣 4、会员价2 */
	private String prefetype;
	/** 储值支付密码，空表示无密码 */
	private String pwd;
	/** 储值余额 */
	private float nowmoney;
	/**
	 * Total points are kept apart from useablepoint, and nothing here keeps useablepoint at or
	 * below this value.
	 */
	private int totalpoint;
	/** 可用积分 */
	public int useablepoint;
	private int storeid;
	/**
	 * Public yet also exposed through a getter, so both ways of reading it return the same value.
	 */
	public int userid;
	private String billno;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPercent() {
		return percent;
	}

	public String getPrefetype() {
		return prefetype;
	}

	public void setPrefetype(String prefetype) {
		this.prefetype = prefetype;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public float getNowmoney() {
		return nowmoney;
	}

	public void setNowmoney(float nowmoney) {
		this.nowmoney = nowmoney;
	}

	public int getTotalpoint() {
		return totalpoint;
	}

	public void setTotalpoint(int totalpoint) {
		this.totalpoint = totalpoint;
	}

	public int getStoreid() {
		return storeid;
	}

	public void setStoreid(int storeid) {
		this.storeid = storeid;
	}

	public int getUserid() {
		return userid;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}
}

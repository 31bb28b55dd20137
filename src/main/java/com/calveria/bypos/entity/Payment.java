package com.calveria.bypos.entity;

import java.util.List;

/**
 * 销售流水 (table payment); uploaded as JSON to /selllog/batchadd.do and /selllog/returnGoods.do
 * with its detail lines (relaList) and pay lines (paydetail).
 */
public class Payment {
	public int id;
	public int userid;
	public int storeId;
	/** 营业员id */
	public int employee;
	/** 营业员编码, not stored locally */
	public String employeecode;
	/** 收款员 */
	public int cashier;
	/** 单号 */
	public String note;
	/** 1：收款，2：退款 */
	public int paymethod;
	public int memberId;
	public String membercode;
	/** 支付方式，见 PayTypeEnum 或其他支付方式编码 */
	public int paytype;
	public String bak;
	public String card;
	/** 0 未上传, 1 已上传 */
	public int isupdate;
	public String createtime;
	/** 应收金额 */
	public double total;
	/** 实收金额 */
	public double getmoney;
	/** 找零 */
	public double returnmoney;
	public double rate;
	/** 关联单号（退货时的原单号） */
	public String relanote;
	public double received;
	public double change;
	// 是否被选中
	public boolean select;
	public List<PaymentDetail> relaList;
	public List<PayDetail> paydetail;

	public int getId() {
		return id;
	}

	public String getNote() {
		return note;
	}

	public String getCreatetime() {
		return createtime;
	}

	public double getTotal() {
		return total;
	}

	public double getGetmoney() {
		return getmoney;
	}

	public double getReturnmoney() {
		return returnmoney;
	}

	public String getRelanote() {
		return relanote;
	}
}

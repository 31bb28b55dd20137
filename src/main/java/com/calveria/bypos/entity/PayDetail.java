package com.calveria.bypos.entity;

import java.math.BigDecimal;

/**
 * 支付明细：一笔销售的一种支付方式 (table paymentpay); uploaded inside Payment.paydetail.
 */
public class PayDetail {
	public int id;
	public int paymentid;
	/** 支付方式，见 PayTypeEnum 或其他支付方式编码 */
	public int paymethod;
	/** 银行卡/扫码流水号 */
	public String serialno;
	/** 应收金额 */
	public BigDecimal total;
	public BigDecimal rate;
	/** 实收金额 */
	public BigDecimal finaltotal;
	/** 支付渠道交易号 */
	public String wx_trade;
	/** 退款单号 */
	public String wx_refund;
	/** 支付时客户端订单号 */
	public String wx_client_sn;
	/** 本单是否使用了这种支付方式 */
	public boolean isUser;

	public void setPaymethod(int paymethod) {
		this.paymethod = paymethod;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}
}

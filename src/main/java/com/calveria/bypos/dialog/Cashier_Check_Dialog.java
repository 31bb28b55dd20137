/*
 * Builds a reconciliation screen for the current cashier's sales today at the current store.
 * onCreate first tallies the day's bills into per-method counts and amounts held in fields. It
 * then renders them as name/value rows and wires the print and close buttons. countToday must run
 * before fillContent and printCheck, because both read only the accumulated fields. Returns are
 * tallied separately, and the payment-method breakdown counts pay lines rather than bills.
 */
package com.calveria.bypos.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.PayTypeEnum;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

/**
 * 收银对账：当天本收银员的各支付方式笔数与金额，可打印对账单
 */
public class Cashier_Check_Dialog extends BaseUI {

	LinearLayout checkPanel;
	/**
	 * checkTime is the moment the screen was opened, so a ticket printed later still shows that
	 * time. firstTime and lastTime come straight from the database.
	 */
	String checkTime, firstTime, lastTime;
	/**
	 * Every counter starts at zero on a new instance, and only countToday increments them, so
	 * calling it twice would double every figure.
	 */
	int cashNumber, bankNumber, weixinNumber, zhifubaoNumber, valuecardNumber, otherNumber,
			returnmoneyNumber, orderNumber, rejectNumber;
	/**
	 * Amounts accumulate unrounded. round is applied only when they are displayed or printed.
	 */
	double cashAmount, bankAmount, weixinAmount, zhifubaoAmount, valuecardAmount, otherAmount,
			returnmoneyAmount, orderAmount, rejectAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_cashier_check);
		checkPanel = (LinearLayout) findViewById(R.id.check_panel);
		countToday();
		fillContent();
		findViewById(R.id.print_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				printCheck();
			}
		});
		findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 统计当天本收银员的销售与退货，按支付方式汇总 **/
	private void countToday() {
		PaymentDB paymentDB = new PaymentDB(this);
		PaymentPayDB paymentPayDB = new PaymentPayDB(this);
		String today = DateUtils.getTimeStamp("yyyy-MM-dd");
		checkTime = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
		firstTime = paymentDB.getFristBillToday();
		lastTime = paymentDB.getLastBillToday();
		// The window covers the whole calendar day, from 00:00:00 to 23:59:59, and is filtered by
		// the store id and by the id from getUserId_2.
		for (Payment payment : paymentDB.getUseridData(today + " 00:00:00", today + " 23:59:59", getStoreId(), getUserId_2())) {
			// A bill with paymethod 2 is a return. Its total is added as a positive amount, so a
			// -30.5 bill adds 30.5 to rejectAmount. Its pay lines are skipped, so returns never
			// appear in the method breakdown.
			if (payment.paymethod == 2) {
				rejectNumber++;
				rejectAmount += Math.abs(payment.total);
				continue;
			}
			orderNumber++;
			orderAmount += payment.total;
			// Change is tallied once per bill, and only for bills that actually gave change.
			if (payment.returnmoney > 0) {
				returnmoneyNumber++;
				returnmoneyAmount += payment.returnmoney;
			}
			// Each pay line counts once under its method. A bill paid partly in cash and partly by
			// card raises both cashNumber and bankNumber, so the method counts can exceed
			// orderNumber.
			for (PayDetail pay : paymentPayDB.getAllPayDetail(payment.id + "")) {
				double total = pay.total.doubleValue();
				if (pay.paymethod == PayTypeEnum.Cash.getVal()) {
					cashNumber++;
					cashAmount += total;
				} else if (pay.paymethod == PayTypeEnum.BankCard.getVal()) {
					bankNumber++;
					bankAmount += total;
				} else if (pay.paymethod == PayTypeEnum.WeChatPay.getVal()) {
					weixinNumber++;
					weixinAmount += total;
				} else if (pay.paymethod == PayTypeEnum.AliPay.getVal()) {
					zhifubaoNumber++;
					zhifubaoAmount += total;
				} else if (pay.paymethod == PayTypeEnum.ValueCard.getVal()) {
					valuecardNumber++;
					valuecardAmount += total;
				} else {
					// Any method code that matches none of the five enum values above is counted
					// here.
					otherNumber++;
					otherAmount += total;
				}
			}
		}
	}

	/**
	 * Rows appear in the order they are added. Each method row reads as count, then 笔, then the
	 * amount, for example "3笔 45.5".
	 */
	private void fillContent() {
		addRow("门店", getStoreName());
		addRow("收银员", LakalaApplication.getInstance().getLastLoginCode());
		addRow("对账时间", checkTime);
		addRow("第一笔时间", firstTime);
		addRow("最后一笔时间", lastTime);
		addRow("现金", cashNumber + "笔 " + round(cashAmount));
		addRow("银行卡", bankNumber + "笔 " + round(bankAmount));
		addRow("微信", weixinNumber + "笔 " + round(weixinAmount));
		addRow("支付宝", zhifubaoNumber + "笔 " + round(zhifubaoAmount));
		addRow("储值卡", valuecardNumber + "笔 " + round(valuecardAmount));
		addRow("其他", otherNumber + "笔 " + round(otherAmount));
		addRow("找零", returnmoneyNumber + "笔 " + round(returnmoneyAmount));
		addRow("订单合计", orderNumber + "笔 " + round(orderAmount));
		addRow("退货", rejectNumber + "笔 " + round(rejectAmount));
	}

	/**
	 * Inflates one row without a parent and appends it to checkPanel.
	 */
	private void addRow(String name, String value) {
		View view = View.inflate(this, R.layout.dialog_query_cashier_item, null);
		((TextView) view.findViewById(R.id.name_tv)).setText(name);
		((TextView) view.findViewById(R.id.value_tv)).setText(value);
		checkPanel.addView(view);
	}

	/**
	 * Rounds to two decimals, with halves going up. For example, 10.126 becomes 1012.6, then 1013,
	 * then 10.13. The result is a double, so 10.1 is displayed as "10.1" rather than "10.10".
	 */
	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private void printCheck() {
		// Machine type 5 prints through the Sunmi helper, and any other type through PrintDev.
		// Both receive the same rounded figures, followed by six arguments fixed at zero.
		if (5 == LakalaApplication.getMachType()) {
			new SunmiPrintDev(this).pintCheckCashierTicket(getStoreName(), LakalaApplication.getInstance().getLastLoginCode(), checkTime, firstTime, lastTime,
					cashNumber, round(cashAmount), bankNumber, round(bankAmount), weixinNumber, round(weixinAmount), zhifubaoNumber, round(zhifubaoAmount),
					valuecardNumber, round(valuecardAmount), otherNumber, round(otherAmount), returnmoneyNumber, round(returnmoneyAmount),
					orderNumber, round(orderAmount), rejectNumber, round(rejectAmount), 0, 0, 0, 0, 0, 0);
		} else {
			PrintDev.getInstance(this).PrintCheckTicket(getStoreName(), LakalaApplication.getInstance().getLastLoginCode(), checkTime, firstTime, lastTime,
					cashNumber, round(cashAmount), bankNumber, round(bankAmount), weixinNumber, round(weixinAmount), zhifubaoNumber, round(zhifubaoAmount),
					valuecardNumber, round(valuecardAmount), otherNumber, round(otherAmount), returnmoneyNumber, round(returnmoneyAmount),
					orderNumber, round(orderAmount), rejectNumber, round(rejectAmount), 0, 0, 0, 0, 0, 0);
		}
	}
}

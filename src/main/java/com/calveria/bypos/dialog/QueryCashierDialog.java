/*
 * Shows a read-only summary of today's sales from the local payment database. onCreate opens the
 * databases and finds the panel. fillContent then queries PaymentDB once for each figure and
 * appends one inflated name/value row per figure to the panel.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;

import java.util.ArrayList;

public class QueryCashierDialog extends BaseDialog {

	PaymentDB paymentDB = null;
	PaymentDetailDB paymentDetailDB = null;
	ArrayList<Payment> paymentList = null;
	ArrayList<PaymentDetail> paymentDetailList = null;
	
	IDialogListener listener;
	String hint,value;
	
	LinearLayout cashierPanel = null;
	
	String storeid;
	
	public QueryCashierDialog(Context context,IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_query_cashier);
		paymentDB = new PaymentDB(getContext());
		paymentDetailDB = new PaymentDetailDB(getContext());
		storeid = LakalaApplication.getStoreId();
		initViews();
		// fillContent needs cashierPanel, so it must run after initViews.
		fillContent();
	}
	
	/**
	 * Rows are appended and never cleared, so each call adds five more rows.
	 */
	public void fillContent(){
		int totalCnt = paymentDB.totalCntToday();
		//订单数
		View view = View.inflate(getContext(), R.layout.dialog_query_cashier_item, null);
		ViewHolder holder = new ViewHolder(view);
		holder.nameTv.setText("当天订单数");
		holder.valueTv.setText(totalCnt + "");
		cashierPanel.addView(view);
		//收银总额
		view = View.inflate(getContext(), R.layout.dialog_query_cashier_item, null);
		holder = new ViewHolder(view);
		holder.nameTv.setText("当天收银总额");
		// Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then becomes 12.35. The
		// double is printed as is, so 12.5 shows as 12.5, not 12.50.
		holder.valueTv.setText(Math.round(paymentDB.totalToday(1) * 100) / 100.0 + "");
		cashierPanel.addView(view);
		//退货金额
		view = View.inflate(getContext(), R.layout.dialog_query_cashier_item, null);
		holder = new ViewHolder(view);
		holder.nameTv.setText("当天退货金额");
		// Same rounding as the row above; argument 2 gives the figure labelled as today's return
		// amount, where 1 gave the cash total.
		holder.valueTv.setText(Math.round(paymentDB.totalToday(2) * 100) / 100.0 + "");
		cashierPanel.addView(view);
		//当天第一个时间
		view = View.inflate(getContext(), R.layout.dialog_query_cashier_item, null);
		holder = new ViewHolder(view);
		holder.nameTv.setText("当天第一个订单时间");
		// The first and last order times are shown exactly as the strings PaymentDB returns.
		holder.valueTv.setText(paymentDB.getFristBillToday());
		cashierPanel.addView(view);
		//当天最后一个时间
		view = View.inflate(getContext(), R.layout.dialog_query_cashier_item, null);
		holder = new ViewHolder(view);
		holder.nameTv.setText("当天最后一个订单时间");
		holder.valueTv.setText(paymentDB.getLastBillToday());
		cashierPanel.addView(view);
	}
	
	public void initViews(){
		cashierPanel = (LinearLayout) findViewById(R.id.cashier_panel);
	}
	
	
	/**
	 * Holds the name and value text views of one summary row.
	 */
	class ViewHolder{

        TextView nameTv,valueTv;

        ViewHolder(View iconView){
        	nameTv = (TextView) iconView.findViewById(R.id.name_tv);
        	valueTv = (TextView) iconView.findViewById(R.id.value_tv);
        }
    }
}

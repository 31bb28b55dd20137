/*
 * Lets the cashier browse and search this store's locally saved orders, view the goods of one
 * order and reprint its receipt. Two list views share state through fields: paymentList feeds the
 * order list, paymentDetailList feeds the goods list, and currentPayment marks the tapped order.
 * Tapping an order row makes it the only selected one, loads its details and refreshes both lists.
 * The print button then sends that order and its loaded details to PrintDev.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.ViewUtils;

import java.util.ArrayList;

public class QueryFlowDialog extends BaseDialog {
	
	MyAdapter adapter;
	GoodsDB goodsDB = null;
	PaymentDB paymentDB = null;
	PaymentDetailDB paymentDetailDB = null;
	ArrayList<Payment> paymentList = null;
	ArrayList<PaymentDetail> paymentDetailList = null;
	
	ListView orderListView;
	
	ListView ordergoodsListView;
	
	EditText codeEt;
	
	
	IDialogListener listener;
	String hint,value;
	
	String storeid;
	
	MyDetailAdapter detailAdapter;

	/**
	 * Null until an order row is tapped, so printing does nothing before that.
	 */
	Payment currentPayment;
	
	public QueryFlowDialog(Context context,IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_query_flow);
		goodsDB = new GoodsDB(getContext());
		paymentDB = new PaymentDB(getContext());
		paymentDetailDB = new PaymentDetailDB(getContext());
		storeid = LakalaApplication.getStoreId();	
		initViews();
		initEvents();
		// fillContent uses the adapter, so initViews has to run first.
		fillContent();
	}
	
	/**
	 * Swapping the list reference and notifying is enough, because both adapters read these fields
	 * on every getCount and getView call.
	 */
	public void fillContent(){
		paymentList = paymentDB.getAllPaymentWithLocal(storeid);
		adapter.notifyDataSetChanged();
	}
	
	public void initViews(){
		orderListView = (ListView) findViewById(R.id.orderbill_listview);
		ordergoodsListView = (ListView) findViewById(R.id.ordergoods_listview);
		adapter = new MyAdapter();
		orderListView.setAdapter(adapter);
		detailAdapter = new MyDetailAdapter();
		ordergoodsListView.setAdapter(detailAdapter);
		codeEt = (EditText) findViewById(R.id.orderno_et);
	}
	
	/**
	 * Appends the decimal digits of val to the order-number field; for example, 12 appends "12".
	 */
	public void inputMoney(int val,boolean input){
		codeEt.append(val + "");
	}
	
	public void initEvents(){
		findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String info = codeEt.getText().toString();
				// A blank query leaves the current list unchanged.
				if(StringUtils.isNotBlank(info)){
					// Reloads the store's orders, filtered by the typed text.
					paymentList = paymentDB.getAllPaymentWithLocal(storeid, info);
					adapter.notifyDataSetChanged();
				}	
			}
		});
		findViewById(R.id.printbill_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentPayment != null) {
					// Prints the order note and the formatted total, paid and change amounts, with
					// the details loaded when the order was tapped.
					PrintDev.getInstance(getContext()).printTicketDetails(
							currentPayment.getNote(),
							MathUtils.getFormat(currentPayment.getTotal()),
							MathUtils.getFormat(currentPayment.getGetmoney()),
							MathUtils.getFormat(currentPayment.getReturnmoney()),
							paymentDetailList
					);
				}
			}
		});
	}
	
	class MyDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is zero until an order is tapped, because the detail list starts as null.
			return paymentDetailList != null? paymentDetailList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the PaymentDetail.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows and their holders, so inflation and view lookups happen once
			// per row view.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The columns are goods name, count and total.
			PaymentDetail go = paymentDetailList.get(position);
			holder.item1Tv.setText(go.goodsname);
			holder.item2Tv.setText(MathUtils.getFormat(go.count));
			holder.item3Tv.setText(MathUtils.getFormat(go.total));
			return convertView;
		}
		
		class ViewHolder{
			TextView item1Tv,item2Tv,item3Tv,item4Tv;
			ViewHolder(View view){
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				// Forces the third column to be visible, whatever the layout declares.
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);
			}
		}
	}

	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return paymentList != null?paymentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener below captures this row's payment.
			final Payment go = paymentList.get(position);
			holder.item1Tv.setText(go.note);
			holder.item2Tv.setText(MathUtils.getFormat(go.total));
			holder.item3Tv.setText(go.getCreatetime());
			// Both branches are needed, because a recycled view may still carry the previous row's
			// highlight.
			if(go.select){
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.menu_add);
			}else{
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.white);
			}
			// The listener is reset on every bind, so a reused view acts on the payment it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every flag first keeps at most one order highlighted.
					for(Payment go : paymentList){
						go.select = false;
					}
					go.select = true;
					currentPayment = go;
					adapter.notifyDataSetChanged();
					//查看明细
					paymentDetailList = paymentDetailDB.getAllPaymentDetail(String.valueOf(go.getId()));
					detailAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			View rowPanel;
			TextView item1Tv,item2Tv,item3Tv,item4Tv;
			ViewHolder(View view){
				rowPanel = view.findViewById(R.id.row_panel);
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);
			}
		}
	}
}

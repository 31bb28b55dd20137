/*
 * Lists online mall orders of the current store by state, lets the user pick one, and passes it to
 * an IDialogListener or opens it in MallOrderUI. The three state buttons set datatype, start a
 * QueryMallOrder for that state and highlight themselves; the first query, for state "0", runs
 * from onCreate. Each query posts the store account, store code and state on a background thread.
 * Back on the UI thread, it swaps its result list into orders. The adapter renders orders, and the
 * selection is held in the isSelect flag of a MallOrder rather than in a field of the dialog.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.MallOrder;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.MallOrderUI;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MallOrderDialog extends BaseDialog {
	ListView orderListView;

	/**
	 * The context passed in, kept so a row's view button can start MallOrderUI.
	 */
	Context context;

	String storeAccount;
	String storeCode;
	
	/**
	 * 0:未完成 1:已完成 3:已发货
	 */
	String datatype = "0";
	
	Button uncompleteBtn;
	Button completeBtn;
	Button sendedBtn;
	

	MyAdapter adapter;

	/**
	 * Replaced as a whole by each finished query, so selections made on the previous list are
	 * dropped with it.
	 */
	ArrayList<MallOrder> orders = new ArrayList<>();

	IDialogListener listener;

	public MallOrderDialog(Context context, IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.listener = listener;

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_mall_order);

		this.initParams();
		this.initViews();
		this.initEvents();

		// This state matches datatype's initial value "0".
		new QueryMallOrder("0").execute();
	}

	public void initParams() {
		this.storeAccount = LakalaApplication.getInstance().getStoreAccount();
		this.storeCode = LakalaApplication.getInstance().getStoreCode();
	}

	public void initViews() {
		orderListView = (ListView) this.findViewById(R.id.order_listview);
		adapter = new MyAdapter();
		orderListView.setAdapter(adapter);

		uncompleteBtn = (Button) this.findViewById(R.id.uncomplete_btn);
		completeBtn = (Button) this.findViewById(R.id.complete_btn);
		sendedBtn = (Button) this.findViewById(R.id.sended_btn);

	}

	public void initEvents() {
		this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MallOrderDialog.this.dismiss();
			}
		});

		this.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MallOrder selectOrder = null;
				// The first order with isSelect set wins; a row click clears every other flag
				// before setting its own.
				for (int i=0;i<orders.size();i++){
					if (orders.get(i).isSelect){
						selectOrder = orders.get(i);
						break;
					}
				}
				
				// The dialog stays open after a selection is sent; closing is left to the cancel
				// button, cancelling, or the listener.
				if (selectOrder != null){
					if (listener != null) {
						listener.onSelect(MallOrderDialog.this.getContext(), IDialogEvent.SURE, selectOrder);
					}
				} else {
					showCustomToast("请选择订单!");
				}
			}
		});
		
		uncompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// datatype is kept for the view button, which passes it to MallOrderUI together
				// with the order.
				datatype = "0";
				new QueryMallOrder("0").execute();
				
				selectBtn(uncompleteBtn);
			}
		});
		
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datatype = "1";
				new QueryMallOrder("1").execute();
				
				selectBtn(completeBtn);
			}
		});
		
		sendedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datatype = "3";
				new QueryMallOrder("3").execute();
				
				selectBtn(sendedBtn);
			}
		});
	}
	
	/**
	 * Resets all three buttons to the gray drawable, then gives the chosen one the orange
	 * drawable.
	 */
	public void selectBtn(Button btn){
		Drawable draw = getContext().getResources().getDrawable(R.drawable.btn_gray);
		uncompleteBtn.setBackground(draw);
		completeBtn.setBackground(draw);
		sendedBtn.setBackground(draw);
		
		draw = getContext().getResources().getDrawable(R.drawable.btn_orange);
		btn.setBackground(draw);
	}

	/**
	 * Fetches orders for one state into its own list, which then replaces the shown orders.
	 */
	class QueryMallOrder extends MyAsyncTask<Void, Void, Void> {
		String state;
		/**
		 * Filled only in doInBackground and handed over in onPostExecute, so orders itself is not
		 * touched off the UI thread.
		 */
		ArrayList<MallOrder> list = new ArrayList<>();

		public QueryMallOrder(String state) {
			super();
			this.state = state;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog covers the query and is dismissed in onPostExecute.
			MallOrderDialog.this.showCustomDialog();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MallOrderDialog.this.dismissCustomDialog();
			// The earlier results go on the UI thread, together with the notification; a failed
			// query leaves the list empty.
			MallOrderDialog.this.orders = this.list;
			// When queries overlap, orders ends up with the result of whichever one finished last.
			MallOrderDialog.this.adapter.notifyDataSetChanged();
			if (!this.isOk()) {
				MallOrderDialog.this.showCustomToast(this.getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/mallorder/query.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("storeaccount", MallOrderDialog.this.storeAccount);
			map.put("storecode", MallOrderDialog.this.storeCode);
			map.put("state", this.state);

			// A null reply leaves type, msg and the list unset, so the dialog shows an empty list.
			JSONObject obj = HttpPostClient.sendReqJson(url, map);
			if (obj != null) {
				this.type = obj.getString("type");
				this.msg = obj.getString("msg");
				// Only type "1" reads the data array; any other type leaves the list empty.
				if ("1".equals(type)) {
					JSONArray data = obj.getJSONArray("data");
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							JSONObject item = data.getJSONObject(i);
							if (item != null) {
								// Each JSON object is mapped onto MallOrder by fastjson, and null
								// entries are skipped.
								MallOrder order = JSON.toJavaObject(item, MallOrder.class);

								// The task's own list is filled on the background thread; the
								// adapter sees it from onPostExecute on.
								list.add(order);
							}
						}
					}
				}
			}
			return null;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// orders is not null here: it starts empty, and each query supplies a new list.
			return orders.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.dialog_mall_order_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MallOrder order = orders.get(position);

			holder.orderNoTv.setText(order.getContact());
			holder.nameTv.setText(order.getOrderno());
			holder.contactTv.setText("￥" + order.getOrderamount());
			holder.addressTv.setText(order.getAddress());
			
			// Rows are recycled, so both branches set the background.
			if (order.isSelect){
				holder.mainPanel.setBackground(getContext().getResources().getDrawable(R.color.cddd));
			}else{
				holder.mainPanel.setBackground(getContext().getResources().getDrawable(R.color.transparent));
			}

			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order itself and the current datatype go to MallOrderUI as extras, and
					// the activity starts from the stored context.
					Intent intent = new Intent(MallOrderDialog.this.getContext(), MallOrderUI.class);
					intent.putExtra("datatype", datatype);
					intent.putExtra("mallorder", order);
					
					context.startActivity(intent);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every flag before setting this row's gives single selection, and
					// notifyDataSetChanged redraws the highlight.
					for (int i=0;i<orders.size();i++){
						orders.get(i).isSelect = false;
					}
					order.isSelect = true;
					
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			LinearLayout mainPanel;
			
			TextView nameTv;
			TextView orderNoTv;
			TextView contactTv;
			TextView addressTv;
			Button viewBtn;

			public ViewHolder(View view) {
				mainPanel = (LinearLayout) view.findViewById(R.id.main_panel);
				nameTv = (TextView) view.findViewById(R.id.name_tv);
				orderNoTv = (TextView) view.findViewById(R.id.orderno_tv);
				contactTv = (TextView) view.findViewById(R.id.contact_tv);
				addressTv = (TextView) view.findViewById(R.id.address_tv);
				viewBtn = (Button) view.findViewById(R.id.view_btn);
			}
		}
	}
}

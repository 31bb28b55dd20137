/*
 * Lists a member's orders and returns the one the operator selects. On create, Query_Task posts
 * the member, store and operator codes from the Intent to ywQuery.do without a bill number; the
 * query button repeats this with the typed bill number. Each element of the response's data array
 * becomes a Member_order in MyAdapter. A row click marks only that order as selected, highlights
 * it and copies its number and amount into the header. The return button sends the selected bill
 * to ywDel.do through Order_Return_Task, which removes the selected rows once its success dialog
 * is answered. The select flag on each Member_order links the rows, the header and the return.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.entity.Member_order;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Dialog_Vip_Pay_query extends BaseUI {

	private EditText et_query;
	private Button btn_query;
	private Button btn_query_cancel;
	private Button btn_return_order;
	private LayoutInflater inflater;
	private Context mContext;
	PaymentDB paymentDb;
	private PaymentDetailDB paymentDetailDB;
	private ListView lv_order;
	private TextView tv_order_number;
	private TextView tv_order_account;
	/**
	 * Replaced by a fresh, empty adapter on each query-button click. Query_Task fills whichever
	 * instance this field holds when its onPostExecute runs.
	 */
	MyAdapter adapter;
	private String membercode;
	private String value;
	private String usercode;
	private int storeid;
	private String query_text;
	public boolean select;
	
	/* (non-Javadoc)
	 * @see com.calveria.bypos.ui.BaseUI#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_pay_record);

		mContext = Dialog_Vip_Pay_query.this;
		inflater = getLayoutInflater();
		
		paymentDb = new PaymentDB(mContext);
		paymentDetailDB = new PaymentDetailDB(mContext);
		
		initView();
		initEvent();
		initParams();
		// Must come after initParams, because the task reads membercode, storeid and usercode when
		// it builds the request. This first query has no "billno" key, so it lists orders by
		// member and store only.
		new Query_Task().execute();
	}
	
	private void initParams() {
		Intent intent=getIntent();
		membercode=intent.getStringExtra("membercode");
		storeid=intent.getIntExtra("storeid", 0);
		usercode=intent.getStringExtra("usercode");
		
	}

	/** 初始化视图*/
	private void initView() {
		
		btn_return_order=(Button)findViewById(R.id.btn_return_order);
		// The layout keeps its query row hidden for Dialog_member_record; this screen queries.
		findViewById(R.id.order_query).setVisibility(View.VISIBLE);
		et_query=(EditText)findViewById(R.id.et_query);
		btn_query=(Button)findViewById(R.id.btn_query);
		btn_query_cancel=(Button)findViewById(R.id.btn_record_cancel);
		
		lv_order=(ListView)findViewById(R.id.lv_order);
		adapter=new MyAdapter();
		lv_order.setAdapter(adapter);
		
		tv_order_number=(TextView)findViewById(R.id.tv_order_number);
		tv_order_account=(TextView)findViewById(R.id.tv_order_account);
		
	}

	/** 事件处理*/
	private void initEvent() {
		
		btn_query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				query_text=et_query.getText().toString().trim();
				new Query_Task(query_text).execute();
				// The new adapter starts with a null list, so the screen shows no rows until the
				// query answers.
				adapter=new MyAdapter();
				lv_order.setAdapter(adapter);
			}
		});
		
		//退货
		btn_return_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the highlighted row's bill number.
				String billno=null;
				// The row click handler clears every other flag before setting one, so at most one
				// order is selected. If several were set, the last one in list order would win.
				if(adapter.member_order_arraylist!=null){
					for(Member_order order:adapter.member_order_arraylist){
						if(order.select)
							billno=order.getBillno();
					}
				}
				// With no row selected, billno stays null and is posted as such.
				new Order_Return_Task(billno).execute();
				adapter.notifyDataSetChanged();
			}
		});
		
		//退出
		btn_query_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//订单退货
	public void Order_Return(Member_order log){
		// Writes a local Payment with paymethod 2 and no money taken, linked to the order through
		// relanote, and then asks the server to return that same bill.
		Ticket ticket = LakalaApplication.getInstance().genNextTicket();
		Payment payment = new Payment();
		// Integer.parseInt throws NumberFormatException when the stored user or store id is not a
		// plain integer, and the Payment is then never saved.
		payment.userid = Integer.parseInt(LakalaApplication.getUserId_2());
		payment.storeId = Integer.parseInt(LakalaApplication.getStoreId());
		payment.note = ticket.sourceTicket;
		payment.relanote = log.getBillno();
		payment.cashier = Integer.parseInt(LakalaApplication.getUserId_2());
		payment.membercode = String.valueOf(log.getMembercode());
		payment.memberId = log.getMemberid();
		payment.isupdate = 0;
		payment.paymethod=2;
		payment.total = log.getYwmoney();
		payment.getmoney = 0.0;
		String pkid = paymentDb.savePayment(payment);
		// savePayment hands back the new row's key as a string, and it is parsed back into the
		// entity's int id.
		payment.id = Integer.parseInt(pkid);
		
		new Order_Return_Task(log.getBillno()).execute();
	}
	
	/**订单退货*/
	class Order_Return_Task extends MyAsyncTask<Void, Void, Void>{
		String order_number;
		
		public Order_Return_Task(String order_number) {
			this.order_number=order_number;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url1 = Net.VIP + "ywDel.do";
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("membercode", membercode);
			map.put("storeid", storeid);
			map.put("billno", order_number);
			// Identical to the request in Dialog_Order_Return: type "3", the bill number and the
			// member, store and operator codes.
			map.put("type", "3");
			map.put("operatorcode", usercode);
			
			JSONObject obj = HttpPostClient.sendReqJson(url1, new String[] { "json" }, JSON.toJSONString(map));
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if (isOk()) {
				new TipsDialog(mContext, "提示", "退货成功!", -1, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						 if(adapter.member_order_arraylist!=null){
	                        	// Removing the element shifts the next one into index i, so i is
	                        	// decremented to check it again. For [A, B(selected), C], B is
	                        	// removed at i=1, i drops to 0, and the loop then checks C at i=1.
	                        	for(int i=0;i<adapter.member_order_arraylist.size();i++){
	                        		if(adapter.member_order_arraylist.get(i).select){
	                        			adapter.member_order_arraylist.remove(i);
	                        			i--;
	                        		}
	                        	}
	                        }
						adapter.notifyDataSetChanged();
					}
				}).show();
				showToastMsg("退货成功");
			} else {
				showToastMsg(getMsg());
			}
		}
	}
	
	 class MyAdapter extends BaseAdapter {
		 ArrayList<Member_order> member_order_arraylist;
		 @Override
		 public int getCount() {
			// Before the first successful query the list is null, and the ListView shows nothing.
			return member_order_arraylist != null ? member_order_arraylist.size() : 0;
		 }

		 @Override
		 public Object getItem(int position) {
			return member_order_arraylist.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
			return position;
		 }
		 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
			 if (convertView == null) {
				convertView = inflater.inflate(R.layout.vip_pay_record_item, null); 
				holder = new ViewHolder();
				holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
				holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
				holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
				holder.order_items = (LinearLayout) convertView.findViewById(R.id.order_items);
				convertView.setTag(holder);// 绑定ViewHolder对象
			 } else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			 }
			 final Member_order  order = member_order_arraylist.get(position);
			 holder.tv_item1.setText(order.getBillno());
			 // The amount is shown through MathUtils.getFormat, here and in the header, so both
			 // display the same formatting.
			 holder.tv_item2.setText(MathUtils.getFormat(order.getYwmoney())+"");
			 holder.tv_item3.setText(order.getCreatetime());
			 // Sets the background both ways so a recycled row view never keeps the highlight of
			 // the order it showed before.
			 if(order.select)
			    	ViewUtils.setBackgroundResource(holder.order_items, R.color.menu_add);
			    else
			    	ViewUtils.setBackgroundResource(holder.order_items, R.color.white);
			 
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing every flag first keeps a single selection, which the return
						// button depends on.
						for(Iterator<Member_order> iterator=member_order_arraylist.iterator();iterator.hasNext();){
							Member_order member_order=iterator.next();
							member_order.select=false;
						}
						order.select=true;
						tv_order_number.setText(order.getBillno());
						tv_order_account.setText(MathUtils.getFormat(order.getYwmoney()));
						// Redraws all rows so the old highlight goes away and the new one appears.
						adapter.notifyDataSetChanged();
					}
				});
			 return convertView;
		 }
	 }
		 
		 class ViewHolder {
			 TextView tv_item1;
			 TextView tv_item2;
			 TextView tv_item3;
			 LinearLayout order_items;
		 }
	/**
	 * 查询订单
	 * 
	 */
	class Query_Task extends MyAsyncTask<Void, Void, Void> {
		/**
		 * Built on the background thread and handed to the adapter only in onPostExecute, so the
		 * adapter is not changed while the request runs.
		 */
		ArrayList<Member_order> member_order_arraylist;

		HashMap<String, Object> map = new HashMap<String, Object>();
		private String order_number;

		public Query_Task(String order_number) {
			this.order_number = order_number;
			// Only this constructor adds "billno", so the query is narrowed to one bill only when
			// a number is supplied, even an empty one.
			map.put("billno", order_number);
		}
		
		public Query_Task(){
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.VIP + "ywQuery.do";
			map.put("membercode", membercode);
			map.put("storeid", storeid);
			map.put("operatorcode", usercode);
			
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "json" }, JSON.toJSONString(map));

			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				
				if ("1".equals(type)) {// 如果查询成功
					// A fresh list replaces the adapter's old one on success, so earlier results
					// and selections are dropped.
					member_order_arraylist = new ArrayList<Member_order>();
					JSONArray data = obj.getJSONArray("data");
					
					for (int i = 0; i < data.size(); i++) {
						Member_order  member_order =JSON.toJavaObject(data.getJSONObject(i), Member_order.class);
						member_order_arraylist.add(member_order);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			// Checks type directly against "1", the same success code tested in doInBackground.
			// When it fails, the adapter keeps its current list and only the server message is
			// shown.
			if ("1".equals(type)) {
				adapter.member_order_arraylist = member_order_arraylist;
				adapter.notifyDataSetChanged();
				showToastMsg("查询成功");
			} else {
				showToastMsg(getMsg());
			}
		}
	}
	
}

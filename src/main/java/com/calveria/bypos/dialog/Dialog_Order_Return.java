/*
 * Lets the operator return a member order by bill number. The operator types a bill number, and
 * Query_Task posts it to the ywQuery.do endpoint together with the member, store and operator
 * codes taken from the launching Intent. On success the screen shows the order's number, amount
 * and time, and Goods_Adapter lists the goods lines that the local MemberPaymentDetailsDB holds
 * for that bill. Order_Return_Task posts the bill number with type "3" to ywDel.do. When the
 * success dialog is answered, it clears the list and the header fields. Both tasks pass their
 * results to the UI thread through the inherited type and msg fields and the member_order and
 * details fields.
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
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.db.MemberPaymentDetailsDB;
import com.calveria.bypos.entity.Member_order;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog_Order_Return extends BaseUI {

	private Button btn_order_cancel;//退出
	private Button btn_order_query;//查询
	private Button btn_order_return;//退货
	private EditText et_order_query;//查询订单号
	private LayoutInflater inflater;
	private Context mContext;
	private ListView lv_goods;//商品列表
	private TextView tv_billno_number;//订单号
	private TextView tv_billno_account;//订单金额
	private LinearLayout order_query;//订单查询
	private TextView tv_item1;//订单号
	private TextView tv_item2;//金额
	private TextView tv_item3;//时间
	/**
	 * Stays 0 when the Intent carries no "storeid" extra, and is sent as-is in both requests.
	 */
	private int storeid;
	MemberPaymentDetailsDB good_details_db;
	private String membercode;
	private String usercode;
	/**
	 * Written by Query_Task on the background thread and read only in its onPostExecute, after the
	 * request has finished.
	 */
	Member_order member_order;
    ArrayList<PaymentDetail> details;
    private Goods_Adapter goods_adapter;//商品适配器
    
    String member_billno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_vip_order_return);
		
		mContext =Dialog_Order_Return.this;
		inflater =getLayoutInflater();
		
		good_details_db =new MemberPaymentDetailsDB(mContext);
		
		initView();
		initEvents();
		// Runs after initEvents, but the listeners read membercode, storeid and usercode only when
		// clicked, so these fields are filled before any request is built.
		initParams();
		
	}
	
	/** 初始化数据*/
	public void initParams(){
		Intent intent =getIntent();
		membercode=intent.getStringExtra("membercode");
		storeid=intent.getIntExtra("storeid", 0);
		usercode=intent.getStringExtra("usercode");
	}

	/**初始化视图*/
	public void initView(){
		et_order_query=(EditText) findViewById(R.id.et_order_query);
		btn_order_query=(Button) findViewById(R.id.btn_order_query);
		btn_order_return=(Button)findViewById(R.id.btn_order_return);
		lv_goods=(ListView) findViewById(R.id.lv_goods);
		goods_adapter =new Goods_Adapter();
		lv_goods.setAdapter(goods_adapter);
		tv_billno_number=(TextView) findViewById(R.id.tv_billno_number);
		tv_billno_account=(TextView) findViewById(R.id.tv_billno_account);
		btn_order_cancel=(Button) findViewById(R.id.btn_order_cancel);
		order_query=(LinearLayout) findViewById(R.id.order_query);
		tv_item1=(TextView) findViewById(R.id.tv_item1);
		tv_item2=(TextView) findViewById(R.id.tv_item2);
		tv_item3=(TextView) findViewById(R.id.tv_item3);
	}
	
	/**
	 * 事件处理
	 * */
	public void initEvents() {
		//退出
		btn_order_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//订单查询
		btn_order_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String query_text=et_order_query.getText().toString().trim();
				// A blank or whitespace-only bill number starts no query, and the list keeps
				// whatever it showed before.
				if(StringUtils.isNotBlank(query_text)){
					String value=et_order_query.getText().toString().trim();
		    		if(StringUtils.isNotBlank(value)){
		    			// The task keeps its own copy of the bill number for the request, so later
		    			// edits to the field do not change what is sent.
		    			new Query_Task(value).execute();
		    			// Re-attaching the adapter is needed because a successful return detaches
		    			// it with setAdapter(null); until the query answers, the list shows the
		    			// adapter's previous details_list.
		    			lv_goods.setAdapter(goods_adapter);
		    			goods_adapter.notifyDataSetChanged();
		    		}
	    		}
			}
		});
		//退货
		btn_order_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value1=et_order_query.getText().toString().trim();
				// An empty field still starts the task, which then posts an empty billno.
				new Order_Return_Task(value1).execute();
				// Clearing is safe right after execute because Order_Return_Task already holds the
				// bill number in order_number.
				et_order_query.setText("");
			}
		});
	}
	
	/**商品适配器ViewHolder*/
	class ViewHolder{
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
	}
	/**商品适配器*/
	class Goods_Adapter extends BaseAdapter{

		/**
		 * Replaced wholesale by Query_Task with the list read from the database; rows are never
		 * added one by one.
		 */
		ArrayList<PaymentDetail> details_list=new ArrayList<PaymentDetail>();
		@Override
		public int getCount() {
			// Guards against a null list so the ListView simply shows no rows.
			return details_list==null?0:details_list.size();
		}

		@Override
		public Object getItem(int position) {
			return details_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Reuses the payment-record row layout: tv_item1 shows the shop code, tv_item2 the
				// count and tv_item3 the total.
				convertView = inflater.inflate(R.layout.vip_pay_record_item, null); 
				holder =new ViewHolder();
				holder.tv_item1=(TextView) convertView.findViewById(R.id.tv_item1);
				holder.tv_item2=(TextView) convertView.findViewById(R.id.tv_item2);
				holder.tv_item3=(TextView) convertView.findViewById(R.id.tv_item3);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			final PaymentDetail  detail =details_list.get(position);
			holder.tv_item1.setText(detail.getShopcode());
			// Appending "" turns the number into text; passing the bare value would make TextView
			// treat an int as a resource id.
			holder.tv_item2.setText(detail.getCount()+"");
			holder.tv_item3.setText(detail.getTotal()+"");
			return convertView;
		}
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
			// Type "3" is sent unchanged to ywDel.do with the bill number and the same member,
			// store and operator codes as the query.
			map.put("type", "3");
			map.put("operatorcode", usercode);
			
			JSONObject obj = HttpPostClient.sendReqJson(url1, new String[] { "json" }, JSON.toJSONString(map));
			// With no response, type and msg keep their earlier values, and onPostExecute judges
			// success from those.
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
						// Detaching the adapter empties the list without touching
						// goods_adapter.details_list; the next query re-attaches it.
						lv_goods.setAdapter(null);
						tv_item1.setText("");
						tv_item2.setText("");
						// Clears both the query summary row and the bill number/amount header
						// filled by Query_Task.
						tv_item3.setText("");
						tv_billno_number.setText("");
						tv_billno_account.setText("");
					}
				}).show();
				showToastMsg("退货成功");
			} else {
				showToastMsg(getMsg());
			}
		}
	}
	
	/** 查询订单*/
	class Query_Task extends MyAsyncTask<Void, Void, Void>{
		HashMap<String, Object> map = new HashMap<String, Object>();
		private String order_number;
		
		public Query_Task(String order_number){
			this.order_number=order_number;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.VIP + "ywQuery.do";
			map.put("billno",order_number);
			map.put("membercode", membercode);
			map.put("storeid", storeid);
			map.put("operatorcode", usercode);
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "json" }, JSON.toJSONString(map));
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				
				// The return endpoint and this query both report success as type "1". Here data is
				// a single object mapped to one Member_order, not an array.
				if ("1".equals(type)) {// 如果查询成功
				JSONObject  data=obj.getJSONObject("data");
				if(data!=null){
				     member_order =JSON.toJavaObject(data, Member_order.class);
				    }
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if (isOk()) {
				// The goods lines are looked up by the field's current text when the answer
				// arrives, not by order_number. For example, if the field was edited from "A1" to
				// "A2" meanwhile, details for "A2" are shown beside the server's order "A1".
				String order=et_order_query.getText().toString().trim();
				details=good_details_db.getPaymentDetail(order);
				goods_adapter.details_list=details;
				System.out.println("得到的details_list"+details.size());
				// The same bill number and amount fill both the summary row (with creation time)
				// and the header pair.
				tv_item1.setText(member_order.getBillno());
				tv_item2.setText(member_order.getYwmoney()+"");
				tv_item3.setText(member_order.getCreatetime());
				tv_billno_number.setText(member_order.getBillno());
				tv_billno_account.setText(member_order.getYwmoney()+"");
				goods_adapter.notifyDataSetChanged();
				
			}
		}
	}

}

/*
 * Member payment-record screen. On start it loads the member's payment bills from the local
 * PaymentDB into the left list. Tapping a bill highlights it, loads its line items from
 * MemberPaymentDetailsDB into the right list and remembers its bill number in note. The return
 * button sends that bill number to the VIP service through Order_Return_Task. After a successful
 * reply and the tip dialog's callback, the bill is updated in the local database and the bill list
 * is reloaded. Both adapters read the activity's shared fields, so each is redrawn with
 * notifyDataSetChanged whenever a selection or a return changes them.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.entity.Member_order;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

//会员充值记录弹窗
public class Dialog_member_record extends BaseUI {
	
	LayoutInflater inflater;
	PaymentDB paymentdb;
	private MemberPaymentDetailsDB goods_detaildb;
	private Context mContext;
	private TextView item1, item2, item3;
	private LinearLayout order_query;
	private ListView lv_order, lv_ordergoods;
	private Button btn_return_order,btn_query,btn_record_cancel;
	private ArrayList<Payment> member_billno;
	private TextView tv_order_number, tv_order_account;
	private Mem_GoodsAdapter goods_adapter;
	private MemberBillnoAdapter billnoAdapter;
	private ArrayList<PaymentDetail> goods_list;
	/**
	 * Line items of the currently selected bill, handed to goods_adapter by reference.
	 */
	private ArrayList<PaymentDetail> G_details;
	private String usercode,membercode;
	private int storeid;
	/**
	 * Bill number of the selected row; it stays null until a row is tapped, and while it is null
	 * the return button does nothing.
	 */
	String note;
	private EditText et_query;
	Member_order member_order;
	ArrayList<Member_order> member_order_arraylist;
	private String et_query_text;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_pay_record);
		Window win = this.getWindow();
		win.getAttributes();
		// SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when a keyboard
		// opens.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		mContext = this;
		inflater = this.getLayoutInflater();
		paymentdb = new PaymentDB(mContext);
		goods_detaildb = new MemberPaymentDetailsDB(mContext);
		// Bills are loaded before initViews, so the bill adapter already has its data when the
		// list is first drawn.
		member_billno = paymentdb.getMemberPayment();
		goods_list = new ArrayList<PaymentDetail>();
		
		initViews();
		initEvents();
		// initParams runs after initViews here; nothing in initViews reads membercode, storeid or
		// usercode, which are only used when a return is sent.
		initParams();
		fillContent();
	}
	

	public void initParams() {
		Intent intent = getIntent();
		membercode = intent.getStringExtra("membercode");
		storeid = intent.getIntExtra("storeid", 0);
		usercode = intent.getStringExtra("usercode");
	}
	public void fillContent() {
	
	}
	
	public void initViews() {
		btn_return_order=(Button) this.findViewById(R.id.btn_return_order);//退货
		lv_order = (ListView) this.findViewById(R.id.lv_order);
		billnoAdapter = new MemberBillnoAdapter();
		lv_order.setAdapter(billnoAdapter);
		lv_ordergoods = (ListView) this.findViewById(R.id.lv_ordergoods);
		goods_adapter = new Mem_GoodsAdapter();
		lv_ordergoods.setAdapter(goods_adapter);
		tv_order_number = (TextView) this.findViewById(R.id.tv_order_number);
		tv_order_account = (TextView) this.findViewById(R.id.tv_order_account);
		btn_record_cancel=(Button) this.findViewById(R.id.btn_record_cancel);
	}

	public void initEvents() {
		btn_return_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank note means no bill is selected, so the click is ignored; the task
				// receives the bill number as it stands at click time.
				if(StringUtils.isNotBlank(note)){
					new Order_Return_Task(note).execute();//传入选中的单据号
				}
			}
		});
		btn_record_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class Goods_ViewHolder {
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
		}

	class Mem_GoodsAdapter extends BaseAdapter {
		
		/**
		 * Starts as an empty list and is later replaced by the selected bill's detail list;
		 * getCount also returns 0 for a null list.
		 */
		ArrayList<PaymentDetail> goods_details = new ArrayList<PaymentDetail>();
		@Override
		public int getCount() {
			return goods_details != null ? goods_details.size() : 0 ;
		}

		@Override
		public Object getItem(int position) {
			return goods_details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Goods_ViewHolder holder;
			// Rows are recycled: a row is inflated only when convertView is null, and the holder
			// kept in its tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vip_pay_record_item, null);
				holder = new Goods_ViewHolder();
				holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
				holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
				holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
				convertView.setTag(holder);
			} else {
				holder = (Goods_ViewHolder) convertView.getTag();
			}
			PaymentDetail detail = goods_details.get(position);
			holder.tv_item1.setText(detail.getShopcode());
			// Count and total are turned into strings by concatenation, so setText always receives
			// text.
			holder.tv_item2.setText(""+detail.getCount());
			holder.tv_item3.setText(""+detail.getTotal());
			return convertView;
		}

	}

	class ViewHolder {
		LinearLayout order_items;
		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
	}

	/**
	 * Draws the bill list straight from the member_billno field, so replacing that field and
	 * calling notifyDataSetChanged is enough to show a reloaded list.
	 */
	class MemberBillnoAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return member_billno == null ? 0 : member_billno.size();
		}

		@Override
		public Object getItem(int position) {
			return member_billno.get(position);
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Payment Mem_payment = member_billno.get(position);
			holder.tv_item1.setText(Mem_payment.getNote());
			holder.tv_item2.setText(""+Mem_payment.getTotal());
			// Every bill row shows its note as the bill number, its total, and the fixed payment
			// label for a stored-value card.
			holder.tv_item3.setText("储值卡");
			
			// Both branches set a colour because recycled rows would otherwise keep the highlight
			// of the bill they showed before.
			if (Mem_payment.select)
				ViewUtils.setBackgroundResource(holder.order_items, R.color.menu_add);
			else
				ViewUtils.setBackgroundResource(holder.order_items, R.color.white);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					for (Payment payment : member_billno)//将所有记录都打上未被选中的标志
						payment.select = false;
					Mem_payment.select = true;//选中的记录打上标志
					G_details = goods_detaildb.getPaymentDetail(Mem_payment.getNote());//调用goods_detaildb查询当前单据的明细
					note=Mem_payment.getNote();
					goods_adapter.goods_details = G_details;//传入detail到适配器中
					tv_order_number.setText(Mem_payment.getNote());
					tv_order_account.setText(""+Mem_payment.getTotal());

					// Both notifies are needed: one shows the new details, the other repaints the
					// highlight on every bill after the select flags changed.
					goods_adapter.notifyDataSetChanged();
					billnoAdapter.notifyDataSetChanged();
				
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends a return for the bill number captured at construction, so changing the selection later
	 * does not alter a request already started.
	 */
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
			String url1=Net.VIP+"ywDel.do";
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("membercode", membercode);
			map.put("storeid", storeid);
			map.put("billno", order_number);
			map.put("type", "3");//是编号3的退货
			map.put("operatorcode",usercode);

			// Parameters go as one JSON string under the name json; a null reply leaves type and
			// msg unchanged for the isOk check.
			JSONObject obj=HttpPostClient.sendReqJson(url1, new String[]{"json"}, JSON.toJSONString(map));
			if(obj!=null){
                type=obj.getString("type");
                msg=obj.getString("msg");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if(isOk()){
                
                // The tip dialog's callback, not this branch, updates the bill in PaymentDB,
                // reloads member_billno and clears the summary labels. The toast below is shown
                // right away, before the user answers the dialog.
                new TipsDialog(mContext, "提示", "退货成功!", -1, new IDialogListener() {
                    
                    @Override
                    public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                        // Uses the note field, that is, the bill still selected when the dialog is
                        // answered.
                        paymentdb.updatePaymentbillno(note);
            			

                    	member_billno=paymentdb.getMemberPayment();
                    	
                    	tv_order_account.setText("");
			        	tv_order_number.setText("");
                    	
                    	billnoAdapter.notifyDataSetChanged();
                    	goods_adapter.notifyDataSetChanged();
                    	             }
                }).show();
				showToastMsg("退货成功");
			}else{
				showToastMsg(getMsg());
			}
		}	
	}

}

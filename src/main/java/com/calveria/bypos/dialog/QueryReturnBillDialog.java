/*
 * Lets a cashier look up past sales on the server, pick one, see its goods and record a return of
 * the whole sale. onCreate sets up the database helpers and views, then runs QueryTask with no
 * order number; the query button runs it again, filtered by the typed note. A row click in
 * MyAdapter marks that SellLog as selected and shares its goods lines through sellLogRelaList,
 * which MyDetailAdapter reads. The return button confirms, and returnGoods refunds wallet payments
 * remotely, writes negated payment, detail and pay rows locally, then starts UploadRejectTask.
 * isDismiss, set when the dialog closes, stops the tasks from touching the list after that.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.entity.RefundPayBean;
import com.calveria.bypos.entity.SellLog;
import com.calveria.bypos.entity.SellLogRela;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.service.SynService;
import com.calveria.bypos.sqb.HttpProxy;
import com.calveria.bypos.sqb.LePos;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.DecimalUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.PayTypeEnum;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.ViewUtils;
import com.calveria.bypos.util.timestamp2time;
import com.calveria.bypos.widget.EmptyLoadingView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 流水查询对话框
 * 
 */
public class QueryReturnBillDialog extends BaseDialog {
	PaymentDB paymentDb;
	PaymentDetailDB paymentDetailDb;
ListView ordergoodsListView;
	MyDetailAdapter detailAdapter;
	/**
	 * Goods lines of the selected sale; written by MyAdapter's row click and read by
	 * MyDetailAdapter, so both adapters must be notified after it changes.
	 */
	private List<SellLogRela> sellLogRelaList;
	EmptyLoadingView loadView;
	EditText codeEt;
	TextView orderBillTv;
	TextView orderTotalTv;

	String hint;
	String value;

	ListView orderListView;
	MyAdapter adapter;

	/**
	 * Read once in onCreate and sent as the store filter by every QueryTask.
	 */
	String storeid;
	PaymentPayDB paymentPaydb;

	public QueryReturnBillDialog(Context context) {
		super(context);
		// Lets the back key dismiss the dialog, which fires the dismiss listener below.
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_query_returnbill_flow);

		storeid = LakalaApplication.getStoreId();
		paymentDb=new PaymentDB(getContext());
		paymentDetailDb=new PaymentDetailDB(getContext());
		paymentPaydb=new PaymentPayDB(getContext());
		initViews();
		initEvents();
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// QueryTask.onPostExecute and the success dialog check this flag before they touch
				// the adapters.
				isDismiss = true;
			}
		});
		// With no order number the request map carries only storeid and paymethod.
		new QueryTask().execute();
	}

	public void initViews() {
		orderListView = (ListView) findViewById(R.id.orderbill_listview);
		ordergoodsListView=(ListView) findViewById(R.id.ordergoods_listview);
		loadView = BaseUI.makeEmptyLoadingView(getContext(),
				(RelativeLayout) findViewById(R.id.tabContent));

		loadView.init(false, false);

		adapter = new MyAdapter();
		orderListView.setAdapter(adapter);
		
		detailAdapter=new MyDetailAdapter();
		ordergoodsListView.setAdapter(detailAdapter);

		codeEt = (EditText) findViewById(R.id.orderno_et);
		orderBillTv=(TextView)findViewById(R.id.order_bill_tv);
		orderTotalTv=(TextView)findViewById(R.id.order_total_tv);
	}

	public void initEvents() {

		findViewById(R.id.query_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String info = codeEt.getText().toString();
						// Blank input starts no query.
						if (StringUtils.isNotBlank(info)) {
							new QueryTask(info).execute();
						}
					}
				});
		findViewById(R.id.returnbill_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the first selected log is used; MyAdapter's click handler keeps at
						// most one selected.
						SellLog currentLog = null;
						if(adapter.sellLogs!=null){
							for(SellLog log:adapter.sellLogs){
								if(log.select){
									currentLog=log;
									break;
								}
							}
						}
						final SellLog fCurrentLog=currentLog;
						if(currentLog!=null){
							new ConfirmDialog(getContext(), "提示", "确定当前订单退货",
									new IDialogListener() {

										@Override
										public void onSelect(Context ctx, IDialogEvent event,
												Object... objects) {

											if (IDialogEvent.SURE == event) {
												// Runs only when the user confirms; any other event
												// leaves everything unchanged.
												returnGoods(fCurrentLog);
											}
										}
									}).show();
						}else{
							showCustomToast("请选择订单");
						}
						
					}
				});
	}
	public void returnGoods(SellLog log) {
		ArrayList<RefundPayBean> detail=log.getPaydetail();
		ArrayList<PayDetail> payList = new ArrayList<PayDetail>();
		// The new ticket gives the return its own voucher number, while relanote keeps the
		// original sale's note as the link back.
		Ticket ticket = LakalaApplication.getInstance().genNextTicket();
		Payment payment = new Payment();
		// parseInt throws NumberFormatException if the stored user id is not numeric, before
		// anything is refunded or saved.
		payment.userid = Integer.parseInt(LakalaApplication.getUserId_2());// 用户id
		payment.storeId = Integer.parseInt(LakalaApplication.getStoreId());// 店铺id
		payment.note = ticket.sourceTicket;// 凭证号
		payment.relanote = log.getNote();// 关联单号
		payment.cashier = Integer.parseInt(LakalaApplication.getUserId_2());// 收款员
		payment.membercode = log.getMembercode();
		payment.memberId = log.getMemberid();
		payment.employee = log.getEmployee();
		payment.employeecode = log.getEmployeecode();
		payment.isupdate = 0;
		payment.paymethod = 2;
		// The return is stored as a negative sale: a 25.50 sale gives total -25.5, getmoney 0.0
		// and returnmoney -25.5.
		payment.total = -log.getTotal().doubleValue();// 应收金额
		payment.getmoney = 0.0;// 实收金额
		payment.returnmoney = -log.getTotal().doubleValue();// 找零
		payment.createtime = DateUtils.getCurrentTime();
		// The remote refunds come first: if one fails, nothing of the return is saved or uploaded.
		if (detail != null) {
			for (RefundPayBean bean : detail) {
				// Only AliPay and WeChatPay lines are refunded remotely, and only when
				// checkPayAccount passes; other pay methods go straight to the local records.
				if (bean.getPaymethod() == PayTypeEnum.AliPay.getVal() || bean.getPaymethod() == PayTypeEnum.WeChatPay.getVal()) {
					if (LakalaApplication.checkPayAccount()) {
						String client_sn = "";
						// A missing client serial or trade number is sent as an empty string.
						if (StringUtils.isNotBlank(bean.getWxClientSn())) {
							client_sn = bean.getWxClientSn();
						}
						String sn = "";
						if (StringUtils.isNotBlank(bean.getWxTrade())) {
							sn = bean.getWxTrade();
						}
						boolean refunded;
						// PAYINTERFLAG "0" selects the amount-based refund with this line's
						// finaltotal; any other value, including the "" default when unset,
						// selects the other gateway, which ignores the amount.
						if("0".equals(SharedPreferencesUtil.getString("PAYINTERFLAG", ""))){
							refunded = netWorkReply(0, sn, client_sn, bean.getFinaltotal());
						}else{
							refunded = netWorkReply(1, sn, client_sn, 0);
						}
						if (!refunded) {
							showCustomToast("退款失败");
							return;
						}
					}
				}
			}
		}
		// savePayment returns the new row's key as text; it becomes the paymentid that ties the
		// detail and pay rows to this return.
		String pkid=paymentDb.savePayment(payment);
		payment.id = Integer.parseInt(pkid);
		
		List<SellLogRela> sellLogRelas = log.getRelaListv2();
		if (sellLogRelas != null) {
			ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();
			int paymentid = Integer.parseInt(pkid);
			for (SellLogRela bo : sellLogRelas) {
				PaymentDetail paymentDetail = new PaymentDetail();
				double total = DecimalUtils.formatComma2BigDecimal(bo.getTotal()).doubleValue();
				paymentDetail.productid = bo.getProductid();
				// A goods line with zero total gets SalesType 3, any other line SalesType 2.
				if (total == 0) {
					paymentDetail.SalesType = 3;
				} else {
					paymentDetail.SalesType = 2;
				}
				// Total and count are negated but the unit price stays positive: 2 units at 3.50
				// give count -2.0, total -7.0, price 3.5.
				paymentDetail.total = -total;// 应收金额
				paymentDetail.count = -bo.getCount().doubleValue();// 数量
				paymentDetail.price = DecimalUtils.formatComma2BigDecimal(bo.getSellprice()).doubleValue();// 原单价
				paymentDetail.shopcode = bo.getShopcode();
				paymentDetail.goodsname = bo.getProductname();
				paymentDetail.paymentid = paymentid;
				details.add(paymentDetail);
			}
			// All detail rows go in one call; a log with no goods lines saves none.
			paymentDetailDb.savePaymentDetail(details);
		}
		// Each original pay method gets one refund pay row, carrying that method's own amounts negated.
		if (detail != null && detail.size() > 0) {
			for (int i = 0; i < detail.size(); i++) {
				RefundPayBean bean = detail.get(i);
				PayDetail pay = new PayDetail();
				pay.setPaymethod(bean.getPaymethod());
				// A line paid 10.00 is stored with finaltotal -10.00 and its own total likewise
				// negated.
				pay.finaltotal = BigDecimal.valueOf(bean.getFinaltotal()).multiply(new BigDecimal(-1));// 实收金额
				pay.total = BigDecimal.valueOf(bean.getTotal()).multiply(new BigDecimal(-1));// 应收金额
				pay.paymentid = Integer.parseInt(pkid);
				payList.add(pay);
			}
		}
		// The pay rows are saved once every remote refund has gone through.
		paymentPaydb.savePayDetail(payList);
		// The upload runs in the background; uploadSellRecord is called right after, without
		// waiting for it.
		new UploadRejectTask(payment, log).execute();
		LakalaApplication.getInstance().uploadSellRecord();
	}

	/**
	 * Runs on a new thread because both refund calls do network work, and waits for it; returns
	 * whether the gateway refunded.
	 */
	public boolean netWorkReply(final int flag, final String sn, final String clientSN, final double rramt) {
		// A one-element array lets the worker thread hand back its result; join makes the write
		// visible here, and it stays false unless a branch succeeds.
		final boolean[] refunded = new boolean[1];
		Thread refund = new Thread(new Runnable() {
			@Override
			public void run() {
				if (flag == 0) {
					HttpProxy httpProxy = new HttpProxy("https://api.shouqianba.com");
					// Math.round keeps float error from losing a cent: 12.34 * 100 is 1233.9999…,
					// which rounds to 1234 where a plain cast would give 1233.
					int amount = (int) Math.round(rramt * 100);// 退款金额以“分”为单位。
					String refund_no = DateUtils.getTimeStamp("yyyy-MM-dd") + "01";// 退款请求号：当前日期+"01"
					// Success means the response text contains REFUND_SUCCESS.
					refunded[0] = httpProxy.refund(sn, clientSN, amount + "", refund_no, LakalaApplication.getInstance().getCashier()).indexOf("REFUND_SUCCESS") != -1;
				} else {// 乐刷
					String terminalSn = SharedPreferencesUtil.getString("TERMINALSN", "");
					String terminalKey = SharedPreferencesUtil.getString("TERMINALKEY", "");
					LePos lepos = new LePos(terminalSn, terminalKey, "", "192.168.8.1");
					try {
						// Hyphens are stripped from the client serial; any exception leaves the
						// result false.
						lepos.payRefund(sn, clientSN.replace("-", ""));
						refunded[0] = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		refund.start();
		try {
			refund.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the result is then whatever the worker had set, false
			// by default.
			Thread.currentThread().interrupt();
		}
		return refunded[0];
	}

	/**
	 * Lists the sales returned by the last query; getItem and getItemId both just return the
	 * position.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<SellLog> sellLogs;

		@Override
		public int getCount() {
			return sellLogs != null ? sellLogs.size() : 0;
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
			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SellLog go = sellLogs.get(position);
			holder.item1Tv.setText(go.getNote());
			holder.item2Tv.setText(MathUtils.getFormat2(go.getTotal()));
			holder.item3Tv.setText(timestamp2time.stampToDate(go.getCreatetime()));

			// The selected sale is highlighted, all others drawn white.
			if (go.select) {
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.menu_add);
			} else {
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.white);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every flag before setting this one keeps the selection single, as
					// the return button expects.
					for (SellLog b : sellLogs) {
						b.select = false;
					}
					go.select = true;
					orderBillTv.setText("订单编号:"+go.getNote());
					orderTotalTv.setText("金额:"+MathUtils.getFormat2(go.getTotal()));
					// Hands this sale's goods lines to MyDetailAdapter; both adapters are then
					// redrawn.
					sellLogRelaList=go.getRelaListv2();
					adapter.notifyDataSetChanged();
					detailAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			View rowPanel;
			TextView item1Tv, item2Tv, item3Tv, item4Tv;

			ViewHolder(View view) {
				rowPanel = view.findViewById(R.id.row_panel);
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				// item3 is forced visible whatever the row layout sets.
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);
			}
		}
	}

	/**
	 * 联网上传退货数据
	 * 
	 */
	class UploadRejectTask extends MyAsyncTask<Void, Void, Void> {
		/**
		 * Stays false unless uploadReturnPayment reports success.
		 */
		boolean flag;
		Payment payment;
		SellLog oldlog;

		UploadRejectTask(Payment payment, SellLog oldlog) {
			this.payment = payment;
			this.oldlog = oldlog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadView.init(true, true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadView.stopLoading(false, false);

			// The success dialog appears only if the upload succeeded and this dialog is still
			// showing; otherwise a failure toast is shown.
			if (flag && isShowing()) {
				new TipsDialog(getContext(), "提示", "[" + payment.getRelanote() + "]退货成功!", -1, new IDialogListener() {

					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... objects) {

						if (adapter.sellLogs != null) {
							// Removing shifts later rows down, so i steps back to check the row
							// that moved into place.
							for (int i = 0; i < adapter.sellLogs.size(); i++) {
								if (adapter.sellLogs.get(i).select) {
									adapter.sellLogs.remove(i);
									i--;
								}
							}
						}
						// The list is refreshed and requeried only while the dialog is still open.
						if (!isDismiss) {
							adapter.notifyDataSetChanged();
							new QueryTask().execute();
						}
					}
				}).show();

			} else {
				showCustomToast("退货失败");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The ALL flag and the null argument are passed to SynService as given; the upload
			// result sets flag for onPostExecute.
			SynService synService = new SynService(getContext(), LakalaApplication.getStoreId(), SynService.ALL, null);
			// The original sale's id goes up with the new negative payment, pairing the return
			// with the sale it reverses.
			flag = synService.uploadReturnPayment(payment, oldlog.getId());
			return null;
		}
	}

	class QueryTask extends MyAsyncTask<Void, Void, Void> {
		String orderno;
		ArrayList<SellLog> sellLogs;
		/**
		 * Filters for the request: note only when an order number was given, plus the storeid and
		 * paymethod added in doInBackground.
		 */
		HashMap map;

		QueryTask() {
			map = new HashMap();
		}

		QueryTask(String orderno) {
			map = new HashMap();
			this.orderno = orderno;
			map.put("note", orderno);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isOk() && isShowing() && !isDismiss) {
				// If the request failed to parse, sellLogs is null and the list shows no rows,
				// since getCount returns 0.
				adapter.sellLogs = sellLogs;
				adapter.notifyDataSetChanged();
			} else {
				showCustomToast(getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/selllog/queryByNoteV2.do";
			map.put("storeid", storeid);
			// Every query asks for paymethod "1" along with the store.
			map.put("paymethod", "1");

			JSONObject obj = HttpPostClient.sendReqJson(url,
					new String[] { "storeid", "json" }, LakalaApplication.getStoreId(),
					JSON.toJSONString(map));
			// A null response leaves sellLogs null and type and msg unset.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				// Only type "1" fills the list; each data item is mapped to a SellLog by fastjson.
				if ("1".equals(type)) {
					sellLogs = new ArrayList<SellLog>();
					JSONArray data = obj.getJSONArray("data");

					for (int i = 0; i < data.size(); i++) {
						JSONObject item = data.getJSONObject(i);
						SellLog sellLog = JSON.toJavaObject(item, SellLog.class);
						sellLogs.add(sellLog);
					}
				}
			}
			return null;
		}
	}
	

	/**
	 * Holds no data of its own; it shows name, count and total for each line of the outer dialog's
	 * sellLogRelaList.
	 */
	class MyDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sellLogRelaList != null ? sellLogRelaList.size() : 0;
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
			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position always lies within sellLogRelaList, because getCount is read from the
			// same list.
			final SellLogRela go = sellLogRelaList.get(position);// 商品详情

			holder.item1Tv.setText(go.getProductname());
			holder.item2Tv.setText(MathUtils.getFormat2(go.getCount()));
			holder.item3Tv.setText(MathUtils.getFormat2(go.getTotal()));
			
			return convertView;
		}
		
		class ViewHolder {
			TextView item1Tv, item2Tv, item3Tv, item4Tv;

			ViewHolder(View view) {
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);

			}
		}
	}

}

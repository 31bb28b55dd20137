/*
 * Shows the store's sales records, lets the cashier pick one to see its line items, and reprints
 * that sale's ticket. A QueryTask starts as soon as the dialog is created and fetches records with
 * no note filter. The query button starts another, filtered by the typed note when it isn't blank.
 * Finished tasks hand their records to MyAdapter. Tapping a row marks it selected, stores it in
 * currentPayment and points sellLogRelaList at its lines, which MyDetailAdapter lists. The print
 * button uses currentPayment after checking the cashier's reprint permission.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.SellLog;
import com.calveria.bypos.entity.SellLogRela;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.MAsyncTask;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.StringUtils;
import com.calveria.bypos.util.ViewUtils;
import com.calveria.bypos.util.timestamp2time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryOnlineFlowDialog extends BaseDialog {
	ListView orderListView, ordergoodsListView;
	MyAdapter adapter;
	MyDetailAdapter detailAdapter;
	/**
	 * Holds only the task started in onCreate; tasks started from the query button are not kept
	 * here, so dismissal cancels just the first one.
	 */
	QueryTask queryTask = null;

	String hint;
	String value;
	EditText codeEt;

	String storeid;
	/**
	 * Set by a row tap in MyAdapter; it is null until a row is picked, and until then the print
	 * button does nothing.
	 */
	SellLog currentPayment;
	/**
	 * The selected record's line items, shared with MyDetailAdapter; a new query does not clear
	 * it, so the previous selection's lines stay listed.
	 */
	List<SellLogRela> sellLogRelaList;

	public QueryOnlineFlowDialog(Context context) {
		super(context);
		this.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_query_flow);
		storeid = LakalaApplication.getStoreId();
		initViews();
		initEvents();

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Marks the dialog closed so a late result shows a toast instead of updating the
				// adapters, then cancels the initial task.
				isDismiss = true;
				if (queryTask != null) {
					queryTask.cancel(true);
				}
			}
		});

		queryTask = new QueryTask();
		queryTask.execute();
	}

	public void initViews() {
		orderListView = (ListView) this.findViewById(R.id.orderbill_listview);
		ordergoodsListView = (ListView) this
				.findViewById(R.id.ordergoods_listview);
		adapter = new MyAdapter();
		orderListView.setAdapter(adapter);
		detailAdapter = new MyDetailAdapter();
		ordergoodsListView.setAdapter(detailAdapter);
		codeEt = (EditText) this.findViewById(R.id.orderno_et);
	}

	/**
	 * Appends a digit to the note input from an external keypad.
	 */
	public void inputMoney(int val, boolean input) {
		codeEt.append("" + val);
	}

	public void initEvents() {
		this.findViewById(R.id.query_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String info = codeEt.getText().toString();
						if (StringUtils.isNotBlank(info)) {
							// A non-blank note narrows the search; blank input repeats the
							// unfiltered query run on open.
							new QueryTask(info).execute();
						} else {
							new QueryTask().execute();
						}

					}
				});
		this.findViewById(R.id.printbill_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reprinting needs the cashier role checked by CashierCheckUtils; without
						// it a toast refuses.
						if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.补打小票)) {
							if (currentPayment != null) {
								// Passes the record's note, its total formatted twice, a formatted
								// zero and its line items to the printer.
								PrintDev.getInstance(getContext())
										.printTicketSellLogDetails(
												currentPayment.getNote(),
												MathUtils.getFormat(currentPayment.getTotal()),
												MathUtils.getFormat(currentPayment.getTotal()),
												MathUtils.getFormat(0.0), currentPayment.getRelaListv2());
							}
						} else {
							showCustomToast("您没有查询补打权限");
						}

					}
				});
	}

	/**
	 * Reads sellLogRelaList, which row taps in MyAdapter swap; a null list shows no rows.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			final SellLogRela go = sellLogRelaList.get(position);
			holder.item1Tv.setText(go.getProductname());
			// The line's count and total go through MathUtils.getFormat before display.
			holder.item2Tv.setText(MathUtils.getFormat(go.getCount()));
			holder.item3Tv.setText(MathUtils.getFormat(go.getTotal()));

			return convertView;
		}

		class ViewHolder {
			TextView item1Tv;
			TextView item2Tv;
			TextView item3Tv;
			TextView item4Tv;

			ViewHolder(View view) {
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Owned by the adapter, not the dialog; QueryTask replaces it whole on success, and the
		 * selection flags live on the SellLog objects inside it.
		 */
		ArrayList<SellLog> sellLogs = null;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.dialog_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SellLog go = sellLogs.get(position);
			holder.item1Tv.setText(go.getNote());
			holder.item2Tv.setText(MathUtils.getFormat(go.getTotal()));
			holder.item3Tv.setText(timestamp2time.stampToDate(go.getCreatetime()));
			// Selection is stored on the SellLog itself, so a recycled row view repaints from the
			// record it now shows.
			if (go.select) {
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.menu_add);
			} else {
				ViewUtils.setBackgroundResource(holder.rowPanel, R.color.white);
			}

			// Set again on every bind so that a recycled view's listener points at its current
			// record.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every flag first, so at most one record is highlighted; both adapters
					// are then refreshed to repaint the highlight and show the new lines.
					for (SellLog pa : sellLogs) {
						pa.select = false;
					}
					go.select = true;
					currentPayment = go;
					sellLogRelaList = go.getRelaListv2();
					adapter.notifyDataSetChanged();
					detailAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			View rowPanel;
			TextView item1Tv;
			TextView item2Tv;
			TextView item3Tv;
			TextView item4Tv;

			ViewHolder(View view) {
				rowPanel = view.findViewById(R.id.row_panel);
				item1Tv = (TextView) view.findViewById(R.id.item1_tv);
				item2Tv = (TextView) view.findViewById(R.id.item2_tv);
				item3Tv = (TextView) view.findViewById(R.id.item3_tv);
				item3Tv.setVisibility(View.VISIBLE);
				item4Tv = (TextView) view.findViewById(R.id.item4_tv);
			}
		}
	}

	/**
	 * One network query; with no note, only storeid goes into the JSON body. The record list is
	 * built on the worker thread and handed over in onPostExecute.
	 */
	class QueryTask extends MAsyncTask<Void, Void, Void> {
		HashMap map = new HashMap();
		String orderno;
		ArrayList<SellLog> sellLogs = null;

		QueryTask() {
		}

		QueryTask(String orderno) {
			this.orderno = orderno;
			map.put("note", orderno);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Results are applied only if the request succeeded, the dialog is still showing and
			// not dismissed, and the callback runs on the main thread. In any other case the
			// message is shown instead and the old list stays.
			if (!isOk() || !isShowing() || isDismiss
					|| !LakalaApplication.isInMainThread()) {
				showCustomToast(getMsg());
			} else {
				adapter.sellLogs = sellLogs;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/selllog/queryByNoteV2.do";
			// storeid is sent both inside the JSON body and as a separate form field.
			map.put("storeid", storeid);
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] {
					"storeid", "json" }, LakalaApplication.getStoreId(), JSON
					.toJSONString(map));
			// With no response, sellLogs stays null and type and msg keep their earlier values.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				// Type "1" marks success; fastjson maps each data entry onto a SellLog.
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
}

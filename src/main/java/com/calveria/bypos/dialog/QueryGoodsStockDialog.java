/*
 * Looks up stock for goods entered by code, or for whole categories entered by name, and lists the
 * results in the dialog. Digits reach the input through inputMoney or the keyboard. The query
 * button reads the radio choice; in category mode it first turns the name into a parenthesised id
 * list from the local category table. It then starts QueryStockTask, which posts the store id and
 * text to the stock endpoint off the UI thread. The task swaps its rows into goodsStocks, which
 * MyAdapter reads for every row it draws.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.entity.Category;
import com.calveria.bypos.entity.GoodsStock;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

import java.util.ArrayList;

public class QueryGoodsStockDialog extends BaseDialog {
	GoodsDB goodsDB = null;
	CategoryDb categorydb = null;
	ListView goodsListView;

	String hint;
	String value;
	IDialogListener listener;
	EditText codeTv;
	MyAdapter adapter;

	String storeid;

	/**
	 * Read by MyAdapter on each getCount and getView. Each finished QueryStockTask replaces it
	 * whole rather than appending, so the list shows only the latest query.
	 */
	ArrayList<GoodsStock> goodsStocks = new ArrayList<GoodsStock>();
	RadioButton rbQueryGoodsBtn, rbQueryCategoryBtn;

	public QueryGoodsStockDialog(Context context, IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_query_store);
		goodsDB = new GoodsDB(getContext());
		categorydb = new CategoryDb(getContext());
		storeid = LakalaApplication.getStoreId();
		initViews();
		initEvents();

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// isDismiss lets a task that finishes after the dialog closes still report its
				// message through the toast branch in onPostExecute.
				isDismiss = true;
			}
		});
	}

	public void initViews() {
		goodsListView = (ListView) this.findViewById(R.id.goods_listview);
		adapter = new MyAdapter();
		goodsListView.setAdapter(adapter);

		rbQueryGoodsBtn = (RadioButton) this.findViewById(R.id.rbQueryGoodsBtn);
		rbQueryCategoryBtn = (RadioButton) this
				.findViewById(R.id.rbQueryCategoryBtn);
		codeTv = (EditText) this.findViewById(R.id.orderno_et);
	}

	/**
	 * Appends the value as text to the code input; the boolean is not used, and both overloads
	 * behave the same.
	 */
	public void inputMoney(String val, boolean input) {
		codeTv.append("" + val);
	}

	public void inputMoney(int val, boolean input) {
		codeTv.append("" + val);
	}

	long clickTime;

	/**
	 * Wires the backspace and query buttons; it must run after initViews, since both listeners use
	 * codeTv and the radio buttons looked up there.
	 */
	public void initEvents() {
		this.findViewById(R.id.delete_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A second tap within 200 ms clears the whole input
						if (System.currentTimeMillis() - clickTime < 200) {
							codeTv.setText("");
						} else {
							// Outside the double-tap window, one trailing character is removed; an
							// empty field is left as it is.
							if (codeTv.getText().length() > 0) {
								codeTv.setText(codeTv.getText()
										.subSequence(0,
												codeTv.getText().length() - 1));
							}
						}
						// Recorded after every tap, so a third quick tap is timed against the
						// second tap.
						clickTime = System.currentTimeMillis();
					}
				});
		this.findViewById(R.id.query_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String note = codeTv.getText().toString();
						if (StringUtils.isNotBlank(note)) {
							// Goods mode sends the typed text as the note unchanged; category mode
							// turns it into an id list first.
							if (rbQueryGoodsBtn.isChecked()) {
								new QueryStockTask(note).execute();
							} else if (rbQueryCategoryBtn.isChecked()) {
								ArrayList<Category> categorys = categorydb
										.getCategoryBean(note);
								// A name matching no category stops here with a toast, so the id
								// string trimmed below is never empty.
								if (categorys.size() <= 0) {
									showCustomToast(getContext().getString(
											R.string.categoryNameTips));
									return;
								} else {
									String ids = getCategoryId(categorys);
									// Drops the trailing comma and wraps the ids: categories 3 and
									// 7 give "3,7," and then "(3,7)", which is sent as the note.
									ids = "(" + ids.substring(0, ids.length() - 1) + ")";
									new QueryStockTask(ids).execute();
								}
							}
						} else {
							showCustomToast("请先输入条码信息!");
						}
					}
				});

	}
	
	/**
	 * Joins the ids of the given categories with a comma after each one, including the last, which
	 * the caller strips.
	 */
	private String getCategoryId(ArrayList<Category> list) {
		String ids = "";
		if (list.size() >= 0) {
			for (Category sp : list) {
				ids += sp.id + ",";
			}
		}
		return ids;
	}

	/**
	 * One task per query; it builds rows in its own list on the worker thread, so goodsStocks is
	 * only touched on the UI thread.
	 */
	class QueryStockTask extends MyAsyncTask<Void, Void, Void> {
		String note;
		ArrayList<GoodsStock> list = new ArrayList<GoodsStock>();

		public QueryStockTask(String note) {
			this.note = note;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			// The task's rows replace those of an earlier query on the UI thread, right before
			// the adapter is told; a failed request leaves none.
			goodsStocks = list;
			// isOk and getMsg come from MyAsyncTask and use the type and msg set in
			// doInBackground.
			if (!isOk() || isDismiss) {
				showCustomToast(getMsg());
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/productstock/query.do";
			JSONObject json = new JSONObject();
			json.put("storeid", LakalaApplication.getStoreId());
			json.put("note", note);
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] {
					"json" }, json.toJSONString());
			// With no response, type and msg keep their earlier values and the list stays empty,
			// so the adapter shows no rows.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				// Only type "1" carries rows; fastjson maps each data entry onto a GoodsStock.
				if ("1".equals(type)) {
					JSONArray data = obj.getJSONArray("data");
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							JSONObject item = data.getJSONObject(i);
							GoodsStock stock = JSON.toJavaObject(item, GoodsStock.class);
							list.add(stock);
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

			return goodsStocks != null ? goodsStocks.size() : 0;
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
			final ViewHolder holder;
			// Inflates a row only when no recycled view is given; otherwise it reuses the holder
			// stored in the view's tag, so each row view is looked up only once.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.dialog_query_store_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			final GoodsStock go = goodsStocks.get(position);
			// Rows are numbered from 1, and the name cell shows name and product code as
			// "name/code".
			holder.indexTv.setText("" + (position + 1));
			holder.unitTv.setText(go.unitname);
			holder.nameTv.setText(go.productname + "/" + go.productcode);
			holder.inventoryTv.setText("" + go.count);

			return convertView;
		}

		class ViewHolder {
			TextView unitTv;
			TextView nameTv;
			TextView inventoryTv;
			TextView indexTv;

			ViewHolder(View view) {
				indexTv = (TextView) view.findViewById(R.id.index_tv);
				nameTv = (TextView) view.findViewById(R.id.name_tv);
				unitTv = (TextView) view.findViewById(R.id.unitname_tv);
				inventoryTv = (TextView) view.findViewById(R.id.inventory_tv);
			}
		}

	}
}

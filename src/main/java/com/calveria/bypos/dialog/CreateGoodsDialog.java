/*
 * Form dialog for adding a new product with a code, a name, a selling price and a purchase price;
 * the code and name can be pre-filled. Confirming validates the fields on the UI thread.
 * SaveGoodsTask then posts them, with the current store and user ids, as one JSON string to the
 * server's product add endpoint. When the server returns a product id, the product is saved in the
 * local goods database, passed to the listener as SURE, and the dialog closes; otherwise a message
 * is shown.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

import java.util.HashMap;

/**
 * 添加新商品
 * 
 */
public class CreateGoodsDialog extends BaseDialog implements IUi {

	/**
	 * Called on success without a null check, so callers must pass one.
	 */
	IDialogListener listener;
	String storeid, userid;
	private Context context;
	private String itemName;

	public CreateGoodsDialog(Context context, String inputCode,
			String itemName, IDialogListener listener) {
		super(context);
		setCancelable(false);
		this.inputCode = inputCode;
		this.listener = listener;
		this.context = context;
		this.itemName = itemName;
	}

	String inputCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_create_goods);
		// Created in onCreate; the save task only uses it after a click, so it is ready by then.
		goodsDb = new GoodsDB(this.getContext());

		initViews();
		initEvents();
	}

	GoodsDB goodsDb;

	EditText codeEt, nameEt, sellPriceEt, importPriceEt;
	LinearLayout importLinearLayout;

	@Override
	public void initViews() {
		// The ids are read when the dialog is shown, and every request map built later uses them.
		userid = LakalaApplication.getUserId_2();
		storeid = LakalaApplication.getStoreId();
		codeEt = (EditText) findViewById(R.id.code_et);
		nameEt = (EditText) findViewById(R.id.name_et);
		sellPriceEt = (EditText) findViewById(R.id.sellprice_et);
		importPriceEt = (EditText) findViewById(R.id.importprice_et);
		importLinearLayout = (LinearLayout) findViewById(R.id.importLinearLayout);
		// The purchase price row is made visible because confirming requires that field.
		importLinearLayout.setVisibility(View.VISIBLE);
		if (inputCode != null) {
			codeEt.setText(inputCode);
		}
		if (itemName != null) {
			nameEt.setText(itemName);
		}
	}

	@Override
	public void initEvents() {

		// 输入确定事件
		findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String code = codeEt.getText().toString();
						String name = nameEt.getText().toString();
						String sellPrice = sellPriceEt.getText().toString();
						String importPrice = importPriceEt.getText().toString();

						// The checks run in order and stop at the first empty field, so only one
						// prompt shows at a time.
						if (StringUtils.isBlank(code)) {
							showCustomToast("请输入代码!");
							return;
						}
						if (StringUtils.isBlank(name)) {
							showCustomToast("请输入商品名称!");
							return;
						}
						if (StringUtils.isBlank(sellPrice)) {
							showCustomToast("请输入商品售价!");
							return;
						}

						if (StringUtils.isBlank(importPrice)) {
							showCustomToast("请输入商品进货价!");
							return;
						}
						// The price fields take a lone "." as well, which is no price. Equal
						// prices pass this check.
						try {
							// For example, selling at 10 against a purchase price of 8 passes,
							// while 8 against 10 is rejected.
							if (Double.parseDouble(sellPrice) < Double
									.parseDouble(importPrice)) {
								showCustomToast("商品售价应大于进货价!");
								return;
							}
						} catch (NumberFormatException e) {
							showCustomToast("请输入正确的商品价格!");
							return;
						}
						new SaveGoodsTask(code, name, sellPrice, importPrice)
								.execute();
					}
				});

		// 取消
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CreateGoodsDialog.this.dismiss();
					}
				});
	}

	class SaveGoodsTask extends MyAsyncTask<Void, Void, Void> {

		String code, name, sellPrice, importPrice;
		String productid;

		/**
		 * Serialized with fastjson into the single "json" value of the request.
		 */
		HashMap map = new HashMap<String, String>();

		SaveGoodsTask(String code, String name, String sellPrice,
				String importPrice) {
			this.code = code;
			this.name = name;
			this.sellPrice = sellPrice;
			this.importPrice = importPrice;
			map.put("code", code);
			map.put("name", name);
			map.put("sellprice", sellPrice);
			map.put("importprice", importPrice);
			// storeid must be a whole-number string, because onPostExecute parses it as an int for
			// the Goods row.
			map.put("storeid", storeid);
			map.put("userid", userid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress dialog while the request runs; onPostExecute hides it.
			showCustomDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if (this.isOk()) {
				// A success reply without an id still counts as failure, and the dialog closes.
				if (StringUtils.isBlank(productid)) {
					CreateGoodsDialog.this.showCustomToast("商品添加失败！");
					CreateGoodsDialog.this.dismiss();
					return;
				}

				Goods goods = new Goods();
				goods.code = code;
				goods.name = name;
				// productid must be a whole-number string, or Integer.parseInt throws.
				goods.id = Integer.parseInt(productid);
				goods.storeid = Integer.parseInt(storeid);
				// This parse cannot fail, because the click handler already parsed both prices.
				goods.sellprice = Double.parseDouble(sellPrice);
				goods.importprice = Double.parseDouble(importPrice);
				goods.status = 1;

				// The local save happens only after the server has returned an id.
				goodsDb.saveGoods(goods);
				CreateGoodsDialog.this.showCustomToast("添加成功");
				listener.onSelect(context, IDialogEvent.SURE, goods);
				CreateGoodsDialog.this.dismiss();
			} else {
				CreateGoodsDialog.this.showCustomToast(this.getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; the only results kept are type, msg and productid.
			String url = Net.URL + "/product/info/add.do";

			String[] keys = { "json" };

			JSONObject obj = HttpPostClient.sendReqJson(url, keys,
					JSON.toJSONString(map));
			// A null reply leaves productid null.
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");

				// Only a type of "1" counts as success, and only then is data.id read.
				if ("1".equals(type)) {
					JSONObject data = obj.getJSONObject("data");
					if (data != null) {
						productid = data.getString("id");
					}
				}
			}
			return null;
		}

	}

}

/*
 * Looks up a product name for a barcode in the cloud goods service. The constructor prepares
 * signed parameters, and doInBackground sends them as a GET query, strips the XML wrapper from the
 * reply and reads item_name as JSON. onPostExecute then hands that name, or null on any failure,
 * to the FinishInter callback.
 */
package com.calveria.bypos.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.sqb.MD5Util;
import com.calveria.bypos.util.MyAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//异步查询云端商品资料
public class QueryCloundGoodsTask extends MyAsyncTask<Void, Void, Void> {

	/**
	 * Ends with ?sdogid= so that the id is the first value appended in doInBackground.
	 */
	String url = Constant.QueryCloundURL + "?sdogid=";

	String sdogid = "YOUR_SDOGID";
	String regnum = "1";

	String barcode;
	String barcodetype;
	String sparm1;
	String sparm2;
	String sparm3;
	String sparm4;
	private String itemName;

	private FinishInter inter;

	/**
	 * The timestamp is taken here, not when the task runs, and keeps only the first ten
	 * millisecond digits, so 1234567890123 becomes the seconds value 1234567890.
	 */
	public QueryCloundGoodsTask(String barcode, FinishInter inter) throws UnsupportedEncodingException {
		this.barcode = barcode;
		this.barcodetype = "yunpos";
		// md5(sdogid)
		this.sparm1 = MD5Util.md5(sdogid);
		// 当前时间戳的前10位(秒)
		this.sparm3 = ("" + new Date().getTime()).substring(0, 10);
		// md5(sdogid + sparm3)
		this.sparm2 = MD5Util.md5(sdogid + sparm3);
		this.sparm4 = "";
		this.inter = inter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// 组装参数
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("sdogid", sdogid);
		dataMap.put("regnum", regnum);
		dataMap.put("barcode", barcode);
		dataMap.put("barcodetype", barcodetype);
		dataMap.put("barcodetype", barcodetype);
		dataMap.put("sparm1", sparm1);
		dataMap.put("sparm2", sparm2);
		dataMap.put("sparm3", sparm3);
		dataMap.put("sparm4", sparm4);

		// 最后 在地址后面 接参数
		String httGet = url + sdogid + "&regnum=" + regnum + "&barcode="
				+ barcode + "&sparm1=" + sparm1 + "&sparm2=" + sparm2 + "&sparm3="
				+ sparm3 + "&sparm4=" + sparm4 + "&barcodetype=" + barcodetype;

		String reults = HttpPostClient.sendReqGet(httGet);

		try {
			// 去掉XML外壳，取出JSON内容
			reults = reults.replace(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
					.replace("</string>", "")
					.replace("<string xmlns=\"http://tempuri.org/\">", "")
					.trim();
			// If the reply is null, the replace above throws and the exception is caught along
			// with parse errors, leaving itemName null.
			JSONObject r = JSON.parseObject(reults);
			itemName = r.getString("item_name");
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// inter must not be null, and it receives null when nothing was parsed.
		inter.onPostExecute(this.itemName);
	}

	public String getItemName() {
		return this.itemName;
	}

	public interface FinishInter {
        void onPostExecute(String name);
	}

}

/*
 * Looks up a member by code. On a background thread, the task collects the last login user code
 * and device code from shared preferences plus the application's store id. It posts them as one
 * JSON string under the single parameter name json to Net.VIP + query.do and maps the data object
 * to MemberInfo when type is "1". On the UI thread, it reports memberInfo through
 * inter.onPostExecute or the message through inter.onError.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.SharedPreferencesUtil;

import java.util.HashMap;

public class QueryVipTask extends MyAsyncTask<Void, Void, Void> {
	
	String code;
	private MemberInfo memberInfo;

	public QueryVipTask(String code, OverOperateInter inter){
		this.code = code;
		this.inter = inter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(isOk()){
			inter.onPostExecute(memberInfo);
		} else{
			inter.onError(getMsg());
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Both preference reads fall back to an empty string when the key was never stored, so the
		// request is still sent with empty values.
		String usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");// 用户编号
		// 获取设备号
		String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");

		String url = Net.VIP + "query.do";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("storeid", LakalaApplication.getStoreId());
		map.put("devicecode", devicecode);
		map.put("usercode", usercode);

		JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
		if (obj != null) {
			type = obj.getString("type");
			msg = obj.getString("msg");
			// memberInfo is filled only when type is "1" and data exists; otherwise it stays null,
			// and an ok reply without data reaches onPostExecute as null.
			if ("1".equals(type)) {
				JSONObject data = obj.getJSONObject("data");
				if (data != null) {
					memberInfo = JSON.toJavaObject(data, MemberInfo.class);
				}
			}
		}
		return null;
	}
}

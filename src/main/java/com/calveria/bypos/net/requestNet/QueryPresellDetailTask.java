/*
 * Fetches the detail lines of one presell record by masterid from /presell/queryDetail.do on a
 * background thread and parses the data field into PresellDetailBean objects with fastjson. On the
 * UI thread, that list goes to inter.onPostExecute only when isOk holds; a failed request makes no
 * callback at all.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.entity.PresellDetailBean;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;
import java.util.List;

public class QueryPresellDetailTask extends MyAsyncTask {

    private String masterid;
    private List<PresellDetailBean> beanDetailList;

    public QueryPresellDetailTask(String masterid, OverOperateInter inter) {
        this.masterid = masterid;
        this.inter = inter;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("masterid", masterid);
        JSONObject obj = HttpPostClient.sendReqJson(Net.URL + "/presell/queryDetail.do", map);
        if (obj != null) {
            type = obj.getString("type");
            msg = obj.getString("msg");
            // fastjson's parseArray returns null for a null string, so a missing data field leaves
            // beanDetailList null, and null is what onPostExecute would pass on.
            beanDetailList = JSON.parseArray(obj.getString("data"), PresellDetailBean.class);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (isOk()) {
            inter.onPostExecute(beanDetailList);
        }
    }
}

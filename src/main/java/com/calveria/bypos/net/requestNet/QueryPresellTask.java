/*
 * Queries the current store's presell records between a start and end time, filtered by code, from
 * /presell/queryList.do. The four values are posted as form parameters on a background thread, and
 * the data array is parsed into PresellBean objects. On the UI thread, the list reaches
 * inter.onPostExecute only when isOk holds; on failure the caller gets no callback.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.entity.PresellBean;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;
import java.util.List;

public class QueryPresellTask extends MyAsyncTask {

    private String storeid;
    private String starttime;
    private String endtime;
    private String code;
    private List<PresellBean> beanList;

    public QueryPresellTask(String starttime, String endtime, String code, OverOperateInter inter) {
        // The store id is read once here at construction, so a store change between creating and
        // executing the task is not reflected in the request.
        this.storeid = LakalaApplication.getInstance().getStoreId();
        this.starttime = starttime;
        this.endtime = endtime;
        this.code = code;
        this.inter = inter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("storeid", storeid);
        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("code", code);
        JSONObject obj = HttpPostClient.sendReqJson(Net.URL + "/presell/queryList.do", map);
        if (obj != null) {
            type = obj.getString("type");
            msg = obj.getString("msg");
            // A null reply leaves beanList null, and a missing data field also yields null from
            // parseArray, so callers can receive null on success.
            beanList = JSON.parseArray(obj.getString("data"), PresellBean.class);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (isOk()) {
            inter.onPostExecute(beanList);
        }
    }
}

/*
 * Uploads one presell record: fastjson serializes the PresellBean to a JSON string, which is sent
 * as the single presell form parameter to /presell/add.do on a background thread. On the UI
 * thread, the reply's type decides between inter.onPostExecute with no data and inter.onError with
 * msg.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.entity.PresellBean;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;

public class UploadPresellTask extends MyAsyncTask<Void, Void, Void> {

    private PresellBean bean;

    public UploadPresellTask(PresellBean bean, OverOperateInter inter) {
        this.bean = bean;
        this.inter = inter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String , String> map = new HashMap<String , String>();
        // The whole bean travels as this one string, so any field fastjson serializes from
        // PresellBean reaches the server without further mapping.
        String presellStr = JSON.toJSONString(bean);
        map.put("presell",presellStr);
        JSONObject obj = HttpPostClient.sendReqJson(Net.URL + "/presell/add.do" , map);
        if (obj != null) {
            type = obj.getString("type");
            msg = obj.getString("msg");
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isOk()) {
            inter.onPostExecute();
        } else {
            inter.onError(msg);
        }
    }
}

/*
 * Sends a delete request for one presell record, keyed by masterid, to /presell/delete.do on a
 * background thread and keeps the reply's type and msg in the inherited fields. Back on the UI
 * thread, isOk chooses between inter.onPostExecute with no data and inter.onError with the server
 * message.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;

public class DeletePresellTask extends MyAsyncTask {

    private String masterid;

    public DeletePresellTask(String masterid, OverOperateInter inter) {
        this.masterid = masterid;
        this.inter = inter;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        HashMap<String , String> map = new HashMap<String , String>();
        map.put("masterid" , masterid);
        JSONObject obj = HttpPostClient.sendReqJson(Net.URL + "/presell/delete.do" , map);
        if (obj != null) {
            type = obj.getString("type");
            msg = obj.getString("msg");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (isOk()) {
            inter.onPostExecute();
        } else {
            inter.onError(msg);
        }
    }
}

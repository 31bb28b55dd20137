/*
 * Posts an empty parameter map to an empty URL through HttpPostClient on a background thread. When
 * the reply passes isOk and its data object is non-empty, the task hands the appdish, queryflag
 * and updbflag strings to the ResultInterface callback.
 */
package com.calveria.bypos.net.requestNet;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.util.MyAsyncTask;

import java.util.HashMap;

public class HeartBeat2Task extends MyAsyncTask{

    private ResultInterface inter;

    public HeartBeat2Task(ResultInterface inter) {
        this.inter = inter;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        HashMap<String,String> map = new HashMap<String, String>();
        JSONObject obj = HttpPostClient.sendReqJson("" , map);
        if(obj != null){
            type = obj.getString("type");
            msg = obj.getString("msg");
            if(isOk()){
                JSONObject dataList =  obj.getJSONObject("data");
                if(dataList != null && dataList.size()>0){

                    String appdish =   dataList.getString("appdish");
                    String queryflag  =    dataList.getString("queryflag");
                    dataList.getJSONArray("appjzflag");
                    String  updbflag =     dataList.getString("updbflag");
                    // This call is made inside doInBackground, so success runs on the worker
                    // thread, not the UI thread; nothing here ever calls fail.
                    inter.success(appdish, queryflag, updbflag);
                }
            }
        }
        return null;
    }

    /**
     * Callback contract for this task; success receives its values as varargs in the order
     * appdish, queryflag, updbflag.
     */
    interface ResultInterface{
        public void success(Object... objs);
        public void fail(String failMsg);
    }

}

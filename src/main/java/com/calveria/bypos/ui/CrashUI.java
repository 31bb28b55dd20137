/*
 * Crash screen that shows the error text from the "errorinfo" intent extra and uploads it with the
 * device id in the background. initParams must run before the text is set and the upload starts,
 * because both read errorinfo. The upload task stores the reply's type and msg but does not
 * override onPostExecute, so the screen does not react to the result.
 */
package com.calveria.bypos.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.DeviceUtil;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

public class CrashUI extends BaseUI{

    TextView errorTv;
    String errorinfo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_crash);
        // Must come before both the text display and the upload, which read errorinfo.
        initParams();
        errorTv= (TextView) findViewById(R.id.error_tv);
        // A missing or blank extra leaves the layout's default text in place.
        if(StringUtils.isNotBlank(errorinfo)){
            errorTv.setText(errorinfo);
        }

        // Starts as soon as the screen is created.
        new PushCrashLog().execute();


    }

    public void initParams() {
        errorinfo = getIntent().getStringExtra("errorinfo");
    }
    class PushCrashLog extends MyAsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // The crash endpoint path is appended to Net.HOST.
            final String url =Net.HOST+ "/app/crash/upload.do";
                String deviceid= DeviceUtil.getDeviceId();
                JSONObject obj = HttpPostClient.sendReqJson(
                        url,
                        new String[]{"deviceid", "content"},
                        deviceid, errorinfo
                );
                if (obj != null) {
                    type = obj.getString("type");
                    msg = obj.getString("msg");
                }

            return null;
        }
    }

}

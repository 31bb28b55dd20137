/*
 * Asks a server whether a newer app build exists and opens NewVersionUI when it does, but only
 * when started with the extra "checkversion" set to "1". onStartCommand spawns a worker thread
 * that runs run(), which posts the query with client type "1" and the oem id from resources. When
 * the reply's type is "1" and its data maps to an AppVersion whose version code is strictly
 * greater than the installed one, the activity launch is passed to the main thread through
 * handler.
 */
package com.calveria.bypos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.AppVersion;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.NewVersionUI;
import com.calveria.bypos.util.DeviceUtil;
import com.calveria.bypos.util.TLog;

/**
 * 版本检测更新服务
 */
public class VersionService extends Service implements Runnable {
  AppVersion versionbean;
  String msg;
  String type;
  /**
   * Created when the service is constructed, so it is tied to the main thread's looper; run() uses
   * it to start the activity from the main thread rather than from the worker.
   */
  Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  String flag = intent.getStringExtra("checkversion");
	  if ("1".equals(flag)) {
  	  Thread t = new Thread(this);
  		t.setPriority(Thread.NORM_PRIORITY);
  		t.start();
	  }
		// The service stops itself straight away, whatever the flag; the version check goes on in
		// its own thread.
		stopSelf();
		return START_NOT_STICKY;
	}
	
  @Override
  public void run() {
    String url = Net.HOST + "/version/queryversion.do";
    int versionCode = DeviceUtil.getAppVersionCode(this);
    //oemid : 代理商编号
    String comid = getResources().getString(R.string.app_oemid);
    JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"clienttype", "oem_id"}, "1",comid);
    if (obj != null) {
      type = obj.getString("type");
      msg = obj.getString("msg");
      if ("1".equals(type)) {
        JSONObject data = obj.getJSONObject("data");
        if (data != null) {
          versionbean = JSON.toJavaObject(data, AppVersion.class);
          if (versionbean != null && versionbean.getVersioncode() > versionCode) {
            TLog.i("调用自动更新接口,发现新版本:" + versionbean.getVersionname());
            handler.post (new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent(VersionService.this, NewVersionUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //从Service启动Activity需要new_task标志
                intent.putExtra("version", versionbean);
                startActivity(intent);
              }
            });
          }
        }
      }
    }
  }
}

/*
 * Starts the StartUI activity whenever this receiver gets a broadcast; it does not check the
 * intent's action.
 */
package com.calveria.bypos.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calveria.bypos.ui.StartUI;

public class BootBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// 这里可以写一些轻量级的开机自动任务（本方法运行在主线程中）
		Intent startIntent = new Intent(context,StartUI.class);
		// A receiver's context is not an activity, so starting one from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);
		Log.v("TAG", "开机自动服务自动启动.....");
		
	}
}

/*
 * AsyncTask base holding a status message and type; isOk means type equals "1", and a blank msg
 * yields a default network-error text.
 */
package com.calveria.bypos.util;

import android.os.AsyncTask;

public abstract class MAsyncTask<Param,Progress,Result> extends AsyncTask<Param, Progress, Result>{

	public String msg;
	public String type;
	
	public String getMsg(){
		return StringUtils.isNotBlank(msg)?msg:"请求异常,请检查网络!";
	}
	
	public boolean isOk(){
		
		return "1".equals(type);
	}
}

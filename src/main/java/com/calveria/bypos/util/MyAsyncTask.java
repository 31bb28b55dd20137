/*
 * Keeps MAsyncTask's msg and type convention but extends ThreadBlockingTask. It adds an inter
 * field through which callers can receive start, result and error callbacks.
 */
package com.calveria.bypos.util;

public abstract class MyAsyncTask<Param,Progress,Result> extends ThreadBlockingTask<Param, Progress, Result>{

	public String msg;
	public String type;
	
	public OverOperateInter inter;
	
	public String getMsg(){
		return StringUtils.isNotBlank(msg)?msg:"请求异常,请检查网络!";
	}
	
	public boolean isOk(){
		return "1".equals(type);
	}
	
	public interface OverOperateInter{
		
		public abstract void onPreExecute();
		
		public abstract void onPostExecute(Object ...results);
		
		public abstract void onError(String msg);
		
	}
	
}

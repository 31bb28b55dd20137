/*
 * Shows a prompt that cannot be cancelled and asks the server for a manager authorization code
 * before a discount can go ahead. The confirm button starts an AuthTask. The task shows a progress
 * dialog, then posts the entered code with the current user, store and discount. On success it
 * dismisses this dialog and reports IDialogEvent.SURE to the listener. On failure it toasts the
 * server message and the dialog stays open.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

public class MangerAuthorizeDialog extends BaseDialog {
	
	IDialogListener listener;
	
	EditText userEt,pwdEt;
	
	String discount;

	public MangerAuthorizeDialog(Context context,String discount,IDialogListener listener) {
		super(context);
		// The back key and outside taps cannot close the dialog; only the cancel button or a
		// successful check does.
		setCancelable(false);
		this.listener = listener;
		this.discount = discount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_auth);
		initViews();
		initEvents();
	}
	
	public void initViews(){
		userEt = (EditText) findViewById(R.id.user_et);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
	}
	
	public void initEvents(){
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = userEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				if (StringUtils.isNotBlank(user)){
					// The one-argument constructor stores the entered text as code, so user and
					// pwd are sent as null.
					new AuthTask(user).execute();
				} else {
					showCustomToast("请输入用户授权条码!");
				}
			}
		});
	}
	
	class AuthTask extends MyAsyncTask<Void, Void, Void>{
		String user,pwd,code;

		AuthTask(String code){
			this.code = code;
		}

		AuthTask(String user,String pwd){
			this.user = user;
			this.pwd = pwd;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if(isOk()){
				dismiss();
				if(listener != null){
					listener.onSelect(getContext(),IDialogEvent.SURE);
				}
			}else{
				showCustomToast(getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/cashier/verifier.do";
			// Keys and values pair by position, so the six values must stay in this order.
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"userid","storeid","discount","user","password","code"}
					, LakalaApplication.getInstance().getUserId_2(),LakalaApplication.getInstance().getStoreId()
					,discount,user,pwd,code);
			// On a null response, type and msg keep whatever values the task already held, and
			// onPostExecute judges by those.
			if(obj != null){
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}
	}
}

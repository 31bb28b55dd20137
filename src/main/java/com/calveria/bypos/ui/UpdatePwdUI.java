/*
 * Password change screen with three fields. The sure button checks them and then runs
 * UpdatePwdTask, which posts the user id with the old and new passwords and closes the screen when
 * the reply type is "1". Touching a field opens no soft keyboard, and onNumClick edits the focused
 * field from an on-screen key.
 */
package com.calveria.bypos.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

import java.util.HashMap;

public class UpdatePwdUI extends BaseUI implements IUi {

	EditText oldpwdEt;
	EditText newpwdEt;
	EditText newpwd1Et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_updatepwd);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		setTitleText("修改密码");
		setLeftText("返回");
		oldpwdEt = (EditText) findViewById(R.id.oldpwd_et);
		newpwdEt = (EditText) findViewById(R.id.newpwd_et);
		newpwd1Et = (EditText) findViewById(R.id.newpwd1_et);
	}

	@Override
	public void initEvents() {
		oldpwdEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEdit(v, event);
			}
		});
		newpwdEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEdit(v, event);
			}
		});
		newpwd1Et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEdit(v, event);
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = oldpwdEt.getText().toString();
				String pwd1 = newpwdEt.getText().toString();
				String pwd2 = newpwd1Et.getText().toString();
				// The first failing check shows its toast and stops there; the match trims both
				// values, so "abc " equals "abc".
				if (StringUtils.isBlank(pwd)) {
					showToastMsg("请输入原密码!");
				} else if (StringUtils.isBlank(pwd1)) {
					showToastMsg("请输入新密码!");
				} else if (StringUtils.isBlank(pwd2)) {
					showToastMsg("请输入确认新密码!");
				} else if (!pwd2.trim().equals(pwd1.trim())) {
					showToastMsg("新密码不一致!");
				} else {
					// The untrimmed old and new values are sent.
					new UpdatePwdTask(pwd,pwd1).execute();
				}
					
			}
		});
	}

	/**
	 * 数字键盘
	 * 
	 * @param activity
	 * @param view
	 */
	public void onNumInput(Activity activity, View view) {
		// Acts only when the focused view's class name contains "EditText"; the key's label
		// decides the edit.
		View rootview = activity.getWindow().getDecorView();// DecorView
		View v = rootview.findFocus();
		if (v.getClass().toString().indexOf("EditText") > 0) {
			Button btn = (Button) view;
			String input = btn.getText().toString();
			EditText et = (EditText) v;
			String source = et.getText().toString();
			// "退格" deletes the last character when there is one; "." is added only if none is
			// present, so "12" becomes "12." but "1.5" stays; "退出" closes the screen without
			// editing; any other label is appended.
			if (input.equals("退格")) {
				if (source.length() > 0) {
					source = source.substring(0, source.length() - 1);
				}
			} else if (input.equals(".")) {
				if (source.indexOf(".") < 0) {
					source = source + ".";
				}
			} else if (input.equals("退出")) {
				this.finish();
				return;
			} else {
				source = source + input;
			}
			et.setText(source);
			// 获得该editText内容，然后得到光标的设置类型，最后设置光标到内容最后
			CharSequence text = et.getText();
			// Moves the cursor to the end after setText.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}

	}

	public void onNumClick(View v) {
		onNumInput(this, v);
	}

	/**
	 * Passes the touch to the field while its input type is TYPE_NULL, so focus and cursor still
	 * work but no soft keyboard opens, then restores the type and puts the cursor at the end.
	 * Returning true consumes the event.
	 */
	public static boolean onTouchEdit(View v, MotionEvent event) {
		EditText editText = (EditText) v;
		int inType = editText.getInputType(); // backup the input type
		editText.setInputType(InputType.TYPE_NULL); // disable soft input
		editText.onTouchEvent(event); // call native handler
		editText.setInputType(inType); // restore input type
		editText.setSelection(editText.getText().length());
		return true;
	}
	
	/**
	 * Fills the type and msg fields, whose values onPostExecute reads.
	 */
	class UpdatePwdTask extends MyAsyncTask<Void, Void, Void> {
		HashMap<String, String> params = new HashMap<String, String>();
		String oldpwd;
		String newpwd;
		public UpdatePwdTask(String oldpwd,String newpwd) {
			this.oldpwd= oldpwd;
			this.newpwd = newpwd;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is dismissed in onPostExecute.
			showCustomDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			// Only type "1" counts as success; any other value shows the message from getMsg.
			if ("1".equals(type)) {
				showToastMsg("更新成功!");
				finish();
			} else {
				showToastMsg(getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "/user/updatePwdV2.do";
			// The keys pair with the values in order: userid, oldpwd and newpwd. A null reply
			// leaves type and msg unset here.
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "userid", "oldpwd","newpwd" },getUserId_2(),oldpwd,newpwd);
			if(obj!=null){
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			return null;
		}
	}
}

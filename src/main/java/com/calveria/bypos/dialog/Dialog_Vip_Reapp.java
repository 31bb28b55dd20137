/*
 * Screen for reissuing a member card by hand. It reads the member, store, operator, bill and
 * balance values from the launching Intent and shows the old card number. The operator types the
 * new card number on an on-screen digit pad instead of the system keyboard. The confirm button
 * starts Reapp_Task only when the new number is not blank; the task posts the reissue record to
 * the VIP service in the background, then shows either a success dialog or the reply's message.
 * The digit, delete and clear keys all edit et_newcard through the shared value field.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.StringUtils;

import java.util.HashMap;

//人工补制卡
public class Dialog_Vip_Reapp extends BaseUI{
	private Context mContext;
	private EditText et_oldcard,et_newcard;
	private Button btn_reapp_cancel,btn_reapp_sure;
	private String type,msg,membercode,usercode,newcard_text,billno;
	private int storeid,userid;
	private float nowmoney;
	/**
	 * Scratch buffer shared by the keypad handlers; each handler reloads it from et_newcard before
	 * editing, so no stale text carries over between clicks.
	 */
	private String value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_reapp);
		// initParams must run before initViews, because initViews copies membercode into the
		// old-card field.
		initParams();
		initViews();
		initEvents();
	}

	
	public void initParams(){
		// Missing extras come back as null for the strings and 0 for storeid, userid and nowmoney,
		// and those values are sent to the server as they are.
		Intent intent=getIntent();
		membercode=intent.getStringExtra("membercode");
		storeid=intent.getIntExtra("storeid",0);
		userid=intent.getIntExtra("userid",0);
		billno=intent.getStringExtra("billno");
		nowmoney=intent.getFloatExtra("nowmoney",0);
		usercode=intent.getStringExtra("usercode");
	}
	public void initViews(){
		et_oldcard=(EditText) this.findViewById(R.id.et_oldcard_number);
		et_oldcard.setText(membercode);
		et_newcard=(EditText) this.findViewById(R.id.et_newcard_number);
		btn_reapp_cancel=(Button) this.findViewById(R.id.btn_reapp_cancel);
		btn_reapp_sure=(Button) this.findViewById(R.id.btn_reapp_sure);
	}
	public void initEvents(){
		// Touches on the new-card field go through onTouchEdit, so the field takes focus and
		// cursor without raising the soft keyboard; digits come from the on-screen keys.
		et_newcard.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEdit(v,event);
			}
		});
		btn_reapp_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_reapp_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a field holding only spaces counts as blank and shows
				// the prompt for a new card number instead of starting a request.
				newcard_text=et_newcard.getText().toString().trim();
				if(StringUtils.isNotBlank(newcard_text)){
					new Reapp_Task().execute();
				}else{
					showToastMsg("请输入新的会员卡账号");
				}
			}
		});
		//键盘事件
		this.findViewById(R.id.key0_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(0, true);
			}
		});
		this.findViewById(R.id.key1_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(1, true);
			}
		});
		this.findViewById(R.id.key2_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(2, true);
			}
		});
		this.findViewById(R.id.key3_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(3, true);
			}
		});
		this.findViewById(R.id.key4_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(4, true);
			}
		});
		this.findViewById(R.id.key5_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(5, true);
			}
		});
		this.findViewById(R.id.key6_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(6, true);
			}
		});
		this.findViewById(R.id.key7_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(7, true);
			}
		});
		this.findViewById(R.id.key8_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(8, true);
			}
		});
		this.findViewById(R.id.key9_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_member_code(9, true);
			}
		});
		this.findViewById(R.id. delete_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the last character, e.g. "1234" becomes "123"; on an empty field the
				// length check skips substring, which would otherwise throw.
				value=et_newcard.getText().toString().trim();
				if(value.length()>0)
					value=value.substring(0,value.length()-1);
				et_newcard.setText(value);
			}
		});
		this.findViewById(R.id.keyclear_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_newcard.setText("");
			}
		});
	}
	/**
	 * Appends one digit to the trimmed field text, e.g. "123" plus key 4 gives "1234"; when input
	 * is false the field is left unchanged.
	 */
	public void input_member_code(int code,boolean input){
		if(input){
			String code_number = String.valueOf(code);
			value=et_newcard.getText().toString().trim();
			value+=code_number;
			et_newcard.setText(value);
		}
	}
	/**
	 * Sets the input type to TYPE_NULL only while the touch is dispatched, so the EditText still
	 * handles focus and cursor placement but shows no system keyboard. It then restores the saved
	 * type and moves the cursor to the end. Returning true consumes the event, so no other handler
	 * sees it.
	 */
	public static boolean onTouchEdit(View v, MotionEvent event) {
		EditText editText = (EditText) v;
		int inType = editText.getInputType();
		editText.setInputType(InputType.TYPE_NULL);// 临时关闭输入类型，避免弹出系统键盘
		editText.onTouchEvent(event);
		editText.setInputType(inType);// 然后再设为之前的输入模式，就可以不显示系统键盘了
		editText.setSelection(editText.getText().length());
		return true;
	}
	
	/**
	 * 重新补办会员卡
	 */
	class Reapp_Task extends MyAsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Re-reads the field rather than using newcard_text; a blank value skips the request
			// entirely and leaves type and msg as they were.
			String new_card=et_newcard.getText().toString().trim();
			String VIP=Net.VIP+"ywmx.do";
			String newrfid="ABCDEFG";
			if(StringUtils.isNotBlank(new_card)){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("membercode", membercode);
				map.put("storeid", storeid);
				map.put("userid", userid);//emp id
				map.put("billno", billno);
				// The reissue is posted as a type 6 record with zero amounts, carrying the current
				// balance, the operator code, the new card number and a fixed newrfid value.
				map.put("paymethod", 1);
				map.put("type", 6);
				map.put("ywmoney", 0);
				map.put("realmoney", 0);
				map.put("sendmoney", 0);
				map.put("nowmoney", nowmoney);
				map.put("operatorcode",usercode);
				map.put("newmembercode", new_card);
				map.put("newrfid", newrfid);
				map.put("memo", "补办会员卡");
				// The whole map goes as one JSON string under the single parameter name json; a
				// null reply leaves type and msg unchanged for the result check that follows.
				JSONObject obj=HttpPostClient.sendReqJson(VIP, new String[]{"json"}, JSON.toJSONString(map));
				if(obj!=null){
	                type=obj.getString("type");
	                msg=obj.getString("msg");
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			// Success opens a confirm dialog saying the new card was issued; any other outcome
			// shows the reply message as a toast.
			if(isOk()){
				Dialog_Vip_Reapp.this.show_sure_cancel("提示", "新的会员卡号补办成功!");
			}else{
				showToastMsg(getMsg());
			}
		}
	}
}

/*
 * Lets an operator look up a member by code and run member-card actions. Digits come only from the
 * on-screen number pad. The sure button starts QueryVipTask, which posts the code, store, device
 * and operator to the query endpoint and saves the parsed MemberInfo. A successful query fills the
 * five info fields and passes the member to the listener with SURE. Lost, reopen,
 * card-replacement, recharge and order-return actions first check number_info_text to confirm a
 * query has succeeded, then read memberInfo. Lost and reopen send a ywmx.do request after
 * confirmation, and the others start activities with member extras. Points editing is gated by a
 * cashier role and re-queries on SURE.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员管理
 */
public class VipDialog extends BaseDialog implements  IUi {

	/**
	 * Time of the last delete press, compared with the next press to spot a double tap within 200
	 * ms.
	 */
	long cancelTime;
	IDialogListener listener;
	private Context mContext;
	/**
	 * Operator code read in initParams from LAST_LOGIN_CODE, or an empty string if none is stored;
	 * it is sent as usercode or operatorcode on every request.
	 */
	private String usercode;
	/**
	 * Assigned only by QueryVipTask when the server answers type "1" with a data object; a later
	 * failed query leaves the previous member here.
	 */
	MemberInfo memberInfo;//会员查询返回的信息
	/**
	 * Last code submitted with the sure button, reused by the points dialog callback to refresh
	 * the member.
	 */
	private String code;//要查询的会员代码
	private EditText inputTv;//输入会员id
	private Button btn_lost;//会员挂失
	private Button btn_notlost;//会员重新开通
	private Button btn_reapp;//会员补卡
	private TextView name_info;//会员名称
	private TextView number_info;//会员号码
	private TextView phone_info;//会员手机号码
	private TextView point_info;//会员积分
	private TextView balance_info;//会员卡内余额界面
	private Button pay_record;//会员充值记录
	private Button btn_add;//会员充值
	private Button btn_order_return;//订单退款与撤销
	private Button btn_edit_point;//会员积分修改

	/**
	 * Trimmed copies of the displayed member fields, set only after a successful query; a
	 * non-blank number_info_text is what the action buttons check as proof of a lookup.
	 */
	private String name_info_text;
	private String number_info_text;
	private String phone_info_text;
	private String point_info_text;
	private String balance_info_text;
	private Button sureBtn;
	
	public VipDialog(Context context, IDialogListener listener) {
		super(context);
		setCancelable(true);
		
		this.listener = listener;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with TYPE_NULL on the input field, this keeps the system keyboard from opening
		// by itself, so entry goes through the on-screen keys.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setContentView(R.layout.dialog_vip_manager);
		
		initViews();
		initEvents();
		// usercode is read here, after listeners are attached, which is fine because the handlers
		// read it only when clicked.
		initParams();
	}
	
	private void initParams() {
		usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");//获取操作员编号
	}

	@Override
	public void initViews() {
		inputTv = (EditText) findViewById(R.id.input_et);
		// TYPE_NULL stops the field from raising a keyboard; digits reach it only through
		// inputMoney.
		inputTv.setInputType(InputType.TYPE_NULL);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		btn_lost = (Button) findViewById(R.id.btn_lost);
		btn_notlost = (Button) findViewById(R.id.btn_notlost);
		btn_reapp = (Button) findViewById(R.id.btn_reapp);
		name_info = (TextView) findViewById(R.id.tv_name_info);
		number_info = (TextView) findViewById(R.id.tv_number_info);
		phone_info = (TextView) findViewById(R.id.tv_phone_info);
		point_info = (TextView) findViewById(R.id.tv_point_info);
		balance_info = (TextView) findViewById(R.id.tv_balance_info);
		pay_record = (Button) findViewById(R.id.btn_pay_record);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_order_return = (Button) findViewById(R.id.btn_order_return);
		btn_edit_point = (Button) findViewById(R.id.btn_edit_point);
	}

	/**
	 * Appends one digit to the code field; isPoint is not read, and every key passes true.
	 */
	public void inputMoney(int num, boolean isPoint) {
		inputTv.append(num+"");
	}

	@Override
	public void initEvents() {
		btn_edit_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires the points role; on SURE the member is queried again with the saved
				// code so the updated points show up.
				if(CashierCheckUtils.hasCashierRole(CashierRoleEnum.会员积分操作)) {
					new RechargeMemberPointDialog(mContext, memberInfo, new IDialogListener() {
						
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if(event == IDialogEvent.SURE) {
								new QueryVipTask(code).execute();
							}
						}
					}).show();
				} else {
					showCustomToast("您当前没有会员积分操作的权限!");
				}
			}
		});
		
		btn_order_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank means no member has been queried yet, so memberInfo cannot be used.
				if (StringUtils.isBlank(number_info_text)) {
					showCustomToast("请先查询会员的相关信息！");
					return;
				}
				Intent intent = new Intent(getContext(), Dialog_Order_Return.class);
				intent.putExtra("membercode", memberInfo.getCode());
				intent.putExtra("storeid", memberInfo.getStoreid());
				intent.putExtra("usercode", usercode);
				mContext.startActivity(intent);
			}
		});
		btn_lost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(number_info_text)) {
					showCustomToast("请先查询会员的相关信息！");
					return;
				}
				// Asks for confirmation first; only SURE sends the lost request.
				ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "提示", "确定挂失当前会员卡", new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE == event) {
							new Vip_Lost_AsyncTask().execute();//挂失
						} 
					}
				});
				confirmDialog.show();
			}
		});
		btn_notlost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(number_info_text)) {
					showCustomToast("请先查询会员的相关信息！");
					return;
				}
				// Same confirmation pattern as for lost; SURE sends the reopen request.
				ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "提示", "确定重新开通挂失的会员卡", new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE == event) {
							new NotLost_AsyncTask().execute();//重新开通
						} 
					}
				});
				confirmDialog.show();
			}
		});
		btn_reapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(number_info_text)) {
					showCustomToast("请先查询会员的相关信息！");
					return;
				}
				ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "提示", "确定给该会员重新补卡", new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE == event) {
							// Passes the balance and billing fields the replacement screen needs,
							// plus the operator code.
							Intent intent = new Intent(getContext(), Dialog_Vip_Reapp.class);
							intent.putExtra("membercode", memberInfo.getCode());
							intent.putExtra("storeid", memberInfo.getStoreid());
							intent.putExtra("userid", memberInfo.getUserid());
							intent.putExtra("billno", memberInfo.getBillno());
							intent.putExtra("nowmoney", memberInfo.getNowmoney());
							intent.putExtra("usercode", usercode);
							mContext.startActivity(intent);
						}
					}
				});
				confirmDialog.show();
			}
		});
		pay_record.setOnClickListener(new View.OnClickListener() {
			//会员充值记录
			@Override
			public void onClick(View v) {
				// Opens the recharge record with no member extras and no query check.
				Intent intent = new Intent(getContext(), Dialog_member_record.class);
				mContext.startActivity(intent);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(number_info_text)) {
					showCustomToast("请先查询会员的相关信息！");
					return;
				}
				// Carries the full member snapshot, balance included, into the recharge screen.
				Intent intent = new Intent(getContext(), Dialog_Vip_Add.class);
				intent.putExtra("membername", memberInfo.getName());
				intent.putExtra("membercode", memberInfo.getCode());
				intent.putExtra("mobile", memberInfo.getMobile());
				intent.putExtra("totalpoint", memberInfo.getTotalpoint());
				intent.putExtra("nowmoney", memberInfo.getNowmoney());
				intent.putExtra("storeid", memberInfo.getStoreid());
				intent.putExtra("userid", memberInfo.getUserid());
				intent.putExtra("billno", memberInfo.getBillno());
				intent.putExtra("usercode", usercode);
				mContext.startActivity(intent);
			}
		});
		
		findViewById(R.id.keycancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two presses within 200 ms clear the field; otherwise one character is removed.
				// For example, "1234" becomes "123", and a second press 150 ms later leaves "".
				if(System.currentTimeMillis() - cancelTime < 200) {//双击删除
					inputTv.setText("");
				} else {
					if(inputTv.getText().length() > 0) {
						inputTv.setText(inputTv.getText().subSequence(0, inputTv.getText().length() - 1));
					}
				}
				// Updated on every press, so each press in a rapid series keeps clearing.
				cancelTime = System.currentTimeMillis();
				
				// Puts the label back to "查询" after editing; the delete icon below does not touch
				// the label.
				sureBtn.setText("查询");
			}
		});
		
		//点击确定
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Saved to the field before querying so the points callback can repeat the
					// same lookup.
					code = inputTv.getText().toString();
					if(StringUtils.isNotBlank(code)) {//在软键盘上点了确定
						//根据会员号查询会员信息
						new QueryVipTask(code).execute();
					} else {
						showCustomToast("请输入会员号!");
					}
			}
		});
		
		//删除图标点击事件
		findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - cancelTime < 200) {//双击删除
					inputTv.setText("");
				} else {
					if(inputTv.getText().length() > 0) {
						inputTv.setText(inputTv.getText().subSequence(0, inputTv.getText().length() - 1));
					}
				}
				cancelTime = System.currentTimeMillis();
			}
		});
		
		//下面为数字按键
		findViewById(R.id.key0_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney( 0, true);
			}
		});
		findViewById(R.id.key1_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(1, true);
			}
		});
		findViewById(R.id.key2_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(2, true);
			}
		});
		findViewById(R.id.key3_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(3, true);
			}
		});
		findViewById(R.id.key4_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney( 4, true);
			}
		});
		findViewById(R.id.key5_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(5, true);
			}
		});
		findViewById(R.id.key6_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney( 6, true);
			}
		});
		findViewById(R.id.key7_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(7, true);
			}
		});
		findViewById(R.id.key8_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(8, true);
			}
		});
		findViewById(R.id.key9_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(9, true);
			}
		});
	}
	
	/**
	 * EditText 触摸事件，禁止键盘弹起
	 * @param v
	 * @param event
	 * @return
	 */
	public static boolean onTouchEdit(final View v, MotionEvent event) {
		// Sets TYPE_NULL for the duration of the touch so the field handles the touch without
		// raising a keyboard. It then restores the previous input type, puts the cursor at the
		// end, and returns true to consume the event.
		EditText edittext = (EditText) v;
		final int inType = edittext.getInputType();
		edittext.setInputType(InputType.TYPE_NULL);
		edittext.onTouchEvent(event);
		edittext.setInputType(inType);
		edittext.setSelection(edittext.getText().length());
		return true;
	}
	
	
	
	/**
	 * 根据会员号查询会员信息的异步任务
	 *
	 */
	class QueryVipTask extends MyAsyncTask<Void, Void, Void> {
		
		/**
		 * Snapshot of the code at the moment the task is created.
		 */
		String code;
		
		QueryVipTask(String code) {
			this.code = code;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress dialog on the UI thread before the network call; onPostExecute
			// closes it first.
			showCustomDialog();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			dismissCustomDialog();
			// On failure the message from getMsg() is shown in a toast instead.
			if(isOk()) {
				// A success with no data object leaves memberInfo as it was; if it is still null,
				// nothing is displayed and the listener is not called.
				if(memberInfo != null) {
					//显示会员信息
					name_info.setText(memberInfo.getName());
					number_info.setText(memberInfo.getCode());
					phone_info.setText(memberInfo.getMobile());
					point_info.setText(memberInfo.getTotalpoint()+"");
					balance_info.setText(memberInfo.getNowmoney()+"");
					//给这五个会员信息赋值
					name_info_text = name_info.getText().toString().trim();
					number_info_text = number_info.getText().toString().trim();
					phone_info_text = phone_info.getText().toString().trim();
					point_info_text = point_info.getText().toString().trim();
					balance_info_text = balance_info.getText().toString().trim();
					// Sends the member to the caller as the only extra parameter.
					listener.onSelect(getContext(), IDialogEvent.SURE, memberInfo);
				}
			} else {
				showCustomToast(getMsg());
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Device code from preferences, or an empty string if none is stored.
			String devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
			String url = Net.VIP + "query.do";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("code", code);
			map.put("storeid", LakalaApplication.getStoreId());
			map.put("devicecode", devicecode);
			map.put("usercode", usercode);
			String jsonReq = JSON.toJSONString(map);
			// Posts the JSON under the parameter name "json"; a null response leaves type and msg
			// untouched.
			JSONObject responseObj = HttpPostClient.sendReqJson(url, new String[]{"json"}, jsonReq);
			if(responseObj != null) {
				type = responseObj.getString("type");
				msg = responseObj.getString("msg");
				// Only type "1" leads to reading the member from "data".
				if("1".equals(type)) {
					JSONObject jsonObject = responseObj.getJSONObject("data");
					if(jsonObject != null) {
						// fastjson maps the data object onto MemberInfo by its field names.
						memberInfo = JSON.toJavaObject(jsonObject, MemberInfo.class);
					}
				}
			}
			return null;
		}
		
	}
	/**
	 * 重新开通
	 *
	 */
	class NotLost_AsyncTask extends MyAsyncTask<Void, Void, Void> {
		public NotLost_AsyncTask() {
			super();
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
			if(isOk()) {
				showCustomToast("重新开通成功");
			} else {
				showCustomToast(getMsg());
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.VIP + "ywmx.do";
			Map<String, Object> map = new HashMap<String, Object>();
			// Reads memberInfo from the last successful query; the button handler makes sure a
			// query has succeeded before this task starts.
			map.put("membercode", memberInfo.getCode());
			map.put("storeid", memberInfo.getStoreid());
			map.put("userid", memberInfo.getUserid());
			map.put("billno", memberInfo.getBillno());
			// Type 5 marks reopening. The three money amounts are 0 because no funds move, and
			// nowmoney repeats the current balance.
			map.put("paymethod", 3);
			map.put("type", 5);//1消费2退货3充值4挂失5重新开通
			map.put("ywmoney", 0);
			map.put("realmoney", 0);
			map.put("sendmoney", 0);
			map.put("nowmoney", memberInfo.getNowmoney());
			map.put("operatorcode", usercode);
			map.put("memo", "重新开通");
			String jsonReq = JSON.toJSONString(map);
			JSONObject responseObj = HttpPostClient.sendReqJson(url, new String[]{"json"}, jsonReq);
			// Only the status is read; the shown member data is not refreshed after the change.
			if(responseObj != null) {
				type = responseObj.getString("type");
				msg = responseObj.getString("msg");
			}
			return null;
		}
	}
	
	/**
	 * 会员挂失的异步请求
	 *
	 */
	class Vip_Lost_AsyncTask extends MyAsyncTask<Void, Void, Void> {
		public Vip_Lost_AsyncTask() {
			super();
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
			if(isOk()) {
				showCustomToast("挂失成功");
			} else {
				showCustomToast(getMsg());
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.VIP + "ywmx.do";
			Map<String, Object> map = new HashMap<String, Object>();
			// Same ywmx.do body as reopening except type 4 and the memo.
			map.put("membercode", memberInfo.getCode());
			map.put("storeid", memberInfo.getStoreid());
			map.put("userid", memberInfo.getUserid());
			map.put("billno", memberInfo.getBillno());
			map.put("paymethod", 3);
			map.put("type", 4);//1消费2退货3充值4挂失5重新开通
			map.put("ywmoney", 0);
			map.put("realmoney", 0);
			map.put("sendmoney", 0);
			map.put("nowmoney", memberInfo.getNowmoney());
			map.put("operatorcode", usercode);
			map.put("memo", "挂失");
			String jsonReq = JSON.toJSONString(map);
			JSONObject responseObj = HttpPostClient.sendReqJson(url, new String[]{"json"}, jsonReq);
			// As with reopening, only type and msg are kept, and onPostExecute reports the result
			// with a toast.
			if(responseObj != null) {
				type = responseObj.getString("type");
				msg = responseObj.getString("msg");
			}
			return null;
		}
	}
}

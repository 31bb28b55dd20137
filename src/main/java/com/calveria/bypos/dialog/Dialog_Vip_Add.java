/*
 * Lets a cashier top up a member's card with cash, bank card, WeChat or Alipay, using member
 * details passed in through the Intent. Each pay button first checks that VIP_RECHARGE is "1",
 * then the CashierRoleEnum.储卡充值 role, then the typed amounts. Cash starts Add_Task at once. The
 * other three methods first open a payment dialog and start Add_Task only after it reports
 * success. Add_Task posts the recharge to the server and, on success, runs a Runnable that prints
 * the slip. otherPayDetail is shared by the bank and scan handlers, so once one non-cash payment
 * succeeds, further non-cash recharges in this activity are refused.
 */
package com.calveria.bypos.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.ui.BaseUI;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.PayMethod;
import com.calveria.bypos.util.PayTypeEnum;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * State set by the click handlers, mainly realmoney and sendmoney, is read later by the print
 * Runnables, so a slip always uses the field values current when the server reply arrives.
 */
public class Dialog_Vip_Add extends BaseUI
{
	private Context mContext;
	private TextView name_info;
	private TextView number_info;
	private TextView phone_info;
	private TextView balance_info;
	private TextView point_info;
	/**
	 * Member display data from initParams; only membername, membercode and mobile are reused, on
	 * the printed slip.
	 */
	private String membername;
	private String membercode;
	private String mobile;
	private int totalpoint;
	/**
	 * Balance before the recharge; the slip adds the paid amount and gift to it to show the new
	 * balance.
	 */
	private float nowmoney;
	private EditText et_realmoney; // 充值金额
	private EditText et_sendmoney; //赠送金额
	private TextView tv_sendmoney;  //获取赠送金额的按钮
	private Button btn_crash;    // 现金充值按钮
	private Button btn_card;   //银行卡充值按钮
	private Button btn_weixin;  //微信充值按钮
	private Button btn_zhifubao; //支付宝充值按钮
	private Button btn_add_cancel; //取消按钮 
	/**
	 * Scratch copy of the focused field's text, rebuilt on each keypad press in onNumInput.
	 */
	private String source;
	/**
	 * Terminal-level recharge switch read from SharedPreferences; every pay button requires it to
	 * equal "1".
	 */
	String vip_recharge;
	/**
	 * Overwritten from the input fields on every pay button click, then read by the print Runnable
	 * and by the bank and scan listeners.
	 */
	private String realmoney;
	private String sendmoney;
	/**
	 * Int store and user ids from the Intent, sent with the recharge; onCreate keeps a separate
	 * String store id of its own.
	 */
	private int storeid;
	private int userid;
	/**
	 * System parameter that must be "1" before the gift amount can be fetched from the server.
	 */
	String memberRecharage;
	SysparmsDb sysparamsdb;
	/**
	 * Bill number from the Intent, passed to the bank dialog and sent with every recharge.
	 */
	private String billno;
	private String usercode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_add);
		mContext = this;
		sysparamsdb = new SysparmsDb(mContext);
		// A local String store id used only for the parameter lookup; it shadows the int field
		// filled by initParams.
		String storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
		memberRecharage=sysparamsdb.getSysParamVal(storeid, "memberRecharage"); //充值赠送开关
		vip_recharge = SharedPreferencesUtil.getString("VIP_RECHARGE", "");
		// Views must be bound before listeners are attached and before initParams writes member
		// data into them.
		initViews();  //初使化控件
		initEvents();
		initParams();
	}
	public void initParams()
	{
		Intent intent = getIntent();
		membername = intent.getStringExtra("membername");
		membercode = intent.getStringExtra("membercode");
		mobile = intent.getStringExtra("mobile");
		totalpoint = intent.getIntExtra("totalpoint", 0);
		// A missing extra gives 0, so the balance shows as "0.0"; a float such as 100 prints as
		// "100.0".
		nowmoney = intent.getFloatExtra("nowmoney", 0);
		name_info.setText(membername);
		number_info.setText(membercode);
		phone_info.setText(mobile);
		balance_info.setText(""+nowmoney);
		point_info.setText(""+totalpoint);
		// Defaults to 0 when the caller passes no store id; the value is sent unchanged in the
		// recharge request.
		storeid = intent.getIntExtra("storeid", 0);
        userid = intent.getIntExtra("userid", 0);
        billno = intent.getStringExtra("billno");
        usercode = intent.getStringExtra("usercode");
        
	}
	public void initViews()
	{
		// Runs after setContentView in onCreate, so these ids resolve against
		// R.layout.dialog_vip_add.
		name_info = (TextView) findViewById(R.id.tv_name_info);
		number_info = (TextView) findViewById(R.id.tv_number_info);
		phone_info = (TextView) findViewById(R.id.tv_phone_info);
		balance_info = (TextView) findViewById(R.id.tv_balance_info);
		point_info = (TextView) findViewById(R.id.tv_point_info);
		et_realmoney = (EditText) findViewById(R.id.et_realmoney); // 充值金额框
		et_sendmoney = (EditText) findViewById(R.id.et_sendmoney); //赠送金额框
		btn_crash = (Button) findViewById(R.id.btn_pay_crash);
		btn_card = (Button) findViewById(R.id.btn_pay_card);
		btn_weixin = (Button) findViewById(R.id.btn_pay_weixin);
		btn_zhifubao = (Button) findViewById(R.id.btn_pay_zhifubao);
		btn_add_cancel = (Button) findViewById(R.id.btn_add_cancel);
		tv_sendmoney = (TextView) findViewById(R.id.tv_sendmoney);
		
	}
	
	public void initEvents()
	{
		// Asks the server for the gift that goes with the typed recharge amount; the text is sent
		// as typed, without a numeric check.
		tv_sendmoney.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if("1".equals(memberRecharage))
				{
					String realtext_ =  et_realmoney.getText().toString().trim();
					if(StringUtils.isNotBlank(realtext_))
					{
						new getSendMoneyAsyncTask(realtext_).execute();
						
					}else
					{
						showToastMsg("请输入充值的金额");
					}
				}else
				{
					showToastMsg("后台已经关闭充值赠送选项");
				}
				
			}
		});
		//现金充值按钮添加监听事件
		btn_crash.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				//开始充值
				if("1".equals(vip_recharge))
				{
					if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值))
					 {
						realmoney=et_realmoney.getText().toString().trim();
						sendmoney = et_sendmoney.getText().toString().trim();
						 if(StringUtils.isNotBlank(realmoney))	
						 {
							// Blank was excluded just above, so this is the parsed amount or -1
							// for unparseable text.
							float f_realmoney = money(realmoney);
							 // Amounts of 1 or less are rejected, so 1 itself cannot be recharged.
							 // Text that is not a number counts as -1 and is rejected too.
							 if(f_realmoney<=1)
							 {
								 showToastMsg("请输入大于1的数字");
							 }else if(money(sendmoney)<0)
							 {
							 	showToastMsg("请输入正确的赠送金额");
							 }else if(StringUtils.isNotBlank(sendmoney))
							 {
								 // Cannot throw here, because money already parsed the same text
								 // without error.
								 float f_sendmoney = Float.valueOf(sendmoney);
								 // With a gift, the server gets the sum as text, e.g. "100" and
								 // "20" become "120.0", while sendmoney still goes as "20"; the
								 // slip shows nowmoney + 120.
								 new Add_Task(f_realmoney+f_sendmoney+"",sendmoney,PayTypeEnum.Cash.getVal(), new Runnable() {
								 	public void run() {
								 		//打印小票
								 		PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, 
									 mobile, realmoney, sendmoney, (nowmoney+f_realmoney+f_sendmoney), "现金", LakalaApplication.getInstance().getLastLoginCode());
								 	}
								 }).execute();
								
							 }else
							 {
								
								// With no gift, the typed recharge text is sent unchanged and
								// sendmoney goes as an empty string.
								new Add_Task(realmoney,sendmoney,PayTypeEnum.Cash.getVal(), new Runnable() {
									public void run() {
										//打印小票
										PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, 
									 mobile, realmoney, sendmoney, (nowmoney+f_realmoney), "现金", LakalaApplication.getInstance().getLastLoginCode());
									}
								}).execute();
								
							 }
							  
						 }else
						 {
							 showToastMsg("请输入充值金额");
						 }
					 }else 
					 {
						 showToastMsg("您没有充值的权限");
					 }
				}else
				{
					showToastMsg("后台已经设置此终端不能充值会员卡");
					
				}
				
			}
		});	
		//银行卡充值
				btn_card.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						if("1".equals(vip_recharge))
						{
							if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值))
							{
								realmoney=et_realmoney.getText().toString().trim();
								sendmoney = et_sendmoney.getText().toString().trim();
								if(StringUtils.isNotBlank(realmoney))
								{
									// Final so the dialog listener and print Runnable below can
									// capture it.
									final float f_realmoeny = money(realmoney);
									if(f_realmoeny<=1)
									{
										showToastMsg("请输入大于1的数字");
									}else if(money(sendmoney)<0)
									{
										showToastMsg("请输入正确的赠送金额");
									}else //如已用过其它支付方式,不能再用
									 if(otherPayDetail.isUser) {
										 showCustomDialog("你已使用过其它支付方式！");
										 return;
									 }else{
										 //充值，金额以分为单位
										new BankPayDialog(Dialog_Vip_Add.this, "银行卡付款", "支付交易号、银行卡号、凭证号", billno, new BigDecimal(realmoney).multiply(new BigDecimal(100)).longValue(), new IDialogListener() {
									 		@Override
									 		public void onSelect(Context ctx, IDialogEvent event, Object... params) {
									 			// Only a confirmed payment records the recharge; any
									 			// other event leaves otherPayDetail unchanged and
									 			// posts nothing.
									 			if (IDialogEvent.SURE == event) {
									 				 if(StringUtils.isNotBlank(sendmoney))
													 {
														 float f_sendmoeny = Float.valueOf(sendmoney);
														 new Add_Task((f_realmoeny+f_sendmoeny)+"",sendmoney,PayTypeEnum.BankCard.getVal(), new Runnable() {
														 	public void run() {
														 		//打印小票
														 		PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney,
																	 															sendmoney, (nowmoney + f_realmoeny + f_sendmoeny), "银行卡", 
																	 															LakalaApplication.getInstance().getLastLoginCode());
														 	}
														 }).execute();
														 
													 }else
													 {
														 new Add_Task(realmoney,sendmoney,PayTypeEnum.BankCard.getVal(), new Runnable() {
														 	public void run() {
														 		//打印小票
														 		PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney, 
		                                                                                                                    sendmoney, (nowmoney + f_realmoeny), "银行卡", 
		                                                                                                                    LakalaApplication.getInstance().getLastLoginCode());
														 	}
														 }).execute();
														
													 }
												 	String strbillno=params[1].toString();

												 	// Marks the payment as used and stores the recharge
												 	// amount without the gift, the bank pay method and
												 	// params[0] as the serial number.
												 	otherPayDetail.isUser=true;
										 			otherPayDetail.setTotal(new BigDecimal(realmoney));
										 			otherPayDetail.setPaymethod(PayTypeEnum.BankCard.getVal());
										 			otherPayDetail.setSerialno(params[0].toString());
									 			}
									 		}
									 	}).show();
										
									}	
										
								}else
								{
									showToastMsg("请输入充值的金额");
								}
								
							}else
							 {
								 showToastMsg("您没有充值的权限");
							 }
						}else
						{
							showToastMsg("后台已经设置此终端不能充值会员卡");
							
						}
					}
				});
		
		//微信充值
				btn_weixin.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						if ("1".equals(vip_recharge)) 
						{
							if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值))
							{
								realmoney=et_realmoney.getText().toString().trim();
								sendmoney = et_sendmoney.getText().toString().trim();
								if(StringUtils.isNotBlank(realmoney))
								{
									final float f_realmoeny = money(realmoney);
									if(f_realmoeny<=1)
									{
										showToastMsg("请输入大于1的数字");
									}else if(money(sendmoney)<0)
									{
										showToastMsg("请输入正确的赠送金额");
									}else if(!LakalaApplication.checkPayAccount())//检查是否设置支付账号
									{
									   showToastMsg("请先配置支付账号!");
									}
									else
									{
										//如已用过其它支付方式,不能再用.使用本支付方式
									 if(otherPayDetail.isUser)
									 {
										 showToastMsg("你已使用过其它支付方式！");
									 }
									 else
									 {
										// A fresh ticket is generated for each attempt, so each
										// scan payment gets its own bill number.
										Ticket ticket = LakalaApplication.getInstance().genNextTicket();
										// The WeChat bill number is "4" followed by the ticket's
										// sourceTicket; the Alipay path uses "3" instead.
										String MemberBillno = "4" + ticket.sourceTicket;
										// Same cent conversion as the bank path; PayMethod.微信
										// selects the scan channel.
										new ScanPayDialog(Dialog_Vip_Add.this, "微信条码支付", MemberBillno, new BigDecimal(realmoney).multiply(new BigDecimal(100)).longValue(), PayMethod.微信, new IDialogListener() {

									 		@Override
									 		public void onSelect(Context ctx, IDialogEvent event, Object... params) {
									 			// ScanPayDialog reports a payment made with four params
									 			// (code, amount, trade_no, billno).
									 			if (IDialogEvent.SURE == event && params!=null && params.length == 4) 
									 			{
									 				// The gift handling and print Runnable match the
									 				// cash and bank paths, with PayTypeEnum.WeChatPay as
									 				// the method.
									 				if(StringUtils.isNotBlank(sendmoney))
													 {
														 float f_sendmoeny = Float.valueOf(sendmoney);
														 new Add_Task((f_realmoeny+f_sendmoeny)+"",sendmoney,PayTypeEnum.WeChatPay.getVal(), new Runnable() {
														 	public void run() {
														 		//打印小票
														 		PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney,
							                                                                                                    sendmoney, (nowmoney + f_realmoeny + f_sendmoeny), "微信", 
							                                                                                                    LakalaApplication.getInstance().getLastLoginCode());
														 	}
														 }).execute();
														 
													 }else
													 {
														 new Add_Task(realmoney,sendmoney,PayTypeEnum.WeChatPay.getVal(), new Runnable() {
														 	public void run() {
														 		//打印小票
														 		PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney, 
		                                                                                                                    sendmoney, (nowmoney + f_realmoeny), "微信", 
		                                                                                                                    LakalaApplication.getInstance().getLastLoginCode());
														 	}
														 }).execute();
													
													 }
												 	String strbillno=params[1].toString();

												 	// Recorded after Add_Task has only been started, so
												 	// the recharge post and this marking do not depend
												 	// on each other.
												 	otherPayDetail.isUser=true;
										 			otherPayDetail.setTotal(new BigDecimal(realmoney));
										 			otherPayDetail.setPaymethod(PayTypeEnum.WeChatPay.getVal());
										 			otherPayDetail.setSerialno(params[0].toString());
									 				
									 			}
									 		}
									 	}).show();
									}
								}
							}else
							{
								showToastMsg("请输入充值的金额");
							}
							
						}else
						{
							showToastMsg("您没有充值的权限");
						}
					}else
					{
						showToastMsg("后台已经设置此终端不能充值会员卡");
					}
					}
		    });
		
		//支付宝充值
		btn_zhifubao.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if("1".equals(vip_recharge))
				{
					if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.储卡充值))
					{
						realmoney=et_realmoney.getText().toString().trim();
						sendmoney = et_sendmoney.getText().toString().trim();
						if(StringUtils.isNotBlank(realmoney))
						{
							final float f_realmoeny = money(realmoney);
							if(f_realmoeny<=1)
							{
								showToastMsg("请输入大于1的数字");
							}else if(money(sendmoney)<0)
							{
								showToastMsg("请输入正确的赠送金额");
							}
							else if(!LakalaApplication.checkPayAccount())//检查是否设置支付账号
							{
							   showToastMsg("请先配置支付账号!");
							}
							else
							{
								//如已用过其它支付方式,不能再用.使用本支付方式
								if(otherPayDetail.isUser)
								{
									showToastMsg("你已使用过其它支付方式！");
								}
								else
								{
									Ticket ticket = LakalaApplication.getInstance().genNextTicket();
									String MemberBillno = "3" + ticket.sourceTicket;
									new ScanPayDialog(Dialog_Vip_Add.this, "支付宝条码支付", MemberBillno, new BigDecimal(realmoney).multiply(new BigDecimal(100)).longValue(), PayMethod.支付宝, new IDialogListener() {
										
										@Override
										public void onSelect(Context ctx, IDialogEvent event, Object... params) {
											// A confirmed event must carry exactly four params, as
											// in the WeChat listener, before the recharge is
											// posted.
											if (IDialogEvent.SURE == event  && params!=null && params.length == 4) {
												if(StringUtils.isNotBlank(sendmoney))
												{
													float f_sendmoeny = Float.valueOf(sendmoney);
													new Add_Task((f_realmoeny+f_sendmoeny)+"",sendmoney,PayTypeEnum.AliPay.getVal(), new Runnable() {
														public void run() {
															//打印小票
															PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney,
	                                                                                                                sendmoney, (nowmoney + f_realmoeny + f_sendmoeny), "支付宝", 
	                                                                                                                LakalaApplication.getInstance().getLastLoginCode());
														}
													}).execute();
												}else
												{
													new Add_Task(realmoney,sendmoney,PayTypeEnum.AliPay.getVal(), new Runnable() {
														public void run() {
															//打印小票
															PrintDev.getInstance(Dialog_Vip_Add.this).PrintMemberCharge(membername, membercode, mobile, realmoney, 
	                                                                                                                sendmoney, (nowmoney + f_realmoeny), "支付宝", 
	                                                                                                                LakalaApplication.getInstance().getLastLoginCode());
														}
													}).execute();
													
												}
											
												String strbillno=params[1].toString();

											 	// Stores the Alipay payment in otherPayDetail, which
											 	// blocks later bank, WeChat or Alipay recharges in
											 	// this activity.
											 	otherPayDetail.isUser=true;
									 			otherPayDetail.setTotal(new BigDecimal(realmoney));
									 			otherPayDetail.setPaymethod(PayTypeEnum.AliPay.getVal());
									 			otherPayDetail.setSerialno(params[0].toString());
											}
										}
									}).show();
								    
								}
									
							}
								
						}else
						{
							showToastMsg("请输入充值的金额");
						}
						
					}else
					 {
						 showToastMsg("您没有充值的权限");
					 }
				}else
				{
					showToastMsg("后台已经设置此终端不能充值会员卡");
					
				}
				
			}
		});

		// Closes the activity without posting anything; a payment already confirmed stays recorded
		// only on the server side.
		btn_add_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Touches are routed through onTouchEdit, so tapping a field moves focus and the cursor
		// without raising the soft keyboard; digits come from the keypad buttons instead.
		et_realmoney.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return onTouchEdit(v,event);
		    }
		});	
		et_sendmoney.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return onTouchEdit(v,event);
		    }
		});
			
  }
	
		/**
		 * Edits whichever view has focus, using the tapped button's label as the key; it acts only
		 * when the focused view's class name contains "EditText" after position 0.
		 */
		public void onNumInput(Activity ctx,View vv)
		{
			
			View rootview = ctx.getWindow().getDecorView();
			View v = rootview.findFocus();
			// A class string such as "class android.widget.EditText" matches, and subclasses whose
			// names contain EditText also match.
			if((v.getClass().toString()).indexOf("EditText")>0)
			{
					Button btn = (Button)vv;
					String input = btn.getText().toString();
					EditText et = (EditText)v;
					source = et.getText().toString();	
					// The button labelled 退格 deletes the last character and does nothing on an
					// empty field; any other label is appended, so "12" plus "5" becomes "125".
					if(input.equals("退格"))
					{
						if(source.length()>0)
						{
							source=source.substring(0, source.length()-1);
							
						}
					}else
					{
						source+=input;
					}
					// setText resets the cursor, so it is moved back to the end of the text so
					// that later keys keep appending.
					et.setText(source);
					CharSequence text = et.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable)text;
						Selection.setSelection(spanText, text.length());
					}
					
			}

		}

		/**
		 * Forwards every click that reaches the activity's onClick to the keypad handler, using
		 * this activity as the window source.
		 */
		public void onClick(View vv) {
			onNumInput(this,vv);
		}
		
		 /**
		  * Static so both input fields can share it; it consumes every touch it handles.
		  */
		 public static boolean onTouchEdit(View v, MotionEvent event) 
		 {
		    EditText editText =  (EditText) v;
		    int inType = editText.getInputType();  // backup the input type
		    // With TYPE_NULL in place, the field's own touch handling moves the cursor and focus
		    // but does not raise the soft keyboard; the saved type is restored afterwards so the
		    // field keeps its input rules.
		    editText.setInputType(InputType.TYPE_NULL); // disable soft input
		    editText.onTouchEvent(event);   // call native handler
		    editText.setInputType(inType);  // restore input type
		    // Forces the cursor to the end after the touch, matching onNumInput, which always
		    // appends at the end.
		    editText.setSelection(editText.getText().length());
		    return true; 
		    // return true to indicate, we are handling touch event
		 }
    
		 /**
		  * Posts one recharge to the server in the background, then either runs the slip printer
		  * and shows a success prompt, or shows the server message.
		  */
		 class Add_Task extends MyAsyncTask<Void, Void, Void>
		{
			String realmoney;
			String sendmoney;
			int paymethod;
			/** Prints the recharge slip once the server has taken the recharge. */
			Runnable print;
			public Add_Task(String realmoney,String sendmoney,int paymethod,Runnable print)
			{
				this.realmoney = realmoney;
				this.sendmoney=sendmoney;
				this.paymethod=paymethod;
				this.print=print;
			}
			/**
			 * Runs after doInBackground; the outcome comes from the type and msg stored there,
			 * checked through isOk() and getMsg().
			 */
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				dismissCustomDialog();
				if(isOk())
				{
					print.run();
					show_sure_cancel("提示", "会员卡充值成功");
				}else
				{
					showToastMsg(getMsg());
				}
			}
			/**
			 * Builds the recharge request from the activity's member, store, user and bill fields
			 * plus this task's amounts and pay method, and sends it as one JSON string under the
			 * form key "json".
			 */
			@Override
			protected Void doInBackground(Void... params)
			{
				//传过去用户编码membercode
				//终端为storeid
				//操作员为userid
				//充值type=1
				//充值金额ywmoney=realmoney
				String VIP = Net.VIP+"ywmx.do";
	            	
	            	HashMap<String, Object> map=new HashMap<String, Object>();
	            	map.put("membercode",membercode);
	            	map.put("storeid",storeid);
	            	map.put("userid",userid);
	            	
	            	map.put("billno",billno);
	            	map.put("paymethod",paymethod);
	            	map.put("type",1);
	            	// ywmoney and realmoney carry the same text, which is the recharge plus gift
	            	// when a gift was entered.
	            	map.put("ywmoney",realmoney);
	            	map.put("realmoney",realmoney);
	            	map.put("sendmoney",sendmoney);
	            	// The balance from before this recharge, as passed in through the Intent.
	            	map.put("nowmoney",nowmoney);
	            	
	            	map.put("operatorcode",usercode);
	            	map.put("memo","充值");
	            	
	            	JSONObject obj = HttpPostClient.sendReqJson(VIP, new String[]{"json"}, JSON.toJSONString(map));
				// With no response object, type and msg are left untouched, and the result shown
				// depends on their prior values.
				if(obj!=null)
				{
					type = obj.getString("type");
					msg = obj.getString("msg");
				}
				return null;
			}
			/**
			 * Shows the progress dialog that onPostExecute dismisses.
			 */
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showCustomDialog();
			}
			
			
		}
		 
		 /**
		  * Fetches the gift amount for a recharge amount and writes it into the gift field.
		  */
		 class getSendMoneyAsyncTask extends MyAsyncTask<Void, Void, Void>
		{
			 String getsendmoney;
			 String RechargeMoney;
			 /**
			  * Both ids are read from SharedPreferences when the task is constructed, not when it
			  * runs.
			  */
			 String ParentStoreid = SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", "");
			 String storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
			 public getSendMoneyAsyncTask(String RechargeMoney)
			 {
				 this.RechargeMoney=RechargeMoney;
			 }
			 @Override
			protected void onPreExecute()
					{
						super.onPreExecute();
						showCustomDialog();
					}
			 @Override
			protected Void doInBackground(Void... params)
			{
				String url = Net.VIP+"queryRecharge.do";
				// Sent as three form fields: parent store id, the typed amount and the store id.
				JSONObject obj = HttpPostClient.sendReqJson(url,new String[]{"parentstoreid","money","storeid"},ParentStoreid,RechargeMoney,storeid);
				if(obj!=null)
				{
					type = obj.getString("type");
					msg = obj.getString("msg");
					JSONObject data=obj.getJSONObject("data");
					// The gift is read from data.addmoney only for a successful reply; otherwise
					// getsendmoney stays null.
					if(isOk())
					{
						getsendmoney=data.getString("addmoney");
						String type=data.getString("type");
					}
				}
				return null;
			
			}
			 @Override
			protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						dismissCustomDialog();
						if(isOk())
						{
							// On success the server's gift replaces whatever was typed; on failure
							// the field is cleared, so no earlier gift is left in place.
							et_sendmoney.setText(getsendmoney);
						}else
						{
							et_sendmoney.setText("");
						}
					}
			 
		}
  
		/** The amount typed on the keypad: 0 when blank, -1 when it is not a number. */
		private static float money(String text)
		{
			try
			{
				// For example "12.5" gives 12.5, blank text gives 0, "abc" gives -1 and "-5" gives
				// -5, so the callers' checks for less than 0 and at most 1 catch both bad text and
				// negatives.
				return StringUtils.isBlank(text) ? 0 : Float.valueOf(text);
			} catch (NumberFormatException e)
			{
				return -1;
			}
		}
  
  /**
   * One instance per activity; the code here only ever sets isUser to true, so a non-cash payment
   * blocks the bank, WeChat and Alipay buttons until the activity is recreated.
   */
  PayDetail otherPayDetail = new PayDetail();
}

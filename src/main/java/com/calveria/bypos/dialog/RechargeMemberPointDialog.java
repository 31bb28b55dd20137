/*
 * Shows a member's name, code, phone, balance and points, and lets the cashier add or deduct
 * points with an on-screen keypad. onCreate must run initParams, initViews and initEvents in that
 * order, because initSet writes into the views that initViews looks up, and the listeners attach
 * to those same views. On confirm, the two check boxes decide between increase and decrease, and
 * user, store, member code, amount and remark are handed to RechargeMemberPointTask. The task's
 * callbacks drive a progress dialog; on success they report SURE to the caller's listener and
 * close the dialog, while cancel reports CANCEL.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.task.RechargeMemberPointTask;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

public class RechargeMemberPointDialog extends BaseDialog implements IUi{

	private TextView tv_balance_info,tv_point_info,tv_number_info;
	private CheckBox rechargeMemberPoint,reduceMemberPoint;
	private EditText rechargePointEditText;
	IDialogListener listener;
	MemberInfo memberinfo;
	Context context;
	String userid,storeid,cashier;
	/**
	 * memberCode stays null when no member was passed in; operation and remark stay null until
	 * judgeInsPoint runs on confirm.
	 */
	String memberCode = null,operation = null,remark =null;
	private TextView tv_name_info;
	private TextView tv_phone_info;
	private String source;
	
	public RechargeMemberPointDialog(Context context,MemberInfo memberinfo,IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.context = context;
		this.memberinfo = memberinfo;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recharge_member_point);
		initParams();//初始化参数
		initViews();//初始化控件
		initEvents();//初始化事件
	}
	/**初始化参数*/
	public void initParams() {
		// Both ids default to an empty string when nothing was stored, and they reach the task as
		// read.
		userid = SharedPreferencesUtil.getString("LAST_LOGIN_USERID", "");
		storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
	}
	/**
	 * -----------------------------控件的初始化-----------------------------
	 */
	@Override
	public void initViews() {
		tv_name_info = (TextView) findViewById(R.id.tv_name_info);
		tv_number_info = (TextView) findViewById(R.id.tv_number_info);
		tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
		tv_balance_info = (TextView) findViewById(R.id.tv_balance_info);
		tv_point_info = (TextView) findViewById(R.id.tv_point_info);
		rechargePointEditText = (EditText) findViewById(R.id.rechargePointEditText);
		rechargeMemberPoint = (CheckBox) findViewById(R.id.rechargeMemberPoint);
		reduceMemberPoint = (CheckBox) findViewById(R.id.reduceMemberPoint);
		initSet();
	}
	/** 显示会员信息 */
	private void initSet() {
		if(memberinfo!=null){
			tv_name_info.setText(memberinfo.getName());
			tv_number_info.setText(memberinfo.getCode());
			tv_phone_info.setText(memberinfo.getMobile());
			// Prefixing an empty string turns the numeric balance and point totals into strings
			// for setText.
			tv_balance_info.setText(""+memberinfo.getNowmoney());
			tv_point_info.setText(""+memberinfo.getTotalpoint());
			memberCode = memberinfo.getCode();
		}
    }
	

	@Override
	public void initEvents() {
		rechargeMemberPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two boxes behave like a radio pair: checking one unchecks the other.
				// Unchecking either box does nothing, so both can end up unchecked, and
				// confirm then submits nothing.
				if(isChecked){
					rechargeMemberPoint.setChecked(true);
					reduceMemberPoint.setChecked(false);
				}
			}
		});
		
		reduceMemberPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the other box fires that box's listener with isChecked false, which
				// does nothing, so the two listeners never call each other in a loop;
				// setChecked(true) on the box that is already checked changes nothing.
				if(isChecked){
					rechargeMemberPoint.setChecked(false);
					reduceMemberPoint.setChecked(true);
				}
			}
		});
		
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reports CANCEL before closing, and no points are changed.
				if(listener!=null)
					listener.onSelect(context, IDialogEvent.CANCEL);
				dismiss();
			}
		});
		
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			// 提交积分变更
			@Override
			public void onClick(View v) {
				// Blank input, or no box checked, aborts silently with no toast. Keypad digits past
				// Integer.MAX_VALUE, for example 2147483648, are refused as too many points.
				String inputText = rechargePointEditText.getText().toString().trim();
				if(!StringUtils.isNotBlank(inputText) || !rechargeMemberPoint.isChecked() && !reduceMemberPoint.isChecked())
					return;
				int input;
				try {
					input = Integer.valueOf(inputText);
				} catch (NumberFormatException e) {
					showCustomToast("积分数量过大");
					return;
				}
				// This call must come before the task is built, because it sets the operation and
				// remark the task receives.
				judgeInsPoint();//判断是增加还是减少
				// Concatenating input with an empty string sends the parsed number, not the typed
				// text, so a keypad entry of 005 goes out as 5.
				new RechargeMemberPointTask(userid, storeid, cashier, memberCode, operation, input+"", remark, new RechargeMemberPointTask.pointCallBack() {
										
					@Override
					public void success(Object... obj) {
						// The first callback argument is taken as the message to show.
						String msg  = (String) obj[0];
						showCustomToast(msg);
						if(listener != null)
							listener.onSelect(context, IDialogEvent.SURE);
						dismiss();
					}						
					@Override
					public void fail(Object... obj) {
						// On failure the dialog stays open with its entry kept, so the cashier can
						// submit again.
						String msg  = (String) obj[0];
						showCustomToast(msg);
					}
					
					@Override
					public void onPreExcute() {
						// The progress dialog opens when the task starts and closes in
						// onPostExcute.
						showCustomDialog();
					}
					
					@Override
					public void onPostExcute() {
						dismissCustomDialog();						
					}
				}).execute();
			}
		});
		
		
		findViewById(R.id.key_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputTv = rechargePointEditText.getText().toString().trim();
				// Removes the last character; an empty field is left as it is.
				if(inputTv.length()>0)
					rechargePointEditText.setText(inputTv.substring(0, inputTv.length()-1));
			}
		});
		
		findViewById(R.id.key00_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends two zeros at once, and leading zeros are allowed, so 00 followed by 5
				// gives 005.
				inputMoney("00", true);
			}
		});
		
		findViewById(R.id.key0_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputMoney(0, true);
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
				inputMoney(4, true);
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
				inputMoney(6, true);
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
	 * Digit keys append with no length or value check, so the only limit is the int parse on
	 * confirm.
	 */
	public void inputMoney(int number, boolean isKey) {
		rechargePointEditText.append(number + "");
	}

	public void inputMoney(String number, boolean isKey) {
		rechargePointEditText.append(number);
	}
	/**判断是增加还是减少积分*/
	private void judgeInsPoint() {
		// Confirm has already made sure that one box is ticked, so the else branch means the
		// reduce box.
		if(rechargeMemberPoint.isChecked()){
			operation = "increase";
			remark ="增加会员积分";
		}else{
			operation = "decrease";
			remark ="减少会员积分";
		}
	}
}

/*
 * Screen for paying a bill from a member's stored-value card. onCreate reads store parameters and
 * the intent extras: the amount due, the bill lines, and an optional member. If no member is
 * passed in, the cashier types a member code on the digit keys. QueryVipTask then loads the member
 * and selectPrice reprices the lines to set the amount to receive. The payment button runs
 * SurePay_Task, which posts a deduction to the server. When that succeeds, paysuccess saves the
 * payment locally, starts the sales upload, can print a receipt with the refreshed balance, and
 * closes the screen after two seconds. memberInfo, billOrders and the saving flag are shared by
 * all these steps, and the pricing helpers change each line's goods sellprice and promoid in
 * place.
 */
package com.calveria.bypos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.MemberPaymentDetailsDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.dev.CustomDisplayDev;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.CashierDialog;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.PromotionProdRela;
import com.calveria.bypos.entity.PromotionSort;
import com.calveria.bypos.entity.Sysparms;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.service.SynService;
import com.calveria.bypos.util.CompareNumber;
import com.calveria.bypos.util.DecimalUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.PayTypeEnum;
import com.calveria.bypos.util.PromotionEnum;
import com.calveria.bypos.util.PromotionSaleEnum;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Vip支付界面
 * 
 */
public class Vip_Pay_Method extends BaseUI{
	private EditText et_input,et_member_pwd;
	private ImageView iv_pay_delete;
	private Button btn_query,btn_payment,btn_pay_cancel;
	private TextView name_info,number_info,phone_info,balance_info,point_info,tv_money_need,tv_money_receive;
	/**
	 * Digit string kept for the delete buttons; input_member_code reloads it from et_input before
	 * each append, so it holds the field's text as of the last digit key.
	 */
	private String value;
	private String intput_text;
	/**
	 * Null until it comes from the "member_info" extra or from QueryVipTask; its presence decides
	 * whether the query and payment buttons do anything.
	 */
	MemberInfo memberInfo;
	double bestPrice;
	String LastYwNo;
	int int_LastYwNo;
	private Context mContext;
	/**
	 * usercode and devicecode are filled from shared preferences inside QueryVipTask; billno comes
	 * from the intent and is also the source of the memo sent to the server.
	 */
	private String usercode,devicecode,billno;
	double receive_money_;
	/**
	 * Set by paysuccess so a second call returns without writing; it is cleared only after a
	 * receipt has been printed.
	 */
	private boolean saving;
	/**
	 * Bill lines from the intent; selectPrice and the promotion helpers overwrite goods prices in
	 * these objects, and paysuccess saves them as they stand then.
	 */
	ArrayList<BillOrder> billOrders = null;
	/**
	 * Created while the activity is being constructed, so posted work runs on the main thread;
	 * paysuccess uses it for the upload callback.
	 */
	private Handler handler = new Handler();
	/**
	 * Amount due as text; it fills both the due and the receive fields until member pricing
	 * replaces the receive value.
	 */
	String vip_moneyneed;
	Employee employee;
	private String member_pwd;
	int paymethod;
	/**
	 * keyvalue_memberpercent equal to "1" makes QueryVipTask price with selectPrice(1); any other
	 * value, including empty, uses selectPrice(2).
	 */
	String storeid,keyvalue_memberpercent,keyvalue_promotionPercent;
	SysparmsDb sysparmsdb;
	PaymentDetailDB DetailDb;
	MemberPaymentDetailsDB paymentDetailDb;
	PaymentPayDB paymentPayDB;
	private boolean printTicket;
	/**
	 * Only saved by paysuccess when isUser is true, which SurePay_Task sets just before calling
	 * it.
	 */
	PayDetail otherPayDetail = new PayDetail();
	DecimalFormat format = new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_pay_method);
		mContext = this;
		paymentDetailDb = new MemberPaymentDetailsDB(mContext);
		DetailDb = new PaymentDetailDB(mContext);
		paymentPayDB = new PaymentPayDB(mContext);
		sysparmsdb = new SysparmsDb(mContext);
		// The store id from the last login selects which system parameters are read below; it is
		// empty if no login was stored.
		storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
		keyvalue_memberpercent = sysparmsdb.getSysParamVal(storeid, "memberPercent");
		keyvalue_promotionPercent = sysparmsdb.getSysParamVal(storeid, "promotionPercent");
		goodsdb =new GoodsDB(mContext);
		// initView must run before initParams, because initParams writes into the views it looks
		// up; initEvents comes last so the listeners attach to views that are already bound.
		initView();
		initParams();
		initEvents();
	}
	private void initParams(){
		Intent intent = getIntent();
		vip_moneyneed = intent.getStringExtra("moneyneed");
		employee = (Employee)intent.getSerializableExtra("employee");
		billno = intent.getStringExtra("billno");
		// When the extra is missing, paymethod defaults to 1; it is stored in the payment header
		// and in detail rows with a non-zero total.
		paymethod = intent.getIntExtra("paymethod",1);
		memberInfo = (MemberInfo)intent.getSerializableExtra("member_info");
		printTicket = intent.getBooleanExtra("printTicket", false);
		billOrders = (ArrayList<BillOrder>) intent.getSerializableExtra("billOrders");
		
		tv_money_need.setText(vip_moneyneed);
		tv_money_receive.setText(vip_moneyneed);
		// When a member is passed in, their data is shown and code entry is locked. The receive
		// amount stays at the intent's value because selectPrice only runs after a query.
		if (memberInfo != null) {
			name_info.setText(memberInfo.getName());
			number_info.setText(memberInfo.getCode());	
			phone_info.setText(memberInfo.getMobile());	
			point_info.setText(""+memberInfo.getTotalpoint());	
			balance_info.setText(""+memberInfo.getNowmoney());	
			et_input.setEnabled(false);
			btn_query.setEnabled(false);
		}
	}
	private void initView(){
		et_input = (EditText) findViewById(R.id.input_et);
		iv_pay_delete = (ImageView) findViewById(R.id.iv_pay_delete);
		btn_query = (Button) findViewById(R.id.btn_query);
		name_info = (TextView) findViewById(R.id.tv_name_info);
		number_info = (TextView) findViewById(R.id.tv_number_info);
		phone_info = (TextView) findViewById(R.id.tv_phone_info);
		balance_info = (TextView) findViewById(R.id.tv_balance_info);
		point_info = (TextView) findViewById(R.id.tv_point_info);
		tv_money_need = (TextView) findViewById(R.id.tv_money_need);
		tv_money_receive = (TextView) findViewById(R.id.tv_money_receive);
		btn_payment = (Button) findViewById(R.id.btn_payment);
		btn_pay_cancel = (Button) findViewById(R.id.btn_pay_cancel);
		et_member_pwd = (EditText) findViewById(R.id.et_member_pwd);
	}
	private void initEvents(){
		// A query is refused once a member is loaded, and a blank code only shows a prompt.
		btn_query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intput_text = et_input.getText().toString().trim();
				if (memberInfo!=null) {
					showToastMsg("已经存在会员的相关信息");
				}else if(StringUtils.isNotBlank(intput_text)) {
					new QueryVipTask(intput_text).execute();	
				}else {
					showToastMsg("请输入会员号");
				}
			}
		});
		// The amount charged is the receive field's text, parsed with Double.valueOf, which throws
		// NumberFormatException if the text isn't numeric. The button is disabled at once to block
		// a second deduction, and SurePay_Task enables it again on failure. A member with no
		// password pays without one; otherwise a password must be typed, and the server checks it.
		btn_payment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (memberInfo!=null) {
					String memberPwd = et_member_pwd.getText().toString().trim();
					String payMoney = tv_money_receive.getText().toString().trim();
					double disaccount_money = Double.valueOf(payMoney);
					if(StringUtils.isBlank(memberInfo.getPwd())){
						new SurePay_Task(disaccount_money).execute();//支付
						btn_payment.setEnabled(false);
						return;
					}else if(StringUtils.isBlank(memberPwd)){
						showToastMsg(getString(R.string.memberPwdTips));
						return;
					}else{
						new SurePay_Task(disaccount_money).execute();//支付，会员密码由后台核对
						btn_payment.setEnabled(false);
						return;
					}
				}
			}
		});
		btn_pay_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Removes the last character of value and writes the result back, so an empty or null
		// value just clears the field.
		iv_pay_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (value != null && value.length() >0) {
					value = value.substring(0, value.length()-1);
				}
				et_input.setText(value);
			}
		});
		// Each digit key appends its own digit through input_member_code.
		findViewById(R.id.key0_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(0,true);
			}
		});
		findViewById(R.id.key1_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(1,true);
			}
		});
		findViewById(R.id.key2_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(2,true);
			}
		});
		findViewById(R.id.key3_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(3,true);
			}
		});
		findViewById(R.id.key4_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(4,true);
			}
		});
		findViewById(R.id.key5_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(5,true);
			}
		});
		findViewById(R.id.key6_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(6,true);
			}
		});
		findViewById(R.id.key7_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(7,true);
			}
		});
		findViewById(R.id.key8_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(8,true);
			}
		});
		findViewById(R.id.key9_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				input_member_code(9,true);
			}
		});
		findViewById(R.id.delete_img).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				if(value != null && value.length()>0){
					value=value.substring(0, value.length()-1);
				}
				et_input.setText(value);
			}
		});
		// Only the field is emptied; value is read again from the field on the next digit press.
		findViewById(R.id.keyclear_btn).setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				et_input.setText("");
			}
		});
	}
	
	/**
	 * Appends one digit to the current trimmed text, for example "12" with code 3 becomes "123";
	 * when input is false, nothing happens.
	 */
	public void input_member_code(int code,boolean input){
		if(input){
			String code_number=String.valueOf(code);
			value = et_input.getText().toString().trim();
			value = value+code_number;
			et_input.setText(value);
		}
	}
	
	/**
	 * 生成流水号
	 * @return
	 */
	public  String  getmemo() {
		// Each call takes the next ticket from the application object and returns its sourceTicket
		// string.
		Ticket billTicket = LakalaApplication.getInstance().genNextTicket();
		return billTicket.sourceTicket;
	}
	
	/**
	 * 支付成功后的入库操作
	 */
	private synchronized void paysuccess(double receive_money_sure) {
		// The synchronized method together with the saving flag makes a repeated call return
		// without writing anything. The flag stays set unless the print callback clears it, so
		// without a receipt the activity never saves twice.
		if (saving) { // 重复操作
			return;
		} else {
			saving = true; // 进入入库操作后，置为：正在入库状态

		DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
		// Opens the cash drawer before any rows are written.
		PrintDev.getInstance(this).openKickOutCashDrawer();// 钱箱
		//主表数据       
		PaymentDB paymentDB = new PaymentDB(mContext);
		// The header records the card charge as total and as money received, with no change given,
		// and paytype ValueCard.
		Payment payment = new Payment();
		// Integer.parseInt throws NumberFormatException if any of these id strings isn't a decimal
		// integer, before anything is saved.
		payment.userid = Integer.parseInt(getUserId_2());
		payment.storeId = Integer.parseInt(getStoreId());
		payment.note = billno;
		payment.cashier = Integer.parseInt(getCashier());
		payment.membercode = memberInfo.getCode();
		payment.memberId = memberInfo.getId();
		if (employee!=null) {
			payment.employee = employee.getId();
			payment.employeecode = employee.getCode();
		}
		payment.isupdate = 0;
		payment.paymethod = paymethod;
		payment.total = receive_money_sure;
		payment.getmoney = receive_money_sure;
		payment.returnmoney = 0;
		payment.paytype = PayTypeEnum.ValueCard.getVal();//支付终端类型
		 // The returned key string becomes the paymentid of every detail row and of the pay
		 // detail, so it must parse as an int.
		 String pkid = paymentDB.savePayment(payment);
		 
		//储值数据
		CustomDisplayDev.showzl(receive_money_sure,0);
		// Each bill line is written twice: once to the member payment details with billno, and
		// once to the general payment details with a SalesType.
		if(billOrders!=null){
		  ArrayList<PaymentDetail> al = new ArrayList<PaymentDetail>();
		  int paymentid = Integer.parseInt(pkid);
		  for(BillOrder bo : billOrders){
			  PaymentDetail td = new PaymentDetail();
			  td.billno = billno;
			  td.productid = (bo.goods.id);
			  td.total = (bo.totalprice);
			  td.count = (bo.num);
			  td.promoid = (bo.goods.promoid);
			  td.price = bo.goods.sellprice;
			  td.shopcode = bo.goods.code;
			  td.goodsname = bo.goods.name;
			  td.paymentid = paymentid;
			  al.add(td);
		  }
		  paymentDetailDb.saveMemberPaymentDetail(al);
		  
		  
		  ArrayList<PaymentDetail> als = new ArrayList<PaymentDetail>();
		  for(BillOrder bo : billOrders){
			  PaymentDetail td = new PaymentDetail();
			  td.productid = (bo.goods.id);
			  td.total = (bo.totalprice);
			  td.count = (bo.num);
			  td.promoid = (bo.goods.promoid);
			  td.price = bo.goods.sellprice;
			  td.shopcode = bo.goods.code;
			  td.goodsname = bo.goods.name;
			  td.paymentid = paymentid;
			  // A line with a zero total, such as a free item, gets SalesType 3; every other line
			  // gets the bill's paymethod.
			  if(bo.totalprice==0)
			  td.SalesType = 3;
			  else 
			  td.SalesType = paymethod;
			  als.add(td);
		  }
		  DetailDb.savePaymentDetail(als);
		}

		// 增加其他支付方式
		if(otherPayDetail.isUser){
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625, not 0.10.
			BigDecimal total = new BigDecimal(receive_money_sure);
			otherPayDetail.total = total;
			otherPayDetail.finaltotal = total;
			otherPayDetail.paymethod = PayTypeEnum.ValueCard.getVal();
			otherPayDetail.paymentid = Integer.parseInt(pkid);
			paymentPayDB.savePayDetail(otherPayDetail);
		}
		// The upload callback is posted to handler so that printing and the member refresh run on
		// the main thread.
		getByApplication().uploadSellRecord(new SynService.OverInter() {
			@Override
			public void overInter(Object... obj) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The member is queried again so the receipt shows the balance and points
						// after the deduction; saving is cleared only on this path.
						if(printTicket){
							new com.calveria.bypos.net.requestNet.QueryVipTask(memberInfo.code, new MyAsyncTask.OverOperateInter() {
								@Override
								public void onPreExecute() {
								}
								@Override
								public void onPostExecute(Object... param) {
									// If the query returns no member, no receipt is printed and
									// saving stays true.
									if (param[0] != null) {
										memberInfo = (MemberInfo) param[0];//最新余额
										// This locks the same monitor as paysuccess, so printing
										// and clearing the flag can't interleave with a save in
										// progress.
										synchronized (Vip_Pay_Method.this) {
											PrintDev.getInstance(Vip_Pay_Method.this).printTicket(billno, MathUtils.getFormat(receive_money_sure,format), MathUtils.getFormat(receive_money_sure,format), MathUtils.getFormat(0.0,format), memberInfo.getName(), memberInfo.getCode(), ""+memberInfo.getTotalpoint(),""+memberInfo.getNowmoney(),billOrders);
											saving = false;
										}
									}
								}
								@Override
								public void onError(String errorStr) {
									showToastMsg(errorStr);
								}
							}).execute();
						}
					}
				});
			}
		});

		// After 2000 ms, a Timer thread closes the sell screen through its static instance and
		// then this screen, while the dialog below shows the total meanwhile.
		Timer timer = new Timer(); 
		TimerTask tast = new TimerTask(){
			@Override
			public void run() {
				SellOutUI.instance.finish();
				Vip_Pay_Method.this.finish();
			}
		};
		timer.schedule(tast, 2000);
		
		// The dialog shows the charged amount as both amount due and amount received, with change
		// "0".
		new CashierDialog(mContext, "会员储值卡付款收银完成", ""+receive_money_sure, ""+receive_money_sure, "0", 2).show();
		

			}
		
	}
	/**
	 * The input type is briefly set to TYPE_NULL so a touch moves the cursor without opening the
	 * soft keyboard. The type is then restored, the cursor is placed at the end, and true consumes
	 * the event.
	 */
	public static boolean onTouchEdit(View v, MotionEvent event) {
	        EditText editText = (EditText)v;
	        int inType = editText.getInputType(); // Backup the input type
	        editText.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
	        editText.onTouchEvent(event); // Call native handler
	        editText.setInputType(inType); // Restore input type
	        editText.setSelection(editText.getText().length());
	        return true; // Consume touch event
	    }
	/**
	 * Sums promoted lines at their promotion price and all other lines at sellprice. For example,
	 * 2 units promoted to 8.00 and 3 units at 5.00 give 31.00. Both checks can overwrite
	 * goods.promoid and goods.sellprice.
	 */
	public double getCheckPromotion() {
		double promotion_price = 0;//点单中所有存在促销价的总金额
		double normal_price = 0;//点单中所有正常销售商品的总金额
    	for (int i = 0; i < billOrders.size(); i++) {
			 if (checkGoodsPromotionid(billOrders.get(i).goods)!=-1) {
				 double promotion_price_discount = checkGoodsPromotionplan(billOrders.get(i).goods);
				 promotion_price = promotion_price+((billOrders.get(i).num)*promotion_price_discount);	
			}else {
				 double sellprice = billOrders.get(i).goods.sellprice;
				 normal_price = normal_price+((billOrders.get(i).num)*sellprice);
			}
		}
		return promotion_price+normal_price;
}
	/**
	 * On a promoted line, checkMemberPrice runs first and may lower goods.sellprice, so the
	 * promotion check compares against the member price. Its unit price is CompareNumber.Compare
	 * of the member price, the promotion price, and the member percent of the stored sell price,
	 * looked up by the goods id that checkGoodsPromotionid returns. Lines without a promotion are
	 * summed at sellprice and then scaled by the percent once, so a percent of "90" turns 50.00
	 * into 45.00.
	 */
	public double getBestPrice() {
		double Best_Price_Amount =0;
    	double member_remain_price=0;//这些商品根据会员级别进行会员折扣优惠
    	for (int i = 0; i < billOrders.size(); i++) {
    		int promotion_id = checkGoodsPromotionid(billOrders.get(i).goods);
			 if (promotion_id!=-1) {
				 double member_price = checkMemberPrice(billOrders.get(i).goods);
				 double promotion_price = checkGoodsPromotionplan(billOrders.get(i).goods);//存在促销的金额
				 double sellPrice = goodsdb.getSellPrice(storeid,promotion_id);
				 String member_percent = memberInfo.getPercent();
				 Double double_percent = Double.valueOf(member_percent);
				 double member_unitprice = sellPrice*double_percent/100;
				 double min_price = CompareNumber.Compare(member_price, promotion_price, member_unitprice);				 
				 Best_Price_Amount = Best_Price_Amount+((billOrders.get(i).num)*min_price);

			}else {				 
				double member_unitprice= billOrders.get(i).goods.sellprice*billOrders.get(i).num;
				member_remain_price+=member_unitprice;
			}	
		}	
		
		// Double.valueOf throws if the member's percent is null or not numeric.
		String per = memberInfo.getPercent();
		Double double_per = Double.valueOf(per);
		member_remain_price = double_per*member_remain_price/100;
		Best_Price_Amount = Best_Price_Amount+member_remain_price;	
		return Best_Price_Amount ; 
}	
	/**
	 * The plain sum of sellprice times quantity, using whatever sellprice the lines hold at the
	 * time of the call.
	 */
	public double getdirect_price() {
		double total_goods_amount =0;
		for (int i = 0; i < billOrders.size(); i++) {
			  total_goods_amount=total_goods_amount + billOrders.get(i).goods.sellprice*billOrders.get(i).num;
			}			
			return total_goods_amount;
		}

	/**
	 * Only promoted lines get the member percent; other lines count at full price. For example,
	 * with a percent of 80, a promoted line of 2 × 10.00 adds 16.00.
	 */
	public double getmember_promotion_discount() {
		double promotionAmount = 0;//点单中所有存在促销价的总金额
		double normalAmount = 0;//点单中所有正常销售商品的总金额
    	for (int i = 0; i < billOrders.size(); i++) {
			 if (checkGoodsPromotionid(billOrders.get(i).goods)!=-1) {
				 String member_percent = memberInfo.getPercent();
				 Double double_percent = Double.valueOf(member_percent);
				 double  discount_promotion_goods = billOrders.get(i).goods.sellprice*double_percent/100;				 
				 promotionAmount = promotionAmount+((billOrders.get(i).num)*discount_promotion_goods);	
			}else {
				 normalAmount = normalAmount+billOrders.get(i).goods.sellprice*billOrders.get(i).num;
	 
		}
		}
		return promotionAmount+normalAmount;
}
	/**
	 * 检查商品是否会员促销
	 */
	private double checkMemberPrice(Goods goods) {
	
		// Returns -1 when no member is loaded. Prefetype "1", or goods that can't be discounted,
		// keep sellprice. Type "2" uses memberprice only when it is positive, and type "3" applies
		// the percent to sourceSellprice. Whatever results is written into goods.sellprice.
		double sellprice = -1;
		if(memberInfo!=null) {
			if(goods.isCanSaleOff() && !"1".equals(memberInfo.getPrefetype())) {
				if("2".equals(memberInfo.getPrefetype())) {
					//2为商品配置会员价
					if(goods.memberprice>0) {
						goods.sellprice = goods.memberprice;
					}
				}else if("3".equals(memberInfo.getPrefetype())) {
					//3为会员卡折扣优惠
					goods.sellprice = DecimalUtils.getPercent(goods.sourceSellprice, Integer.parseInt(memberInfo.getPercent()));
				}				
			}
			sellprice = goods.sellprice;
		}
		return sellprice;
		
	}
	/**
	 * 检查商品是否参加促销
	 * 
	 */
	private double checkGoodsPromotionplan(Goods goods) {
		// Promotions are looked up by goods id. A member is tried by level plan, then member plan,
		// then default plan; a non-member by all plan, then non-member plan, then default plan.
		// The first plan that exists ends the search, even when this product has no relation in
		// it, and the current sellprice is returned. -1 means there is no entry or no plan.
		Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
		
		PromotionSort ps = map.get(goods.getId());
		if(ps!=null) {
			if(memberInfo!=null) {
				//优先级1，商品参加会员级别特有价
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if(pp!=null) {										
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						// A discount is sourceSellprice × discount / 100, rounded to 2 places;
						// dividing by 100 always terminates, so BigDecimal can't throw here. For
						// example, 20.00 at 85 gives 17.00. The price only ever goes down: a
						// sellprice already at 16.00 stays 16.00.
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}														
						}
					return goods.sellprice;
				}
				//优先级2，商品参加会员促销
				pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}														
					}
					return goods.sellprice;
				}
				//优先级3，商品参加默认促销
				pp = ps.getDefaultPromotionPlan();
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}														
					}
					return goods.sellprice;
				}
			}else {
				//优先级1，商品参加全部促销
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}
					}
					return goods.sellprice;
				}
				//优先级2，商品参加非会员促销
				pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}
					}
					return goods.sellprice;
				}
				//优先级3，商品参加默认促销
				pp = ps.getDefaultPromotionPlan();
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						if(PromotionSaleEnum.折扣.isType(pp)) { //折扣方式
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice).multiply(new BigDecimal(rela.getDiscount()))
									.divide(new BigDecimal(100)).doubleValue(),2);
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;					
							}else if(PromotionSaleEnum.金额.isType(pp)) { //金额方式
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = (goods.sellprice>price)?price:goods.sellprice;	
							}
					}
					return goods.sellprice;
				}
			}
		}
		return -1;
	}

	private int checkGoodsPromotionid(Goods goods) {
		// Uses the same priority as the plan check, but each lower level is tried only when the
		// level above has no plan at all. On a match it sets goods.promoid to the plan id and
		// returns the goods id, not the plan id; otherwise it returns -1.
		Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
		
		PromotionSort ps = map.get(goods.getId());
		if(ps!=null) {
			if(memberInfo!=null) {
				//优先级1，商品参加会员级别特有价
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if(pp!=null) {										
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						return goods.getId();
					}
				}else {
					//优先级2，商品参加会员促销
					pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if(pp!=null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if(rela!=null){
							goods.promoid = pp.getId();
							return goods.getId();														
						}
					}else {
						//优先级3，商品参加默认促销
						pp = ps.getDefaultPromotionPlan();
						if(pp!=null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if(rela!=null){
								goods.promoid = pp.getId();
								return goods.getId();														
							}
						}
					}
				}
			}else {
				//优先级1，商品参加全部促销
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if(pp!=null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if(rela!=null){
						goods.promoid = pp.getId();
						return goods.getId();														
					}
				}else {
					//优先级2，商品参加非会员促销
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if(pp!=null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if(rela!=null){
							goods.promoid = pp.getId();
							return goods.getId();														
						}
					}else {
						//优先级3，商品参加默认促销
						pp = ps.getDefaultPromotionPlan();
						if(pp!=null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if(rela!=null){
								goods.promoid = pp.getId();
								return goods.getId();														
							}
						}
					}
				}
			}
		}
		return -1;
	}

/**
 * Background request that deducts the charge from the member's card on the server, showing a
 * progress dialog while it runs.
 */
class SurePay_Task extends MyAsyncTask<Void, Void, Void> {
	HashMap<String, Object> billMap = new HashMap<String, Object>();
	ArrayList<Sysparms> arrSysParms = new ArrayList<Sysparms>();
	double receive_money;
	public SurePay_Task(double disaccount_money) {
		receive_money = disaccount_money;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showCustomDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The request is a single-element JSON array sent as the form field "json".
		String url = Net.VIP+"ywmx.do";
		member_pwd = et_member_pwd.getText().toString().trim();//输入密码
		ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("membercode", memberInfo.getCode());
		map.put("storeid", LakalaApplication.getStoreId());
		map.put("userid", getUserId_2());
		map.put("billno", billno);
		map.put("paymethod", "10");
		map.put("type", "3");
		// The amounts are sent negative, so a charge of 25.50 is sent as -25.5; nowmoney is the
		// balance cached from the last query.
		map.put("ywmoney", -receive_money);
		map.put("realmoney", -receive_money);
		map.put("sendmoney", "0");
		map.put("nowmoney", memberInfo.getNowmoney());
		map.put("operatorcode", SharedPreferencesUtil.getString("LAST_LOGIN_CODE", ""));
		map.put("pwd", member_pwd);
		// The memo is billno without its first two characters, so "AB123" gives "123"; a billno
		// shorter than two characters throws StringIndexOutOfBoundsException.
		map.put("memo", billno.substring(2));
		list.add(map);
 		JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(list));
 		// type and msg feed isOk() and getMsg(); when there is no response they are left unset.
 		if (obj!=null) {
 			type = obj.getString("type");
 			msg = obj.getString("msg");
 			obj.getJSONObject("data");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dismissCustomDialog();
		// isUser must be set before paysuccess so the card pay detail is saved. The main screen is
		// reset before the save and a new bill is started after it.
		if (isOk()) {
				PosWorkUI.instance.mainWorkFgt.posReset();
				otherPayDetail.isUser = true;
				paysuccess(receive_money);
				PosWorkUI.instance.mainWorkFgt.newBill();


		} else {
			// On failure the payment button is enabled again so the cashier can retry.
			btn_payment.setEnabled(true);
			showToastMsg(getMsg());
		}
	}

}

	/**
	 * Looks up a member by the typed code and, when found, shows their data and reprices the bill.
	 */
	class QueryVipTask extends MyAsyncTask<Void, Void, Void>  {
		String intput_text;
		
		QueryVipTask(String intput_text){
			this.intput_text = intput_text;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			usercode = SharedPreferencesUtil.getString("LAST_LOGIN_CODE", "");
			devicecode = SharedPreferencesUtil.getString("KEY_DEVICECODE", "");
			
			String url = Net.VIP + "query.do";

			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("code", intput_text);
			map.put("storeid", LakalaApplication.getStoreId());
			map.put("devicecode", devicecode);
			map.put("usercode", usercode);
			// 发送请求
			JSONObject obj  = HttpPostClient.sendReqJson(url, new String[]{"json"}, JSON.toJSONString(map));
			if (obj!=null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				// memberInfo is replaced only when type is "1" and data is present; it is set on
				// the background thread before onPostExecute reads it.
				if("1".equals(type)){
					JSONObject datas = obj.getJSONObject("data");
					if(datas!=null) {
						memberInfo = JSON.toJavaObject(datas, MemberInfo.class);
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissCustomDialog();
			if (isOk()) {
				if (memberInfo!=null) {
					name_info.setText(memberInfo.getName());
					number_info.setText(memberInfo.getCode());	
					phone_info.setText(memberInfo.getMobile());	
					point_info.setText(""+memberInfo.getTotalpoint());	
					balance_info.setText(""+memberInfo.getNowmoney());	
					// Parameter "1" prices member discounts from the original price (flag 1);
					// otherwise from the current price (flag 2). The result is formatted with
					// df_2bit.
					if ("1".equals(keyvalue_memberpercent)){
						double selectPrice = selectPrice(1);//根据会员折扣计算
						tv_money_receive.setText(MathUtils.df_2bit.format(selectPrice));
					}else {
						double selectPrice = selectPrice(2);//根据会员统一设置的会员极别折扣进行计算
						tv_money_receive.setText(MathUtils.df_2bit.format(selectPrice));	
					}				
				}

			} else {
				showToastMsg(getMsg());
			}
		}

	}
	/**
	 * Skips lines whose total is 0, so they neither change nor count. For every other line,
	 * CompareNumber.Compare_two of the current sellprice and the member price becomes the new
	 * sellprice, reCalcuate updates the line total, and the totals are summed. The lines are
	 * changed in place, so with flag 2 a second call applies the percent to the already lowered
	 * price.
	 */
	private double selectPrice(int flag) {
		double total = 0;
		for (int i = 0; i < billOrders.size(); i++) {
			BillOrder item = billOrders.get(i);
			Goods goodsBean = item.goods;
			double checkMemberPrice = 0;
			if (item.totalprice > 0) {
				if (flag == 1) {
					checkMemberPrice = checkMemberPrice(item, 1);
				} else if (flag == 2) {
					checkMemberPrice = checkMemberPrice(item, 2);
				}
				double min = CompareNumber.Compare_two(goodsBean.sellprice, checkMemberPrice);
				goodsBean.sellprice = min;
				item.reCalcuate();
				total = item.totalprice + total;
			}
		}
		return total;
	}
	
	/**
	 * Requires memberInfo to be non-null and, unlike the Goods overload, doesn't write into goods.
	 * Prefetype "2" uses a positive memberprice, and "4" uses memberprice2. "3" applies the
	 * percent to sourceSellprice when flag is 1, or to the current sellprice otherwise.
	 */
	public double checkMemberPrice(BillOrder bean , int flag) {
		Goods goods = bean.goods;
		double mPrice = goods.sellprice;
		if(goods.isCanSaleOff() && !"1".equals(memberInfo.getPrefetype())) {
			if("2".equals(memberInfo.getPrefetype())) {
				//2为商品配置会员价
				if(goods.memberprice>0) {
					mPrice = goods.memberprice;
				}
			}else if("3".equals(memberInfo.getPrefetype())) {
				//3为会员卡折扣优惠
				if (flag == 1) {
					mPrice = DecimalUtils.getPercent(goods.sourceSellprice,
							Integer.parseInt(memberInfo.getPercent()));
				}else {
					mPrice = DecimalUtils.getPercent(goods.sellprice,
							Integer.parseInt(memberInfo.getPercent()));
				}
			}else if("4".equals(memberInfo.getPrefetype())) {
				//4为 商品配置会员价2
				mPrice = goods.getMemberprice2();
			}
		}
		return mPrice;
	}

	/**
	 * Created in onCreate; getBestPrice reads stored sell prices from it.
	 */
	GoodsDB goodsdb;
}

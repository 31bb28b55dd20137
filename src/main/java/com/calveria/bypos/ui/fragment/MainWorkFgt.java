/*
 * Runs the cashier's sale screen. It loads goods and categories from local databases, turns typed
 * or scanned input into bill lines, prices each line with member and promotion rules, and keeps
 * the running total, tips and bill number on screen. Input from the code field goes to
 * inputProductCode, which tries an open-price item, then a scale barcode in filterElectronicScale,
 * then a local lookup, and finally the create-goods dialogs. Found goods reach
 * GoodsAdapter.selectGoods, which appends them to billOrders. billOrders, goods and posState are
 * read by both adapters, the pricing methods and reTotal, so each change to them is followed by
 * notifyDataSetChanged and calcuateTotal. Settling hands the lines, total, member and seller to
 * SellOutUI, and hanging a bill stores it and starts a new number.
 */
package com.calveria.bypos.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.CategoryDb;
import com.calveria.bypos.db.GoodsDB;
import com.calveria.bypos.db.HangbillDb;
import com.calveria.bypos.db.HangbillGoodsDB;
import com.calveria.bypos.db.OtherPayMethodDB;
import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.dev.CustomDisplayDev;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.AddProductDialog;
import com.calveria.bypos.dialog.Cashier_Check_Dialog;
import com.calveria.bypos.dialog.ChangeNumDialog;
import com.calveria.bypos.dialog.ChangePriceDialog;
import com.calveria.bypos.dialog.ConfirmDialog;
import com.calveria.bypos.dialog.CreateGoodsDialog;
import com.calveria.bypos.dialog.EmpolyeeDialog;
import com.calveria.bypos.dialog.IDialogEvent;
import com.calveria.bypos.dialog.IDialogListener;
import com.calveria.bypos.dialog.SaleOffDialog;
import com.calveria.bypos.dialog.ShiftDialog;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Category;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.HangBill;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.entity.OtherPaymethod;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.PromotionProdRela;
import com.calveria.bypos.entity.PromotionSort;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.Constant;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.net.QueryCloundGoodsTask;
import com.calveria.bypos.service.SynService;
import com.calveria.bypos.ui.BaseFragment;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.ui.PosEnum;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.SellOutUI;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.CollectionUtils;
import com.calveria.bypos.util.CompareNumber;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.DecimalUtils;
import com.calveria.bypos.util.EclacteUtils;
import com.calveria.bypos.util.LogUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.NetWorkState;
import com.calveria.bypos.util.PromotionEnum;
import com.calveria.bypos.util.PromotionSaleEnum;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is also an IUi. onCreateView calls initParams, initViews and initEvents in that
 * order, so the databases and store ids exist before the views are built, and the views exist
 * before listeners are attached to them.
 */
public class MainWorkFgt extends BaseFragment implements IUi {
	Button allGoodsBtn;
	HorizontalScrollView scrollView;
	Button sellBtn;
	TextView totalAmountTv;
	TextView vipNoTv;
	TextView employeeNameTv;
	EditText codeEt;
	TextView billNoTv;
	TextView billNameTv;
	TextView systemtimeTv;
	TextView operationnameTv;
	View employeePanel;
	View vipPanel;
	ListView billGoodsListView;
	TextView tipsTv; // 提示信息
	/**
	 * Toggle that switches the soft keyboard of codeEt on and off; its image follows the
	 * INPUT_TYPE preference.
	 */
	ImageView iv_input_type;

	CustomDisplayDev customDisDev;// 客显

	/**
	 * The database helpers are built in initParams and stay null until onCreateView runs, so no
	 * method that queries them may be called earlier.
	 */
	public HangbillDb handbillDb;
	HangbillGoodsDB handbillGoodsDb;
	SysparmsDb sysparmsDb;

	Employee currentEmployee;// 当前营业员

	MemberInfo memberInfo;// 会员信息
	/**
	 * Store identity read from the system-param table in initParams; storeid scopes every goods
	 * and category query made here.
	 */
	String storeCode;
	String storeid;
	String parentstoreid;

	/**
	 * The most recent background goods loader; loadGoold interrupts it before it starts the next
	 * one.
	 */
	private Thread goodsth = null;
	// 最近一次加载的序号
	int goodsLoad = 0;
	// goods数据加载完成
	public static final int DATASUCESS = 3;
	/**
	 * Written by the stock-query thread in selectGoods(Goods) and read after that thread joins;
	 * null means the server returned no usable count.
	 */
	Integer stockCount = null;
	/**
	 * Created with the no-argument constructor on the fragment's creating thread, normally the
	 * main thread, so the goods list is swapped and the grid refreshed there and not on the loader
	 * thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message mesg) {
			switch (mesg.what) {
			case DATASUCESS: {
				// A reply whose load number is not the latest is dropped. For example, if loads 4
				// and 5 are started and load 4 finishes last, its list is ignored and the grid
				// keeps load 5's rows.
				if (mesg.arg1 == goodsLoad) {
					goods = (ArrayList<Goods>) mesg.obj;
					goodsAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	};

	/**
	 * Interrupting the previous thread does not stop its database query, so each load is numbered
	 * and only the latest one's list is shown.
	 */
	public void loadGoold(final String category) {
		if (goodsth != null) {
			goodsth.interrupt();
		}
		// Each thread captures its own number so that its reply can be matched. goodsLoad starts
		// at 0, so the pre-increment makes the first load number 1.
		final int load = ++goodsLoad;
		String _category = category;
		// A null category is treated like an empty one and loads every goods item of the store.
		if (category == null) {
			_category = "";
		}
		if (_category.length() == 0) {
			// With no category the whole store list is fetched, unlike the 50-row first page that
			// fillContent and the category taps show at once.
			goodsth = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The list is handed to the UI thread through mHandler, which assigns
						// goods while the adapter is not reading it.
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsDb.getAllGoods(storeid)).sendToTarget();
					} catch (Exception e) {
						// Any failure of the query, not only an interrupt, ends here without
						// posting, so the grid keeps whatever list it already shows.
						System.out.println("线程中断");
					}
				}
			});
		} else {
			goodsth = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mHandler.obtainMessage(DATASUCESS, load, 0, goodsDb.getAllGoods(storeid, category)).sendToTarget();
					} catch (Exception e) {
						System.out.println("线程中断");
					}
				}
			});
		}
		goodsth.start();
	}

	/**
	 * Stays true until the first onCreateView has filled the panels, so a view that is built again
	 * does not reload them.
	 */
	boolean isFrist = true;
	/**
	 * Current bill number, set by newBill or loadHangBill and stamped on every line that is added
	 * to the bill.
	 */
	String billno = null;
	/**
	 * Drives the button label, the tip text, and whether totals are shown and summed as refunds.
	 */
	public PosEnum posState = PosEnum.INIT;

	/**
	 * Only clears references. The real helpers and adapters are created later, in initParams and
	 * initViews.
	 */
	public MainWorkFgt()

	{
		categoryDb = null;
		goodsDb = null;
		categoryContainer = null;
		goodsListView = null;
		goodsAdapter = null;
		billAdapter = null;
		currentViewHolder = null;
		pay_arraylist = new ArrayList<OtherPaymethod>();
	}

	/**
	 * The layout is inflated once and kept in view. A later call reuses it and detaches it from
	 * its old parent before returning it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.ui_main, null);
		}

		// initParams must run first: it creates the databases and storeid that the adapters from
		// initViews, the listeners from initEvents and the two tasks below all use.
		initParams();
		initViews();
		initEvents();
		// Syncs server data on a background thread and then redraws the categories; the next task
		// refreshes the stored pay methods.
		new LoadServiceDataTask().execute();
		new Other_Paymethod_Asynctask().execute();// 加载其他支付方式并保存到本地数据库
		// Starts the clock. The handler posts this message to itself again every REFR_TIME_PERIOD.
		handler.sendEmptyMessage(REFR_TIME_CMD);
		// A view made again over an open bill keeps that bill's number.
		if (billOrders.isEmpty()) {
			newBill();// 生成新单号
		}

		updatePosState(PosEnum.INIT);
		// 从旧的父容器中移除，避免重复添加
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		// The first fill shows 50 rows at once, and loadGoold then replaces them with the full
		// list in the background.
		if (isFrist) {
			fillContent();
			loadGoold("");
			isFrist = false;
		}
		return view;

	}

	/** 主界面面板内容 **/
	public void fillContent() {
		// Stock queries use this store id from preferences, while goods queries use storeid from
		// the system-param table.
		QueryStockStoreid = SharedPreferencesUtil.getString(
				"LAST_LOGIN_STORE_ID", "");
		goods = goodsDb.getAllGoodsLimit(storeid, 50);
		goodsAdapter.notifyDataSetChanged();
		categoties = categoryDb.getAllCategory(storeid);
		renderCategory();
		goodsAdapter.notifyDataSetChanged();
		// 操作员
		operationnameTv.setText(
				"操作员:" + SharedPreferencesUtil.getString("LAST_LOGIN_CODE", ""));

		// 允许改价时，在输入框提示可输入的价格范围
		if (LakalaApplication.saleSet != null
				&& "1".equals(LakalaApplication.saleSet.changeprice)
				&& LakalaApplication.saleSet.maxprice != null) {
			// The hint shows the whole-number part of maxprice. For example, a maxprice of 99.5
			// appears as "(0-99)".
			codeEt.setHint("扫描枪关闭键盘/商品条码/商品价格/(0-"
					+ LakalaApplication.saleSet.maxprice.intValue() + ")");
		}
	}

	/** 重新加载所有数据 **/
	public void reloadAllData() {
		// Unlike loadGoold, this runs the full-list query on the calling thread.
		goods = goodsDb.getAllGoods(storeid);
		goodsAdapter.notifyDataSetChanged();
		categoties = categoryDb.getAllCategory(storeid);
		renderCategory();
	}

	/**
	 * Only the first extra message is used, as input to the state's tip text; any further messages
	 * are ignored. REJECT relabels the button for refunds, and every other state restores the
	 * normal label.
	 */
	public void updatePosState(PosEnum en, String... msgs) {
		this.posState = en;
		if (en == PosEnum.REJECT) {
			sellBtn.setText("退款结算");
		} else {
			sellBtn.setText("结算");
		}

		if (msgs != null && msgs.length > 0) {
			updateTipsInfo(this.posState.getTips(msgs[0]));
		} else {
			updateTipsInfo(this.posState.getTips());
		}

	}

	/**
	 * Scales the tip up from half size to full size over 300 ms, so that a changed message catches
	 * the eye.
	 */
	public void updateTipsInfo(String text) {
		this.tipsTv.setText(text);
		ObjectAnimator animX = ObjectAnimator
				.ofFloat(tipsTv, "ScaleX", 0.5f, 1f).setDuration(300);
		ObjectAnimator animY = ObjectAnimator
				.ofFloat(tipsTv, "ScaleY", 0.5f, 1f).setDuration(300);
		AnimatorSet mScaleAnimator = new AnimatorSet();
		mScaleAnimator.playTogether(animX, animY);
		mScaleAnimator.start();

	}

	/** 更新操作员 **/
	public void updateEmployee(Employee employee) {
		// Null hides the panel; posReset uses this to drop the seller.
		this.currentEmployee = employee;
		if (employee != null) {
			employeePanel.setVisibility(View.VISIBLE);
			employeeNameTv.setText(employee.getName());
		} else {
			employeePanel.setVisibility(View.GONE);
			employeeNameTv.setText("");
		}

	}

	/** 更新会员信息 **/
	public void updateMemberInfo(MemberInfo member) {
		// If the bill has lines, each line is repriced from its original price (flag 1); otherwise
		// flag 2 is used. Either way a line keeps the result of comparing its current price with
		// the member price. Passing null only hides the panel and leaves the line prices as they
		// are.
		this.memberInfo = member;
		if (member != null) {
			vipPanel.setVisibility(View.VISIBLE);
			vipNoTv.setText(member.getCode());
			if (billOrders.size() > 0 && billOrders != null) {
				selectPrice(1); // 先重新计算会员优先的价格，然后拿这个价格跟促销价格做比较，哪个便宜取哪个作为最终结算的价格
			} else {
				selectPrice(2); // 订单没有商品，先重新计算促销优先的价格，然后拿这个价格跟会员比较，哪个便宜取哪个作为最终结算的价格
			}

		} else {
			vipPanel.setVisibility(View.GONE);
			vipNoTv.setText("");
		}
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
	}

	/** 新单创建 **/
	public void newBill() {
		// The application hands out the next ticket: sourceTicket becomes the stored bill number
		// and showTicket is what the screen shows.
		Ticket ticket = LakalaApplication.getInstance().genNextTicket();
		this.billno = ticket.sourceTicket;
		billNoTv.setText(ticket.showTicket);
	}

	/** 算账 **/
	public void calcuateTotal() {
		// The total shown is signed: negative in REJECT.
		double total = reTotal();
		totalAmountTv.setText("" + total);

	}

	/**
	 * @Description 计算订单总额，退货状态下为负数
	 */
	private double reTotal() {
		// Each line total goes through getSaleSetBigDecimal and is summed as a BigDecimal, and the
		// sum is rounded half-up to 2 places. For example, converted lines of 1.005 and 2.10 sum
		// to 3.105, which becomes 3.11.
		double amount = 0;
		BigDecimal bigDecimal = new BigDecimal(0);
		if (billOrders != null) {
			for (int i = 0; i < billOrders.size(); i++) {

				BillOrder order = billOrders.get(i);

				BigDecimal decimal_order_totalprice = LakalaApplication
						.getSaleSetBigDecimal(order.totalprice);

				bigDecimal = bigDecimal.add(decimal_order_totalprice);
			}
			amount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		}

		// In REJECT the total is forced negative whatever the sign of the lines. For example,
		// 12.50 becomes -12.5.
		if (posState == PosEnum.REJECT) {
			amount = Math.abs(amount) * -1;
		}

		return amount;
	}

	/**
	 * Clears the lines, seller, member and state but keeps billno.
	 */
	public void posReset() {
		billOrders.clear();
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
		updateEmployee(null);
		updateMemberInfo(null);
		updatePosState(PosEnum.INIT);
	}

	/** 加载挂单 **/
	public void loadHangBill(HangBill hb, ArrayList<BillOrder> orders) {
		// The given list replaces billOrders itself, so both adapters read the restored lines.
		// setMemberInfo runs last, so member pricing is applied to these lines.
		this.billno = hb.billno;
		this.billNoTv.setText(this.billno);
		this.billOrders = orders;// 直接把orders指向我要返回的orders;
		billAdapter.notifyDataSetChanged();
		calcuateTotal();
		updatePosState(PosEnum.CASHIER);
		setMemberInfo(hb.getMembercode(), hb.getMembername(), hb.getMemberid());
	}

	/**
	 * A member is restored only when the code and name are not blank and the id is positive.
	 * Otherwise memberInfo is left as it was.
	 */
	private void setMemberInfo(String amembercode, String amembername,
			int amemberid) {
		if (StringUtils.isNotBlank(amembercode)
				&& StringUtils.isNotBlank(amembername) && amemberid > 0) {
			MemberInfo item = new MemberInfo();
			item.id = amemberid;
			item.name = amembername;
			item.code = amembercode;
			updateMemberInfo(item);
		}
	}

	/**
	 * Clock refresh period in milliseconds.
	 */
	public final int REFR_TIME_PERIOD = 10000;
	public final int REFR_TIME_CMD = 15;
	/**
	 * The delayed fuzzy-search message posted by the text watcher on codeEt.
	 */
	public final int QUERY_GOOGS = 11;

	/**
	 * Handles the clock refresh and the delayed search, both on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFR_TIME_CMD) {
				systemtimeTv.setText(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm"));
				// Posting the same message again from its own handling keeps the clock ticking
				// every 10 s for as long as the handler lives.
				handler.sendEmptyMessageDelayed(msg.what, REFR_TIME_PERIOD);
			} else if (msg.what == QUERY_GOOGS) {
				String info = (String) msg.obj;
				// The search runs on the main thread and replaces the grid with its matches; blank
				// text leaves the grid unchanged.
				if (StringUtils.isNotBlank(info)) {
					MainWorkFgt.this.goods = goodsDb.queryLikeGoods(storeid, info);
					goodsAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Source of the category bar, drawn by renderCategory.
	 */
	ArrayList<Category> categoties = null;
	/**
	 * Rows in the goods grid. Category taps, search and the loaders replace it, and GoodsAdapter
	 * reads it directly.
	 */
	ArrayList<Goods> goods = null;

	/** 购销单商品集合 **/
	public ArrayList<BillOrder> billOrders = new ArrayList<BillOrder>();
	/**
	 * Local store of the pay methods downloaded by Other_Paymethod_Asynctask.
	 */
	OtherPayMethodDB otherpaymethodDb = null;
	/** 商品分类 **/
	CategoryDb categoryDb = null;
	/** 商品 **/
	GoodsDB goodsDb = null;

	/** 商品分类区域 **/
	LinearLayout categoryContainer = null;
	/**
	 * Grid fed by goodsAdapter; tapping a cell adds that goods item through selectGoods.
	 */
	GridView goodsListView = null;// 搜索出来的商品集合
	GoodsAdapter goodsAdapter = null;
	/** 购销单商品 **/
	public BillGoodsAdapter billAdapter = null;// 购销单集合

	/**
	 * Holder of the highlighted category button. The next tap grays it out before highlighting its
	 * own button.
	 */
	CategoryViewHolder currentViewHolder = null;
	/** 会员折扣与促销折扣的参数 **/
	String keyvalue_memberpercent;
	String keyvalue_promotionPercent;
	/**
	 * Value of NegativeStockOper: "1" adds silently, "2" warns and then adds, "3" blocks the item
	 * (see selectGoods).
	 */
	String Stock_Params;
	/**
	 * Store id sent with stock queries, set in fillContent.
	 */
	String QueryStockStoreid;

	/**
	 * Inside this method the local storeid, read from preferences, hides the field. It keys the
	 * discount and negative-stock parameters, while the field comes from the system-param table.
	 */
	public void initParams() {
		otherpaymethodDb = new OtherPayMethodDB(getActivity());
		customDisDev = new CustomDisplayDev(getActivity());
		this.sysparmsDb = new SysparmsDb(getActivity());
		this.categoryDb = new CategoryDb(getActivity());
		this.goodsDb = new GoodsDB(getActivity());
		this.handbillDb = new HangbillDb(getActivity());
		this.handbillGoodsDb = new HangbillGoodsDB(getActivity());

		this.storeCode = this.sysparmsDb.getSysParamVal("LAST_LOGIN_CODE");
		this.storeid = this.sysparmsDb.getSysParamVal("LAST_LOGIN_STORE_ID");
		this.parentstoreid = this.sysparmsDb
				.getSysParamVal("LAST_LOGIN_PARENT_STORE_ID");
		// 会员折扣处理
		String storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID",
				"");
		keyvalue_memberpercent = sysparmsDb.getSysParamVal(storeid,
				"memberPercent");
		keyvalue_promotionPercent = sysparmsDb.getSysParamVal(storeid,
				"promotionPercent");

		// 负库存参数
		Stock_Params = sysparmsDb.getSysParamVal(storeid, "NegativeStockOper");

	}

	/**
	 * The all-goods button starts as the highlighted category holder, so the first category tap
	 * can gray it out.
	 */
	@Override
	public void initViews() {
		iv_input_type = (ImageView) findViewById(R.id.iv_input_type);
		totalAmountTv = (TextView) findViewById(R.id.total_amount);
		tipsTv = (TextView) findViewById(R.id.tips_tv);
		codeEt = (EditText) findViewById(R.id.code_et);
		billNoTv = (TextView) findViewById(R.id.billno_tv);
		billNameTv = (TextView) findViewById(R.id.billname_tv);
		systemtimeTv = (TextView) findViewById(R.id.systemtime_tv);
		operationnameTv = (TextView) findViewById(R.id.operationname_tv);
		employeePanel = findViewById(R.id.employee_panel);
		employeeNameTv = (TextView) findViewById(R.id.employeename_tv);
		sellBtn = (Button) findViewById(R.id.sell_btn);
		vipPanel = findViewById(R.id.vip_panel);
		vipNoTv = (TextView) findViewById(R.id.vipno_tv);

		scrollView = (HorizontalScrollView) findViewById(R.id.category_scrollview);
		categoryContainer = (LinearLayout) findViewById(R.id.category_container);
		currentViewHolder = new CategoryViewHolder();
		currentViewHolder.btn = allGoodsBtn = (Button) findViewById(R.id.allgoods_btn);
		billGoodsListView = (ListView) findViewById(R.id.billgoods_listview);
		billAdapter = new BillGoodsAdapter();
		billGoodsListView.setAdapter(billAdapter);

		goodsListView = (GridView) findViewById(R.id.goods_listview);
		goodsAdapter = new GoodsAdapter();
		goodsListView.setAdapter(goodsAdapter);
	}

	/**
	 * @Description 输入为价格时，按无码商品（编号“99999999”）加入订单；
	 *              否则按条码/电子秤码/商品码查找商品
	 */
	public void inputProductCode(boolean isScanner) {
		// Text is trimmed first, so input of only spaces does nothing.
		final String info = codeEt.getText().toString().trim();
		if (StringUtils.isNotBlank(info)) {
			if (LakalaApplication.saleSet != null) {
				//如果输入的信息为改价，且小于最大可改价，本次操作金额以输入为准，并列入无码商品售出；
				//本系统针对改价药品的默认编码是99999999，品名为“无码商品”
				if ("1".equals(LakalaApplication.saleSet.changeprice) && LakalaApplication.saleSet.maxprice != null
						&& (info.matches("\\d+") || info.matches("\\d+\\.\\d*"))
						&& info.length() < 6
						&& Double.valueOf(info) <= LakalaApplication.saleSet.maxprice.doubleValue()) {
					// Open-price path with sale settings. For example, with changeprice "1" and
					// maxprice 50, the input "12.5" matches the digit pattern, has under 6
					// characters and is at most 50, so an unnamed item priced 12.5 is added
					// without any lookup. The input "123456" fails the length test and is looked
					// up as a code.
					Goods goods = new Goods();
					goods.name = "无码商品";
					goods.code = "99999999";
					goods.sourceSellprice = (Double.parseDouble(info));
					goods.sellprice = (Double.parseDouble(info));
					goods.storeid = Integer.parseInt(LakalaApplication.getStoreId());
					goodsAdapter.selectGoods(goods);
					codeEt.setText("");
					return;
				}
			}
			else {
				// Without sale settings only a number with a dot passes, capped at 100. So "8.5"
				// becomes an open-price item, while "85" has no dot and is looked up as a code.
				if (info.matches("\\d+\\.\\d*") && info.length() < 6
						&& Double.valueOf(info) <= 100) {
					Goods goods = new Goods();
					goods.name = "无码商品";
					goods.code = "99999999";
					goods.sourceSellprice = (Double.parseDouble(info));
					goods.sellprice = (Double.parseDouble(info));
					goods.storeid = Integer.parseInt(LakalaApplication.getStoreId());
					goodsAdapter.selectGoods(goods);
					codeEt.setText("");
					return;
				}
			}
			// Scale barcodes are tried first. If none matches, the text is searched among local
			// goods and the first hit is added.
			if (filterElectronicScale(info) == false) {
				final ArrayList<Goods> goods = goodsDb.queryLikeGoods(storeid, info);
				//本地数据库查到商品，直接加到药品列表
				if (goods != null && !goods.isEmpty()) {
					// The first match goes through the stock check in selectGoods(Goods), so a
					// blocked item can leave the bill unchanged although the field is cleared.
					goodsAdapter.selectGoods(goods.get(0));
					codeEt.setText("");

				}
				//提示找不到商品，是否快速建档？
				else {
					//有网络时，先查询云端商品，再提示建档
					if (NetWorkState.isNetworkAvailable(getActivity())) {
						try {
							// The item name found by the cloud query fills in the create dialog.
							// sannerTime allows at most one prompt per second, so a scanner that
							// sends a code twice shows one dialog.
							new QueryCloundGoodsTask(info, new QueryCloundGoodsTask.FinishInter() {
								@Override
								public void onPostExecute(String itemName) {
									long now = new Date().getTime();
									if (now - sannerTime >= 1000) {// 1秒内连续弹框的话，只弹第一次
										sannerTime = now;
										RemindNoThisProduct(itemName, info);
									}
								}
							}).execute();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					//无网络，直接提示，是否快速建档？
					else {
						RemindNoThisProduct(null, info);
					}
				}
			}
		}
	}

	/**
	 * Time of the last "not found" prompt, used to suppress repeats within one second.
	 */
	private long sannerTime;

	/**
	 * SURE opens CreateGoodsDialog and CANCEL opens AddProductDialog. Both pass the Goods in
	 * params[0] to selectGoods, so new items also go through the stock check.
	 */
	private void RemindNoThisProduct(final String itemName, final String info) {
		codeEt.setText("");
		new ConfirmDialog(getActivity(), "提示", "货号[" + info + "]的商品不存，是否立即建档?",
				new IDialogListener() {

					@Override
					public void onSelect(Context ctx, IDialogEvent event,
							Object... params) {
						codeEt.setText("");
						if (IDialogEvent.SURE == event) {

							new CreateGoodsDialog(getActivity(), info,
									itemName, new IDialogListener() {

										@Override
										public void onSelect(Context ctx,
												IDialogEvent event,
												Object... params) {
											Goods goods = (Goods) params[0];
											goodsAdapter.selectGoods(goods);
										}

									}).show();
						}

						if (IDialogEvent.CANCEL == event) {

							codeEt.setText("");
							new AddProductDialog(getActivity(), info,itemName,
									new IDialogListener() {

										@Override
										public void onSelect(Context ctx,
												IDialogEvent event,
												Object... params) {
											Goods goods = (Goods) params[0];
											goodsAdapter.selectGoods(goods);
										}

									}).show();
						}
					}

				}).show();
	}

	/**
	 * Returns true only when a scale line was added. The code must have 13 characters, start with
	 * the configured prefix, and its last digit must equal the computed check digit. After the
	 * prefix come 5 digits of goods code and then 5 digits of amount or weight.
	 */
	private boolean filterElectronicScale(String code) {
		String startPrefix = SharedPreferencesUtil.getString("ELECTRONIC_START_PREFIX", "");
		if (StringUtils.isNotBlank(startPrefix)) {
			if (code.length() == 13 && code.startsWith(startPrefix)) {
				// 校验13位条码的最后一位校验位

				String parityBit = EclacteUtils.getBarCodeParityBit(code);
				String lastBit = code.substring(12);
				if (parityBit.equals(lastBit)) {
					String goodscode = code.substring(startPrefix.length(),
							startPrefix.length() + 5);// 取出5位商品编码代码
					// The scale type defaults to "12" (amount); "07" means weight. Any other
					// setting adds nothing and makes the method return false.
					String calcway = SharedPreferencesUtil.getString(
							"ELECTRONIC_SCALETYPE", "12");
					ArrayList<Goods> goodslist = goodsDb.fillGoodsWithCode(
							storeid, goodscode);
					int weightacc = 0;
					int cashacc = 0;
					String number = "";
					if (CollectionUtils.isNotEmpty(goodslist)) {
						number = code.substring(startPrefix.length() + 5,
								startPrefix.length() + 5 + 5);// 取出重量或者金额参数

						String cashbit = SharedPreferencesUtil.getString(
								"ELECTRONIC_CASH_BIT", "2");
						// cashacc and weightacc are the divisors that getNumberPow builds from the
						// configured digit counts; they scale the 5 raw digits into money or
						// weight.
						int weightbit = Integer.parseInt(SharedPreferencesUtil
								.getString("ELECTRONIC_WEIGHT_BIT", "2"));
						weightacc = DecimalUtils.getNumberPow(10, weightbit);
						cashacc = DecimalUtils.getNumberPow(10,
								Integer.parseInt(cashbit));

						Goods goods = goodslist.get(0);
						if ("1".equals(goods.valuationtype)) {
							// Amount mode: the digits over cashacc give the money, and the
							// quantity is the money divided by the unit price. For example, if
							// cashacc is 100, the digits 01250 give 12.50, and at 5.00 a unit the
							// quantity is 2.50.
							if ("12".equals(calcway)) {// 金额方式
								BigDecimal price = new BigDecimal(number)
										.divide(new BigDecimal(cashacc), 2,
												BigDecimal.ROUND_HALF_UP);
								BillOrder billOrder = new BillOrder(goods);
								billOrder.num =(DecimalUtils.formatComma2BigDecimal(price.divide(new BigDecimal(goods.sellprice), 2,
												BigDecimal.ROUND_HALF_UP)).doubleValue());

								billOrder.totalprice =(DecimalUtils.formatComma2BigDecimal(price).doubleValue());
								// Scale lines use the BillOrder overload, which skips the stock
								// query and member and promotion pricing and always adds a new
								// line.
								goodsAdapter.selectGoods(billOrder);
								return true;
							} else if ("07".equals(calcway)) {// 重量方式
								// Weight mode: the digits over weightacc give the quantity,
								// rounded to 2 places, and the total is quantity times unit price.
								// For example, if weightacc is 100, the digits 00075 give 0.75,
								// which costs 6.00 at 8.00 a unit.
								BigDecimal dnum = new BigDecimal(number)
										.divide(new BigDecimal(weightacc), 2,
												BigDecimal.ROUND_HALF_UP);
								BillOrder billOrder = new BillOrder(goods);
								billOrder.num = (DecimalUtils.formatComma2BigDecimal(dnum).doubleValue());

								billOrder.totalprice = (DecimalUtils.formatComma2BigDecimal(dnum.multiply(new BigDecimal(goods.sellprice))).doubleValue());

								goodsAdapter.selectGoods(billOrder);
								return true;
							}
						} else if ("2".equals(goods.valuationtype)) {
							if ("12".equals(calcway)) {// 金额方式
								BigDecimal price = new BigDecimal(number)
										.divide(new BigDecimal(cashacc), 2,
												BigDecimal.ROUND_HALF_UP);
								BillOrder billOrder = new BillOrder(goods);
								billOrder.num = (DecimalUtils.formatComma2BigDecimal(price.divide(new BigDecimal(goods.sellprice), 2,
												BigDecimal.ROUND_HALF_UP)).doubleValue());

								billOrder.totalprice = (DecimalUtils.formatComma2BigDecimal(price).doubleValue());
								goodsAdapter.selectGoods(billOrder);
								return true;
							} else if ("07".equals(calcway)) {// 重量方式
								BigDecimal dnum = new BigDecimal(number)
										.divide(new BigDecimal(weightacc), 2,
												BigDecimal.ROUND_HALF_UP);

								BillOrder billOrder = new BillOrder(goods);
								billOrder.num = (DecimalUtils.formatComma2BigDecimal(dnum).doubleValue());

								billOrder.totalprice = (DecimalUtils.formatComma2BigDecimal(dnum.multiply(new BigDecimal(goods.sellprice)))
										.doubleValue());
								goodsAdapter.selectGoods(billOrder);
								return true;
							}
						}
					}
				}

			}
		}
		return false;
	}

	@Override
	public void initEvents() {
		// Flips INPUT_TYPE between "1" (keyboard off, TYPE_NULL) and "0" (keyboard on). A missing
		// value counts as on, so the first tap turns the keyboard off.
		iv_input_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String flag = SharedPreferencesUtil.getString("INPUT_TYPE", "");
				if ("1".equals(flag)) {// 1-关;0开
					SharedPreferencesUtil.putString("INPUT_TYPE", "0");
					updateTipsInfo("打开键盘");
					codeEt.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					SharedPreferencesUtil.putString("INPUT_TYPE", "1");
					updateTipsInfo("关闭键盘");
					codeEt.setInputType(InputType.TYPE_NULL);// 关闭键盘即不弹出软键盘
				}

				// The icon is set from the value just stored, so it always matches the preference.
				String ison_off=SharedPreferencesUtil.getString("INPUT_TYPE", "");
				if("1".equals(ison_off)){
					iv_input_type.setImageResource(R.drawable.off);
				}else{
					iv_input_type.setImageResource(R.drawable.on);
				}
			}
		});

		// Enter on key release removes any pending fuzzy search so it cannot replace the grid
		// afterward, then handles the code. Only that key event is consumed.
		codeEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isValid = false;
				if (KeyEvent.ACTION_UP == event.getAction()
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					handler.removeMessages(QUERY_GOOGS);
					inputProductCode(true);
					isValid = true;
				}
				return isValid;
			}
		});

		// 商品的模糊搜索
		codeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String info = s.toString();
				if (StringUtils.isNotBlank(info)) {
					handler.removeMessages(QUERY_GOOGS);
					Message msg = handler.obtainMessage(QUERY_GOOGS, info);
					handler.sendMessageDelayed(msg, 700);
				}
			}
		});
		// SURE saves the exit time, finishes the activity, closes the printer and ends the
		// process. CANCEL opens cashier reconciliation, but only for users with that role.
		findViewById(R.id.left_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShiftDialog(getActivity(), "退出提示",
						"退出系统前，是否进行收银对账?", new IDialogListener() {

							@Override
							public void onSelect(Context ctx,
									IDialogEvent event, Object... params) {
								if (IDialogEvent.SURE == event) {
									String Exit_Time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
									SharedPreferencesUtil.putString("EXITTIME", Exit_Time);
									getActivity().finish();
									PrintDev.close(LakalaApplication
											.getInstance());
									System.exit(0);
								}
								if (IDialogEvent.CANCEL == event) {
									if (CashierCheckUtils
											.hasCashierRole(CashierRoleEnum.收银对账)) {
										Intent intent = new Intent(
												getActivity(),
												Cashier_Check_Dialog.class);
										intent.putExtra("params", "main");
										startActivity(intent);
									}
								}
							}
						}).show();
			}
		});

		// Moves the category bar 200 px left, stopping at 0.
		findViewById(R.id.scrollleft_img).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int x = scrollView.getScrollX();
						int y = scrollView.getScrollY();
						x -= 200;
						if (x > 0) {
							scrollView.scrollTo(x, y);
						} else {
							scrollView.scrollTo(0, y);
						}
					}
				});

		// Moves the bar 200 px right; HorizontalScrollView.scrollTo itself stops at the far end.
		findViewById(R.id.scrollright_img).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int x = scrollView.getScrollX();
						int y = scrollView.getScrollY();
						x += 200;
						if (x > 0) {
							scrollView.scrollTo(x, y);
						} else {
							scrollView.scrollTo(0, y);
						}
					}
				});

		// Shows the first 50 goods at once, then loadGoold swaps in the full list. A new holder is
		// created that points at this button.
		findViewById(R.id.allgoods_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentViewHolder != null) {
							currentViewHolder.btn
									.setBackgroundDrawable(getResources()
											.getDrawable(R.color.cddd));
						}

						goods = goodsDb
								.getAllGoodsLimit(storeid, 50);
						System.out.println("--------------goods---------"
								+ goods.size());
						goodsAdapter.notifyDataSetChanged();
						loadGoold("");
						currentViewHolder = new CategoryViewHolder();
						currentViewHolder.btn = allGoodsBtn;
						currentViewHolder.btn
								.setBackgroundDrawable(getResources()
										.getDrawable(R.color.orange_nor));
					}
				});

		// Unlike Enter, this does not remove a pending fuzzy search.
		findViewById(R.id.search_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String info = codeEt.getText().toString().trim();
				if (StringUtils.isNotBlank(info)) {
					inputProductCode(false);
				} else {
					showToastMsg("请输入商品码或价格");
				}
			}
		});

		findViewById(R.id.more_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((PosWorkUI) getActivity()).toggle();
			}
		});

		// When IS_SHOW_SELLER is "1", settling waits until a seller is picked; closing the dialog
		// without CHOOSE does not settle.
		sellBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (billOrders.isEmpty()) {
					updateTipsInfo("无交易商品, 无需结算!");
				} else {

					String isshowseller = SharedPreferencesUtil.getString(
							"IS_SHOW_SELLER", "0");
					if (isshowseller.equals("1")) {
						new EmpolyeeDialog(getActivity(), new IDialogListener() {

							@Override
							public void onSelect(Context ctx,
									IDialogEvent event, Object... params) {
								if (event == IDialogEvent.CHOOSE) {
									Employee employee = (Employee) params[0];
									updateEmployee(employee);

									jumpToSellout();
								}
							}
						}).show();
					} else {
						jumpToSellout();
					}

				}
			}


		});



	}
	/**
	 * The result goes back to the activity under PosWorkUI.SELL_OUT, not to this fragment. amount
	 * is the signed total from reTotal.
	 */
	private void jumpToSellout() {
		double amount = reTotal();
		Intent intent = new Intent(getActivity(), SellOutUI.class);
		intent.putExtra("billno", billno);
		intent.putExtra("amount", amount);
		intent.putExtra("member", memberInfo);
		intent.putExtra("employee", currentEmployee);
		// paymethod 2 marks a refund settlement and 1 a sale.
		if (posState == PosEnum.REJECT) {
			intent.putExtra("paymethod", 2);
		} else {

			intent.putExtra("paymethod", 1);
		}



		// An ArrayList picks the Serializable overload of putExtra, so BillOrder and what it holds
		// must be serializable.
		intent.putExtra("billOrders", billOrders);
		getActivity().startActivityForResult(intent, PosWorkUI.SELL_OUT);

	}

	/** 保存挂单 **/
	public void saveHandBill() {
		// The header and the lines are saved first, then the screen is reset to a new bill. The
		// seller is kept.
		HangBill hb = new HangBill();
		hb.storeid = this.storeid;
		hb.billno = billno;
		hb.salemoney = reTotal();
		if (memberInfo != null) {
			hb.membercode = memberInfo.getCode();
			hb.membername = memberInfo.getName();
			hb.memberid = memberInfo.getId();
		}
		handbillDb.saveHandBill(hb);// 保存挂单
		handbillGoodsDb.saveGoods(billOrders);// 保存挂单商品
		// memberInfo is cleared before updateMemberInfo is called, so that call hides the member
		// panel instead of repricing.
		memberInfo = null;// 挂单的同时清空会员状态
		billOrders.clear();
		billAdapter.notifyDataSetChanged();
		calcuateTotal();// 清空后，售价总额变0
		newBill();
		updatePosState(PosEnum.INIT);
		updateMemberInfo(memberInfo);
	}

	/**
	 * Rebuilds the whole bar from categoties on each call. A category with id -1 behaves like the
	 * all-goods button.
	 */
	public void renderCategory() {
		categoryContainer.removeAllViews();
		for (int i = 0; i < categoties.size(); i++) {
			final Category category = categoties.get(i);
			View view = layoutInflater.inflate(R.layout.ui_category_item, null);
			final CategoryViewHolder holder = new CategoryViewHolder(view);
			holder.btn.setText(category.name);
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (currentViewHolder != null) {
						currentViewHolder.btn
								.setBackgroundDrawable(getResources()
										.getDrawable(R.color.cddd));
					}

					if (category.id == -1) {

						// Each tap shows 50 rows at once and then starts a background load of the
						// full list for the category.
						goods = goodsDb.getAllGoodsLimit(storeid, 50);
						goodsAdapter.notifyDataSetChanged();
						loadGoold("");
					} else {
						goods = goodsDb.getAllGoodsLimit(storeid, "" + category.id, 50);
						goodsAdapter.notifyDataSetChanged();
						loadGoold("" + category.id);
					}

					currentViewHolder = holder;
					currentViewHolder.btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.color.orange_nor));
				}
			});
			categoryContainer.addView(view);
		}
	}

	/**
	 * SynService.run executes inline on the background thread. In onPostExecute, isOk and getMsg
	 * from MyAsyncTask decide between redrawing categories and showing a toast.
	 */
	class LoadServiceDataTask extends MyAsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isOk()) {
				categoties = categoryDb.getAllCategory(storeid);
				renderCategory();
			} else {
				showToastMsg(getMsg());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 从服务端同步数据
			new SynService(getActivity(), storeid,
					SynService.ALL, null).run();
			type = "1";
			return null;
		}

	}

	/** 当会员发生改变时，重新计算折扣 **/
	public void updateBillMessage() {
		// Each line's price becomes the member percent of its original price, and its total
		// becomes quantity times that price. memberInfo must be set and its percent must be
		// numeric, otherwise parseInt throws.
		for (BillOrder order : billOrders) {
			order.goods.sellprice = DecimalUtils.getPercent(order.goods.sourceSellprice, Integer.parseInt(memberInfo.getPercent()));
			order.totalprice = order.num * order.goods.sellprice;
			billAdapter.notifyDataSetChanged();
			calcuateTotal();
		}

	}

	/**
	 * The no-argument constructor serves the all-goods button, whose btn is assigned by hand.
	 */
	class CategoryViewHolder {
		Button btn;

		CategoryViewHolder() {
		}

		CategoryViewHolder(View view) {
			btn = (Button) view.findViewById(R.id.category_btn);
		}
	}

	/**
	 * Caches the views of one goods grid cell.
	 */
	class GoodsViewHolder {
		TextView goodsCode1;
		TextView goodsName1;
		TextView goodsPrice1;
		View panel1;

		GoodsViewHolder(View view) {
			goodsCode1 = (TextView) view.findViewById(R.id.goodscode1_tv);
			goodsName1 = (TextView) view.findViewById(R.id.goodsname1_tv);
			goodsPrice1 = (TextView) view.findViewById(R.id.goodsprice1_tv);
			panel1 = view.findViewById(R.id.panel1);
		}
	}

	/**
	 * Caches the views of one bill row, including the operation buttons shown for the selected
	 * row.
	 */
	class BillGoodsViewHolder {
		TextView tv_devider;
		TextView tv_saleprice;
		View dataPanel;
		View detailPanel;
		View operationPanel;
		TextView indexTv;
		TextView goodsNameTv;
		TextView goodsCodeTv;
		TextView goodsPriceTv;
		TextView totalPriceTv;
		TextView goodsNumTv;
		Button saleBtn;
		Button addBtn;
		Button decBtn;
		Button sendBtn;

		BillGoodsViewHolder(View view) {
			tv_devider = (TextView) view.findViewById(R.id.tv_devider);
			tv_saleprice = (TextView) view.findViewById(R.id.tv_saleprice);
			dataPanel = view.findViewById(R.id.data_panel);
			detailPanel = view.findViewById(R.id.detail_panel);
			operationPanel = view.findViewById(R.id.operation_panel);
			indexTv = (TextView) view.findViewById(R.id.index_tv);
			goodsNameTv = (TextView) view.findViewById(R.id.goodsname_tv);
			goodsCodeTv = (TextView) view.findViewById(R.id.goodscode_tv);
			goodsPriceTv = (TextView) view.findViewById(R.id.goodsprice_tv);
			totalPriceTv = (TextView) view.findViewById(R.id.totalsprice_tv);
			goodsNumTv = (TextView) view.findViewById(R.id.goodsnum_tv);
			saleBtn = (Button) view.findViewById(R.id.goodssale_btn);
			addBtn = (Button) view.findViewById(R.id.goodsadd_btn);
			decBtn = (Button) view.findViewById(R.id.goodsdec_btn);
			sendBtn = (Button) view.findViewById(R.id.goodssend_btn);
		}

	}

	/**
	 * Rows read billOrders live, so any change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	public class BillGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return billOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			final BillGoodsViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.ui_billorder_item, null);
				holder = new BillGoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BillGoodsViewHolder) convertView.getTag();
			}

			final BillOrder bill = billOrders.get(position);
			billAdapter.notifyDataSetChanged();

			holder.indexTv.setText("" + (position + 1));
			holder.goodsCodeTv.setText(bill.goods.code);
			holder.goodsNameTv.setText(bill.goods.name);

			BigDecimal decimal_bill_totalprice = LakalaApplication
					.getSaleSetBigDecimal(bill.totalprice);

			double double_bill_totalprice = decimal_bill_totalprice
					.doubleValue();

			// Refund rows show a minus sign on the total and the quantity. The stored values stay
			// positive, because lines added in REJECT have their totals made positive.
			if (posState == PosEnum.REJECT) {
				holder.totalPriceTv.setText("￥-"
						+ Math.abs(double_bill_totalprice));

				// 单价（点击后弹出修改价格的对话框）
				holder.goodsPriceTv.setText("￥"
						+ MathUtils.getFormat2(bill.goods.sellprice));

				holder.goodsPriceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

				if (bill.goods.sellprice != bill.goods.sourceSellprice) {
					holder.tv_saleprice.setVisibility(View.VISIBLE);
					holder.tv_devider.setVisibility(View.VISIBLE);
					holder.tv_saleprice.setText("￥"
							+ MathUtils.getFormat2(bill.goods.sourceSellprice));
					holder.tv_saleprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);

				} else {
					holder.tv_saleprice.setVisibility(View.GONE);
					holder.tv_devider.setVisibility(View.GONE);
				}
				// 数量（点击后弹出修改数量的对话框）
				holder.goodsNumTv.setText("-" + MathUtils.getFormat2(bill.num));
				holder.goodsNumTv.getPaint()
						.setFlags(Paint.UNDERLINE_TEXT_FLAG);

			} else {

				holder.totalPriceTv.setText("￥"+MathUtils.getFormat2(double_bill_totalprice));

				// 单价（点击后弹出修改价格的对话框）
				holder.goodsPriceTv.setText("￥"
						+ MathUtils.getFormat2(bill.goods.sellprice));
				holder.goodsPriceTv.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);

				// 如果sellprice(运算后的结果)!=source(未运算的原价)需要进行展示对比
				if (bill.goods.sellprice != bill.goods.sourceSellprice) {
					holder.tv_devider.setVisibility(View.VISIBLE);
					holder.tv_saleprice.setVisibility(View.VISIBLE);
					holder.tv_saleprice.setText("￥"
							+ MathUtils.getFormat2(bill.goods.sourceSellprice));
					holder.tv_saleprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);

				} else {
					holder.tv_saleprice.setVisibility(View.GONE);
					holder.tv_devider.setVisibility(View.GONE);
				}
				// 数量（点击后弹出修改数量的对话框）
				holder.goodsNumTv.setText("" + MathUtils.getFormat2(bill.num));
				holder.goodsNumTv.getPaint()
						.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}

			// Only the selected row shows its operation buttons; tapping a detail panel moves the
			// selection to that row.
			if (bill.isSelect) {
				holder.operationPanel.setVisibility(View.VISIBLE);
				holder.dataPanel.setBackgroundResource(R.color.order_select_item);
			} else {
				holder.operationPanel.setVisibility(View.GONE);
				holder.dataPanel.setBackgroundResource(R.color.transparent);
			}
			holder.goodsPriceTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog changes the line in place. Whatever the event, the listener then
					// recomputes the line with reCalcuate and refreshes the bill total.
					new ChangePriceDialog(getActivity(), bill,
							new IDialogListener() {
								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									bill.reCalcuate();
									billAdapter.notifyDataSetChanged();
									calcuateTotal();
								}
							}).show();
				}
			});
			holder.goodsNumTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ChangeNumDialog(getActivity(), bill,
							new IDialogListener() {
								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									System.out.println("---------商品数量为------"
											+ bill.num);
									bill.reCalcuate();
									billAdapter.notifyDataSetChanged();
									calcuateTotal();
								}
							}).show();
				}
			});
			holder.detailPanel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (BillOrder order : billOrders) {
						order.isSelect = false;
					}
					bill.isSelect = true;
					billAdapter.notifyDataSetChanged();
				}
			});

			holder.addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds one unit and recomputes the line; the stock query of selectGoods is not
					// run here.
					bill.num += 1;
					bill.reCalcuate();
					billAdapter.notifyDataSetChanged();
					calcuateTotal();
				}
			});

			holder.sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the gift role, get_Cashier_Check, called through the activity's
					// fragment, sets the totals of the selected rows to 0.
					if (CashierCheckUtils
							.hasCashierRole(CashierRoleEnum.赠送权限)) {
						PosWorkUI.instance.mainWorkFgt.get_Cashier_Check();
					} else {
						showToastMsg("您没有赠送权限");
					}
				}
			});

			holder.saleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A manual discount needs the role and a discountable item. Goods covered by a
					// promotion may be discounted only when promotionPercent is "Y".
					// CheckPromotionId also writes the plan id into goods.promoid.
					if (CashierCheckUtils
							.hasCashierRole(CashierRoleEnum.单品折扣)) {
						if (bill.goods.isCanSaleOff()) {
							if (CheckPromotionId(bill.goods) == -1) {
								new SaleOffDialog(getActivity(), bill,
										new IDialogListener() {
											@Override
											public void onSelect(Context ctx,
													IDialogEvent event,
													Object... params) {
												if (IDialogEvent.SURE == event) {
													calcuateTotal();
													billAdapter
															.notifyDataSetChanged();
												}
											}
										}).show();
							} else {
								if ("Y".equals(keyvalue_promotionPercent)) {
									new SaleOffDialog(getActivity(), bill,
											new IDialogListener() {
												@Override
												public void onSelect(Context ctx,
														IDialogEvent event,
														Object... params) {
													if (IDialogEvent.SURE == event) {
														calcuateTotal();
														billAdapter
																.notifyDataSetChanged();
													}
												}
											}).show();
								} else {
									showToastMsg("后台已经设置了促销商品不能打折");
								}
							}
						} else {
							showToastMsg("当前商品不可以进行折扣！");
						}
					} else {
						showToastMsg("您没有折扣权限");
					}
				}
			});

			holder.decBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// When the quantity drops to 0 or below, the line is removed and the row above
					// it is selected, or the new first row when the first row was removed; an
					// empty bill goes back to INIT. For example, removing index 2 of 3 selects
					// index 1.
					bill.num -= 1;

					if (bill.num <= 0) {

						int index = billOrders.indexOf(bill);
						billOrders.remove(index);
						if (index > 0) {

							billOrders.get(index - 1).isSelect = true;

						} else {
							if (!billOrders.isEmpty()) {
								billOrders.get(index).isSelect = true;
							} else if (billOrders.isEmpty()) {

								updatePosState(PosEnum.INIT);
							}

						}
						billAdapter.notifyDataSetChanged();
						calcuateTotal();
					} else {
						bill.reCalcuate();
						billAdapter.notifyDataSetChanged();
						calcuateTotal();
					}
				}
			});

			return convertView;
		}
	}

	/** 按会员类型设置商品的会员价 **/
	private void checkMemberPrice(Goods goods) {
		// Member type "1" keeps the price, "2" uses memberprice when it is positive, "3" applies
		// the member percent to the original price, and "4" uses the second member price. Nothing
		// changes without a member or for goods that cannot be discounted.
		if (memberInfo != null && goods.isCanSaleOff() == true) {
			LogUtils.v("会员的类型：" + memberInfo.getPrefetype());

			if ("1".equals(memberInfo.getPrefetype())) {// 原价
			} else if ("2".equals(memberInfo.getPrefetype())) {

				if (goods.memberprice > 0) {
					goods.sellprice = goods.memberprice;
				}
			} else if ("3".equals(memberInfo.getPrefetype())) {
				goods.sellprice = DecimalUtils.getPercent(goods.sourceSellprice,
						Integer.parseInt(memberInfo.getPercent()));
			} else if ("4".equals(memberInfo.getPrefetype())) {
				goods.sellprice = goods.getMemberprice2();
			}
		}
	}

	/**
	 * With a member, the plan search order is: the plan for the member's level, else the member
	 * plan, else the default plan. Without a member it is: the all-customers plan, else the
	 * non-member plan, else the default plan. The first plan found is used only if it lists the
	 * goods; no later plan is tried.
	 */
	private void checkGoodsPromotionplan(Goods goods) {
		Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
		PromotionSort ps = map.get(goods.getId());
		if (ps != null) {
			if (memberInfo != null) {
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						// Discount plan: original price times discount over 100, rounded to 2
						// places, and the line keeps the lower of this and its current price. For
						// example, an original of 20.00 at discount 85 gives 17.00, so a member
						// price of 16.00 is kept.
						if (PromotionSaleEnum.折扣.isType(pp)) {
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
													  .multiply(new BigDecimal(rela.getDiscount()))
													  .divide(new BigDecimal(100)).doubleValue(), 2);
							// When memberPercent is "2" and promotionPercent is "Y", the discount
							// is applied to the current member price instead. For example, 16.00 ×
							// 85 / 100 = 13.60.
							if(keyvalue_memberpercent.equals("2") && keyvalue_promotionPercent.equals("Y")){
								goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice)
														  .multiply(new BigDecimal(rela.getDiscount()))
														  .divide(new BigDecimal(100)).doubleValue(), 2);
							}else{
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							}
						} else if (PromotionSaleEnum.金额.isType(pp)) {
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
						}
					}
				} else {
					pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if (pp != null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							if (PromotionSaleEnum.折扣.isType(pp)) {
								double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
														  .multiply(new BigDecimal(rela.getDiscount()))
														  .divide(new BigDecimal(100)).doubleValue(), 2);

								if(keyvalue_memberpercent.equals("2") && keyvalue_promotionPercent.equals("Y")){
									goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice)
															  .multiply(new BigDecimal(rela.getDiscount()))
															  .divide(new BigDecimal(100)).doubleValue(), 2);
								}else{
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							} else if (PromotionSaleEnum.金额.isType(pp)) {
								double price = rela.getSellprice().doubleValue();
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							}
						}
					} else {
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								if (PromotionSaleEnum.折扣.isType(pp)) {
									double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
															  .multiply(new BigDecimal(rela.getDiscount()))
															  .divide(new BigDecimal(100)).doubleValue(), 2);

									if(keyvalue_memberpercent.equals("2") && keyvalue_promotionPercent.equals("Y")){
										goods.sellprice = DecimalUtils.round(new BigDecimal(goods.sellprice)
																  .multiply(new BigDecimal(rela.getDiscount()))
																  .divide(new BigDecimal(100)).doubleValue(), 2);
									}else{
										goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
									}
								} else if (PromotionSaleEnum.金额.isType(pp)) {
									double price = rela.getSellprice().doubleValue();
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							}
						}
					}
				}
			} else {
				// Without a member the stacking setting is not checked; the lower of the two
				// prices always wins.
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						if (PromotionSaleEnum.折扣.isType(pp)) {
							double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
													  .multiply(new BigDecimal(rela.getDiscount()))
													  .divide(new BigDecimal(100)).doubleValue(), 2);
							goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
						} else if (PromotionSaleEnum.金额.isType(pp)) {
							double price = rela.getSellprice().doubleValue();
							goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
						}
					}
				} else {
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if (pp != null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							if (PromotionSaleEnum.折扣.isType(pp)) {
								double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
														  .multiply(new BigDecimal(rela.getDiscount()))
														  .divide(new BigDecimal(100)).doubleValue(), 2);
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							} else if (PromotionSaleEnum.金额.isType(pp)) {
								double price = rela.getSellprice().doubleValue();
								goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
							}
						}
					} else {
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								if (PromotionSaleEnum.折扣.isType(pp)) {
									double price = DecimalUtils.round(new BigDecimal(goods.sourceSellprice)
															  .multiply(new BigDecimal(rela.getDiscount()))
															  .divide(new BigDecimal(100)).doubleValue(), 2);
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								} else if (PromotionSaleEnum.金额.isType(pp)) {
									double price = rela.getSellprice().doubleValue();
									goods.sellprice = goods.sellprice > price ? price : goods.sellprice;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Follows the same plan search as checkGoodsPromotionplan but only reports the plan id, which
	 * it also writes into goods.promoid. Returns -1 when the chosen plan does not list the goods
	 * or no plan is found.
	 */
	private int CheckPromotionId(Goods goods) {
		Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
		PromotionSort ps = map.get(goods.getId());
		if (ps != null) {
			if (memberInfo != null) {
				PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.promoid;
					}
				} else {
					pp = ps.getPromotionPlan(PromotionEnum.会员.getValue());
					if (pp != null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							return goods.promoid;
						}
					} else {
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								return goods.promoid;
							}
						}
					}
				}
			} else {
				PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
				if (pp != null) {
					PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
					if (rela != null) {
						goods.promoid = pp.getId();
						return goods.promoid;
					}
				} else {
					pp = ps.getPromotionPlan(PromotionEnum.非会员.getValue());
					if (pp != null) {
						PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
						if (rela != null) {
							goods.promoid = pp.getId();
							return goods.promoid;
						}
					} else {
						pp = ps.getDefaultPromotionPlan();
						if (pp != null) {
							PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
							if (rela != null) {
								goods.promoid = pp.getId();
								return goods.promoid;
							}
						}
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Sets the total of each selected line to 0 and leaves its price and quantity as they are.
	 */
	public void get_Cashier_Check() {
		for (BillOrder orders : billOrders) {
			for (int i = 0; i < billOrders.size(); i++) {
				if (billOrders.get(i).isSelect == true) {
					billOrders.get(i).totalprice = 0;

				}
			}
		}
		billAdapter.notifyDataSetChanged();
		calcuateTotal();

	}

	/**
	 * 按会员价重新计算订单商品的价格，取较低者
	 */
	private void selectPrice(int flag) {
		// Lines with a unit price of 0 or less are skipped. For the others, the unit price is
		// replaced by what Compare_two returns for the current and member prices, and the line
		// total is recomputed.
		for (int i = 0; i < billOrders.size(); i++) {
			BillOrder item = billOrders.get(i);
			Goods goodsBean = item.goods;

			if (item.goods.sellprice > 0) {
				double checkMemberPrice = 0;
				// 当前操作是重新计算会员优先价的情况下
				if (flag == 1) {
					checkMemberPrice = checkMemberPrice(item, 1);
				} else if (flag == 2) {// 当前操作是重新计算促销优先价的情况下
					checkMemberPrice = checkMemberPrice(item, 2);
				}

				double min = CompareNumber.Compare_two(goodsBean.sellprice,
						checkMemberPrice);
				goodsBean.sellprice = min;
				item.reCalcuate();
			}
		}
	}

	/**
	 * @Description 
	 * 1、 条件：商品可以打折
	 * 2、 flag=1 表示从原价获得会员价；其他从现价计算会员价
	 * 3、 根据会员的类型，选择相应的会员价，并返回最终的会员价格
	 */
	public double checkMemberPrice(final BillOrder bean,int flag) {
		// memberInfo is read without a null check, so a member must be set first, as
		// updateMemberInfo does. For type "3", flag 1 applies the percent to the original price
		// and any other flag applies it to the current, possibly promoted, price. Type "1",
		// unknown types and goods that cannot be discounted return the current price unchanged.
		final Goods goods = bean.goods;

		LogUtils.v("菜品的sourcePrice:" + goods.sourceSellprice);
		double mPrice = goods.sellprice;
		if (goods.isCanSaleOff() == true) {
			if ("1".equals(memberInfo.getPrefetype())) {// 原价

			} else if ("2".equals(memberInfo.getPrefetype())) {
				if (goods.memberprice > 0) {
					mPrice = goods.memberprice;
				}
			} else if ("3".equals(memberInfo.getPrefetype())) {

				if (flag == 1) {// 从原价获得会员价
					mPrice = DecimalUtils.getPercent(
							goods.sourceSellprice,
							Integer.parseInt(memberInfo.getPercent()));
				} else { // 从现价获得会员价
					mPrice = DecimalUtils.getPercent(goods.sellprice,
							Integer.parseInt(memberInfo.getPercent()));
				}

			} else if ("4".equals(memberInfo.getPrefetype())) {
				mPrice = goods.getMemberprice2();

			}

		}
		return mPrice;
	}

	class Query_GoodsStock_Task extends MyAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Posts parentstoreid to listPayWay.do. On type "1" with a data array, each item is mapped to
	 * OtherPaymethod with fastjson, then the local table is cleared and refilled. Any other reply
	 * leaves the table untouched. type and msg stay on the task.
	 */
	class Other_Paymethod_Asynctask extends MyAsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String parentstoreid = SharedPreferencesUtil.getString(
					"LAST_LOGIN_PARENT_STORE_ID", "");
			String url = Net.URL + "/param/listPayWay.do";

			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] {
					"parentstoreid" }, parentstoreid);
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				if ("1".equals(type)) {
					JSONArray data_array = obj.getJSONArray("data");
					if (data_array != null) {
						for (int i = 0; i < data_array.size(); i++) {
							JSONObject item = data_array.getJSONObject(i);
							OtherPaymethod pay = JSON
									.toJavaObject(item,
											OtherPaymethod.class);
							pay_arraylist.add(pay);
						}
						otherpaymethodDb.delete();
						otherpaymethodDb.saveOtherPayMethod(pay_arraylist);
					}
				}
			}
			return null;
		}
	}
	/**
	 * Pay methods parsed by Other_Paymethod_Asynctask before they are saved.
	 */
	ArrayList<OtherPaymethod> pay_arraylist = new ArrayList<OtherPaymethod>();

	/**
	 * Grid over goods; a null list shows no cells. Tapping a cell runs selectGoods(Goods) for that
	 * item.
	 */
	class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goods != null ? goods.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			GoodsViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.ui_goods_item,
						null);
				holder = new GoodsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			final Goods goods1 = goods.get(position);
			holder.goodsCode1.setText(goods1.code);
			holder.goodsName1.setText(goods1.name);
			if (LakalaApplication.getMachType() == 4) {
				holder.goodsName1.setTextColor(Color.BLACK);
			}
			// The price is followed by the goods' valuation text.
			holder.goodsPrice1.setText("￥" + goods1.sellprice
					+ goods1.getValuationDes());
			holder.panel1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGoods(goods1);
				}
			});
			return convertView;
		}

		/** 选中商品 **/
		public void selectGoods(BillOrder billOrder) {
			// Always appends a new line, even for goods already on the bill, and applies no member
			// or promotion pricing. In REJECT the total is made positive and the state is kept;
			// otherwise the state becomes PICKGOODS.
			if (billOrder != null) {
				// 客显
				customDisDev.show(billOrder);
				// billOrders
				for (final BillOrder bb : billOrders) {
					bb.isSelect = false;
				}
				billOrder.billno = billno;
				billOrders.add(billOrder);

				if (posState == PosEnum.REJECT) {
					billOrder.totalprice = Math.abs(billOrder.totalprice);
				} else {
					updatePosState(PosEnum.PICKGOODS, billOrder.goods.name);
				}

				billOrder.isSelect = true;

				billAdapter.notifyDataSetChanged();
				// Passing the size, one past the last index, scrolls the list to its end.
				billGoodsListView.setSelection(billOrders.size());
				calcuateTotal();
			}

		}
		/** 选中商品：有网络时先查询联网库存，再按负库存参数处理 **/
		public void selectGoods(final Goods goods) {
			if (NetWorkState
					.isNetworkAvailable(getActivity()) == true) {
				// Cleared before each query, so a count left from an earlier item cannot decide
				// this one.
				MainWorkFgt.this.stockCount = null;
				try {
					Thread th = new Thread(new Runnable() {
						public void run() {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// The request's json field carries the goods code as note and the
							// stock store id.
							map.put("note", goods.getCode());
							map.put("storeid", QueryStockStoreid);
							JSONObject obj = HttpPostClient.sendReqJson(Constant.Query_Stock,
									new String[] { "json" }, JSON
											.toJSONString(map));
							if (obj != null) {
								String type = obj.getString("type");
								obj.getString("msg");
								if ("1".equals(type) && CollectionUtils.isNotEmpty(obj.getJSONArray("data"))) {
									JSONArray array = obj.getJSONArray("data");
									// Only the first row of "data" is read. An empty or missing
									// array gives no count.
									JSONObject object = array.getJSONObject(0);
									if (StringUtils.isNotBlank(object
											.getString("count"))) {
										int count = object.getInteger("count");
										MainWorkFgt.this.stockCount = count;
									}
								}
							}

						}
					});
					th.start();
					// join() blocks the calling thread, usually the UI thread, until the stock
					// request returns. The stockCount check below needs the reply first, so the order
					// cannot change without reworking that check.
					th.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// stockCount is cleared before each query, so a query that fails, or returns no count,
				// adds the goods as offline does; a count of 0 or less falls into the
				// negative-stock rules.
				if (MainWorkFgt.this.stockCount != null && MainWorkFgt.this.stockCount <= 0) {
					// When stock is 0 or less: "1" adds the item silently, "2" warns and then adds
					// it, "3" shows a blocking alert and adds nothing, and any other value adds
					// nothing.
					if("1".equals(Stock_Params)){
						getGoods(goods);
					}else if("2".equals(Stock_Params)){
						showToastMsg("此商品现在处于负库存状态");
						getGoods(goods); 
					}else if("3".equals(Stock_Params)){
						// runOnUiThread runs the dialog code at once on the main thread, or posts
						// it there when called from another thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 弹出对话框
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage("该商品现在处于负库存状态,不允许出库！");
								builder.setTitle("提示");

								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											 public void onClick(DialogInterface dialog,
											 int which) {
												 dialog.dismiss();
											 }

										});


									builder.create().show();
							}
						});
					}

				} else {
					getGoods(goods);
					MainWorkFgt.this.stockCount = 0;
				}

			} else {
				// With no network the item is added without any stock check.
				getGoods(goods);
			}
		}

		/**
		 * When SYS_AUTO_TOTAL_GOODS is "1", goods with a nonzero id whose id and code match an
		 * existing line add one unit to that line instead of creating a new one.
		 */
		public void getGoods(Goods goods) {
			if (goods != null) {
				// 客显
				customDisDev.show(goods);
				// billOrders
				for (final BillOrder bb : billOrders) {
					bb.isSelect = false;
				}

				BillOrder bo = null;
				int goodsindex = -1;
				if ("1".equals(SharedPreferencesUtil.getString(
						"SYS_AUTO_TOTAL_GOODS", ""))) {
					if (goods.id != 0) {
						for (int index = 0; index < billOrders.size(); index++) {
							final BillOrder bb2 = billOrders.get(index);
							if (bb2.goods.id == goods.id
									&& bb2.goods.code.equals(goods.code)) {
								goodsindex = index;
								bb2.num += 1;
								bo = bb2;
								break;
							}
						}
					}
				}
				if (bo == null) {
					// Member pricing runs before promotions, because promotions compare against,
					// or stack on, the member price.
					bo = new BillOrder(goods);
					checkMemberPrice(bo.goods);
					checkGoodsPromotionplan(bo.goods);
					bo.billno = billno;
					billOrders.add(bo);
				}
				bo.reCalcuate();

				// In REJECT the total is stored positive; the adapter and reTotal add the sign.
				if (posState == PosEnum.REJECT) {
					bo.totalprice = Math.abs(bo.totalprice);
				} else {
					updatePosState(PosEnum.PICKGOODS, goods.name);
				}

				bo.isSelect = true;

				billAdapter.notifyDataSetChanged();
				// A merged line scrolls to its own row, and a new line scrolls to the end.
				if (goodsindex >= 0) {
					billGoodsListView.setSelection(goodsindex);
				} else {
					billGoodsListView.setSelection(billOrders.size());
				}

				calcuateTotal();
			}
		}
	}
}

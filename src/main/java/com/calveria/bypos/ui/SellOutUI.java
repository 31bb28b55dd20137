/*
 * Collects payment for a bill, or pays out a refund, after the calling screen passes in the
 * amount, bill number, member, employee and line items. Four shared amounts drive the whole flow:
 * saleAmount (bill total), remainAmount (still owed), payAmount (already collected) and
 * inputTotalMoney (the current entry). Cash, Alipay or WeChat (scanned barcode or displayed QR
 * code), bank card and store-defined other tenders each update these amounts, and once nothing is
 * owed they call doPay. doPay works out change, opens the drawer, prints one ticket, saves the
 * payment through paymentSuccess, starts an upload and finishes with result extras. The same
 * screen can also apply a whole-bill discount, which rewrites line totals, or save the bill as a
 * presale. A QR payment is created on a worker thread, and its status is then polled every two
 * seconds through mHandler and queryTimer.
 */
package com.calveria.bypos.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.db.OtherPayMethodDB;
import com.calveria.bypos.db.PaymentDB;
import com.calveria.bypos.db.PaymentDetailDB;
import com.calveria.bypos.db.PaymentPayDB;
import com.calveria.bypos.db.PresellDB;
import com.calveria.bypos.db.PresellDetailDB;
import com.calveria.bypos.db.SysparmsDb;
import com.calveria.bypos.dev.CustomDisplayDev;
import com.calveria.bypos.dev.PrintDev;
import com.calveria.bypos.dialog.BankPayDialog;
import com.calveria.bypos.dialog.EmpolyeeDialog;
import com.calveria.bypos.dialog.IDialogEvent;
import com.calveria.bypos.dialog.IDialogListener;
import com.calveria.bypos.dialog.QRCodeDialog;
import com.calveria.bypos.dialog.SaleOffDialog;
import com.calveria.bypos.dialog.ScanPayDialog;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.entity.Employee;
import com.calveria.bypos.entity.Goods;
import com.calveria.bypos.entity.MemberInfo;
import com.calveria.bypos.entity.OtherPaymethod;
import com.calveria.bypos.entity.PayDetail;
import com.calveria.bypos.entity.Payment;
import com.calveria.bypos.entity.PaymentDetail;
import com.calveria.bypos.entity.PresellBean;
import com.calveria.bypos.entity.PresellDetailBean;
import com.calveria.bypos.entity.PromotionPlan;
import com.calveria.bypos.entity.PromotionProdRela;
import com.calveria.bypos.entity.PromotionSort;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.net.HttpPostClient;
import com.calveria.bypos.net.Net;
import com.calveria.bypos.net.requestNet.UploadPresellTask;
import com.calveria.bypos.sqb.HttpProxy;
import com.calveria.bypos.sqb.LePos;
import com.calveria.bypos.util.CashierCheckUtils;
import com.calveria.bypos.util.CashierRoleEnum;
import com.calveria.bypos.util.DateUtils;
import com.calveria.bypos.util.DecimalUtils;
import com.calveria.bypos.util.GetNorNum;
import com.calveria.bypos.util.GetQRCodeUtil;
import com.calveria.bypos.util.LePayType;
import com.calveria.bypos.util.LogUtils;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.MyAsyncTask;
import com.calveria.bypos.util.PayMethod;
import com.calveria.bypos.util.PayTypeEnum;
import com.calveria.bypos.util.PromotionEnum;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SellOutUI extends BaseUI implements IUi {

    /**
     * Set to this activity in onCreate, so the most recently created payment screen is reachable
     * through a static field.
     */
    public static SellOutUI instance = null;
    /**
     * Result code passed to setResult both after a payment and after a presale upload.
     */
    public int RESULT = 200;
    /**
     * Amount entered for the current step. The keypad, the quick-cash buttons and the tender
     * callbacks write it, and partial payments reset it to 0.
     */
    public double inputTotalMoney;//收款
    //	 第一次点击需要清空键盘信息， 第一次之后输入再恢复为之前输入
    boolean keyFrist = true;
    /**
     * Starts at the intent's "amount". Partial tenders lower it, the clear key resets it to
     * saleAmount, and a discount sets it to the discounted total.
     */
    double remainAmount;//剩余应收款
    /**
     * Bill total after any whole-bill discount. paymentSuccess records it as the payment total.
     */
    double saleAmount;//销售金额
    /**
     * Running sum already collected by earlier partial tenders on this screen.
     */
    double payAmount;//实付金额
    /**
     * Amount before any discount. SaleOffDialog always starts from it, so a second discount
     * replaces the first instead of compounding on it.
     */
    double srcAmount;//原销售金额
    /**
     * Also sent as the client order number to the payment services. Scanner dialogs may replace
     * it, and newBill replaces it after a QR attempt is abandoned or times out.
     */
    String billno;
    /**
     * Time of the previous delete press. A second press within 200 ms clears the whole entry.
     */
    long cancelTime;
    /**
     * 1 for a collection and 2 for a refund, defaulting to 1. The refund value changes labels,
     * getmoney and returnmoney, and it blocks stored-value payment.
     */
    int paymethod;
    boolean printTicket = true;
    /**
     * Set once the first ticket is printed. doPay checks it under a lock, so a screen prints at
     * most one ticket.
     */
    boolean hasPrintTicket = false;
    MemberInfo memberInfo;
    /**
     * System-parameter values read in onCreate. When the promotion value is "Y", a whole-bill
     * discount applies to every line; otherwise promoted lines keep their amount.
     */
    String keyvalue_memberpercent;
    String keyvalue_promotionPercent;
    /**
     * Salesperson recorded on the payment and presale. The presale employee dialog can replace it.
     */
    Employee employee;
    // 预售开关
    String presellParams = "";
    /****************支付方式**************/
    // 收银员可以使用的其他支付作为
    ArrayList<OtherPaymethod> pay_arraylist;
    /**
     * Code of the last other pay method picked in the popup. It is passed to doPay as the pay
     * type.
     */
    int type_value = -1;
    OtherPayMethodDB otherpaymethodDb;
    /******************************************************/
    TextView paymentLabelTv;
    /**
     * Labels for the amount owed, the change, the amount still outstanding and the amount paid.
     * moneyInput shows the current entry.
     */
    TextView needMoneyTv;
    TextView returnMoneyTv;
    TextView hasMoneyTv;
    TextView moneyInput;
    TextView payMoneyTv;
    Button payment_btn;
    /**
     * Built in initParams from the terminal serial and key. It is used for QR creation and status
     * polling only when payinterFlag is "1".
     */
    private LePos lepos;//乐刷
    private Context mContext;

    /**
     * Change to hand back. showReturnMoney and doPay set it, and paymentSuccess records it for
     * non-QR tenders.
     */
    public double returnMoney;//找零
    private SunmiPrintDev sunmiPrintDev;
    private PopupWindow mPopWindow;
    private Button presell_btn;
    private Button other_btn;
    /**
     * Text of the owed label captured at the end of fillContent. Tenders do not refresh it, and it
     * is passed to the stored-value screen.
     */
    private String money_need;
    /**
     * Written by the payFromQRCode worker thread and read on the main thread when mHandler handles
     * the QRCODE message.
     */
    private Bitmap qrBitmap;

    PresellDB presellDB;
    PresellDetailDB presellDetailDB;
    PaymentDB paymentDb;
    PaymentDetailDB paymentDetailDb;
    PaymentPayDB paymentPayDB;
    SysparmsDb sysParmsdb;
    ImageView printImg;
    private int mobilePayway;

    /**
     * Payment proxy used for QR creation and status queries when payinterFlag is "0".
     */
    private HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
    private QRCodeDialog qrDialog;
    /**
     * 门店编号
     */
    String storeid;
    /**
     * 终端序列号
     */
    String terminalSn;
    /**
     * 终端密钥
     */
    String terminalKey;
    /**
     * 判断是收钱吧支付还是乐刷支付
     */
    String payinterFlag;

    /**
     * Message codes for mHandler: QRCODE shows the code and starts polling; PAY_TYPE reports a
     * poll outcome.
     */
    private int QRCODE = 1;// 二维码显示
    private int PAY_TYPE = 2;// 二维码支付结果
    /**
     * Polls made since the last reset. Twenty polls at two-second intervals give about 40 seconds
     * before the attempt is reported as failed.
     */
    private int queryTimeCount;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each cancel path that allows a later
     * attempt replaces it with a new Timer.
     */
    private Timer queryTimer = new Timer();
    /**
     * Created during activity construction, so it runs on the main thread. Timer-thread results
     * come back through it before any views are touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == QRCODE) {
                // A null bitmap means QR creation failed, either in the proxy call or because
                // JudgeQr returned no code.
                if (qrBitmap != null) {
                    // Cancelling the dialog stops polling, resets the count and draws a new bill
                    // number, so a later attempt goes out under a different order number.
                    qrDialog = new QRCodeDialog(SellOutUI.this, qrBitmap, new QRCodeDialog.CancelInter() {
                        @Override
                        public void cancel() {
                            queryTimer.cancel();
                            queryTimer = new Timer();
                            // The next QR payment counts its polls from zero again.
                            queryTimeCount = 0;
                            newBill();
                        }
                    }, msg.obj.toString());
                    qrDialog.show();
                    // Keeps the payway from arg1 (1 for Alipay, 3 for WeChat) so that each poll
                    // result carries it in arg2.
                    mobilePayway = msg.arg1;
                    // Polling runs on the Timer's own thread, first after two seconds and then
                    // every two seconds, until a cancel path stops it.
                    queryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            queryTimeCount++;
                            String trade_no = "";
                            // "0" queries the proxy by bill number. Otherwise lepos is asked with
                            // the dashes removed, the same form used when the code was created. An
                            // exception leaves trade_no empty, which counts as not yet paid.
                            if (payinterFlag.equals("0")) {
                                try {
                                    trade_no = hp.query(billno);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    trade_no = lepos.payCheckStatus(billno.replace("-", ""), "2");
                                    LogUtils.v("查询乐刷支付返回信息"+trade_no);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The message is built on every tick but sent only on success or on
                            // timeout.
                            Message msg = mHandler.obtainMessage();
                            msg.what = PAY_TYPE;
                            msg.arg2 = mobilePayway;
                            // A non-blank trade number means the payment went through. The count
                            // is reset, so the timeout check below cannot send a second message on
                            // the same tick.
                            if (StringUtils.isNotBlank(trade_no)) {
                                msg.arg1 = 1;
                                msg.obj = trade_no;
                                mHandler.sendMessage(msg);
                                queryTimeCount = 0;
                            }
                            // After twenty polls with no trade number, a failure message is sent
                            // (arg1 2).
                            if (queryTimeCount >= 20) {
                                msg.arg1 = 2;
                                mHandler.sendMessage(msg);
                                queryTimeCount = 0;
                            }
                        }
                    }, 2000, 2000);
                } else {
                    showToastMsg("二维码支付出现异常，请重试");
                    newBill();
                }
            } else if (msg.what == PAY_TYPE) {
                if (msg.arg1 == 1) {
                    qrDialog.dismiss();
                    queryTimer.cancel();
                    showToastMsg("支付成功");
                    inputTotalMoney = remainAmount; // what the QR took, printed as received
                    // The QR took everything still owed. For example, 20.00 paid earlier and 30.50
                    // remaining gives a payAmount of 50.50.
                    payAmount = DecimalUtils.formatComma2BigDecimal(new BigDecimal(remainAmount).add(new BigDecimal(payAmount))).doubleValue();
                    queryTimeCount = 0;
                    // arg2 is the stored payway: 1 books Alipay and 3 books WeChat. Any other
                    // value completes nothing further.
                    if (msg.arg2 == 1) {//支付宝支付
                        // Zeroed before doPay so that paymentSuccess, which records remainAmount
                        // as the change for QR tenders, saves 0.
                        remainAmount = 0;
                        otherPayDetail.isUser = true;
                        otherPayDetail.setTotal(new BigDecimal(inputTotalMoney));
                        otherPayDetail.setPaymethod(PayTypeEnum.AliPay.getVal());
                        // The trade number from the poll and the bill number go into wx_trade and
                        // wx_client_sn on the other-tender pay line.
                        otherPayDetail.wx_trade = msg.obj.toString();
                        otherPayDetail.wx_client_sn = billno;
                        doPay(PayTypeEnum.AliPay.getVal());
                    } else if (msg.arg2 == 3) {//微信支付
                        remainAmount = 0;
                        otherPayDetail.isUser = true;
                        otherPayDetail.setTotal(new BigDecimal(inputTotalMoney));
                        otherPayDetail.setPaymethod(PayTypeEnum.WeChatPay.getVal());
                        otherPayDetail.wx_trade = msg.obj.toString();
                        otherPayDetail.wx_client_sn = billno;
                        doPay(PayTypeEnum.WeChatPay.getVal());
                    }
                } else if (msg.arg1 == 2) {
                    // Timeout: the dialog closes, a fresh Timer is made for the next try and a new
                    // bill number is drawn.
                    qrDialog.dismiss();
                    queryTimer.cancel();
                    queryTimer = new Timer();
                    showToastMsg("支付失败，请重试");
                    queryTimeCount = 0;
                    //重新生成新的单号
                    newBill();
                }
            }
        }
    };
    /**
     * Line items from the intent. A discount rewrites their totalprice, paymentSuccess and the
     * presale code save them, and the list is cleared after a presale upload.
     */
    ArrayList<BillOrder> billOrders = null;
    HashMap<String, Object> billMap = new HashMap<String, Object>();
    /**
     * Main-thread handler used by doPay to post the final result and finish 10 ms later.
     */
    Handler handler = new Handler();


    //微信和支付宝
    private void payFromQRCode(final String payway, final double total) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (payinterFlag.equals("0")) {
                    qrBitmap = null;
                    // The amount is sent in whole cents, rounded to the nearest cent. For example,
                    // 2.30, held as 229.99999999999997 cents, is sent as 230.
                    qrBitmap = GetQRCodeUtil.createQRImage(hp.precreate(terminalSn, terminalKey, billno, "收钱吧付款", LakalaApplication.getInstance().getCashier(), payway, "" + Math.round(total * 100)));
                    Message msg = mHandler.obtainMessage();
                    // The payway string is parsed into arg1, and the handler keeps it as
                    // mobilePayway for the polls.
                    msg.arg1 = Integer.parseInt(payway);
                    msg.what = QRCODE;
                    // The prompt shown in the dialog is the Alipay text for "1" and the WeChat
                    // text for anything else.
                    msg.obj = "1".equals(payway) ? "请扫描支付宝二维码" : "请扫描微信二维码";
                    mHandler.sendMessage(msg);
                } else if (payinterFlag.equals("1")) {
                    String jsonString = "";
                    if ("1".equals(payway)) {
                        try {
                            Map<String, String> payQr = lepos.payQr(LePayType.支付宝.getValue(), billno.replace("-", ""), "" + Math.round(total * 100));
                            jsonString = JSON.toJSONString(payQr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("3".equals(payway)) {
                        try {
                            Map<String, String> payQr = lepos.payQr(LePayType.微信.getValue(), billno.replace("-", ""), "" + Math.round(total * 100));
                            jsonString = JSON.toJSONString(payQr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // jsonString is blank when payQr threw, or when payway was neither "1" nor
                    // "3". The bitmap then stays null and the handler reports an error.
                    if (StringUtils.isNotBlank(jsonString)) {
                        String payQr = JudgeQr(jsonString);
                        qrBitmap = GetQRCodeUtil.createQRImage(payQr);
                    } else {
                        qrBitmap = null;
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = Integer.parseInt(payway);
                    msg.what = QRCODE;
                    msg.obj = "1".equals(payway) ? "请扫描支付宝二维码" : "请扫描微信二维码";
                    mHandler.sendMessage(msg);
                } else {
                    // Any other flag means no provider is configured. No QRCODE message is sent,
                    // so no dialog or polling starts.
                    showToastMsg("请去后台配置支付参数...");
                }

            }
        }).start();
    }


    /**
     * Returns td_code only when both resp_code and result_code are "0". For example, resp_code "0"
     * with result_code "1" shows error_msg and returns "". A non-zero resp_code shows resp_msg
     * instead.
     */
    private String JudgeQr(String result) {
        String PayQr = "";
        JSONObject object = (JSONObject) JSON.parse(result);
        if (object.getString("resp_code").equals("0")) {
            if (object.getString("result_code").equals("0")) {
                PayQr = object.getString("td_code");
            } else {//支付失败
                String error_msg = object.getString("error_msg");
                showToastMsg(error_msg);
            }
        } else {//响应错误
            String resp_msg = object.getString("resp_msg");
            showToastMsg(resp_msg);
        }
        return PayQr;
    }

    /**
     * Pay lines saved by paymentSuccess, one for cash and one for any non-cash tender. isUser
     * marks whether each one was used.
     */
    PayDetail cashPayDetail = new PayDetail();
    /**
     * The Alipay, WeChat and bank-card buttons refuse to run once this is marked used. The
     * other-method popup may add several parts to it.
     */
    PayDetail otherPayDetail = new PayDetail();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_sellout);
        instance = this;
        mContext = this;
        // storeid must be read before initParams, which uses it to look up the presell parameter.
        storeid = SharedPreferencesUtil.getString("LAST_LOGIN_STORE_ID", "");
        // Creates sysParmsdb, which the next two lines need. initViews must come before initEvents
        // and fillContent, which use the view fields.
        initParams();
        // 获取系统参数，是否允许会员折扣、是否允许整单折扣
        keyvalue_memberpercent = sysParmsdb.getSysParamVal(storeid, "memberPercent");
        keyvalue_promotionPercent = sysParmsdb.getSysParamVal(storeid, "promotionPercent");
        initViews();
        initEvents();
        fillContent();
    }

    public void initParams() {
        Intent intent = getIntent();
        // A missing "amount" extra gives 0. Sale, remaining and original amounts all start equal.
        remainAmount = intent.getDoubleExtra("amount", 0);
        saleAmount = remainAmount;
        srcAmount = remainAmount;
        billno = intent.getStringExtra("billno");
        memberInfo = (MemberInfo) intent.getSerializableExtra("member");
        employee = (Employee) intent.getSerializableExtra("employee");
        // A missing paymethod extra defaults to 1, a collection.
        paymethod = intent.getIntExtra("paymethod", 1);
        billOrders = (ArrayList<BillOrder>) intent.getSerializableExtra("billOrders");
        paymentDb = new PaymentDB(this);
        paymentDetailDb = new PaymentDetailDB(this);
        paymentPayDB = new PaymentPayDB(this);
        presellDB = new PresellDB(this);
        presellDetailDB = new PresellDetailDB(this);
        otherpaymethodDb = new OtherPayMethodDB(this);
        sysParmsdb = new SysparmsDb(this);
        // 获取预售系统参数值
        presellParams = sysParmsdb.getSysParamVal(storeid, "presell");
        // Sends the amount to the customer-facing display.
        CustomDisplayDev.showall(saleAmount);
        terminalSn = SharedPreferencesUtil.getString("TERMINALSN", "");
        terminalKey = SharedPreferencesUtil.getString("TERMINALKEY", "");
        payinterFlag = SharedPreferencesUtil.getString("PAYINTERFLAG", "");
        lepos = new LePos(terminalSn, terminalKey, "", "192.168.8.1");
        sunmiPrintDev = new SunmiPrintDev(mContext);
    }

    /**
     * Fills the owed label and optionally the entry. It runs on create and again after each
     * discount, so it reads the current remainAmount.
     */
    public void fillContent() {
        String payallmoney = SharedPreferencesUtil.getString("PAYALLMONEY", "");
        // For a refund, the label text and colour change and the outstanding label is left
        // untouched.
        if (2 == paymethod) {//退款情况下
            paymentLabelTv.setText("应退");
            paymentLabelTv.setTextColor(getResources().getColor(R.color.orange_nor));
            needMoneyTv.setText(MathUtils.getFormat(remainAmount));
            // When PAYALLMONEY is "1", the entry is prefilled with the full amount owed, so one
            // press of the pay button settles the bill. Otherwise the entry starts empty at 0.
            if ("1".equals(payallmoney)) {
                moneyInput.setText(MathUtils.getFormat(remainAmount, MathUtils.df_1bit));
                inputTotalMoney = remainAmount;
            } else {
                moneyInput.setText("");
            }
        } else {
            needMoneyTv.setText(MathUtils.getFormat(remainAmount));
            hasMoneyTv.setText(MathUtils.getFormat(remainAmount));
            if ("1".equals(payallmoney)) {
                moneyInput.setText(MathUtils.getFormat(remainAmount, MathUtils.df_1bit));
                inputTotalMoney = remainAmount;
            } else {
                moneyInput.setText("");
            }
        }
        // Captures the owed text for the stored-value screen.
        money_need = needMoneyTv.getText().toString().trim();
    }

    @Override
    public void initViews() {
        moneyInput = (TextView) findViewById(R.id.paycash_et);
        payment_btn = (Button) findViewById(R.id.payment_btn);
        paymentLabelTv = (TextView) findViewById(R.id.paymentlab_tv);
        returnMoneyTv = (TextView) findViewById(R.id.money_return_tv);
        needMoneyTv = (TextView) findViewById(R.id.money_need_tv);
        hasMoneyTv = (TextView) findViewById(R.id.money_has_tv);
        payMoneyTv = (TextView) findViewById(R.id.money_pay_tv);
        printImg = (ImageView) findViewById(R.id.print_img);
        other_btn = (Button) findViewById(R.id.others_btn);
        presell_btn = (Button) findViewById(R.id.presell_btn);
    }

    /**
     * Callback for QueryTask, run after the background request. The list is null when the request
     * fails or returns a type other than "1".
     */
    public interface QueryInter {
        public void onPostExecute(ArrayList<Employee> dataList);
    }

    // 支付成功处理数据并返回
    public void paymentSuccess(int paytype) {
        Payment payment = new Payment();
        payment.userid = Integer.parseInt(getUserId_2());
        payment.storeId = Integer.parseInt(getStoreId());
        payment.note = billno;
        payment.cashier = Integer.parseInt(getCashier());
        if (memberInfo != null) {
            payment.membercode = memberInfo.getCode();
            payment.memberId = memberInfo.getId();
        }
        payment.paytype = paytype;
        if (employee != null) {
            payment.employee = employee.getId();
            payment.employeecode = employee.getCode();
        }
        payment.isupdate = 0;
        payment.paymethod = paymethod; // 1：收款，2：退款
        payment.total = saleAmount;
        // 判断是顾客扫码支付
        if ("顾客扫描支付二维码".equals(SharedPreferencesUtil.getString("PAY_SET", ""))
                && (paytype == PayTypeEnum.AliPay.getVal()
                || paytype == PayTypeEnum.WeChatPay.getVal())) {
            payment.getmoney = saleAmount;
        } else {
            if (paymethod == 1) {
                payment.getmoney = inputTotalMoney;
            } else {
                payment.getmoney = 0;
            }
        }
        // Change is remainAmount for Alipay or WeChat and returnMoney for other tenders. A refund
        // records the negated total, for example -30.0 for a 30.00 refund.
        if (paymethod == 1) {
            if (paytype == PayTypeEnum.AliPay.getVal()
                    || paytype == PayTypeEnum.WeChatPay.getVal()) {
                payment.returnmoney = remainAmount;
            } else {
                payment.returnmoney = returnMoney;
            }
        } else {
            payment.returnmoney = -saleAmount;
        }
        // 返回销售的记录ID
        String pkid = paymentDb.savePayment(payment);
        // 保存详细支付的数据
        if (billOrders != null) {
            ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();
            int paymentid = Integer.parseInt(pkid);
            for (BillOrder bo : billOrders) {

                PaymentDetail detail = new PaymentDetail();
                // The line total passes through the application's sale setting before it is
                // stored.
                BigDecimal decimal_bo_totalprice = LakalaApplication.getSaleSetBigDecimal(bo.totalprice);
                double double_bo_totalprice = decimal_bo_totalprice.doubleValue();
                detail.productid = bo.goods.id;
                detail.total = double_bo_totalprice;
                detail.count = bo.num;
                detail.promoid = bo.goods.promoid;
                detail.price = bo.goods.sellprice;
                detail.shopcode = bo.goods.code;
                detail.goodsname = bo.goods.name;
                detail.paymentid = paymentid;
                // A zero line total is saved with SalesType 3; other lines take paymethod (1 or
                // 2).
                if (0 == bo.totalprice) {
                    detail.SalesType = 3;
                } else {
                    detail.SalesType = paymethod;
                }
                details.add(detail);
            }
            paymentDetailDb.savePaymentDetail(details);
        }

        // 现金支付
        if (cashPayDetail.isUser) {
            // Both totals are what cash took: the sale amount less the other tender's line,
            // rounded half-up to 2 places.
            cashPayDetail.finaltotal = new BigDecimal(saleAmount).subtract(otherPayDetail.isUser ? otherPayDetail.total : BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP);
            cashPayDetail.total = cashPayDetail.finaltotal;
            cashPayDetail.paymentid = Integer.parseInt(pkid);
            paymentPayDB.savePayDetail(cashPayDetail);
        }
        // 实际其他支付
        if (otherPayDetail.isUser) {
            // finaltotal is the total put in by the tender that marked this detail as used.
            otherPayDetail.finaltotal = otherPayDetail.total.setScale(2, BigDecimal.ROUND_HALF_UP);
            otherPayDetail.paymentid = Integer.parseInt(pkid);
            paymentPayDB.savePayDetail(otherPayDetail);
        }
    }

    /**
     * Loads the store's employees off the main thread and hands the list to the QueryInter
     * callback.
     */
    class QueryTask extends MyAsyncTask<Void, Void, Void> {
        ArrayList<Employee> employeeList = null;
        private QueryInter inter;

        QueryTask(QueryInter inter) {
            this.inter = inter;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            inter.onPostExecute(employeeList);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Net.URL + "/employee/query.do";
            JSONObject obj = HttpPostClient.sendReqJson(url,
                    new String[]{"storeid"},
                    LakalaApplication.getStoreId());
            // A null response leaves employeeList null. A type other than "1" does too, and the
            // response msg is kept.
            if (obj != null) {
                type = obj.getString("type");
                msg = obj.getString("msg");
                if ("1".equals(type)) {
                    employeeList = new ArrayList<Employee>();
                    JSONArray data = obj.getJSONArray("data");
                    for (int i = 0; i < data.size(); i++) {
                        Employee employee = JSON.toJavaObject(data.getJSONObject(i), Employee.class);
                        employeeList.add(employee);
                    }
                }
            }
            return null;
        }
    }

    /***
     * 预售单保存至数据库
     */
    public void presellSaveDataToDB() {
        String createtime = DateUtils.getCurrentTime();
        PresellBean bean = new PresellBean();
        bean.setStoreid(getStoreId());
        bean.setParentstoreid(SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", ""));
        if (employee != null) {
            bean.setEmployee(employee.getId());
        }
        // The last-login code is parsed as the operator id; a non-numeric code throws.
        bean.setOperid(Integer.parseInt(LakalaApplication.getInstance().getLastLoginCode()));
        // Original holds what is still owed, and total holds the bill total.
        bean.setOriginal(remainAmount);
        bean.setStatus(0);
        bean.setNote(billno);
        bean.setCreatetime(createtime);
        bean.setRemake("");
        if (memberInfo != null) {
            bean.setMembercode(memberInfo.code);
        }
        bean.setTotal(saleAmount);
        String presellId = presellDB.savePresellBean(bean);

        // 添加预售单详情
        if (presellId != null && billOrders != null) {
            ArrayList<PresellDetailBean> details = new ArrayList();
            PresellDetailBean presellDetailBean = null;
            int presellIdInt = Integer.parseInt(presellId);
            for (BillOrder orderBean : billOrders) {
                presellDetailBean = new PresellDetailBean();
                presellDetailBean.setMasterid(presellIdInt);
                presellDetailBean.setShopcode(orderBean.goods.code);
                presellDetailBean.setProductid(orderBean.goods.id);
                presellDetailBean.setGoodsname(orderBean.goods.name);
                presellDetailBean.setCount(orderBean.num);
                presellDetailBean.setPrice(orderBean.goods.sellprice);
                presellDetailBean.setCreatetime(createtime);
                if (memberInfo != null) {
                    // The member percent is parsed from a string. Each line's member price is its
                    // total at that percent, for example 50.00 × 90 / 100 = 45.00.
                    double percent = Double.parseDouble(memberInfo.percent);
                    presellDetailBean.setMprice(DecimalUtils.round(orderBean.totalprice * percent / 100, 2));
                }
                presellDetailBean.setOriginal(orderBean.goods.sellprice);
                presellDetailBean.setTotal(orderBean.totalprice);
                presellDetailDB.savePresellBean(presellDetailBean);
                bean.getRelaList().add(presellDetailBean);
            }
            // Runs after every detail is attached, so the upload carries all lines.
            uploadPresellData(bean);
        }
    }

    /**
     * 预售单上传
     */
    private void uploadPresellData(PresellBean bean) {
        new UploadPresellTask(bean, new MyAsyncTask.OverOperateInter() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object... params) {
                showToastMsg("上传预售数据成功");
                billOrders.clear();
                setResult(RESULT, null);
                finish();
            }

            @Override
            public void onError(String str) {
                showToastMsg(str);
            }
        }).execute();
    }

    /**
     * input true appends a digit to the text, and input false adds a note value to the amount. On
     * the very first press either kind replaces the text. For example: press 5 to get "5", press 3
     * to get "53", then the 100 button to get 153.
     */
    public void inputMoney(int money, boolean input) {
        // 第一次点击需要清空键盘信息
        // 第一次之后输入再恢复为之前输入
        if (keyFrist) {
            keyFrist = false;
            try {
                inputTotalMoney = money;
                moneyInput.setText(String.valueOf(money));
            } catch (Exception e) {
            }
        } else {
            if (input) {
                String value = moneyInput.getText().toString();
                value = value + money;
                try {
                    // A parse failure leaves both the text and the amount unchanged.
                    inputTotalMoney = Double.parseDouble(value);
                    moneyInput.setText(value);
                } catch (Exception e) {
                }
            } else {
                inputTotalMoney += money;
                // Quick-cash sums are reformatted with the application's default format.
                DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
                moneyInput.setText(MathUtils.getFormat(inputTotalMoney, format));
            }
        }
        showReturnMoney();
    }

    // 收款超过销售金额时显示找零
    private void showReturnMoney() {
        BigDecimal retDec = null;
        DecimalFormat format = null;
        // Change is shown only when the amount tendered exceeds what is still owed. Otherwise the
        // previous change text stays on screen.
        if (inputTotalMoney > remainAmount) {
            // Computed to 7 significant digits (DECIMAL32). For example, 100 tendered against
            // 87.50 owed gives 12.50 change.
            retDec = new BigDecimal(inputTotalMoney).subtract(new BigDecimal(remainAmount), MathContext.DECIMAL32);
            format = LakalaApplication.getDefaultDecimalFormat();
            retDec = LakalaApplication.getBigDecimal(retDec);
            returnMoneyTv.setText(format.format(retDec));
            returnMoney = retDec.doubleValue();
        }
    }

    /**
     * Appends "00" or "." to the text and reparses it. Java accepts "12." as 12.0, but "12.."
     * fails, and then nothing changes.
     */
    public void addPt(String money) {
        try {
            String value = moneyInput.getText().toString();
            value = value + money;
            inputTotalMoney = Double.parseDouble(value);
            moneyInput.setText(value);
        } catch (Exception e) {
        }
    }

    /**
     * Final step for every tender. It is reached when the entry covers what is owed, or when a
     * non-cash tender has marked the bill paid.
     */
    public void doPay(final int paytype) {
        {

            BigDecimal totalBg = new BigDecimal(inputTotalMoney);
            DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
            String value = format.format(totalBg);
            // The paid label shows earlier parts plus this entry.
            BigDecimal payBd = new BigDecimal(payAmount).add(new BigDecimal(inputTotalMoney));
            hasMoneyTv.setText("0.0");
            payMoneyTv.setText(format.format(payBd));
            // Change is the entry minus what is owed, to 7 significant digits. For example, 100
            // against 87.35 gives 12.65. Mantissa method 2 gives 12.6, 3 gives 12, 4 gives 13 and
            // 5 gives 12.7. Any other value leaves 12.65.
            BigDecimal retDec = totalBg.subtract(new BigDecimal(remainAmount), MathContext.DECIMAL32);
            if (LakalaApplication.saleSet != null && LakalaApplication.saleSet.getMantissamethod() != null) {
                if (LakalaApplication.saleSet.getMantissamethod() == 2) {
                    retDec = retDec.setScale(1, BigDecimal.ROUND_DOWN);
                } else if (LakalaApplication.saleSet.getMantissamethod() == 3) {
                    retDec = retDec.setScale(0, BigDecimal.ROUND_DOWN);
                } else if (LakalaApplication.saleSet.getMantissamethod() == 4) {
                    retDec = retDec.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if (LakalaApplication.saleSet.getMantissamethod() == 5) {
                    retDec = retDec.setScale(1, BigDecimal.ROUND_HALF_UP);
                }
            }
            returnMoneyTv.setText(format.format(retDec));
            returnMoney = retDec.doubleValue();
            // The drawer opens for every tender, not only for cash.
            PrintDev.getInstance(this).openKickOutCashDrawer();
            if (printTicket) {
                // The lock and hasPrintTicket together mean the ticket is printed at most once for
                // this screen.
                synchronized (this) {
                    if (!hasPrintTicket) {
                        // Alipay and WeChat tickets print change as 0.00. Machine type 5 prints
                        // through sunmiPrintDev; other types print through PrintDev.
                        if (paytype == PayTypeEnum.AliPay.getVal()
                                || paytype == PayTypeEnum.WeChatPay.getVal()) {
                            int machType = LakalaApplication.getMachType();
                            if (5 == machType) {
                                sunmiPrintDev.pirntPayTicket(billno, MathUtils.getFormat(saleAmount, format),
                                        MathUtils.getFormat(inputTotalMoney, format), "0.00", null, null, null, null, billOrders);
                            } else {
                                PrintDev.getInstance(SellOutUI.this).printTicket(billno,
                                        MathUtils.getFormat(saleAmount, format),
                                        MathUtils.getFormat(inputTotalMoney, format),
                                        "0.00", null, null, null, null, billOrders);
                            }
                            hasPrintTicket = true;
                        } else {
                            int machType = LakalaApplication.getMachType();
                            if (5 == machType) {
                                sunmiPrintDev.pirntPayTicket(billno, MathUtils.getFormat(saleAmount, format),
                                        MathUtils.getFormat(inputTotalMoney, format), MathUtils.getFormat(retDec, format), null, null, null, null, billOrders);
                            } else {
                                PrintDev.getInstance(SellOutUI.this).printTicket(billno,
                                        MathUtils.getFormat(saleAmount, format),
                                        MathUtils.getFormat(inputTotalMoney, format),
                                        MathUtils.getFormat(retDec, format), null, null, null, null, billOrders);
                            }
                            hasPrintTicket = true;
                        }
                    }
                }
            }
            // 保存支付记录，支付记录详情数据
            paymentSuccess(paytype);
            getByApplication().uploadSellRecord();
            // The change is copied into a final local so the posted Runnable can read it.
            final BigDecimal fretDec = retDec;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For Alipay or WeChat, the received amount returned is the sale total with no
                    // change. Otherwise it is the entry plus earlier parts: for example, 20 paid
                    // earlier and 100 entered on a 110 bill give 120 received and 10 change.
                    if (paytype == PayTypeEnum.AliPay.getVal() || paytype == PayTypeEnum.WeChatPay.getVal()) {
                        DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
                        Intent data = new Intent();
                        data.putExtra("total", MathUtils.getFormat(saleAmount, format));
                        data.putExtra("getmoney", MathUtils.getFormat(saleAmount, format));
                        data.putExtra("returnmoney", "0.00");
                        CustomDisplayDev.showzl(saleAmount, 0);
                        setResult(RESULT, data);
                    } else {
                        DecimalFormat format = LakalaApplication.getDefaultDecimalFormat();
                        Intent data = new Intent();
                        data.putExtra("total", MathUtils.getFormat(saleAmount, format));
                        data.putExtra("getmoney",
                                MathUtils.getFormat(new BigDecimal(inputTotalMoney).add(new BigDecimal(payAmount)), format));
                        data.putExtra("returnmoney", MathUtils.getFormat(fretDec, format));

                        CustomDisplayDev.showzl(inputTotalMoney, inputTotalMoney - saleAmount);
                        setResult(RESULT, data);
                    }

                    // Re-enables the button disabled when the final cash press started doPay.
                    payment_btn.setEnabled(true);
                    finish();
                }
            }, 10);// 10毫秒后再关闭界面
        }
    }

    @Override
    public void initEvents() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setResult, so the caller receives the activity's default result.
                finish();
            }
        });
        findViewById(R.id.keyclear_btn).setOnClickListener(new View.OnClickListener() {
            // Resets every amount to its starting state: nothing paid, saleAmount owed and the
            // labels blank.
            @Override
            public void onClick(View view) {
                moneyInput.setText("");
                inputTotalMoney = 0.00;
                returnMoney = 0.00;
                payAmount = 0.00;
                remainAmount = saleAmount;
                returnMoneyTv.setText("");
                needMoneyTv.setText(MathUtils.getFormat(remainAmount));
                hasMoneyTv.setText("");
                payMoneyTv.setText("");
            }
        });
        findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A second delete within 200 ms clears the whole entry.
                if (System.currentTimeMillis() - cancelTime < 200) {
                    moneyInput.setText("");
                    inputTotalMoney = 0.00;
                } else {
                    if (moneyInput.getText().length() > 0) {
                        CharSequence money = moneyInput.getText().subSequence(0, moneyInput.getText().length() - 1);
                        moneyInput.setText(money);
                        // When the last character goes, the amount becomes 0 and the method
                        // returns before updating cancelTime or the change label.
                        if (money.length() == 0) {
                            inputTotalMoney = 0.00;
                            return;
                        }
                        // A text that no longer parses, such as ".", keeps the previous amount.
                        try {
                            inputTotalMoney = Double.parseDouble(moneyInput.getText().toString());
                        } catch (Exception e) {
                        }
                    }
                }
                cancelTime = System.currentTimeMillis();
                showReturnMoney();
            }
        });
        payment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** 输入的收款金额小于剩余应收金额 */
                if (inputTotalMoney < remainAmount) {
                    // 已经收款金额 = 已经收款金额 + 输入金额
                    BigDecimal paybg = new BigDecimal(payAmount).add(new BigDecimal(inputTotalMoney));
                    payAmount = paybg.doubleValue();
                    // 需收款金额=需收款金额 -输入金额
                    BigDecimal ret = new BigDecimal(remainAmount).subtract(new BigDecimal(inputTotalMoney));
                    remainAmount = ret.doubleValue();
                    payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
                    hasMoneyTv.setText(MathUtils.getFormat(ret));
                    // 清除已经输入的收款金额
                    moneyInput.setText("");
                    inputTotalMoney = 0.00;
                    cashPayDetail.isUser = true;
                    cashPayDetail.setPaymethod(PayTypeEnum.Cash.getVal());
                } else {
                    /** 输入收款金额大于等于剩余收款金额 */
                    payment_btn.setEnabled(false);
                    cashPayDetail.isUser = true;
                    cashPayDetail.setPaymethod(PayTypeEnum.Cash.getVal());
                    doPay(PayTypeEnum.Cash.getVal());
                }
            }
        });
        findViewById(R.id.wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a configured pay account and no earlier non-cash tender. PAY_SET defaults
                // to the scan-customer-barcode mode.
                if (!LakalaApplication.checkPayAccount()) {
                    showToastMsg("请先配置支付账号!");
                } else {
                    if (otherPayDetail.isUser) {
                        showToastMsg("你已使用过其它支付方式！");
                    } else {
                        if ("扫描顾客支付条码".equals(SharedPreferencesUtil.getString("PAY_SET", "扫描顾客支付条码"))) {
                            // The dialog is given the remaining amount in cents, rounded. For
                            // example, 12.34 becomes 1234.
                            ScanPayDialog dialog = new ScanPayDialog(SellOutUI.this, "微信条码支付", billno, Math.round(remainAmount * 100), PayMethod.微信, new IDialogListener() {
                                @Override
                                public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                                    // params are the serial, the amount in cents, the trade number
                                    // and the bill number. For example, "1234" becomes 12.34.
                                    if (params != null && params.length == 4) {
                                        double dPayMoney;
                                        String payMoney = params[1].toString();
                                        String tradeNo = params[2].toString();
                                        billno = params[3].toString();
                                        otherPayDetail.isUser = true;
                                        dPayMoney = Double.valueOf(payMoney) / 100;
                                        payAmount = payAmount + dPayMoney;
                                        otherPayDetail.setTotal(new BigDecimal(dPayMoney));
                                        otherPayDetail.setPaymethod(PayTypeEnum.WeChatPay.getVal());
                                        otherPayDetail.setSerialno(params[0].toString());
                                        otherPayDetail.wx_trade = tradeNo;
                                        otherPayDetail.wx_client_sn = billno;
                                        // The entry takes what was owed before the scan, and
                                        // remainAmount is recomputed from the totals. For example,
                                        // a 50.00 sale with 20.00 cash earlier and 30.00 scanned
                                        // leaves 0.
                                        inputTotalMoney = remainAmount;
                                        remainAmount = DecimalUtils.sub(saleAmount, payAmount);

                                        payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
                                        hasMoneyTv.setText(MathUtils.getFormat(remainAmount));
                                        otherPayDetail.setSerialno(params[0].toString());
                                    }
                                    // doPay runs only when the scanned amount closes the bill. A
                                    // smaller scan leaves the rest for other tenders.
                                    if (payAmount >= saleAmount || remainAmount <= 0) {
                                        doPay(PayTypeEnum.WeChatPay.getVal());// 微信条码支付完成，未收金额为0
                                    }
                                }

                            });
                            dialog.show();
                        } else {
                            // The customer-scans-QR mode hands what is owed to payFromQRCode with
                            // payway "3".
                            payFromQRCode("3", remainAmount);
                        }
                    }
                }
            }
        });
        findViewById(R.id.alipay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LakalaApplication.checkPayAccount()) {
                    showToastMsg("请先配置支付账号!");
                } else {
                    if (otherPayDetail.isUser) {
                        showToastMsg("你已使用过其它支付方式！");
                    } else {
                        if ("扫描顾客支付条码".equals(SharedPreferencesUtil.getString("PAY_SET", "扫描顾客支付条码"))) {
                            ScanPayDialog dialog = new ScanPayDialog(SellOutUI.this, "支付宝条码支付", billno, Math.round(remainAmount * 100), PayMethod.支付宝, new IDialogListener() {
                                @Override
                                public void onSelect(
                                        Context ctx, IDialogEvent event, Object... params) {
                                    // Acts only on the SURE event, then books the Alipay amount
                                    // the same way as the WeChat scan.
                                    if (IDialogEvent.SURE == event) {
                                        if (params != null && params.length == 4) {
                                            String payMoney = params[1].toString();
                                            String tradeNo = params[2].toString();
                                            billno = params[3].toString();
                                            otherPayDetail.isUser = true;
                                            double dPayMoney;
                                            dPayMoney = Double.valueOf(payMoney) / 100;
                                            payAmount = payAmount + dPayMoney;
                                            otherPayDetail.setTotal(new BigDecimal(dPayMoney));
                                            otherPayDetail.setPaymethod(PayTypeEnum.AliPay.getVal());
                                            otherPayDetail.setSerialno(params[0].toString());
                                            otherPayDetail.wx_trade = tradeNo;
                                            otherPayDetail.wx_client_sn = billno;
                                            inputTotalMoney = remainAmount;
                                            remainAmount = DecimalUtils.sub(saleAmount, payAmount);

                                            payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
                                            hasMoneyTv.setText(MathUtils.getFormat(remainAmount));
                                            otherPayDetail.setSerialno(params[0].toString());
                                        }
                                        if (payAmount >= saleAmount || remainAmount <= 0) {
                                            doPay(PayTypeEnum.AliPay.getVal());// 支付宝条码支付完成，未收金额为0
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            // QR mode for Alipay uses payway "1".
                            payFromQRCode("1", remainAmount);
                        }
                    }
                }
            }
        });


        findViewById(R.id.btn_member_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored-value payment needs a collection and MEMBERCARD_USING_ORNOT set to "1".
                String vip_money = SharedPreferencesUtil.getString("MEMBERCARD_USING_ORNOT", "");

                /* 只有在收款的时候才可以用储值卡支付 */
                if (paymethod == 1) {
                    if ("1".equals(vip_money)) {
                        //开了储值卡跳转到另一个界面并设置储值卡支付中的金额框
                        Intent intent = new Intent(mContext, Vip_Pay_Method.class);
                        // The screen receives the owed text from the last fillContent, together
                        // with the member, employee, bill number and line items. Its result
                        // returns under request code PosWorkUI.MEMBER_SELL_OUT.
                        intent.putExtra("moneyneed", "" + money_need);
                        intent.putExtra("member_info", memberInfo);
                        intent.putExtra("employee", employee);
                        intent.putExtra("billno", billno);
                        intent.putExtra("paymethod", paymethod);// 1:收款
                        intent.putExtra("printTicket", printTicket);
                        intent.putExtra("billOrders", billOrders);
                        startActivityForResult(intent, PosWorkUI.MEMBER_SELL_OUT);
                    } else {
                        showToastMsg("该设备上未启用储值卡支付功能！");
                    }
                } else {
                    showToastMsg("退款不能使用储值卡支付功能");
                }
            }
        });

        findViewById(R.id.bankcard_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherPayDetail.isUser) {
                    showCustomDialog("你已使用过其它支付方式！");
                } else {
                    // The dialog receives the amount in cents. On SURE, params are the serial
                    // details and the amount, which the code adds as currency units, not cents.
                    BankPayDialog dialog = new BankPayDialog(SellOutUI.this, "银行卡付款", "支付交易号、银行卡号、凭证号", billno, Math.round(remainAmount * 100), new IDialogListener() {
                        @Override
                        public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                            if (IDialogEvent.SURE == event) {
                                inputTotalMoney = remainAmount;
                                if (params != null && params.length == 2) {
                                    String payMoney = params[1].toString();
                                    otherPayDetail.isUser = true;
                                    BigDecimal tmp = new BigDecimal(payMoney);
                                    tmp = tmp.add(new BigDecimal(payAmount));
                                    payAmount = DecimalUtils.formatComma2BigDecimal(tmp).doubleValue();
                                    otherPayDetail.setTotal(new BigDecimal(payMoney));
                                    otherPayDetail.setPaymethod(PayTypeEnum.BankCard.getVal());
                                    otherPayDetail.setSerialno(params[0].toString());
                                    remainAmount = DecimalUtils.sub(saleAmount, payAmount);
                                    payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
                                    hasMoneyTv.setText(MathUtils.getFormat(remainAmount));
                                }
                                // For example, on a 100.00 sale with 40.00 cash earlier and a
                                // 60.00 card payment: entry 60, owed 60, paid 40, so doPay shows 0
                                // change and 100 paid.
                                if (payAmount >= saleAmount || remainAmount <= 0) {
                                    remainAmount = inputTotalMoney; // owed before the card, which took it all: no change
                                    payAmount = DecimalUtils.sub(saleAmount, inputTotalMoney); // paid before the card; doPay adds what it took
                                    doPay(PayTypeEnum.BankCard.getVal());// 银行卡支付
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 其他支付方式
        other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the popup each time, so the tender list is reloaded on every press.
                showPopupWindow();
            }
        });

        findViewById(R.id.printtick_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets icon_check_nor when printing turns off and icon_check_sel when it turns on,
                // then flips the flag.
                printImg.setImageResource(printTicket ? R.drawable.icon_check_nor : R.drawable.icon_check_sel);
                printTicket = !printTicket;
            }
        });

        //预售单
        int isopen = Integer.parseInt(SharedPreferencesUtil.getString("IS_OPEN_RESELL", "0"));
        if (isopen == 0) {
            presell_btn.setVisibility(View.GONE);
        }
        presell_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presale requires the presell parameter "1". With PRESALESELEMP set to "1", an
                // employee is chosen in a dialog and the save follows the choice.
                if ("1".equals(presellParams)) {
                    String flag = SharedPreferencesUtil.getString("PRESALESELEMP", "");
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
                        EmpolyeeDialog dialog = new EmpolyeeDialog(SellOutUI.this, new IDialogListener() {
                            @Override
                            public void onSelect(Context ctx, IDialogEvent event,
                                                 Object... params) {
                                if (event == IDialogEvent.CHOOSE) {
                                    Employee employee = (Employee) params[0];
                                    SellOutUI.this.employee = employee;
                                    if (SellOutUI.this.employee != null) {
                                        presellSaveDataToDB();
                                    } else {
                                        showToastMsg("请选择营业员！");
                                    }
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // Otherwise the store's employees are fetched, and the save runs only if
                        // the list is non-empty and an employee already came with the intent.
                        new QueryTask(new QueryInter() {
                            @Override
                            public void onPostExecute(
                                    ArrayList<Employee> employeeList) {
                                if (employeeList != null && employeeList.size() > 0) {
                                    if (SellOutUI.this.employee != null) {
                                        presellSaveDataToDB();
                                    } else {
                                        showToastMsg("请选择营业员！");
                                    }
                                } else {
                                    showToastMsg("无营业员，请添加营业员后重试预售操作");
                                }
                            }
                        }).execute();
                    }
                } else {
                    showToastMsg("请在后台开启商品预售功能！");
                }
            }
        });
        // Note buttons add their value to the amount (input false) rather than appending a digit.
        findViewById(R.id.cash100_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(100, false);
            }
        });
        findViewById(R.id.cash50_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(50, false);
            }
        });
        findViewById(R.id.cash20_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(20, false);
            }
        });
        findViewById(R.id.cash10_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMoney(10, false);
            }
        });
        // "00" and "." go through addPt, which appends text without the first-press replacement.
        findViewById(R.id.key00_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPt("00");
            }
        });
        findViewById(R.id.keypoint_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPt(".");
            }
        });
        // Digit keys append a digit through inputMoney with input true.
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


    // 添加其他支付方式的PopupWindow
    private void showPopupWindow() {
        String parentstoreid = SharedPreferencesUtil.getString("LAST_LOGIN_PARENT_STORE_ID", "");
        pay_arraylist = otherpaymethodDb.getAllPayMethod(parentstoreid);
        // 一个自定义的布局，作为显示的内容
        View contentView = layoutInflater.inflate(R.layout.others_dialog, null);
        mPopWindow = new PopupWindow(contentView);
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable, which older Android
        // versions need before a touch outside dismisses the popup.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);

        GridView gv_others_paymethod = (GridView) contentView.findViewById(R.id.gv_others_paymethod);
        gv_others_paymethod.setAdapter(new OtherPayMethodAdapter());
        gv_others_paymethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                type_value = pay_arraylist.get(position).getCode();
                int code = pay_arraylist.get(position).getCode();
                // A partial payment is added to the single other pay line, and the code picked
                // last becomes its method. For example, with 100 owed, 30 entered gives a line of
                // 30, 30 paid and 70 owed.
                if (inputTotalMoney < remainAmount) {
                    // The part is booked on this tender's pay line, added to any part it took before.
                    otherPayDetail.setTotal((otherPayDetail.isUser ? otherPayDetail.total : BigDecimal.ZERO).add(new BigDecimal(inputTotalMoney)));
                    otherPayDetail.isUser = true;
                    otherPayDetail.setPaymethod(code);
                    // 已经收款金额 = 已经收款金额 + 输入金额
                    BigDecimal paybg = new BigDecimal(payAmount).add(new BigDecimal(inputTotalMoney));
                    payAmount = paybg.doubleValue();
                    // 需收款金额=需收款金额 -输入金额
                    BigDecimal ret = new BigDecimal(remainAmount).subtract(new BigDecimal(inputTotalMoney));
                    remainAmount = ret.doubleValue();

                    payMoneyTv.setText(MathUtils.getFormat(new BigDecimal(payAmount)));
                    hasMoneyTv.setText(MathUtils.getFormat(ret));
                    // 清除已经输入的收款金额
                    moneyInput.setText("");
                    inputTotalMoney = 0.00;
                } else {
                    // An entry equal to or above the amount owed lands here. The line takes the
                    // rest, doPay settles the bill and the popup closes.
                    otherPayDetail.setTotal((otherPayDetail.isUser ? otherPayDetail.total : BigDecimal.ZERO).add(new BigDecimal(remainAmount))); // its earlier parts and the rest
                    otherPayDetail.isUser = true;
                    otherPayDetail.setPaymethod(code);
                    doPay(type_value);
                    mPopWindow.dismiss();
                }
            }
        });
        // 设置好参数之后再show
        mPopWindow.showAsDropDown(other_btn);
    }

    //  整单打折
    public void sale_btn(View view) {
        if (CashierCheckUtils.hasCashierRole(CashierRoleEnum.整单折扣)) {
            if ("Y".equals(keyvalue_promotionPercent)) {
                /**允许所有的商品打折**/
                SaleOffDialog dialog = new SaleOffDialog(SellOutUI.this, srcAmount, new IDialogListener() {
                    @Override
                    public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                        if (IDialogEvent.SURE == event) {
                            // With "Y", the discounted total becomes both the sale and the amount
                            // owed, and every line is rewritten from it.
                            remainAmount = (Double) params[0];
                            saleAmount = remainAmount;
                            goodsItemDisAmt(1, remainAmount);
                            fillContent();
                        }
                    }
                });
                dialog.show();
            } else {
                /**不允许参与优惠的商品打折*/
                double goodsPromotionAmount = getGoodsPromotionAmount();
                double Normal_amount = srcAmount - goodsPromotionAmount;
                SaleOffDialog dialog = new SaleOffDialog(SellOutUI.this, Normal_amount, new IDialogListener() {
                    @Override
                    public void onSelect(Context ctx, IDialogEvent event, Object... params) {
                        if (IDialogEvent.SURE == event) {
                            double discountedAmount = (Double) params[0];
                            // The promoted goods keep their amount: only the other lines take the discount.
                            saleAmount = discountedAmount + goodsPromotionAmount;
                            remainAmount = saleAmount;
                            double disAmt = Normal_amount - discountedAmount;
                            goodsItemDisAmt(2, disAmt);
                            fillContent();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            showToastMsg("您没有整单折扣的权限");
        }
    }

    /**
     * flag 1 sets each line's total to the given total split evenly, rounded to 2 places by
     * GetNorNum. flag 2 subtracts an even share of the given discount from each non-promoted line.
     */
    private void goodsItemDisAmt(int flag, double disAmt) {
        if (flag == 1) {// 如果商品全部打折
            if (billOrders != null && billOrders.size() > 0) {
                int goodsCount = billOrders.size();
                double averAmt = GetNorNum.getNormalAmount((disAmt / goodsCount), 2);

                for (int i = 0; i < goodsCount; i++) {
                    BillOrder item = billOrders.get(i);
                    item.totalprice = averAmt;
                }
            }
        } else if (flag == 2) { // 部分商品打折

            if (billOrders != null && billOrders.size() > 0) {
                int goodsCount = billOrders.size();
                // Promotion is checked again per line here, and each check also writes
                // goods.promoid.
                int noProNumber = goodsCount - getGoodsPromotionNum();//非优惠的商品个数
                // For example, a 30 discount over 3 non-promoted lines takes 10 off each of them.
                double averAmt = GetNorNum.getNormalAmount((disAmt / noProNumber), 2);

                for (int w = 0; w < goodsCount; w++) {
                    BillOrder order = billOrders.get(w);
                    int promotion_id = checkGoodsPromotionplan(order.goods);//不为-1,则满足了优惠
                    if (-1 == promotion_id) {//本身不能参与优惠的商品和不满足优惠条件的符合商品
                        order.totalprice = order.totalprice - averAmt;
                    }
                }
            }
        }
    }

    /**
     * 获取参与优惠的商品个数
     */
    private int getGoodsPromotionNum() {
        int proNumber = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            int promotion_id = checkGoodsPromotionplan(billOrders.get(i).goods);//不为-1,则满足了优惠
            if (-1 != promotion_id) {
                proNumber = proNumber + 1;
            }
        }
        return proNumber;
    }

    /**
     * 获取参与优惠的商品的总金额
     */
    private double getGoodsPromotionAmount() {
        double Promotion_Amount = 0;
        for (int i = 0; i < billOrders.size(); i++) {
            int promotion_id = checkGoodsPromotionplan(billOrders.get(i).goods);//不为-1,则满足了优惠
            if (-1 != promotion_id) {
                // The line's own total, so its quantity and line price count.
                Promotion_Amount = Promotion_Amount + billOrders.get(i).totalprice;
            }
        }
        return Promotion_Amount;
    }

    /**
     * 检查当前商品是否有优惠，有则返回优惠活动ID，否则返回-1
     */
    private int checkGoodsPromotionplan(Goods goods) {

        Map<Integer, PromotionSort> map = LakalaApplication.getSortPromotionPlan();
        PromotionSort ps = map.get(goods.getId());
        if (ps != null) {//有优惠
            if (memberInfo != null) {
                PromotionPlan pp = ps.getPromotionPlan(String.valueOf(memberInfo.getLevel()));
                // When a level plan exists but does not list these goods, no fallback is tried and
                // the result is -1.
                if (pp != null) {
                    PromotionProdRela rela = pp.getGoodsPromotionPlan(goods.getId());
                    if (rela != null) {
                        // 给商品实体设置优惠活动ID
                        goods.promoid = pp.getId();
                        return goods.promoid;
                    }
                } else {//没有会员等级的优惠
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
            } else {//非会员的优惠活动
                PromotionPlan pp = ps.getPromotionPlan(PromotionEnum.全部.getValue());
                if (pp != null) {// 全部的优惠活动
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
     * Draws the next ticket from the application and uses its sourceTicket as the bill number for
     * later attempts.
     */
    public void newBill() {
        // 生成新的订单号
        Ticket ticket = LakalaApplication.getInstance().genNextTicket();
        billno = ticket.sourceTicket;
    }

    /**
     * Grid adapter over pay_arraylist. showPopupWindow loads that list before setting the adapter.
     */
    class OtherPayMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pay_arraylist.size();
        }

        @Override
        public Object getItem(int position) {
            return pay_arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.dialog_other_paymethod_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OtherPaymethod method = pay_arraylist.get(position);
            // Each cell shows the method's value text, and the click handler reads the code at the
            // same position.
            holder.tv_value.setText(method.getValue());

            return convertView;
        }

        class ViewHolder {
            TextView tv_value;

            ViewHolder(View view) {
                tv_value = (TextView) view.findViewById(R.id.tv_value);
            }
        }
    }

}

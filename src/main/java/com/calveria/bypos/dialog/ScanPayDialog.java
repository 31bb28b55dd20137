/*
 * Takes a scanned payment code for an amount in cents and sends one pay request to the backend
 * picked by the stored PAYINTERFLAG ("0" through HttpProxy, "1" through LePos). The code field's
 * watcher and the sure button both reach sureOperate, which validates the input and hands off to
 * Pay on a new thread. Pay posts the response to handler as AFTER_PAY. The handler then reports
 * success, starts a polling Timer whose task posts PAY_TYPE once a trade number appears, or
 * reports CANCEL. onCreate must run first, since it loads the terminal settings and builds lp;
 * trade_no, billno and queryTimer are touched from the main, worker and timer threads.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.Ticket;
import com.calveria.bypos.sqb.HttpProxy;
import com.calveria.bypos.sqb.LePos;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.LePayType;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.PayMethod;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanPayDialog extends BaseDialog implements IUi{

    /**
     * Auto-submit length: the watcher calls sureOperate only when the text is exactly this many
     * characters, and again each time editing brings it back to 18; any other length needs the
     * sure button.
     */
    private int PAYCODE_LENGTH = 18; // 付款码位数
    /**
     * Filled from biz_response.data on a direct success, or by a polling task on its Timer thread,
     * then read by the handler when it reports SURE.
     */
    String  trade_no = "";
    /**
     * Carries the raw response string from Pay's worker thread; for LePos it is the JSON of the
     * response map, or null if the call threw.
     */
    final int AFTER_PAY = 10; // 10:付款请求返回
    /**
     * Posted by a polling task once its query returns a non-blank trade number; the handler then
     * stops polling and reports success.
     */
    final int PAY_TYPE = 11; // 11:付款查询成功
    /**
     * Replaced with a fresh Timer on each pending response of either backend, so only the most
     * recent timer is cancelled when success arrives or the cashier cancels.
     */
    private Timer queryTimer = new Timer();

    private LePos lp;

    /**
     * Only stores the arguments; amount is in cents, and the views, settings and lp are not ready
     * until onCreate. The dialog is not cancelable, so only the cancel button or a success path
     * closes it.
     */
    public ScanPayDialog(Context context, String title, String billno, long amount, PayMethod paymethod, IDialogListener listener){
        super(context);
        setCancelable(false);
        this.title = title;
        this.listener = listener;
        this.amount = amount;
        this.billno = billno;
        this.paymethod = paymethod;
    }
    TextView titleTv;
    EditText amountTv;
    EditText payCodeEt;
    Button cancelBtn;
    Button sureBtn;
    IDialogListener listener;
    String title;
    long amount; //分
    String billno;
    PayMethod paymethod;
    String terminalSn; // 终端号
    String terminalKey;
    /**
     * "0" selects the HttpProxy backend and "1" selects LePos; sureOperate refuses any other value
     * with a toast.
     */
    String payinterflag;
    String storeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_pay);
        // Read before lp is built because LePos takes the serial and key; keys that are not set
        // default to empty strings.
        terminalSn = SharedPreferencesUtil.getString("TERMINALSN", "");
        terminalKey = SharedPreferencesUtil.getString("TERMINALKEY", "");
        payinterflag = SharedPreferencesUtil.getString("PAYINTERFLAG", "");
        lp = new LePos(terminalSn,terminalKey,"","192.168.8.1");
        initViews();
        initEvents();
        fillContent();
    }

    public void fillContent(){
        if(StringUtils.isNotBlank(title)){
            titleTv.setText(title);
        }
        if(amount >0 ){
            // Cents to the display amount: 1234 times 0.01 is about 12.34, which
            // MathUtils.getFormat2 then formats; the result is shown both as text and as hint.
            String money = MathUtils.getFormat2(new BigDecimal(amount).multiply(new BigDecimal(0.01)));
            amountTv.setText(money);
            amountTv.setHint(money);
            // Focus moves to the code field 20 ms later, and only when amount is positive.
            payCodeEt.postDelayed(new Runnable() {
                public void run() {
                    payCodeEt.requestFocus();
                }
            }, 20);
        }
        payCodeEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                if(s.toString().length() == PAYCODE_LENGTH){
                    showCustomDialog("支付中...");
                    sureOperate();
                }
            }
        });
    }

    public void initViews() {
        titleTv =  (TextView) findViewById(R.id.title_tv);
        amountTv = (EditText)findViewById(R.id.amount_tv);
        payCodeEt = (EditText)findViewById(R.id.code_et);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        sureBtn = (Button) findViewById(R.id.sure_btn);
    }

    public void initEvents() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queryTimer.cancel(); // 停止付款状态查询
                dismiss();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sureOperate();
            }
        });
    }

    /**
     * The amount text is checked only as a guard: it must parse as a double above zero, so "0" and
     * "abc" both toast. The value actually sent is the cents field this.amount, which this local
     * name shadows. The code must be non-blank and the backend flag must be 0 or 1 before Pay
     * runs.
     */
    private void sureOperate() {
        String amount = amountTv.getText().toString();
        try {
            double amountDb = Double.parseDouble(amount);
            if (amountDb <= 0) {
                showCustomToast("请输入正确支付金额!");
                return;
            }
        } catch (Exception e){
            showCustomToast("请输入正确支付金额!");
            return;
        }
        String code = payCodeEt.getText().toString().trim();

        if(StringUtils.isNotBlank(code)){
            if("0".equals(payinterflag) || "1".equals(payinterflag)){
                // Stays disabled while the request and any polling run; only the handler's failure
                // branches enable it again.
                sureBtn.setEnabled(false);
                // total is the cents as a string, e.g. 1234 becomes "1234"; payway comes from
                // paymethod.getValue().
                Pay(billno, this.amount + "", paymethod.getValue(), code,
                        "收钱吧付款", LakalaApplication.getInstance().getCashier());
            }else{
                showCustomToast("请去后台配置支付参数...");
            }
        }else{
            showCustomToast("请输入条码!");
        }
    }

    private void Pay(final String billno,final String total,final String payway,final String code,final String sub,final String operater){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if("0".equals(payinterflag)){
                    HttpProxy hp = new HttpProxy("https://api.shouqianba.com");
                    String result = hp.pay(terminalSn, billno, total, payway, code, sub,
                            operater,terminalKey);

                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = AFTER_PAY;
                    handler.sendMessage(msg);
                }else if("1".equals(payinterflag)){
                    String payLeCode = "";
                    // Only payway "1" and "3" are mapped, to LePayType.支付宝 and LePayType.微信; any
                    // other payway posts an empty string without calling LePos.
                    if("1".equals(payway)){
                        payLeCode = PayLeCode(LePayType.支付宝.getValue(), billno, total, code);
                    }else if("3".equals(payway)){
                        payLeCode = PayLeCode(LePayType.微信.getValue(), billno, total, code);
                    }
                    Message msg = Message.obtain();
                    msg.obj = payLeCode;
                    msg.what = AFTER_PAY;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Serializes the LePos response map with fastjson so both backends hand the handler a string;
     * if payAuthCode throws, the exception is printed and null is returned.
     */
    private String PayLeCode(String payType,String orderid,String amount,String Code){
        String  responseJson = null;
        try {
            Map<String, String> response = lp.payAuthCode(payType, orderid, amount, Code);
            responseJson = JSON.toJSONString(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseJson;
    }

    /**
     * Replaces billno with the next ticket's sourceTicket, so a retry after a failure goes out
     * under a new order number; the in-progress path keeps billno so that polling queries the same
     * order.
     */
    private void newBill(){
        Ticket ticket = LakalaApplication.getInstance().genNextTicket();
        billno = ticket.sourceTicket ;
    }


    /**
     * Built with no Looper argument, so it runs on the thread that created the dialog; Pay's
     * thread and the timer threads reach the views only through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == AFTER_PAY){
                String result = (String) msg.obj;
                if("0".equals(payinterflag)){ //收钱吧后台付款
                    // Plain substring checks on the raw response: PAY_SUCCESS is tested before
                    // PAY_IN_PROGRESS, and a response with neither falls to the failure branch.
                    if (result.indexOf("PAY_SUCCESS") != -1) {
                        try {
                            // Success reads trade_no from biz_response.data and reports SURE with
                            // the code, the cents amount, trade_no and billno before dismissing.
                            JSONObject json = (JSONObject)JSON.parse(result);
                            JSONObject bizObj = json.getJSONObject("biz_response");
                            JSONObject dataObj = bizObj.getJSONObject("data");
                            trade_no = dataObj.getString("trade_no");
                            String code = payCodeEt.getText().toString().trim();
                            showCustomToast("支付成功");
                            if(listener != null)
                                listener.onSelect(getContext(), IDialogEvent.SURE,code,amount,trade_no,billno);
                            dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if (result.indexOf("PAY_IN_PROGRESS") != -1) { // 顾客确认中: 查询到付款为止, 不换单号
                        // A fresh Timer queries the same billno 100 ms from now and then every
                        // 1800 ms; it keeps running until a PAY_TYPE message or the cancel button
                        // cancels it.
                        queryTimer = new Timer();
                        queryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                trade_no = new HttpProxy("https://api.shouqianba.com").query(billno);
                                if (StringUtils.isNotBlank(trade_no)) {
                                    handler.sendMessage(handler.obtainMessage(PAY_TYPE, trade_no));
                                }
                            }
                        }, 100, 1800);
                    }else {
                        try {
                            // Failure: the listener gets CANCEL with the amount first. The toast
                            // then shows biz_response.error_message, or a generic network message
                            // when there is no biz_response, and newBill gives the retry a new
                            // order number.
                            if(listener != null)
                                listener.onSelect(getContext(), IDialogEvent.CANCEL,amount);
                            JSONObject json = (JSONObject)JSON.parse(result);
                            JSONObject bizObj = json.getJSONObject("biz_response");
                            showCustomToast("支付失败,"+ ((bizObj != null)?bizObj.getString("error_message"):"当前网络状况不佳或支付出现异常,请稍后重试..."));
                            sureBtn.setEnabled(true);
                            newBill();
                        }catch (Exception e){
                            // A response that is not JSON lands here and gets the generic message,
                            // still taking a new bill and re-enabling the button.
                            e.printStackTrace();
                            showCustomToast("当前网络状况不佳或支付出现异常,请稍后重试...");
                            newBill();
                            sureBtn.setEnabled(true);
                        }
                    }
                }else if("1".equals(payinterflag)){ //乐刷后台付款
                    try {
                        // LePos replies are parsed as JSON: resp_code "0" means the call went
                        // through, and result_code "0" then starts polling. Other result_code
                        // values fail with error_msg and a new bill, while a non-zero resp_code
                        // fails with resp_msg and keeps billno.
                        JSONObject json = (JSONObject) JSON.parse(result);
                        String resp_code = json.getString("resp_code");
                        String code = payCodeEt.getText().toString().trim();
                        if (resp_code.equals("0")) {
                            String result_code = json.getString("result_code");
                            if (result_code.equals("0")) {
                                //异步去查询付款状态
                                queryTimer = new Timer();
                                queryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The status check takes billno with hyphens removed,
                                            // e.g. "A-01" becomes "A01"; if it throws, the
                                            // exception is only printed and the next tick tries
                                            // again.
                                            trade_no = lp.payCheckStatus(billno.replace("-",""), "2");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (StringUtils.isNotBlank(trade_no)) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = PAY_TYPE;
                                            msg.arg1 = 1;
                                            msg.obj = trade_no;
                                            handler.sendMessage(msg); //调用handler里面的方法刷新界面
                                        }
                                    }
                                }, 100, 1800);
                            } else {
                                String error_msg = json.getString("error_msg");
                                if(listener != null)
                                    listener.onSelect(getContext(), IDialogEvent.CANCEL,amount);
                                showCustomToast(error_msg);
                                sureBtn.setEnabled(true);
                                newBill();
                            }
                        } else {
                            String resp_msg = json.getString("resp_msg");
                            if(listener != null)
                                listener.onSelect(getContext(), IDialogEvent.CANCEL,amount);
                            showCustomToast(resp_msg);
                            sureBtn.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCustomToast("当前网络状况不佳或支付出现异常,请稍后重试...");
                        newBill();
                        sureBtn.setEnabled(true);
                    }
                }
            }else if(msg.what == PAY_TYPE){
                // Stops polling before reporting, then sends the same SURE payload as a direct
                // success, with trade_no as set by the polling task.
                queryTimer.cancel(); //取消付款状态查询
                String code = payCodeEt.getText().toString().trim();
                if(listener != null)
                    listener.onSelect(getContext(), IDialogEvent.SURE,code,amount,trade_no,billno);
                showCustomToast("支付成功...");
                dismiss();
            }
        }
    };
}

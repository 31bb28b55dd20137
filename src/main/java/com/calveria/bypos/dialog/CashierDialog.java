/*
 * Checkout summary dialog showing the total, the amount received and the change, with placeholders
 * for missing values. When a countdown between 1 and 9 seconds is given, a CountDownTimer updates
 * the remaining seconds each second and closes the dialog when it ends. Cancelling with the back
 * key stays on.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.StringUtils;

public class CashierDialog extends BaseDialog implements IUi {
    String title;
    String total;
    String getMoney;
    String returnMoney;
    int downcount;
    DownCountTask task;

    public CashierDialog(Context context, String title, String total, String getMoney, String returnMoney, int downcount) {
        super(context);
        this.setCancelable(true);
        this.title = title;
        this.total = total;
        this.getMoney = getMoney;// 实收金额
        this.returnMoney = returnMoney;// 找零
        this.downcount = downcount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cashier_tips);
        initViews();
        initEvents();
        fillContent();
        // Only values 1 to 9 start a timer; 10 or more shows the countdown panel from initViews,
        // but nothing counts down and the dialog does not close on its own.
        if (downcount > 0 && downcount < 10) {
            // Converts seconds to milliseconds; for example, 5 becomes 5000.
            task = new DownCountTask(downcount * 1000);
            task.start();
        }
    }

    TextView titleTv;
    TextView totalTv;
    TextView getmoneyTv;
    TextView returnMoneyTv;
    View downPanel = null;
    TextView downcountTv;

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        totalTv = (TextView) findViewById(R.id.total_tv);
        getmoneyTv = (TextView) findViewById(R.id.getmoney_tv);
        returnMoneyTv = (TextView) findViewById(R.id.returnmoney_tv);
        downPanel = findViewById(R.id.downcount_panel);
        downcountTv = (TextView) findViewById(R.id.downcount_tv);
        if (downcount > 0) {
            downPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvents() {

    }

    public void fillContent() {
        if (StringUtils.isNotBlank(title)) {
            titleTv.setText(title);
        }
        if (StringUtils.isNotBlank(total)) {
            totalTv.setText(total);
        } else {
            // A blank total shows "--", while blank received and change amounts show "0".
            totalTv.setText("--");
        }
        if (StringUtils.isNotBlank(getMoney)) {
            getmoneyTv.setText(getMoney);
        } else {
            getmoneyTv.setText("0");
        }
        if (StringUtils.isNotBlank(returnMoney)) {
            returnMoneyTv.setText(returnMoney);
        } else {
            returnMoneyTv.setText("0");
        }
    }

    class DownCountTask extends CountDownTimer {
        DownCountTask(long millisInFuture) {
            super(millisInFuture, 1000);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so 2999 ms remaining shows "2s".
            downcountTv.setText("(" + millisUntilFinished / 1000 + "s) 后关闭");
        }

        @Override
        public void onFinish() {
            // Skips dismiss if the dialog was already closed, for example by the back key before
            // the timer ended.
            if (isShowing()) {
                dismiss();
            }
        }

    }

}

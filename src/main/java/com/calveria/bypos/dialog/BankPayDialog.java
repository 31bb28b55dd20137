/*
 * Payment dialog that shows a preset amount and collects a bank code. The amount arrives as a long
 * and is scaled by 0.01 for display, so 1234 appears as about 12.34 after MathUtils.getFormat2. On
 * confirm, the editable amount text must parse to a positive number and the code must be
 * non-blank. The listener then receives the code and the amount text, and the dialog closes.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.MathUtils;
import com.calveria.bypos.util.StringUtils;

import java.math.BigDecimal;

public class BankPayDialog extends BaseDialog implements IUi {
    String title;
    String hint; // code_et
    String storeid;
    String billno;
    long amount;
    IDialogListener listener;

    public BankPayDialog(Context context, String title, String hint, String billno, long amount, IDialogListener listener) {
        super(context);
        this.setCancelable(false);
        this.title = title;
        this.hint = hint;
        this.listener = listener;
        this.amount = amount;
        this.billno = billno;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_pay);
        initViews();
        initEvents();
        // fillContent writes into the views found by initViews, so it has to run after it.
        fillContent();
    }

    public void fillContent() {
        if (StringUtils.isNotBlank(title)) {
            titleTv.setText(title);
        }
        if (StringUtils.isNotBlank(hint)) {
            payCodeEt.setHint(hint);
        }
        // Zero or negative amounts leave the field empty for manual entry.
        if (amount > 0) {
            String money = MathUtils.getFormat2(new BigDecimal(amount).multiply(new BigDecimal(0.01)));
            amountTv.setText(money);
            amountTv.setHint(money);
        }
    }

    TextView titleTv;
    EditText amountTv;
    EditText payCodeEt;

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        amountTv = (EditText) findViewById(R.id.amount_tv);
        payCodeEt = (EditText) findViewById(R.id.code_et);

    }

    @Override
    public void initEvents() {

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shadows the long field: what is checked and passed on is the typed text, not the
                // constructor's amount.
                String amount = amountTv.getText().toString();
                Double val = 0.0;
                try {
                    val = Double.parseDouble(amount);
                    // Rejects zero and negative values; the catch covers empty or non-numeric
                    // text.
                    if (val <= 0) {
                        showCustomToast("请输入正确支付金额!");
                        return;
                    }
                } catch (Exception e) {
                    showCustomToast("请输入正确支付金额!");
                    return;
                }

                String code = payCodeEt.getText().toString();
                if (StringUtils.isNotBlank(code)) {
                    if (listener != null) {
                        // Sends the amount string unchanged, for example "12.34", not the parsed
                        // double.
                        listener.onSelect(getContext(), IDialogEvent.SURE, code, amount);
                    }
                    // Closes even when no listener was given.
                    dismiss();
                } else {
                    showCustomToast("请输入银行条码!");
                }
            }
        });
    }

}

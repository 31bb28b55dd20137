/*
 * Asks for a payment amount as a decimal number and hands it to an IDialogListener in hundredths
 * as a long. The starting amount arrives in hundredths too and is shown as a decimal in the field.
 * The dialog can't be cancelled, so only its two buttons close it.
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

public class InputDialog extends BaseDialog implements IUi {
    /**
     * Preset amount in hundredths. A value of 0 or less leaves the field empty.
     */
    long amount = 0;
    String title;
    String hint;
    String storeid;

    TextView titleTv;
    EditText amountTv;

    IDialogListener listener;

    public InputDialog(Context context, String title, long amount, IDialogListener listener) {
        super(context);
        this.setCancelable(false);

        this.title = title;
        this.listener = listener;
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_input_pay);

        this.initViews();
        this.initEvents();
        this.fillContent();
    }

    public void fillContent() {
        if (StringUtils.isNotBlank(this.title)) {
            titleTv.setText(title);
        }

        if (this.amount > 0) {
            // The hundredths are scaled before formatting: a preset of 1234 times 0.01 gives about
            // 12.34, which MathUtils.getFormat2 turns into the text shown. The same text is also
            // set as the hint, so it reappears if the user clears the field.
            String money = MathUtils.getFormat2(new BigDecimal(this.amount).multiply(new BigDecimal(0.01)));
            this.amountTv.setText(money);
            this.amountTv.setHint(money);
        }
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        amountTv = (EditText) findViewById(R.id.amount_tv);

    }

    @Override
    public void initEvents() {
        this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel sends nothing to the listener.
                InputDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = amountTv.getText().toString();
                Double val = 0.0;
                try {
                    val = Double.parseDouble(s);
                    // Zero, negative and unparsable input keep the dialog open with a toast. An
                    // empty field fails parsing and lands in the catch.
                    if (val <= 0) {
                        InputDialog.this.showCustomToast("请输入正确支付金额!");
                        return;
                    }
                } catch (Exception e) {
                    InputDialog.this.showCustomToast("请输入正确支付金额!");
                    return;
                }

                if (listener != null) {
                    // Rounded to the fen: 0.29 * 100.0 gives 28.999..., which sends 29.
                    listener.onSelect(InputDialog.this.getContext(), IDialogEvent.SURE, Math.round(val * 100.0));
                }
                // The dialog closes after notifying, and it also closes when no listener is set.
                InputDialog.this.dismiss();
            }
        });
    }

}

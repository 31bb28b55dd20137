/*
 * Shows a title, a message and two buttons; either button dismisses the dialog and then reports
 * CANCEL or SURE to the listener. The three constructors differ only in their extras. The second
 * enables a countdown of downcnt seconds that relabels the sure button and closes the dialog when
 * it ends, and the third replaces both button labels. The back key may close it, since it is
 * cancelable.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.util.StringUtils;

/**
 * 友情提示对话框
 */
public class ShiftDialog extends BaseDialog {

    /**
     * Countdown length in seconds; used only when isDownClose is set, which only the second
     * constructor does.
     */
    int downcnt = 0;
    boolean isDownClose = false;

    public ShiftDialog(Context context, String title, String msg, IDialogListener listener){
        super(context);
        setCancelable(true);
        this.listener = listener;
        this.title = title; this.msg = msg;
    }

    public ShiftDialog(Context context, String title, String msg, int downcnt, IDialogListener listener){
        super(context);
        setCancelable(true);
        isDownClose = true;
        this.listener = listener;
        this.downcnt = downcnt;
        this.title = title; this.msg = msg;
    }

    /**
     * Custom labels: btn1 goes on the cancel button and btn2 on the sure button; blank ones leave
     * the layout text in place.
     */
    public ShiftDialog(Context context, String title, String msg, String btn1, String btn2, IDialogListener listener){
        super(context);
        setCancelable(true);
        this.listener = listener;
        this.btn1 = btn1; this.btn2 = btn2;
        this.title = title; this.msg = msg;
    }

    Button cancelBtn;
    Button sureBtn;

    TextView titleTv;
    TextView tipsTv;

    IDialogListener listener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.shift_dialog);
        initViews();
        initEvents();
        fillContent();
    }

    String title; String msg;
    String btn1; String btn2;

    public void initViews() {

        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        sureBtn = (Button) findViewById(R.id.sure_btn);

        titleTv = (TextView) findViewById(R.id.title_content_tv);
        tipsTv = (TextView) findViewById(R.id.tips_content_tv);
    }

    public void fillContent() {
        if (StringUtils.isNotBlank(title)) {
            titleTv.setText(title);
        }
        if (StringUtils.isNotBlank(msg)) {
            tipsTv.setText(msg);
        } else {
            // A blank message clears the tip text instead of keeping whatever the layout set.
            tipsTv.setText("");
        }
        if (StringUtils.isNotBlank(btn1) ) {
            cancelBtn.setText(btn1);
        }
        if (StringUtils.isNotBlank(btn2) ) {
            sureBtn.setText(btn2);
        }
        if(isDownClose){
            // Seconds become milliseconds, e.g. 5 gives 5000; the countdown starts here in
            // fillContent, so it begins when onCreate runs on first show.
            new DownCount(downcnt * 1000).start();
        }
    }

    public void initEvents() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if(listener != null)
                    listener.onSelect(getContext(), IDialogEvent.CANCEL);
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if(listener != null)
                    listener.onSelect(getContext(), IDialogEvent.SURE);
            }
        });
    }

    /**
     * 设置自动消失
     */
    class DownCount extends CountDownTimer {
        /**
         * Ticks every 1000 ms; onTick shows the whole seconds left by integer division, e.g. 4999
         * ms shows 4.
         */
        DownCount(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        public void onTick(long millisUntilFinished) {
            sureBtn.setText("确定(" + millisUntilFinished / 1000 + ")秒后关闭");
        }

        /**
         * Ending the countdown only dismisses the dialog; neither listener event is sent.
         */
        public void onFinish() {
            dismiss();
        }
    }
}

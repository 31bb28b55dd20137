// Stand-in for the upay payment SDK's ResultDialog: the result / tip dialog of its screens (icon, title, a content
// view, OK button), built in code.
package com.brisatix.upay.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultDialog extends Dialog {

    private final ImageView ivResult;
    private final TextView tvResult;
    private final FrameLayout content;
    private final Button btnOK;
    private View.OnClickListener backClickListener;

    /** resHelper is the SDK's by-name resource lookup; this dialog builds its own views and needs none. */
    public ResultDialog(Context context, BaseActivity.ResHelper resHelper) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        ivResult = new ImageView(context);
        tvResult = new TextView(context);
        tvResult.setTextSize(18);
        tvResult.setGravity(Gravity.CENTER);
        tvResult.setPadding(0, pad / 2, 0, pad / 2);
        content = new FrameLayout(context);
        btnOK = new Button(context);
        root.addView(ivResult);
        root.addView(tvResult);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(btnOK, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The result icon; 0 shows none. */
    public void setIvResult(int drawableId) {
        if (drawableId == 0) {
            ivResult.setVisibility(View.GONE);
        } else {
            ivResult.setImageResource(drawableId);
            ivResult.setVisibility(View.VISIBLE);
        }
    }

    public void setTvResult(String text) {
        tvResult.setText(text);
    }

    /** Shows view below the title, in place of what was there. */
    public void addContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setBtnOK(String text, View.OnClickListener listener) {
        btnOK.setText(text);
        btnOK.setOnClickListener(listener);
    }

    /** What the back key does while the dialog shows (without one it just closes the dialog). */
    public void setBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backClickListener != null) {
            backClickListener.onClick(btnOK);
        } else {
            super.onBackPressed();
        }
    }

    /** Closing drops the content view, so the next use starts without the last one's. */
    @Override
    public void dismiss() {
        super.dismiss();
        content.removeAllViews();
    }
}

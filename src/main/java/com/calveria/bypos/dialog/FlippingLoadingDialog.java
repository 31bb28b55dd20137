/*
 * Shows a full-screen loading dialog with a flipping icon and one line of text that touches
 * outside it do not close. The text is set at construction and can be changed later with setText.
 * The icon animation restarts every time the dialog starts.
 */
package com.calveria.bypos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.widget.FlippingImageView;

/**
 * 加载中对话框：翻转图标加一行提示文字（与 SynDataDialog 共用 dialog_syndata 布局）
 */
public class FlippingLoadingDialog extends Dialog {

    private FlippingImageView mFivIcon;
    private TextView mHtvText;

    public FlippingLoadingDialog(Context context, String text) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        // The layout must be set before the findViewById lookups below, otherwise they return
        // null.
        setContentView(R.layout.dialog_syndata);
        setCanceledOnTouchOutside(false);
        mFivIcon = (FlippingImageView) findViewById(R.id.loadingdialog_fiv_icon);
        mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
        setText(text);
    }

    /**
     * 每次显示时重新开始翻转（对话框会被反复 show/dismiss）
     */
    @Override
    protected void onStart() {
        super.onStart();
        mFivIcon.startAnimation();
    }

    public void setText(String text) {
        mHtvText.setText(text);
    }
}

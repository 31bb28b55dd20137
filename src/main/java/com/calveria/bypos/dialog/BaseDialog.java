/*
 * Base for the app's dialogs: it applies a full-screen theme by default, creates a loading dialog
 * for each instance, and offers helpers for that loading dialog and for toasts.
 */
package com.calveria.bypos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.BaseUI;

public class BaseDialog extends Dialog {
    LayoutInflater layoutInflater;
    boolean isDismiss = false;
    FlippingLoadingDialog mLoadingDialog;

    public BaseDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mLoadingDialog = new FlippingLoadingDialog(context, "加载中...");
        init();
    }

    public BaseDialog(Context context, int style) {
        super(context, style);
        mLoadingDialog = new FlippingLoadingDialog(context, "加载中...");
        init();
    }

    public void init() {
        layoutInflater = this.getLayoutInflater();
    }

    public void showCustomDialog() {
        showCustomDialog("请求中...");
    }

    public void dismissCustomDialog() {
        mLoadingDialog.dismiss();
    }

    /**
     * The loading dialog is shown only while this dialog itself is showing; otherwise the call
     * does nothing.
     */
    public void showCustomDialog(String text) {
        if (this.isShowing()) {
            mLoadingDialog.setText(text);
            mLoadingDialog.show();
        }
    }

    public void showCustomToast(String msg) {
        BaseUI.showToastMsg(getContext(), msg);
    }
}

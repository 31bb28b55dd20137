/*
 * Stores a message, title and listener and inflates sure_confirm_dialog in onCreate. The set-up
 * hooks run from onContentChanged rather than onCreate, so they execute as soon as setContentView
 * has placed the layout.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;

import com.calveria.bypos.R;

public class SureConfirmDialog extends BaseDialog {
    Context context;
    IDialogListener listener;
    String msg;
    String title;

    public SureConfirmDialog(Context context, String msg, String title, IDialogListener listener) {
        super(context);
        this.context = context;
        this.msg = msg;
        this.title = title;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_confirm_dialog);
    }

    /**
     * onContentChanged runs from inside setContentView, once the layout is in place.
     */
    @Override
    public void onContentChanged() {
        // The superclass call comes first, then params, views and events; this sequence runs again
        // on any later content change.
        super.onContentChanged();
        // setContentView()中调用的方法
        initParams();
        initViews();
        initEvents();
    }

    /**
     * 设置控件参数
     */
    private void initParams() {
    }

    /**
     * 初始化控件
     */
    private void initViews() {
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
    }
}

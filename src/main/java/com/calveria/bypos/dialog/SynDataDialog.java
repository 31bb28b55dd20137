/*
 * Full-screen, non-cancelable progress dialog that runs the application's record download and
 * shows each step as a numbered line. The layout, animation and first line are set in the
 * constructor, and the download starts in onCreate. downloadRecord's progress and end callbacks
 * are posted through handler to update the text. On end it shows a TipsDialog with success or
 * failure, dismisses itself and passes the result flag to the listener.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.ui.ICallback;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.SynDataEnum;
import com.calveria.bypos.widget.FlippingImageView;

/**
 * 同步数据对话框
 */
public class SynDataDialog extends BaseDialog implements IUi {

    String inputCode;
    private FlippingImageView mFivIcon;
    private TextView mHtvText;

    /**
     * Created on the thread that builds the dialog; downloadRecord's callbacks go through it, so
     * the views are touched only on that thread.
     */
    Handler handler = new Handler();
    ICallback listener;

    public SynDataDialog(Context context, ICallback listener) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        setCancelable(false);
        this.listener = listener;
        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(R.layout.dialog_syndata);
        mFivIcon = (FlippingImageView) findViewById(R.id.loadingdialog_fiv_icon);
        mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
        mFivIcon.startAnimation();
        // Field initializers run before the constructor body, so step is already 1 here: the text
        // reads "1.数据请求中..." and step becomes 2.
        mHtvText.setText((step++)+".数据请求中...");
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // No gravity together with the negative y offset moves the window upward; lp is modified in
        // place and never set back on the window.
        dialogWindow.setGravity(Gravity.NO_GRAVITY);
        lp.x = 0; // 新位置X坐标
        lp.y = -100; // 新位置Y坐标
    }

    @Override
    public void dismiss() {
        // Calls made while the dialog is not showing do nothing.
        if(isShowing()){
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    int step = 1;

    /**
     * 下载数据,初始化数据
     */
    public void loadData() {

        LakalaApplication.getInstance().downloadRecord(new ICallback() {
            public void onProcess(final SynDataEnum type, final Object... objs) {
                handler.post(new Runnable() {
                    public void run() {
                        if (objs != null && objs.length > 0) {
                            System.out.println("---------objs-------"+objs.length);
                            System.out.println("---------step-------"+step);
                            // Each progress message takes the next step number, e.g. at step 3
                            // with objs[0] = 40 the text reads "3." plus the type name and "
                            // [40]".
                            mHtvText.setText(step++ + "." + type.name() + " [" + objs[0].toString() + "]");
                        } else {
                            mHtvText.setText(step++ + "." + type.name() + "数据同步中...");
                        }
                    }
                });
            }

            public void onCallback(Object... objs) {
            }

            public void onEnd(final Object... objs) {
                handler.post(new Runnable() {
                    public void run() {
                        if (objs != null && objs.length > 0) {
                            // objs[0] is cast to Boolean; true and false differ only in the tip
                            // text, and an empty or null objs counts as failure and sends false.
                            Boolean flag = (Boolean) objs[0];
                            if (flag) {
                                new TipsDialog(getContext(), "提示", "同步成功", -1).show();
                                // The tip is shown before this dialog is dismissed, and the
                                // listener then gets the flag.
                                dismiss();
                                if(listener != null){
                                    listener.onCallback(flag);
                                }
                            }else{
                                new TipsDialog(getContext(), "提示", "同步失败", -1).show();
                                dismiss();
                                if(listener != null){
                                    listener.onCallback(flag);
                                }
                            }
                        } else {
                            new TipsDialog(getContext(), "提示", "同步失败", -1).show();
                            dismiss();
                            if(listener != null){
                                listener.onCallback(false);
                            }
                        }
                    }
                });
            }
        });
    }

    public void initViews() {

    }

    public void initEvents() {

    }
}

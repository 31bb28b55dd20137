/*
 * Builds its progress bar and text in code. The constructor, startLoading and stopLoading all go
 * through init, which also hides the whole view when neither child is shown.
 */
package com.calveria.bypos.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表区域上的加载提示：进度圈加一行文字。无内容显示时整体隐藏，不挡住下面的列表。
 */
public class EmptyLoadingView extends LinearLayout implements ProgressNotifiable {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public EmptyLoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mProgressBar = new ProgressBar(context);
        mTextView = new TextView(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The view starts hidden, with both children and itself GONE.
        init(false, false);
    }

    @Override
    public void init(boolean showPB, boolean showTV) {
        // The text is reset on every call, so any other text set on mTextView lasts only until the
        // next init.
        mTextView.setText("加载中...");
        mProgressBar.setVisibility(showPB ? VISIBLE : GONE);
        mTextView.setVisibility(showTV ? VISIBLE : GONE);
        // GONE rather than INVISIBLE means the view takes no layout space, so the list underneath
        // gets the full area.
        setVisibility(showPB || showTV ? VISIBLE : GONE);
    }

    /**
     * clickable 为true时本视图拦截点击，加载期间下面的列表不可操作
     */
    @Override
    public void startLoading(boolean clickable) {
        init(true, true);
        setClickable(clickable);
    }

    /**
     * 收起加载提示。成功与否由调用方自己提示（toast、对话框），所以这里两种情况都隐藏，
     * 以免提示文字留在列表上面
     */
    @Override
    public void stopLoading(boolean success, boolean clickable) {
        init(false, false);
        setClickable(clickable);
    }
}

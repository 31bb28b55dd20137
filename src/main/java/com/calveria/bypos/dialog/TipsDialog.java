/*
 * Shows a cancelable dialog with a title and a message, and can close itself after a short
 * countdown. onCreate loads the layout, binds the views, fills in the text, and then starts a
 * timer that ticks once a second when downcount is between 1 and 9. When the timer finishes it
 * dismisses the dialog. Any dismissal, whatever its cause, reports IDialogEvent.DISMISS to the
 * listener if one was given.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.ui.IUi;
import com.calveria.bypos.util.StringUtils;

public class TipsDialog extends BaseDialog implements IUi {
	
	View downPanel = null;
	TextView downcountTv;
	TextView titleTv;
	TextView tipsTv;
	String title;
	String content;
	int downcount;
	DownCountTask task;
	
	/**
	 * Only the five-argument constructor sets this, so dialogs built with the other constructors
	 * skip the dismiss callback.
	 */
	IDialogListener listener;//回调接口，通知dissmiss做有些业务操作
	
	public TipsDialog(Context context, String title, String content) {
		super(context);
		setCancelable(true);
		
		this.title = title;
		this.content = content;
	}
	
	public TipsDialog(Context context, String title, String content, int downcount) {
		super(context);
		setCancelable(true);
		
		this.title = title;
		this.content = content;
		this.downcount = downcount;
	}
	
	public TipsDialog(Context context, String title, String content, int downcount, IDialogListener listener) {
		super(context);
		setCancelable(true);
		
		this.title = title;
		this.content = content;
		this.downcount = downcount;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_tips);
		
		initViews();
    	initEvents();
    	
    	fillContent();
    	
    	//倒计时自动关闭
    	if(downcount > 0 && downcount < 10) {
    		task = new DownCountTask(downcount * 1000);
        	task.start();
    	}
    	
    	//dissmiss的监听器
    	this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(listener != null) {
			    	listener.onSelect(getContext(), IDialogEvent.DISMISS);//dismiss通知
			    }
			}
		});
	}
	

	@Override
	public void initViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		tipsTv = (TextView) findViewById(R.id.tips_tv);
		downPanel = findViewById(R.id.downcount_panel);
		downcountTv = (TextView) findViewById(R.id.downcount_tv);

		// With zero or a negative count the panel keeps whatever visibility the layout gives it.
		if(downcount > 0) {
			downPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initEvents() {

	}
	
	public void fillContent() {
		// A blank or null title or content leaves the text the layout already holds.
		if(StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}
		
		if(StringUtils.isNotBlank(content)) {
			tipsTv.setText(content);
		}
	}
	
	class DownCountTask extends CountDownTimer {
		
		//first：总倒计时时间 countdownInterval：每隔多少时间 ，我们这里设置为每隔1s回调一次
		DownCountTask(long millisInFuture) {
			super(millisInFuture, 1000);
		}
		
		@Override  
	    public void onTick(long millisUntilFinished) {//某个时间间隔回调一次
			// Integer division drops the fraction; for example, 4300 ms left shows "(4s) 后关闭".
			downcountTv.setText("(" + millisUntilFinished / 1000 + "s)" + " 后关闭");
	    }
		
		@Override  
	    public void onFinish() {//定时用完时回调
			// Skips dismiss when the user has already closed the dialog before time ran out.
			if(TipsDialog.this.isShowing()) {
				dismiss();
			}
	    }
		
	}
}

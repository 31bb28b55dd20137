/*
 * Message dialog with cancel and confirm buttons; after closing, these report CANCEL or SURE to an
 * optional listener. The constructors choose between the layout's button texts, custom texts, or a
 * countdown. The countdown relabels the confirm button each second and closes the dialog when it
 * runs out. fillContent, run from onCreate, applies the texts and starts that countdown.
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
 * 提示信息
 * 
 */
public class ConfirmDialog extends BaseDialog {

	IDialogListener listener;
	String title, msg, btn1, btn2;
	/**
	 * Seconds to count down; used only when the countdown constructor sets isDownClose.
	 */
	int downcnt = 0;
	boolean isDownClose = false;

	public ConfirmDialog(Context context, String title, String msg,
			IDialogListener listener) {
		super(context);
		setCancelable(false);
		this.listener = listener;
		this.title = title;
		this.msg = msg;
	}

	public ConfirmDialog(Context context, String title, String msg,
			int downcnt, IDialogListener listener) {
		super(context);
		setCancelable(false);
		this.isDownClose = true;
		this.listener = listener;
		this.downcnt = downcnt;
		this.title = title;
		this.msg = msg;
	}

	public ConfirmDialog(Context context, String title, String msg,
			String btn1, String btn2, IDialogListener listener) {
		super(context);
		setCancelable(false);
		this.listener = listener;
		this.btn1 = btn1;
		this.btn2 = btn2;
		this.title = title;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_confirm);

		initViews();
		initEvents();
		fillContent();
	}

	Button cancelBtn, sureBtn;
	TextView titleTv, tipsTv;

	public void initViews() {
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		titleTv = (TextView) findViewById(R.id.title_content_tv);
		tipsTv = (TextView) findViewById(R.id.tips_content_tv);
	}

	public void fillContent() {
		// A blank title or button text keeps whatever the layout defines, but a blank message
		// clears the text.
		if (StringUtils.isNotBlank(title)) {
			titleTv.setText(title);
		}
		if (StringUtils.isNotBlank(msg)) {
			tipsTv.setText(msg);
		} else {
			tipsTv.setText("");
		}
		if (StringUtils.isNotBlank(btn1)) {
			cancelBtn.setText(btn1);
		}

		if (StringUtils.isNotBlank(btn2)) {
			sureBtn.setText(btn2);
		}
		if (isDownClose) {
			// A downcnt of 5 gives a 5000 ms timer; 0 gives one that finishes almost at once.
			new DownCount(downcnt * 1000).start();
		}

	}

	public void initEvents() {
		// Runs from onCreate, after the constructor, so the dialog ends up cancelable even though
		// each constructor set it false.
		setCancelable(true);
		// 关闭
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.CANCEL);
						}
					}

				});

		// 确认
		findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.SURE);
						}
					}
				});

	}

	class DownCount extends CountDownTimer {

		DownCount(long millisInFuture) {
			// Ticks every 1000 ms.
			super(millisInFuture, 1000);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 4999 ms left shows 4.
			sureBtn.setText("确定(" + millisUntilFinished / 1000 + ")秒后关闭");
		}

		public void onFinish() {
			// Closes without calling the listener.
			dismiss();
		}

	}
}

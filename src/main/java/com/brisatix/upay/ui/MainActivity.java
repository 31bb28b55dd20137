/*
 * Runs one payment operation (activation, scan payment, pre-created QR payment, refund or revoke)
 * for the UpayOrder passed in the launching Intent. The user's input and scans are written into
 * that order, and the work is started through UpayNoUIDispose or UpayTask.pay, with one
 * PayCallBack built around this activity. showResult turns each UpayResult into the QR panel or a
 * result dialog, and sendResultBroadcast reports a result to the host app and closes the screen.
 * The methods share the order, the reused resultDialog, a soundResId that the show helpers set and
 * showResultDialog plays, and qrCountdown, which both countdowns use.
 */
package com.brisatix.upay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisatix.upay.bean.UpayOrder;
import com.brisatix.upay.bean.UpayResult;
import com.brisatix.upay.common.UpayCallBack;
import com.brisatix.upay.common.UpayNoUIDispose;
import com.brisatix.upay.common.UpayTask;
import com.brisatix.upay.enumerate.ResultCode;
import com.brisatix.upay.util.CreateCodeImage;
import com.brisatix.upay.util.DateUtil;
import com.brisatix.upay.util.Dimension;
import com.brisatix.upay.util.SoundUtil;
import com.brisatix.upay.util.StringUtil;
import com.brisatix.upay.util.ToastUtil;
import com.brisatix.upay.util.UIUtils;
import com.brisatix.upay.zbar.activity.CaptureActivity;

import java.util.Timer;

/**
 * 不显示界面的处理
 */
public class MainActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * 广播Action
	 */
	public static final String ACTION_UPAY_CALLBACK = "com.brisatix.upay";

	/**
	 * 扫码交易
	 */
	public static final String SCAN_PAY_CODE = "pay";

	/**
	 * 扫序列号
	 */
	public static final String SCAN_SN_CODE = "sn";

	// 结果提示音
	private int soundResId;

	/**
	 * 标题（布局）
	 */
	private RelativeLayout titleBar;

	/**
	 * 标题
	 */
	private TextView titleView;

	/**
	 * 返回
	 */
	private TextView backView;

	/**
	 * 加载进度（包括转圈圈、倒计时、提示内容）
	 */
	LinearLayout progressLayout;

	/**
	 * 倒计时
	 */
	private TextView countdownView;

	/**
	 * 内容
	 */
	private TextView contentView;

	/**
	 * 激活（布局）
	 */
	private LinearLayout activateLayout;

	/**
	 * 激活返回
	 */
	private TextView activateBackView;

	/**
	 * 激活码
	 */
	private EditText activateCodeInput;

	/**
	 * 终端名
	 */
	private EditText deviceNameInput;

	/**
	 * 终端名提示
	 */
	private TextView deviceNameTipView;

	/**
	 * 终端号
	 */
	private EditText deviceSnInput;

	/**
	 * 终端号提示
	 */
	private TextView deviceSnTipView;

	/**
	 * 提示（可自定义名称与终端号）
	 */
	private TextView tipView;

	/**
	 * 立即激活
	 */
	private Button activateButton;

	/**
	 * 付款（布局）
	 */
	private LinearLayout payLayout;

	/**
	 * 付款金额
	 */
	private TextView payAmountView;

	/**
	 * 退款（布局）
	 */
	private LinearLayout refundLayout;

	/**
	 * 退款返回
	 */
	private TextView refundBackView;

	/**
	 * 退款订单号
	 */
	private TextView refundNoView;

	/**
	 * 退款时间
	 */
	private TextView refundTimeView;

	/**
	 * 付款订单号
	 */
	private TextView payTradeNoView;

	/**
	 * 输入
	 */
	private EditText tradeNoInput;

	/**
	 * 扫码
	 */
	private LinearLayout scanCodeLayout;

	/**
	 * 退款金额
	 */
	private TextView refundAmountView;

	/**
	 * 退款金额输入
	 */
	private EditText refundAmountInput;

	/**
	 * 立即退款
	 */
	private Button refundButton;

	/**
	 * 撤销（布局）
	 */
	private LinearLayout revokeLayout;

	/**
	 * 撤销返回
	 */
	private TextView revokeBackView;

	/**
	 * 撤销时间
	 */
	private TextView revokeTimeView;

	/**
	 * 撤销订单号
	 */
	private TextView revokeTradeNoView;

	/**
	 * 输入
	 */
	private EditText revokeTradeNoInput;

	/**
	 * 扫码
	 */
	private LinearLayout revokeScanLayout;

	/**
	 * 立即撤销
	 */
	private Button revokeButton;

	/**
	 * 预下单倒计时（布局）
	 */
	private LinearLayout preCreateProgressLayout;

	/**
	 * 预下单（布局）
	 */
	private LinearLayout preCreateLayout;

	/**
	 * 二维码
	 */
	private ImageView qrCodeImage;

	/**
	 * 收款金额
	 */
	private TextView preCreateAmountView;

	/**
	 * 收款时间
	 */
	private TextView preCreateTimeView;

	/**
	 * 提示（弹框）（布局）
	 */
	ResultDialog resultDialog;

	/**
	 * 错误码（布局）
	 */
	private LinearLayout errorCodeLayout;

	/**
	 * 错误信息（布局）
	 */
	private LinearLayout errorMsgLayout;

	/**
	 * 原订单金额（布局）
	 */
	private LinearLayout totalAmountLayout;

	/**
	 * 交易号（布局）
	 */
	private LinearLayout tradeNoLayout;

	/**
	 * 号码（布局）
	 */
	private LinearLayout callPhoneLayout;

	/**
	 * 错误码
	 */
	private TextView errorCodeView;

	/**
	 * 错误提示
	 */
	private TextView errorMsgView;

	/**
	 * 原订单金额
	 */
	private TextView totalAmountView;

	/**
	 * 交易号
	 */
	private TextView tradeNoView;

	/**
	 * 订单信息
	 */
	private UpayOrder order;

	/**
	 * 提供此支付所调用的方法
	 */
	UpayTask task;

	/**
	 * 支付结果回调
	 */
	private UpayCallBack callBack;

	/**
	 * 查询倒计时的定时器
	 */
	Timer countdownTimer;

	/**
	 * 查询倒计时 用handler处理
	 */
	Handler handler = new Handler(this);

	/**
	 * 倒计时剩余秒数
	 */
	int qrCountdown = 0;

	/**
	 * 初始化所有view
	 */
	private void initViews() {
		// Every view is looked up through resHelper by its name string. This must run after
		// setContentView, and before loadOrder, which writes into these views.
		titleBar = (RelativeLayout) findViewById(resHelper.getId("rl_title_bg"));
		titleView = (TextView) findViewById(resHelper.getId("tv_title"));
		backView = (TextView) findViewById(resHelper.getId("tv_back"));
		backView.setOnClickListener(this);

		progressLayout = (LinearLayout) findViewById(resHelper.getId("llProgress"));
		countdownView = (TextView) findViewById(resHelper.getId("tvCountdown"));
		contentView = (TextView) findViewById(resHelper.getId("tvContent"));

		activateLayout = (LinearLayout) findViewById(resHelper.getId("llActivate"));
		activateBackView = (TextView) findViewById(resHelper.getId("tvActivateBack"));
		// The panel back buttons respond only on pads. loadOrder hides the title bar, and its
		// tv_back, on pads for activation, refund and revoke, so on a pad this is the way back; on
		// a phone the title bar's back is used.
		if (isPad) {// 仅平板响应返回
			activateBackView.setOnClickListener(this);
		}
		activateCodeInput = (EditText) findViewById(resHelper.getId("etActivateCode"));
		// The activation code can be typed only with the number keyboard.
		activateCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		deviceNameInput = (EditText) findViewById(resHelper.getId("etDeviceName"));
		deviceNameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Focus changes on the two device fields decide which of the two tip views is shown (see
		// onFocusChange).
		deviceNameInput.setOnFocusChangeListener(this);
		deviceNameTipView = (TextView) findViewById(resHelper.getId("tvDeviceNameTip"));
		deviceSnInput = (EditText) findViewById(resHelper.getId("etDeviceSn"));
		deviceSnInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		deviceSnInput.setOnFocusChangeListener(this);
		deviceSnTipView = (TextView) findViewById(resHelper.getId("tvDeviceSnTip"));
		tipView = (TextView) findViewById(resHelper.getId("tvTip"));
		tipView.setOnClickListener(this);
		activateButton = (Button) findViewById(resHelper.getId("btnActivate"));
		activateButton.setOnClickListener(this);

		payLayout = (LinearLayout) findViewById(resHelper.getId("llPay"));
		payAmountView = (TextView) findViewById(resHelper.getId("tvPayAmount"));

		refundLayout = (LinearLayout) findViewById(resHelper.getId("llRefund"));
		refundBackView = (TextView) findViewById(resHelper.getId("tvRefundBack"));
		if (isPad) {// 仅平板响应返回
			refundBackView.setOnClickListener(this);
		}
		refundNoView = (TextView) findViewById(resHelper.getId("tvRefundNo"));
		refundTimeView = (TextView) findViewById(resHelper.getId("tvRefundTime"));
		payTradeNoView = (TextView) findViewById(resHelper.getId("tvTradeNo"));
		tradeNoInput = (EditText) findViewById(resHelper.getId("etTradeNo"));
		tradeNoInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		scanCodeLayout = (LinearLayout) findViewById(resHelper.getId("llScanCode"));
		scanCodeLayout.setOnClickListener(this);
		refundAmountView = (TextView) findViewById(resHelper.getId("tvRefundAmount"));
		refundAmountInput = (EditText) findViewById(resHelper.getId("etRefundAmount"));
		// Allows a decimal amount; onClick converts it with UIUtils.stringToCent before storing it
		// on the order.
		refundAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		refundButton = (Button) findViewById(resHelper.getId("btnRefund"));
		refundButton.setOnClickListener(this);

		revokeLayout = (LinearLayout) findViewById(resHelper.getId("llRevoke"));
		revokeBackView = (TextView) findViewById(resHelper.getId("tvRevokeBack"));
		if (isPad) {// 仅平板响应返回
			revokeBackView.setOnClickListener(this);
		}
		revokeTimeView = (TextView) findViewById(resHelper.getId("tvRevokeTime"));
		revokeTradeNoView = (TextView) findViewById(resHelper.getId("tvRevokeTradeNo"));
		revokeTradeNoInput = (EditText) findViewById(resHelper.getId("etRevokeTradeNo"));
		revokeTradeNoInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		revokeScanLayout = (LinearLayout) findViewById(resHelper.getId("llRevokeScanCode"));
		revokeScanLayout.setOnClickListener(this);
		revokeButton = (Button) findViewById(resHelper.getId("btnRevoke"));
		revokeButton.setOnClickListener(this);

		preCreateProgressLayout = (LinearLayout) findViewById(resHelper.getId("llPreCreateProgress"));
		preCreateLayout = (LinearLayout) findViewById(resHelper.getId("llPreCreate"));
		qrCodeImage = (ImageView) findViewById(resHelper.getId("ivQRCode"));
		preCreateAmountView = (TextView) findViewById(resHelper.getId("tvPreCreateAmount"));
		preCreateTimeView = (TextView) findViewById(resHelper.getId("tvPreCreateTime"));
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown(int second) {
		// Each call resets qrCountdown, but only the first call creates the Timer. Later calls
		// reuse the running timer, which keeps firing CountdownTask immediately and then every
		// 1000 ms, now counting from the new value.
		qrCountdown = second;
		if (null == countdownTimer) {
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(this), 0, 1000);
		}
	}

	/**
	 * 异常订单
	 */
	private void showUnknownError(LinearLayout view) {
		// Sets the failure sound, the error image and a refund, revoke or generic error title,
		// chosen by execute type. It then reveals the row passed in, which is the call-phone row
		// in every caller.
		soundResId = resHelper.getRaw("failure");
		resultDialog.setIvResult(resHelper.getDrawable(isPad ? "pad_img_error" : "img_error"));
		if (order.getExecuteType() == UpayOrder.ExecuteType.REFUND) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("refund_error")));
		} else if (order.getExecuteType() == UpayOrder.ExecuteType.REVOKE) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("revoke_error")));
		} else {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("trade_error")));
		}
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示返回提示
	 */
	void showResult(UpayResult result) {
		// Inflates a fresh result layout on each call, so every row starts with its layout-default
		// visibility. The row fields are then re-pointed at this new view, which showSuccess,
		// showFailure and the trade-number helpers fill in; those helpers must run after this
		// point.
		int layout = resHelper.getLayout(isPad ? "result_layout_pad" : "result_layout_phone");
		View view = LayoutInflater.from(this).inflate(layout, null);
		errorCodeLayout = (LinearLayout) view.findViewById(resHelper.getId("ll_error_code"));
		errorMsgLayout = (LinearLayout) view.findViewById(resHelper.getId("ll_error_msg"));
		totalAmountLayout = (LinearLayout) view.findViewById(resHelper.getId("ll_total_amount"));
		tradeNoLayout = (LinearLayout) view.findViewById(resHelper.getId("ll_trade_no"));
		callPhoneLayout = (LinearLayout) view.findViewById(resHelper.getId("ll_call_phone"));
		errorCodeView = (TextView) view.findViewById(resHelper.getId("tvErrorCode"));
		errorMsgView = (TextView) view.findViewById(resHelper.getId("tvErrorMsg"));
		totalAmountView = (TextView) view.findViewById(resHelper.getId("tvTotalAmount"));
		tradeNoView = (TextView) view.findViewById(resHelper.getId("tvTradeNo"));
		// The dialog is created lazily and then reused. showWarmTip shares the same instance.
		if (null == resultDialog) {
			resultDialog = new ResultDialog(this, resHelper);
		}
		String resultCode = result.getResult_code();
		String errorCode = result.getError_code();
		String errorMsg = result.getError_message();
		String orderStatus = result.getOrder_status();
		String totalAmount = result.getTotal_amount();
		String sn = result.getSn();
		String clientSn = result.getClient_sn();
		switch (order.getExecuteType()) {
		case ACTIVATE:
			// Activation succeeds only when the result code equals ResultCode.ACTIVATE_SUCCESS. On
			// success only the image and title are set and the inflated view is not added. On
			// failure the code and message rows are shown even when they are empty.
			if (StringUtil.isNotEmpty(resultCode) && resultCode.equals(ResultCode.ACTIVATE_SUCCESS.code())) {
				soundResId = resHelper.getRaw("success");
				resultDialog.setIvResult(resHelper.getDrawable(isPad ? "pad_img_success" : "img_success"));
				resultDialog.setTvResult(getResources().getString(resHelper.getString("activate_success")));
			} else {
				soundResId = resHelper.getRaw("failure");
				resultDialog.setIvResult(resHelper.getDrawable(isPad ? "pad_img_fail" : "img_fail"));
				resultDialog.setTvResult(getResources().getString(resHelper.getString("activate_fail")));

				errorCodeLayout.setVisibility(View.VISIBLE);
				errorMsgLayout.setVisibility(View.VISIBLE);
				errorCodeView.setText(errorCode);
				errorMsgView.setText(errorMsg);
				resultDialog.addContentView(view);
			}
			showResultDialog(result);
			break;
		case PAY:
			// A payment counts as successful on result code PAY_SUCCESS or on order status PAID.
			// For example, an empty result code with status PAID still shows success.
			if ((StringUtil.isNotEmpty(resultCode) && resultCode.equals("PAY_SUCCESS"))
					|| (StringUtil.isNotEmpty(orderStatus) && orderStatus.equals("PAID"))) {
				showSuccess(totalAmount, sn, clientSn);
			} else {
				// A failure whose message contains this fixed string gets the call-phone row from
				// showUnknownError, instead of the error code and message rows from showFailure.
				if (StringUtil.isNotEmpty(errorMsg) && errorMsg.contains("400-000-0000")) {
					showUnknownError(callPhoneLayout);
				} else {
					showFailure(errorCode, errorMsg, totalAmount, sn, clientSn);
				}
			}
			// The view is added after the helpers have set its rows, and then the dialog is shown
			// and the sound played.
			resultDialog.addContentView(view);
			showResultDialog(result);
			break;
		case PRECREATE:
			// When the pre-create succeeds, no dialog appears. The spinner panel is swapped for
			// the QR panel, a square bitmap of result.getQr_code() is drawn, and the what=2
			// countdown begins.
			if (StringUtil.isNotEmpty(resultCode) && resultCode.equals("PRECREATE_SUCCESS")) {// 预下单成功
				preCreateProgressLayout.setVisibility(View.GONE);
				preCreateLayout.setVisibility(View.VISIBLE);
				int size = 0;
				if (isPad) {
					// The side length comes from a dimension resource and is truncated to whole
					// pixels.
					size = (int) getResources().getDimension(resHelper.getDimen("pad_qr_code_width"));
				} else {
					size = (int) getResources().getDimension(resHelper.getDimen("phone_qr_code_width"));
				}
				Bitmap qrBitmap = CreateCodeImage.createQRImage(result.getQr_code(), size, size);
				qrCodeImage.setImageBitmap(qrBitmap);
				// total_amount must be a numeric string of cents, otherwise Long.parseLong throws.
				preCreateAmountView.setText("\u00a5 " + UIUtils.centToString(Long.parseLong(result.getTotal_amount())));
				// Trace: the first message carries arg1=95 and leaves qrCountdown at 94.
				// handleMessage then posts 94, 93, and so on, one per second, down to 0. That is
				// 96 messages over about 95 seconds.
				qrCountdown = 95;
				Message message = handler.obtainMessage(2);
				message.arg1 = qrCountdown--;
				handler.sendMessage(message);
			} else {
				// 状态为已支付的视为交易成功
				if ((StringUtil.isNotEmpty(resultCode) && resultCode.equals("PAY_SUCCESS"))
						|| (StringUtil.isNotEmpty(orderStatus) && orderStatus.equals("PAID"))) {
					// A failed pre-create is decided the same way as PAY, so a PAID status still
					// reports success. It then shows the dialog.
					showSuccess(totalAmount, sn, clientSn);
				} else {
					if (StringUtil.isNotEmpty(errorMsg) && errorMsg.contains("400-000-0000")) {
						showUnknownError(callPhoneLayout);
					} else {
						showFailure(errorCode, errorMsg, totalAmount, sn, clientSn);
					}
				}
				resultDialog.addContentView(view);
				showResultDialog(result);
			}
			break;
		case REFUND:
			// A refund succeeds only on REFUND_SUCCESS. Order status is not consulted here.
			if (StringUtil.isNotEmpty(resultCode) && resultCode.equals("REFUND_SUCCESS")) {
				showSuccess(totalAmount, sn, clientSn);
			} else {
				if (StringUtil.isNotEmpty(errorMsg) && errorMsg.contains("400-000-0000")) {
					showUnknownError(callPhoneLayout);
				} else {
					showFailure(errorCode, errorMsg, totalAmount, sn, clientSn);
				}
			}
			resultDialog.addContentView(view);
			showResultDialog(result);
			break;
		case REVOKE:
			// A revoke accepts either of two result codes as success.
			if (StringUtil.isNotEmpty(resultCode) && (resultCode.equals("CANCEL_SUCCESS")
					|| resultCode.equals("CANCEL_ABORT_SUCCESS"))) {
				showSuccess(totalAmount, sn, clientSn);
			} else {
				if (StringUtil.isNotEmpty(errorMsg) && errorMsg.contains("400-000-0000")) {
					showUnknownError(callPhoneLayout);
				} else {
					showFailure(errorCode, errorMsg, totalAmount, sn, clientSn);
				}
			}
			resultDialog.addContentView(view);
			showResultDialog(result);
			break;
		// Any other execute type shows nothing and sends no broadcast.
		default:
			break;
		}
	}

	/**
	 * 退款显示交易号
	 */
	private void showTradeNo(String sn, String clientSn) {
		// Picks client_sn or sn according to the order's refund model. If the chosen value is
		// empty, the row stays hidden; there is no fallback to the other number.
		if (order.getRefundModel() == UpayOrder.RefundModel.CLIENT_SN) {
			if (StringUtil.isNotEmpty(clientSn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(clientSn);
			}
		} else {
			if (StringUtil.isNotEmpty(sn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(sn);
			}
		}
	}

	/**
	 * 成功提示
	 */
	private void showSuccess(String totalAmount, String sn, String clientSn) {
		// Sets the success sound and image. Refunds and revokes show the number chosen by their
		// model, and every other type shows sn if it is present.
		soundResId = resHelper.getRaw("success");
		resultDialog.setIvResult(resHelper.getDrawable(isPad ? "pad_img_success" : "img_success"));
		if (order.getExecuteType() == UpayOrder.ExecuteType.REFUND) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("refund_success")));
			showTradeNo(sn, clientSn);
		} else if (order.getExecuteType() == UpayOrder.ExecuteType.REVOKE) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("revoke_success")));
			showRevokeTradeNo(sn, clientSn);
		} else {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("trade_success")));
			if (StringUtil.isNotEmpty(sn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(sn);
			}
		}
		// The amount row appears only for a non-empty amount. A value such as "1250" is read as
		// cents and formatted by UIUtils.centToString.
		if (StringUtil.isNotEmpty(totalAmount)) {
			totalAmountLayout.setVisibility(View.VISIBLE);
			totalAmountView.setText("\u00a5 " + UIUtils.centToString(Long.parseLong(totalAmount)));
		}
	}

	/**
	 * 失败提示
	 */
	private void showFailure(String errorCode, String errorMsg, String totalAmount, String sn, String clientSn) {
		// The error code, error message and amount rows are each shown on their own, only when
		// their value is non-empty. A result with a code but no message shows only the code row.
		soundResId = resHelper.getRaw("failure");
		resultDialog.setIvResult(resHelper.getDrawable(isPad ? "pad_img_fail" : "img_fail"));
		if (order.getExecuteType() == UpayOrder.ExecuteType.REFUND) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("refund_fail")));
			showTradeNo(sn, clientSn);
		} else if (order.getExecuteType() == UpayOrder.ExecuteType.REVOKE) {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("revoke_fail")));
			showRevokeTradeNo(sn, clientSn);
		} else {
			resultDialog.setTvResult(getResources().getString(resHelper.getString("trade_fail")));
			if (StringUtil.isNotEmpty(sn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(sn);
			}
		}
		if (StringUtil.isNotEmpty(errorCode)) {
			errorCodeLayout.setVisibility(View.VISIBLE);
			errorCodeView.setText(errorCode);
		}
		if (StringUtil.isNotEmpty(errorMsg)) {
			errorMsgLayout.setVisibility(View.VISIBLE);
			errorMsgView.setText(errorMsg);
		}
		if (StringUtil.isNotEmpty(totalAmount)) {
			totalAmountLayout.setVisibility(View.VISIBLE);
			totalAmountView.setText("\u00a5 " + UIUtils.centToString(Long.parseLong(totalAmount)));
		}
	}

	/**
	 * 退款检查（交易号与扫码）
	 */
	private boolean checkRefundInput(EditText input) {
		// Validates only when the input is visible. When loadOrder hid it because the order
		// already had the number, this returns true and leaves the order untouched. Otherwise the
		// trimmed text goes into client_sn or sn according to the refund model.
		if (order.getRefundModel() == UpayOrder.RefundModel.CLIENT_SN) {
			if (input.getVisibility() == View.VISIBLE) {
				String clientSn = input.getText().toString().trim();
				if (StringUtil.isEmpty(clientSn)) {
					ToastUtil.toast(this, resHelper.getString("input_trade_no"));
					return false;
				} else {
					order.setClient_sn(clientSn);
					UIUtils.hideKeyboard(this, input);
				}
			}
		} else {
			if (input.getVisibility() == View.VISIBLE) {
				String sn = input.getText().toString().trim();
				if (StringUtil.isEmpty(sn)) {
					ToastUtil.toast(this, resHelper.getString("input_trade_no"));
					return false;
				} else {
					order.setSn(sn);
					UIUtils.hideKeyboard(this, input);
				}
			}
		}
		return true;
	}

	/**
	 * 加载订单信息
	 */
	private void loadOrder() {
		// The launching Intent must carry a serializable UpayOrder under "UpayOrder". The switch
		// below dereferences it at once.
		Intent data = getIntent();
		order = (UpayOrder) data.getSerializableExtra("UpayOrder");
		task = UpayTask.getInstance();
		// A single PayCallBack, holding this activity, serves every flow started from this screen.
		callBack = new PayCallBack(this);
		switch (order.getExecuteType()) {
		case ACTIVATE:
			titleView.setText(resHelper.getString("activate"));
			if (isPad) {
				titleBar.setVisibility(View.GONE);
			}
			contentView.setText(resHelper.getString("activating"));
			activateLayout.setVisibility(View.VISIBLE);
			break;
		case PAY:
			titleView.setText(resHelper.getString("pay"));
			contentView.setText(resHelper.getString("dealing"));
			payLayout.setVisibility(View.VISIBLE);
			// The payment amount is shown, and the scanner opens straight away with request code
			// 1. The scanned code then starts the payment in onActivityResult.
			payAmountView.setText("\u00a5 " + UIUtils.centToString(Long.parseLong(order.getTotal_amount())));
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("operate", SCAN_PAY_CODE);
			intent.putExtra("total_amount", order.getTotal_amount());
			startActivityForResult(intent, 1);
			break;
		case REFUND:
			titleView.setText(resHelper.getString("refund"));
			if (isPad) {
				titleBar.setVisibility(View.GONE);
			}
			contentView.setText(resHelper.getString("dealing"));
			refundLayout.setVisibility(View.VISIBLE);
			refundNoView.setText(order.getRefund_request_no());
			refundTimeView.setText(DateUtil.formatSystemDate("yyyy-MM-dd HH:mm:ss"));
			// If the order already carries the number that the refund model uses, it is shown
			// read-only and the input and scan entry are hidden. If not, the user must type or
			// scan the number before refunding.
			if (order.getRefundModel() == UpayOrder.RefundModel.CLIENT_SN) {
				if (StringUtil.isNotEmpty(order.getClient_sn())) {
					payTradeNoView.setVisibility(View.VISIBLE);
					tradeNoInput.setVisibility(View.GONE);
					scanCodeLayout.setVisibility(View.GONE);
					payTradeNoView.setText(order.getClient_sn());
				}
			} else {
				if (StringUtil.isNotEmpty(order.getSn())) {
					payTradeNoView.setVisibility(View.VISIBLE);
					tradeNoInput.setVisibility(View.GONE);
					scanCodeLayout.setVisibility(View.GONE);
					payTradeNoView.setText(order.getSn());
				}
			}
			// A preset refund amount is shown read-only. Otherwise the amount input stays visible,
			// and onClick requires a value in it.
			if (StringUtil.isNotEmpty(order.getRefund_amount())) {
				refundAmountView.setVisibility(View.VISIBLE);
				refundAmountInput.setVisibility(View.GONE);
				refundAmountView.setText("\u00a5 " + UIUtils.centToString(Long.parseLong(order.getRefund_amount())));
			}
			break;
		case REVOKE:
			titleView.setText(resHelper.getString("revoke"));
			if (isPad) {
				titleBar.setVisibility(View.GONE);
			}
			contentView.setText(resHelper.getString("dealing"));
			revokeLayout.setVisibility(View.VISIBLE);
			revokeTimeView.setText(DateUtil.formatSystemDate("yyyy-MM-dd HH:mm:ss"));
			if (order.getRevokeModel() == UpayOrder.RevokeModel.CLIENT_SN) {
				if (StringUtil.isNotEmpty(order.getClient_sn())) {
					revokeTradeNoView.setVisibility(View.VISIBLE);
					revokeTradeNoInput.setVisibility(View.GONE);
					revokeScanLayout.setVisibility(View.GONE);
					revokeTradeNoView.setText(order.getClient_sn());
				}
			} else {
				if (StringUtil.isNotEmpty(order.getSn())) {
					revokeTradeNoView.setVisibility(View.VISIBLE);
					revokeTradeNoInput.setVisibility(View.GONE);
					revokeScanLayout.setVisibility(View.GONE);
					revokeTradeNoView.setText(order.getSn());
				}
			}
			break;
		// A pre-create starts at once, without any user action. Its result returns through
		// callBack.
		case PRECREATE:
			titleView.setText(resHelper.getString("pay"));
			preCreateProgressLayout.setVisibility(View.VISIBLE);
			UpayNoUIDispose noUiDispose = new UpayNoUIDispose(order, callBack, this);
			noUiDispose.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示结果弹框
	 */
	private void showResultDialog(UpayResult result) {
		// Both the OK and back listeners receive the result, so either one can report it. The
		// dialog is not shown while the activity is finishing, but the sound below still plays
		// when UpayTask.isPlaySound is set.
		resultDialog.setBtnOK(getResources().getString(resHelper.getString("btn_ok")),
				new OkClickListener(this, result));
		resultDialog.setBackClickListener(new BackClickListener(this, result));
		if (!isFinishing()) {
			resultDialog.show();
		}
		// soundResId was set earlier by the branch of showResult that chose success, failure or
		// error.
		if (UpayTask.isPlaySound) {
			SoundUtil.playSound(this, soundResId);
		}
	}

	/**
	 * 撤销显示交易号
	 */
	private void showRevokeTradeNo(String sn, String clientSn) {
		// Works like showTradeNo but follows the revoke model, again with no fallback when the
		// chosen number is empty.
		if (order.getRevokeModel() == UpayOrder.RevokeModel.CLIENT_SN) {
			if (StringUtil.isNotEmpty(clientSn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(clientSn);
			}
		} else {
			if (StringUtil.isNotEmpty(sn)) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView.setText(sn);
			}
		}
	}

	/**
	 * 撤销检查（交易号与扫码）
	 */
	private boolean checkRevokeInput(EditText input) {
		// Same rules as checkRefundInput, keyed on the revoke model instead of the refund model.
		if (order.getRevokeModel() == UpayOrder.RevokeModel.CLIENT_SN) {
			if (input.getVisibility() == View.VISIBLE) {
				String clientSn = input.getText().toString().trim();
				if (StringUtil.isEmpty(clientSn)) {
					ToastUtil.toast(this, resHelper.getString("input_trade_no"));
					return false;
				} else {
					order.setClient_sn(clientSn);
					UIUtils.hideKeyboard(this, input);
				}
			}
		} else {
			if (input.getVisibility() == View.VISIBLE) {
				String sn = input.getText().toString().trim();
				if (StringUtil.isEmpty(sn)) {
					ToastUtil.toast(this, resHelper.getString("input_trade_no"));
					return false;
				} else {
					order.setSn(sn);
					UIUtils.hideKeyboard(this, input);
				}
			}
		}
		return true;
	}

	/**
	 * 显示友情提示
	 */
	private void showWarmTip() {
		// Reuses the shared dialog. Passing 0 to setIvResult means no image resource, a fixed text
		// view becomes the content, and the button gets TipOkListener instead of a result
		// listener.
		if (null == resultDialog) {
			resultDialog = new ResultDialog(this, resHelper);
		}
		resultDialog.setIvResult(0);
		resultDialog.setTvResult(getResources().getString(resHelper.getString("warm_tip")));
		TextView textView = new TextView(this);
		textView.setText(
				"\u60a8\u53ef\u4ee5\u8f93\u5165\u81ea\u5b9a\u4e49\u7684\u7ec8\u7aef\u540d\u53ca\u7ec8\u7aef\u53f7\u4fbf\u4e8e\u540e\u7eed\u7684\u67e5\u8d26\u4e0e\u5bf9\u8d26");
		textView.setTextSize(Dimension.dip2px(6, this));
		textView.setTextColor(getResources().getColor(resHelper.getColor("font_gray")));
		textView.setPadding(Dimension.dip2px(20, this), 0, Dimension.dip2px(20, this), 0);
		resultDialog.addContentView(textView);
		resultDialog.setBtnOK(getResources().getString(resHelper.getString("know")), new TipOkListener(this));
		resultDialog.show();
	}

	/**
	 * 给移动支付客户端发通知
	 */
	final void sendResultBroadcast(UpayResult result) {
		// setPackage limits delivery to receivers inside this app's own package. The activity
		// finishes right after sending, so every reported result closes the screen.
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_UPAY_CALLBACK);
		resultIntent.setPackage(getPackageName());
		resultIntent.putExtra("UpayResult", result);
		sendBroadcast(resultIntent);
		finish();
	}

	/**
	 * 处理倒计时消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Once the activity is finishing, pending messages of both kinds are dropped and the
		// current one is ignored, which ends the self-posting QR countdown.
		if (isFinishing()) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		} else {
			switch (msg.what) {
			case 1:// 倒计时
				// A what=1 message shows arg1 as seconds. At 0 it hides the counter and replaces
				// the content text with a fixed message. It never reposts itself; the repeats come
				// from outside this handler.
				countdownView.setText(msg.arg1 + "s");
				if (msg.arg1 == 0) {
					countdownView.setVisibility(View.GONE);
					contentView.setText("\u5904\u7406\u65f6\u95f4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85...");
				}
				break;
			case 2:
				// A what=2 message updates the QR hint with arg1 and posts the next value 1000 ms
				// later. At 0 it shows a fixed toast instead and stops posting.
				preCreateTimeView.setText("\u8bf7\u626b\u63cf\u4e0a\u9762\u7684\u4e8c\u7ef4\u7801\u5b8c\u6210\u6536\u6b3e(" + msg.arg1 + "s)");
				if (msg.arg1 == 0) {
					ToastUtil.toast(this, "\u4ed8\u6b3e\u5931\u8d25");
				} else {
					Message message = handler.obtainMessage(2);
					message.arg1 = qrCountdown--;
					handler.sendMessageDelayed(message, 1000);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 扫码结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A scan that returns no data shows a toast. In a PAY flow the activity then closes.
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			ToastUtil.toast(this, ResultCode.SCAN_FAIL.msg());
			if (order.getExecuteType().equals(UpayOrder.ExecuteType.PAY)) {
				finish();
			}
		}
		if (resultCode == RESULT_OK) {
			String result = data.getStringExtra("arg_scan_result");
			// Request code 1 is the payment scan started in loadOrder. Codes 2 and 3 are the
			// refund and revoke number scans started from onClick.
			switch (requestCode) {
			case 1:
				// Only an all-numeric scan is used. It becomes the order's dynamic_id, and the
				// payment is sent through task.pay in NO_UI mode while a 35-second countdown
				// shows.
				if (StringUtil.isNumeric(result)) {
					progressLayout.setVisibility(View.VISIBLE);
					startCountdown(35);
					order.setDynamic_id(result);
					order.setPayModel(UpayOrder.PayModel.NO_UI);
					task.pay(order, callBack);
				} else {
					ToastUtil.toast(this, ResultCode.SCAN_ERROR.msg());
				}
				break;
			case 2:
				if (StringUtil.isNumeric(result)) {
					// The scan only fills the input and moves the cursor to the end. The user
					// still has to press the refund button.
					tradeNoInput.setText(result);
					tradeNoInput.setSelection(result.length());
				} else {
					ToastUtil.toast(this, ResultCode.SCAN_ERROR.msg());
				}
				break;
			case 3:
				if (StringUtil.isNumeric(result)) {
					revokeTradeNoInput.setText(result);
					revokeTradeNoInput.setSelection(result.length());
				} else {
					ToastUtil.toast(this, ResultCode.SCAN_ERROR.msg());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		// The ids come from resHelper at run time, so they are compared in an if/else chain.
		int id = v.getId();
		if (id == resHelper.getId("tv_back") || id == resHelper.getId("tvActivateBack")
				|| id == resHelper.getId("tvRefundBack") || id == resHelper.getId("tvRevokeBack")) {
			finish();
		} else if (id == resHelper.getId("btnActivate")) {
			String activateCode = activateCodeInput.getText().toString().trim();
			String deviceName = deviceNameInput.getText().toString().trim();
			String deviceSn = deviceSnInput.getText().toString().trim();
			// Only the activation code is required. The device name and number may be empty and
			// are stored trimmed as typed.
			if (StringUtil.isEmpty(activateCode)) {
				ToastUtil.toast(this, resHelper.getString("input_activate_code"));
			} else {
				UIUtils.hideKeyboard(this, activateCodeInput);
				progressLayout.setVisibility(View.VISIBLE);
				startCountdown(35);
				order.setCode(activateCode);
				order.setDevice_sn(deviceSn);
				order.setDevice_name(deviceName);
				UpayNoUIDispose noUiDispose = new UpayNoUIDispose(order, callBack, this);
				noUiDispose.activate();
			}
		} else if (id == resHelper.getId("btnRefund")) {
			if (checkRefundInput(tradeNoInput)) {
				// 退款金额输入框可见时需输入退款金额
				if (refundAmountInput.getVisibility() == View.VISIBLE) {
					String refundAmount = refundAmountInput.getText().toString().trim();
					if (StringUtil.isEmpty(refundAmount)) {
						ToastUtil.toast(this, resHelper.getString("input_refund_amount"));
						// Returning here leaves the progress panel hidden and starts nothing.
						return;
					} else {
						// The entered amount is stored on the order as a string of the value
						// UIUtils.stringToCent returns.
						order.setRefund_amount(UIUtils.stringToCent(refundAmount) + "");
						UIUtils.hideKeyboard(this, refundAmountInput);
					}
				}
				// Shows progress and a 35-second countdown, then starts the refund. The revoke
				// branch below follows the same order.
				progressLayout.setVisibility(View.VISIBLE);
				startCountdown(35);
				UpayNoUIDispose noUiDispose = new UpayNoUIDispose(order, callBack, this);
				noUiDispose.start();
			}
		} else if (id == resHelper.getId("btnRevoke")) {
			if (checkRevokeInput(revokeTradeNoInput)) {
				progressLayout.setVisibility(View.VISIBLE);
				startCountdown(35);
				UpayNoUIDispose noUiDispose = new UpayNoUIDispose(order, callBack, this);
				noUiDispose.start();
			}
		} else if (id == resHelper.getId("llScanCode")) {
			// Opens the scanner in serial-number mode. The result comes back in onActivityResult
			// under request code 2, or 3 for the revoke scan below.
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("operate", SCAN_SN_CODE);
			startActivityForResult(intent, 2);
		} else if (id == resHelper.getId("llRevokeScanCode")) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("operate", SCAN_SN_CODE);
			startActivityForResult(intent, 3);
		} else if (id == resHelper.getId("tvTip")) {
			showWarmTip();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pad or phone layout is chosen by isPad. initViews must follow setContentView, and
		// loadOrder must follow initViews because it writes into the bound views.
		setContentView(resHelper.getLayout(isPad ? "activity_main_pad" : "activity_main_phone"));
		initViews();
		loadOrder();
	}

	/**
	 * 获取焦点监听（切换终端名与终端号的提示）
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus does anything: the focused field's tip is shown and the other is
		// hidden. Losing focus leaves both tips as they were.
		int id = v.getId();
		if (id == resHelper.getId("etDeviceName")) {
			if (hasFocus) {
				deviceNameTipView.setVisibility(View.VISIBLE);
				deviceSnTipView.setVisibility(View.GONE);
			}
		} else if (id == resHelper.getId("etDeviceSn")) {
			if (hasFocus) {
				deviceNameTipView.setVisibility(View.GONE);
				deviceSnTipView.setVisibility(View.VISIBLE);
			}
		}
	}

}

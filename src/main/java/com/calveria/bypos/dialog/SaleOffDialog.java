/*
 * Lets the cashier change a price from a keypad, either for one goods line of a BillOrder or for
 * the whole payment amount, and either as a percentage rate or as a plain amount. The payAmount
 * constructor sets isPayment, so the sure button routes to saleOffPayment; the order constructor
 * leaves it false, so the button routes to saleOffGoods. Both paths check the entry against
 * mincount, the minimum discount loaded in onCreate. When the cashier's limit is passed, they open
 * a ConfirmDialog and then a MangerAuthorizeDialog before applying the change. Results go back
 * through the listener with SURE: the updated order for a goods line, or a double for the payment.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calveria.bypos.LakalaApplication;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.BillOrder;
import com.calveria.bypos.util.DecimalUtils;
import com.calveria.bypos.util.StringUtils;

import java.math.BigDecimal;

/*
 * 单品折扣和整单打折，isPayment为true时是整单打折，否则是单品折扣
 */
public class SaleOffDialog extends BaseDialog {
	/**
	 * Only the payAmount constructor sets this, and it decides whether the sure button reads
	 * payAmount or order.
	 */
	public boolean isPayment = false;
	double payAmount;
	BillOrder order;
	TextView inputEt;
	Button salemoneyBtn, saleRateBtn;
	/**
	 * Stays 0 unless a minimum discount is stored; with 0, the rate check mincount > value never
	 * triggers for a non-negative rate.
	 */
	int mincount = 0;
	/**
	 * Switched by the two mode buttons; it changes how inputMoney limits entry and how both apply
	 * methods read the number.
	 */
	boolean isRate = false;
	IDialogListener listener;

	public SaleOffDialog(Context context, double payAmount,
			IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.listener = listener;
		this.payAmount = payAmount;
		isPayment = true;
	}

	public SaleOffDialog(Context context, BillOrder order,
			IDialogListener listener) {
		super(context);
		this.setCancelable(true);
		this.order = order;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sale_off);
		initViews();
		initEvents();
		String mindiscount = LakalaApplication.getInstance().getMinDiscount();
		if (StringUtils.isNotBlank(mindiscount))
			mincount = Integer.parseInt(mindiscount);
	}

	public void initViews() {
		inputEt = (TextView) findViewById(R.id.input_et);
		salemoneyBtn = (Button) findViewById(R.id.salemoney_btn);
		saleRateBtn = (Button) findViewById(R.id.salerate_btn);
	}

	public void inputMoney(String money, boolean isput) {
		// Builds the text the key would produce and appends the key only if that text parses as a
		// number, and in rate mode only if it is at most 99. For example, 9 then 9 gives 99, but a
		// further 0 would make 990 and is dropped. A leading point fails to parse and is dropped,
		// as is a second point, while 1. parses and is kept.
		if (isRate) {
			String moneys = inputEt.getText().toString();
			moneys += money;
			try {
				double valuers = Double.parseDouble(moneys);
				if (valuers <= 99) {
					inputEt.append("" + money);
				}
			} catch (Exception e) {
			}
		} else {
			String moneys = inputEt.getText().toString();
			moneys += money;
			try {
				double value = Double.parseDouble(moneys);
				inputEt.append("" + money);
			} catch (Exception e) {
			}
		}
	}

	public void inputMoney(int money, boolean isput) {
		inputMoney("" + money, isput);
	}

	public void saleOffGoods(final String money) {
		try {
			// Text that does not parse, like any other exception here, lands in the catch below,
			// which only prints the stack trace.
			final double value = Double.parseDouble(money);
			if (isRate) {

				// In rate mode the rate is a percentage of the source price, rounded to two
				// places: a source price of 20.00 at rate 85 gives 17.00.
				final double fdmoney = DecimalUtils.round(order.goods.sourceSellprice * value
						/ 100, 2);
				// The minimum-price check comes first, and a manager cannot override it; only the
				// discount limit can be overridden.
				if (fdmoney < order.goods.minprice) {
					showCustomToast("商品价格不能小于最低价!");
					return;
				} else if (mincount > value) {
					new ConfirmDialog(getContext(), "提示", "权限不够，是否切换收银员!",
							new IDialogListener() {

								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									if (IDialogEvent.SURE == event) {
										new MangerAuthorizeDialog(getContext(),
												money, new IDialogListener() {

													@Override
													public void onSelect(
															Context ctx,
															IDialogEvent event,
															Object... params) {
														if (IDialogEvent.SURE == event) {
															order.goods.sellprice = fdmoney;
															order.reCalcuate();
															dismiss();
															if (listener != null)
																listener.onSelect(
																		getContext(),
																		IDialogEvent.SURE,
																		order);
														}
													}
												}).show();

									}
								}
							}).show();
					return;
				}
				// Applying a price sets sellprice, lets the order recalculate, closes the dialog,
				// then passes the order to the listener.
				order.goods.sellprice = fdmoney;
				order.reCalcuate();
				dismiss();
				if (listener != null)
					listener.onSelect(getContext(), IDialogEvent.SURE, order);
				return;
			}

			// In amount mode the entry is the new unit price, and it must lie between minprice and
			// the source price, both inclusive.
			if (value < order.goods.minprice) {
				showCustomToast("商品价格不能小于最低价!");
				return;
			} else if (value > order.goods.sourceSellprice) {
				showCustomToast("商品价格不能大于销售价格!");
				return;
			}

			// The lowest price the cashier may set alone comes from DecimalUtils.getPercent on the
			// absolute source price and mincount. Any price below it goes through the same confirm
			// and manager steps as a low rate.
			double saleMinValue = DecimalUtils.getPercent(new BigDecimal(
					order.goods.sourceSellprice).abs().doubleValue(), mincount);
			if (saleMinValue <= value) {
				order.goods.sellprice = value;
				order.reCalcuate();
				dismiss();
				if (listener != null)
					listener.onSelect(getContext(), IDialogEvent.SURE, order);
			} else {
				new ConfirmDialog(getContext(), "提示", "权限不够，是否切换收银员!",
						new IDialogListener() {

							@Override
							public void onSelect(Context ctx,
									IDialogEvent event, Object... params) {
								if (IDialogEvent.SURE == event)
									new MangerAuthorizeDialog(getContext(),
											money, new IDialogListener() {

												@Override
												public void onSelect(
														Context ctx,
														IDialogEvent event,
														Object... params) {
													if (IDialogEvent.SURE == event) {
														order.goods.sellprice = value;
														order.reCalcuate();
														dismiss();
														if (listener != null)
															listener.onSelect(
																	getContext(),
																	IDialogEvent.SURE,
																	order);
													}
												}
											}).show();
							}
						}).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saleOffPayment(final String money) {
		try {
			// As in saleOffGoods, a parse failure ends the method, but here nothing is printed.
			final double dmoney = Double.parseDouble(money);
			// In rate mode the new total is payAmount times the rate over 100, not rounded here,
			// so 200 at rate 90 gives 180.0. A rate under mincount is sent only after the confirm
			// and manager dialogs both return SURE.
			if (isRate) {
				if (mincount > dmoney) {
					new ConfirmDialog(getContext(), "提示", "权限不够，是否切换收银员!",
							new IDialogListener() {

								@Override
								public void onSelect(Context ctx,
										IDialogEvent event, Object... params) {
									if (IDialogEvent.SURE == event)
										new MangerAuthorizeDialog(getContext(),
												money, new IDialogListener() {

													@Override
													public void onSelect(
															Context ctx,
															IDialogEvent event,
															Object... params) {
														if (IDialogEvent.SURE == event) {
															double val = payAmount
																	* dmoney
																	/ 100;
															dismiss();
															if (listener != null)
																listener.onSelect(
																		getContext(),
																		IDialogEvent.SURE,
																		val);
														}
													}
												}).show();
								}
							}).show();
				} else {
					double val = payAmount * dmoney / 100;
					dismiss();
					if (listener != null)
						listener.onSelect(getContext(), IDialogEvent.SURE, val);
				}
			} else {
				// Amount mode has no manager path: an entry below this threshold only shows a
				// toast and leaves the dialog open.
				double saleMinValue = DecimalUtils.getPercent(new BigDecimal(
						payAmount).abs().doubleValue(), mincount);
				// The entry is the new total and may not exceed payAmount; an entry equal to
				// payAmount is accepted.
				if (dmoney > payAmount) {
					showCustomToast("折扣金额不能大于原金额!");
					return;
				} else if (dmoney >= saleMinValue) {
					// On this path the listener is told before dismiss runs, the reverse of the
					// order used on the other paths.
					if (listener != null)
						listener.onSelect(getContext(), IDialogEvent.SURE,
								dmoney);
					dismiss();
				} else {
					showCustomToast("折扣价比最低折扣价低，当前收银员权限不够");
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	public void initEvents() {
		salemoneyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to amount mode keeps the entry: a rate (at most 99) is checked as a
				// price like any typed amount.
				isRate = false;
				salemoneyBtn.setBackgroundResource(R.drawable.btn_orange);
				saleRateBtn.setBackgroundResource(R.drawable.btn_gray);
				inputEt.setHint("金额折扣!");
			}
		});

		saleRateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRate = true;
				// An amount typed before may be over 99, the most inputMoney lets a rate reach.
				inputEt.setText("");
				saleRateBtn.setBackgroundResource(R.drawable.btn_orange);
				salemoneyBtn.setBackgroundResource(R.drawable.btn_gray);
				inputEt.setHint("比率折扣!");
			}
		});

		findViewById(R.id.keycancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = inputEt.getText().toString();
				// Only blank text is caught here; range and permission checks happen in the two
				// apply methods.
				if (StringUtils.isBlank(money)) {
					showCustomToast("请输入折扣!");
					return;
				}

				if (isPayment) {
					System.out.println("+++++++++整单折扣+++++++++");
					saleOffPayment(money);
				} else {
					System.out.println("+++++++++单品折扣+++++++++");
					saleOffGoods(money);
				}
			}
		});

		findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the whole entry at once.
				inputEt.setText("");
			}
		});

		findViewById(R.id.keypoint_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The point goes through inputMoney's parse check, so it is accepted only
						// after a digit, and only once.
						inputMoney(".", true);
					}
				});

		findViewById(R.id.key0_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(0, true);
			}
		});

		findViewById(R.id.key00_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In rate mode, 00 is refused whenever it would push the value past 99, for
				// example after a 9.
				inputMoney("00", true);
			}
		});

		findViewById(R.id.key1_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(1, true);
			}
		});

		findViewById(R.id.key2_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(2, true);
			}
		});

		findViewById(R.id.key3_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(3, true);
			}
		});

		findViewById(R.id.key4_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(4, true);
			}
		});

		findViewById(R.id.key5_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(5, true);
			}
		});

		findViewById(R.id.key6_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(6, true);
			}
		});

		findViewById(R.id.key7_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(7, true);
			}
		});

		findViewById(R.id.key8_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(8, true);
			}
		});

		findViewById(R.id.key9_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMoney(9, true);
			}
		});
	}
}

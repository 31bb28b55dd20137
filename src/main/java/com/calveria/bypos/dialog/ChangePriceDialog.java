/*
 * Keypad dialog for changing the selling price of the goods on one bill line. Key presses feed
 * inputMoney, which keeps the text in inputEt a well-formed decimal. Confirming parses that text
 * into bill.goods.sellprice, closes the dialog and hands the same BillOrder to the listener as
 * SURE. The logic matches the quantity dialog except for the field written and the prompt.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.entity.BillOrder;

/**
 * 修改单价
 * 
 */
public class ChangePriceDialog extends BaseDialog {

	/**
	 * Optional; checked for null before the confirm callback.
	 */
	IDialogListener listener;
	/**
	 * Its goods must be non-null on confirm, since the new price is written into bill.goods.
	 */
	BillOrder bill;

	public ChangePriceDialog(Context context, BillOrder bill,
			IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
		this.bill = bill;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView so that findViewById can locate the keypad views.
		setContentView(R.layout.dialog_change_price);

		initView();
		initEvents();
		fillContent();
	}

	TextView inputEt;

	public void initView() {
		inputEt = (TextView) findViewById(R.id.input_et);
	}

	public void inputMoney(int money, boolean ishow) {
		inputMoney("" + money, ishow);
	}

	/**
	 * Edits the typed price one key at a time. Input stops once the text exceeds 10 characters;
	 * the length is checked before appending, so "00" on a 10-character field leaves 12.
	 */
	public void inputMoney(String money, boolean ishow) {
		String moneys = inputEt.getText().toString();
		if (moneys.length() <= 10) {
			switch (money) {
			// Stops a second zero after a leading whole zero. On an empty field the zero is kept
			// and the text becomes "0".
			case "0":
				if (moneys.startsWith("0") && !moneys.contains(".")) {
					money = "";
				}
				break;
			// There are three outcomes. The key is ignored after a leading whole-number 0. It is
			// appended intact after other text, so "12" becomes "1200". It is shortened to "0"
			// when the field is empty.
			case "00":
				if (moneys.startsWith("0") && !moneys.contains(".")) {
					money = "";
				} else if (moneys.startsWith("0") || moneys.contains(".")
						|| moneys.length() != 0) {
				} else {
					money = "0";
				}
				break;

			default:
				// Leading-zero cleanup turns "0" then 7 into "7". "0" then "." becomes "0."
				// because the point skips this branch. An extra point after "3.5" is discarded.
				if (!moneys.contains(".") && moneys.startsWith("0")
						&& !money.equals(".")) {
					moneys = moneys.replaceFirst("0", "");
				} else if (!moneys.contains(".") && moneys.length() == 0
						&& money.equals(".")) {
					moneys = "0";
				} else if (moneys.contains(".") && money.equals(".")) {
					money = "";
				}
				break;
			}
			moneys += money;
			try {
				inputEt.setText("" + moneys);
			} catch (Exception e) {
			}
		}
	}

	private void initEvents() {

		findViewById(R.id.keycancel_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The keypad turns a leading "." into "0.", so an empty field is the one
						// that Double.valueOf cannot read.
						String txt = inputEt.getText().toString().trim();
						if (txt.length() == 0) {
							showCustomToast("请输入价格!");
							return;
						}
						double sellprice = Double.valueOf(txt);
						// Changes, in place, the Goods object that the bill points to.
						bill.goods.sellprice = sellprice;
						// Closing happens before the listener is told, just as in the quantity
						// dialog.
						dismiss();
						if (listener != null) {
							listener.onSelect(getContext(), IDialogEvent.SURE,
									bill);
						}
					}
				});

		findViewById(R.id.delete_img).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Resets the entry to empty; there is no single-character backspace.
						inputEt.setText("");
					}
				});

		findViewById(R.id.keypoint_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The point key passes "." straight to the String overload.
						inputMoney(".", true);
					}
				});
		findViewById(R.id.key0_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(0, true);
					}
				});
		findViewById(R.id.key00_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney("00", true);
					}
				});
		findViewById(R.id.key1_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(1, true);
					}
				});
		findViewById(R.id.key2_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(2, true);
					}
				});
		findViewById(R.id.key3_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(3, true);
					}
				});
		findViewById(R.id.key4_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(4, true);
					}
				});
		findViewById(R.id.key5_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(5, true);
					}
				});
		findViewById(R.id.key6_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(6, true);
					}
				});
		findViewById(R.id.key7_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(7, true);
					}
				});
		findViewById(R.id.key8_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(8, true);
					}
				});
		findViewById(R.id.key9_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(9, true);
					}
				});

	}

	private void fillContent() {

	}

}

/*
 * Dialog with an on-screen keypad for editing the quantity of one bill line. Each key press goes
 * through inputMoney, which edits the text in inputEt so that it stays a readable decimal. The
 * confirm key parses that text and writes it into the BillOrder passed in. It then closes the
 * dialog and reports SURE, with that same bill, to the listener. Views are looked up in onCreate,
 * so the keypad only works once the dialog has been shown.
 */
package com.calveria.bypos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calveria.bypos.R;
import com.calveria.bypos.entity.BillOrder;

/**
 * 修改数量
 * 
 */
public class ChangeNumDialog extends BaseDialog {

	/**
	 * May be null; the confirm handler checks it before calling.
	 */
	IDialogListener listener;
	/**
	 * Updated in place on confirm, so the caller sees the new quantity on its own object.
	 */
	BillOrder bill;

	public ChangeNumDialog(Context context, BillOrder bill,
			IDialogListener listener) {
		super(context);
		setCancelable(true);
		this.listener = listener;
		this.bill = bill;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views after it.
		setContentView(R.layout.dialog_change_num);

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
	 * Appends one key to the field while keeping a single leading zero and at most one point. Keys
	 * are ignored once the field holds more than 10 characters, checked before appending; since
	 * "00" adds two characters, the field can reach 12.
	 */
	public void inputMoney(String money, boolean ishow) {
		String moneys = inputEt.getText().toString();
		if (moneys.length() <= 10) {
			switch (money) {
			// A zero is dropped when the field is a whole number starting with 0, so "0" never
			// becomes "00". On an empty field the zero is added, giving "0".
			case "0":
				if (moneys.startsWith("0") && !moneys.contains(".")) {
					money = "";
				}
				break;
			// Dropped after a leading whole-number zero. Appended as "00" after any other text. On
			// an empty field it is reduced to a single "0".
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
				// A digit after a lone leading zero replaces it: "0" then 5 gives "5". A point on
				// an empty field gives "0.", and a second point is dropped, so "1.5" then "."
				// stays "1.5".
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
						// The keypad only builds numbers, so an empty field is the one that
						// Double.valueOf cannot read.
						String txt = inputEt.getText().toString().trim();
						if (txt.length() == 0) {
							showCustomToast("请输入数量!");
							return;
						}
						double num = Double.valueOf(txt);
						// A quantity of 0, typed as "0" or "0.", passes through as is.
						bill.num = num;
						// Dismiss comes before the callback, so the listener runs while this
						// dialog is already closing.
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
						// Clears the whole entry, not one character.
						inputEt.setText("");
					}
				});

		findViewById(R.id.keypoint_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputMoney(".", true);
					}
				});
		findViewById(R.id.key0_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Digit keys go through the int overload, which turns the digit into the
						// one-character string that the switch matches.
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

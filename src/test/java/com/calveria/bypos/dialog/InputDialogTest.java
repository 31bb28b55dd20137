/*
 * Checks that InputDialog hands its callback the typed amount in fen: typing 0.29 yuan and
 * confirming passes 29 as the first parameter.
 */
package com.calveria.bypos.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class InputDialogTest extends PosTestBase {

	@Test
	public void theAmountTypedInYuanIsHandedOnInFen() {
		ArrayList<Object> fen = new ArrayList<>();
		InputDialog d = new InputDialog(Robolectric.buildActivity(Activity.class).setup().get(), "金额", 0,
				(ctx, event, params) -> fen.add(params[0]));
		d.show();
		((EditText) d.findViewById(R.id.amount_tv)).setText("0.29");
		d.findViewById(R.id.sure_btn).performClick();
		// Comparing the list's text accepts 29 whether the callback got it as a number or as its
		// text.
		assertEquals("[29]", fen.toString());
	}
}

/*
 * Opens SureConfirmDialog over a bare Robolectric activity and checks that its window shows the
 * confirm label exactly once, which proves its own layout was inflated.
 */
package com.calveria.bypos.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.calveria.bypos.PosTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SureConfirmDialogTest extends PosTestBase {

	@Test
	public void showsItsLayout() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SureConfirmDialog d = new SureConfirmDialog(host, "msg", "title", null);
		d.show();
		ArrayList<View> shown = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, so a
		// second matching control would push the count past one.
		d.getWindow().getDecorView().findViewsWithText(shown, "确认", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}
}

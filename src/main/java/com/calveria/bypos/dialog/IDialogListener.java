/*
 * Callback through which the dialogs report an IDialogEvent and any result objects.
 */
package com.calveria.bypos.dialog;

import android.content.Context;

public interface IDialogListener {
	public void onSelect(Context context, IDialogEvent event, Object... objs);
}

/*
 * Finishes itself as soon as it is created, so starting it leaves no screen open.
 */
package com.calveria.bypos.dev;

import android.app.Activity;
import android.os.Bundle;

public class USBAttachActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

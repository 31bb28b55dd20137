/*
 * Checks the crash path end to end. An exception thrown on a plain thread must kill the process
 * and start CrashUI with the stack trace in the "errorinfo" extra. CrashUI built from that intent
 * must show the same text and send it to backOffice, whose "crashes" array uploaded() searches.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class CrashUITest extends PosTestBase {

	@Test
	public void anUncaughtExceptionOpensTheCrashScreenWhichUploadsTheReport() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("till worker failed");
		});
		worker.start();
		// Joining ensures that the thread, and the uncaught-exception handling it sets off, has
		// finished before the checks run.
		worker.join();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashUI.class.getName(), next.getComponent().getClassName());
		String report = next.getStringExtra("errorinfo");
		assertTrue(report.startsWith("java.lang.IllegalStateException: till worker failed"));

		CrashUI ui = Robolectric.buildActivity(CrashUI.class, next).setup().get();
		assertEquals(report, ((TextView) ui.findViewById(R.id.error_tv)).getText().toString());
		waitFor(() -> uploaded(report) != null);
		assertEquals(report, uploaded(report).getString("content"));
	}

	/**
	 * Returns the first crash entry whose content equals the report, or null. It holds the
	 * backOffice lock while reading its state, and waitFor keeps calling it until an entry
	 * appears.
	 */
	private static JSONObject uploaded(String report) {
		synchronized (backOffice) {
			for (Object o : backOffice.getState().getJSONArray("crashes")) {
				if (report.equals(((JSONObject) o).getString("content"))) {
					return (JSONObject) o;
				}
			}
			return null;
		}
	}
}

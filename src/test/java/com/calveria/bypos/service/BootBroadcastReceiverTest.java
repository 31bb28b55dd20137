/*
 * Sends a boot-completed broadcast and follows what it starts. The receiver must start StartUI
 * with FLAG_ACTIVITY_NEW_TASK, which Android needs for a start from outside an activity. The
 * splash built from that intent is given three seconds of looper time and must then start LoginUI.
 */
package com.calveria.bypos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.ui.LoginUI;
import com.calveria.bypos.ui.StartUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class BootBroadcastReceiverTest extends PosTestBase {

	@Test
	public void bootCompletedStartsTheSplashWhichLeadsToLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so it must be drained before the started
		// intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(StartUI.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		StartUI splash = Robolectric.buildActivity(StartUI.class, start).setup().get();
		// Advancing the clock three seconds runs the splash's delayed start of the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}

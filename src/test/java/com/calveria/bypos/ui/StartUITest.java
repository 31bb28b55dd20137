/*
 * The splash test checks that LoginUI opens after exactly 3 seconds, or at once on a tap without a
 * second launch from the timer. The crash test checks that the default handler is the CrashHandler
 * singleton, which starts CrashUI with the error text and kills the process.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.calveria.bypos.CrashHandler;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** The program's start: the application's crash handler and the splash screen StartUI. */
public class StartUITest extends PosTestBase {

	@Test
	public void splashShowsVersionAndResolutionThenOpensLogin() {
		StartUI start = Robolectric.buildActivity(StartUI.class).setup().get();
		DisplayMetrics dm = start.getResources().getDisplayMetrics();
		assertEquals("V1.0", ((TextView) start.findViewById(R.id.version_tv)).getText().toString());
		// The resolution line is built from the width, height and densityDpi that Robolectric
		// reports for the display.
		assertEquals("分辨率(" + dm.widthPixels + "X" + dm.heightPixels + "X" + dm.densityDpi + ")",
				((TextView) start.findViewById(R.id.version_disp)).getText().toString());
		// Idling 2900 ms and then 100 ms pins the automatic launch at 3000 ms: nothing is started
		// before that, and LoginUI is started right at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginUI.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		StartUI tapped = Robolectric.buildActivity(StartUI.class).setup().get();
		tapped.findViewById(R.id.main_panel).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		// Once a tap has opened LoginUI, the test expects the full 3-second timer to start nothing
		// more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(tapped).getNextStartedActivity());
	}

	@Test
	public void uncaughtErrorOpensTheCrashScreen() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashHandler.getInstance(), handler);
		// The handler is called directly on the test thread. The crash screen is looked for among
		// activities started on the application.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashUI.class.getName(), crash.getComponent().getClassName());
		assertTrue(crash.getStringExtra("errorinfo").contains("IllegalStateException: boom"));
		// ShadowProcess records the kill instead of ending the test JVM, so the test can assert
		// it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}

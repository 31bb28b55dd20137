package com.calveria.bypos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calveria.bypos.ui.LoginUI;
import com.calveria.bypos.ui.PosWorkUI;
import com.calveria.bypos.ui.StartUI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the program the way the launcher does (README: "Start the program") with the stand-ins up, and
 * prints what each screen shows: the splash, the login screen, a login by the seeded manager (which ends at
 * the software-expiry message), and the sale screen behind it. Not part of the test run.
 */
public class StartProgram extends PosTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("back office: " + System.getProperty("bypos.url"));
		System.out.println("payment gateway: " + System.getProperty("bypos.sqb.url"));
		StartUI start = Robolectric.buildActivity(StartUI.class).setup().get();
		show(start);
		// The splash moves on after a delay. Three seconds of main-looper time lets that posted
		// start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Building the login screen from the splash's own Intent gives it what the launcher path
		// would.
		Intent next = shadowOf(start).getNextStartedActivity();
		LoginUI login = Robolectric.buildActivity(LoginUI.class, next).setup().get();
		show(login);
		// This builds a second login screen and logs in there. The one shown above is only
		// printed.
		login(MANAGER, MANAGER_PWD);
		System.out.println("login " + MERCHANT + "/" + MANAGER + ": " + lastToast());
		PosWorkUI pos = startSaleScreen();
		show(pos);
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Hidden views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with empty text are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

/*
 * Renders the visible login screen's decor view into an ARGB bitmap, writes it to a PNG file and
 * fails if the picture looks blank.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.calveria.bypos.PosTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Draws the login screen with native graphics to target/screenshots/login.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenshotTest extends PosTestBase {

	@Test
	public void loginScreenDrawsToAPicture() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().visible().get();
		View decor = login.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/login.png");
		// mkdirs creates target/screenshots on the first run; its result is not checked because
		// the folder may already exist.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		int first = bitmap.getPixel(0, 0);
		int differing = 0;
		// Only every fourth pixel in each direction is sampled; for example, a 400 by 800 view
		// gives 100 by 200, or 20000, samples.
		for (int y = 0; y < bitmap.getHeight(); y += 4) {
			for (int x = 0; x < bitmap.getWidth(); x += 4) {
				if (bitmap.getPixel(x, y) != first) {
					differing++;
				}
			}
		}
		// The picture counts as blank when fewer than 101 samples differ from the top-left pixel,
		// or when that pixel is fully transparent.
		assertTrue("the picture is blank", differing > 100 && Color.alpha(first) > 0);
	}
}

/*
 * Renders the settings screen's whole window off-screen and saves it as a PNG whose path is
 * printed; it asserts nothing.
 */
package com.elterio.snowmusic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the settings screen as Android does and writes a picture of its window to target/. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShot {

	@Test
	public void start() throws Exception {
		UnitPreference screen = Robolectric.buildActivity(UnitPreference.class).setup().get();
		// The main looper runs whatever was posted during setup, so the window is drawn after
		// those tasks.
		shadowOf(Looper.getMainLooper()).idle();
		View window = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so setup must have laid it out; a zero
		// size makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file);
	}
}

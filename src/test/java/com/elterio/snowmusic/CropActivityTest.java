/*
 * Drives CropActivity under Robolectric through the helper crop, which asks for 40x80 into
 * crop.jpg in the cache dir. The helper checks the picker request, feeds back a chosen result,
 * then checks the result code and that the activity finished. One test feeds a wide PNG and
 * inspects the saved JPEG; the other cancels the pick and checks that no file appears.
 */
package com.elterio.snowmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	@Test
	public void theMiddleOfAWidePictureFillsTheAskedSize() throws Exception {
		Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		// The picture is red, 300x100, with a green band over x 100 to 200. For 40x80 the activity
		// keeps the middle 50x100 (x 125 to 175), which lies wholly inside the band, so both
		// corners of the result must be green.
		new Canvas(wide).drawRect(100, 0, 200, 100, green);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File file = crop(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)), Activity.RESULT_OK);
		Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(file));
		assertEquals(40, cropped.getWidth());
		assertEquals(80, cropped.getHeight());
		for (int colour : new int[] { cropped.getPixel(0, 0), cropped.getPixel(39, 79) }) {
			// The bounds are loose rather than exact green, since JPEG compression and scaling
			// shift colours slightly.
			assertTrue(Color.green(colour) > 200 && Color.red(colour) < 60);
		}
	}

	@Test
	public void aCancelledPickWritesNothing() {
		assertFalse(crop(Activity.RESULT_CANCELED, null, Activity.RESULT_CANCELED).exists());
	}

	private static File crop(int pickResult, Intent picked, int expected) {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
		Intent intent = new Intent().putExtra("params_data", file.getPath())
				.putExtra("params_data1", 40).putExtra("params_data2", 80);
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
		// receiveResult delivers the chosen code and data to onActivityResult, as the picker's
		// answer would.
		shadowOf(activity).receiveResult(request.intent, pickResult, picked);
		assertEquals(expected, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		return file;
	}
}

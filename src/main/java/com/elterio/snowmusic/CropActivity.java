/*
 * Runs as a one-shot screen: it starts the system image picker and, when the pick returns, crops
 * and saves the picture, then finishes with RESULT_OK only if the JPEG was written, otherwise
 * RESULT_CANCELED.
 */
package com.elterio.snowmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for a picture, takes its largest centred part with the proportions of params_data1 x
 * params_data2, scales it to that size and writes it as a JPEG to params_data.
 */
public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker starts only on first creation, because a recreated activity is still waiting
		// for the earlier pick's result.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The && keeps crop from running on a cancelled pick, whose data may be null.
		setResult(resultCode == RESULT_OK && crop(data) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop(Intent data) {
		int width = getIntent().getIntExtra("params_data1", 0);
		int height = getIntent().getIntExtra("params_data2", 0);
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			if (picture == null) {
				return false;
			}
			// For example, a 300x100 picture asked at 40x80 gives a 50x100 part (300 capped by
			// 100*40/80) taken from x 125, y 0, which is then scaled down; integer division
			// truncates.
			int partWidth = Math.min(picture.getWidth(), picture.getHeight() * width / height);
			int partHeight = Math.min(picture.getHeight(), picture.getWidth() * height / width);
			Bitmap part = Bitmap.createBitmap(picture, (picture.getWidth() - partWidth) / 2,
					(picture.getHeight() - partHeight) / 2, partWidth, partHeight);
			try (OutputStream out = new FileOutputStream(getIntent().getStringExtra("params_data"))) {
				return Bitmap.createScaledBitmap(part, width, height, true)
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (IOException e) {
			return false;
		}
	}
}

package com.elterio.snowmusic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class MediaUtils {

	/**
	 * Returns the title of the media that a picker's result intent, turned into a string with
	 * toUri(0), points at; null when no media answers or it has no title.
	 */
	public static String getTitle(Context context, String intentUri) {
		try {
			// Only the first row is read, and an empty answer gives null.
			Cursor cursor = context.getContentResolver().query(Intent.parseUri(intentUri, 0).getData(),
					new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
